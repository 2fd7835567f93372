/*
 * Stand-in for Azure Notification Hubs' push receiver (see NotificationsManager.java): hands a
 * delivered push's extras to the handler class the app set.
 */
package com.microsoft.windowsazure.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationsBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            NotificationsHandler handler = NotificationsManager.getHandler(context);
            if (handler != null) {
                handler.onReceive(context, intent.getExtras());
            }
        } catch (ReflectiveOperationException e) {
            Log.e("NotificationsBroadcastReceiver", "No push handler", e);
        }
    }
}
