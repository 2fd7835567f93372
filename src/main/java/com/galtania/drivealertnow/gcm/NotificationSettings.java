/*
 * Holds the static push settings: the sender ID used for tokens and notification handling, and the
 * hub name and connection strings used to reach the hub.
 */
package com.galtania.drivealertnow.gcm;

public class NotificationSettings {

    /**
     * Shared by token requests and the notification handler setup, so both must agree.
     */
    public static String SenderId = "YOUR_SENDER_ID";
    public static String HubName = "DriveAlertNow";
    public static String HubListenConnectionString = "Endpoint=sb://notification-hub.example/;SharedAccessKeyName=DefaultListenSharedAccessSignature;SharedAccessKey=YOUR_LISTEN_ACCESS_KEY";
    public static String HubFullAccess = "Endpoint=sb://notification-hub.example/;SharedAccessKeyName=DefaultFullSharedAccessSignature;SharedAccessKey=YOUR_FULL_ACCESS_KEY";

}
