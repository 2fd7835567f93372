/*
 * Stand-in for Azure Notification Hubs' push handler (see NotificationsManager.java): apps
 * override onReceive.
 */
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Bundle;

public class NotificationsHandler {

    public void onReceive(Context context, Bundle bundle) {
    }
}
