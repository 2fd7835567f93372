/*
 * Registers this device with the notification hub on a background worker thread. It fetches the
 * instance ID token, pairs it with the stored phone number used as the tag, and calls the hub only
 * when no registration ID is stored or that pair changed. After a successful call, the
 * registration ID and pair are saved in default preferences, so the next run can skip the hub.
 */
package com.galtania.drivealertnow.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.microsoft.windowsazure.messaging.NotificationHub;
import com.microsoft.windowsazure.messaging.Registration;
import com.galtania.drivealertnow.utils.Logger;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = RegistrationIntentService.class.getSimpleName();

    public RegistrationIntentService() {
        // The name labels the worker thread that runs onHandleIntent.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Used only for log messages; the outcome is not returned to any caller.
        String resultString;
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // Blocking network call, allowed here because IntentService runs it off the main
            // thread; a failure is handled by the catch below.
            String gcmRegID = instanceID.getToken(NotificationSettings.SenderId,
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE);
            Logger.debug(this, TAG, "Got GCM Registration Token");

            final String deviceID = sharedPreferences.getString("phone_number_pref", "");
            // With an ID already stored, the hub is contacted again only when the token or the
            // tag changed.
            final String registeredWith = gcmRegID + "\n" + deviceID;
            String regID = sharedPreferences.getString("registrationID", null);
            if (regID == null
                    || !registeredWith.equals(sharedPreferences.getString("registeredWith", null))) {
                NotificationHub hub = new NotificationHub(NotificationSettings.HubName,
                        NotificationSettings.HubListenConnectionString, this);
                Logger.debug(this, TAG, "Attempting to register with NH using GCM token");

                // The device ID is passed as the registration tag, letting the hub address pushes
                // to this phone number.
                Registration registration = hub.register(gcmRegID, deviceID);

                regID = registration.getRegistrationId();
                resultString = "Registered Successfully - RegId : " + regID;
                Logger.debug(this, TAG, resultString);
                // Both keys are written together after success, so a failed registration leaves
                // the old values and the next run retries.
                sharedPreferences.edit().putString("registrationID", regID)
                        .putString("registeredWith", registeredWith).apply();

            } else {
                resultString = "Previously Registered Successfully - RegId : " + regID;
            }
        } catch (Exception e) {
            // Any exception from the token fetch or the hub ends here; nothing is saved.
            resultString = "Failed to complete token refresh";
            Logger.error(this, TAG, resultString, e);
        }
    }
}
