/*
 * Stand-in for Azure Notification Hubs' client (com.microsoft.windowsazure.messaging): the SDK is
 * not served and the hub is a push server. register answers with a registration whose id is
 * derived from the hub, the handle and the tags, so the same registration gets the same id.
 */
package com.microsoft.windowsazure.messaging;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

public class NotificationHub {

    private final String hubPath;
    private final String connectionString;

    public NotificationHub(String notificationHubPath, String connectionString, Context context) {
        this.hubPath = notificationHubPath;
        this.connectionString = connectionString;
    }

    public Registration register(String pnsHandle, String... tags) {
        String key = hubPath + "\n" + connectionString + "\n" + pnsHandle + "\n" + Arrays.toString(tags);
        return new Registration(
                UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString());
    }
}
