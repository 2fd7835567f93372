/*
 * Stand-in for Azure Notification Hubs' handler registry (com.microsoft.windowsazure.notifications):
 * the SDK is not served. It keeps the app's handler class in the app's private preferences, where
 * NotificationsBroadcastReceiver finds it when a push arrives.
 */
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.content.SharedPreferences;

public class NotificationsManager {

    private static final String HANDLER_CLASS = "handler_class";

    public static void handleNotifications(Context context, String senderId,
            Class<? extends NotificationsHandler> handlerClass) {
        preferences(context).edit().putString(HANDLER_CLASS, handlerClass.getName()).apply();
    }

    static NotificationsHandler getHandler(Context context) throws ReflectiveOperationException {
        String name = preferences(context).getString(HANDLER_CLASS, null);
        return name == null ? null : (NotificationsHandler) Class.forName(name).newInstance();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("com.microsoft.windowsazure.notifications",
                Context.MODE_PRIVATE);
    }
}
