package com.galtania.drivealertnow.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.microsoft.windowsazure.notifications.NotificationsManager;

public class RegNotifications {

    private static final String TAG = RegNotifications.class.getSimpleName();
    /**
     * Request code the resolution dialog reports back to the activity with.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    public static void regNotification(Context applicationContext, Activity activity) {
        // The push handler is set before the Play Services check, so it is attached even when
        // registration is skipped.
        NotificationsManager.handleNotifications(applicationContext, NotificationSettings.SenderId, MyHandler.class);
        registerWithNotificationHubs(applicationContext, activity);
    }

    private static void registerWithNotificationHubs(Context applicationContext, Activity activity) {
        Log.i(TAG, " Registering with Notification Hubs");
        // Without Play Services no token can be fetched, so the service is not started.
        if (checkPlayServices(activity)) {
            // Start IntentService to register this application with GCM.
            Intent intent = new Intent(applicationContext, RegistrationIntentService.class);
            applicationContext.startService(intent);
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private static boolean checkPlayServices(Activity activity) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(activity, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
                Log.i(TAG, "This device is not supported by Google Play Services.");
            }
            // False both after showing a dialog and on unsupported devices; nothing here retries
            // once the user resolves it.
            return false;
        }
        return true;
    }

}
