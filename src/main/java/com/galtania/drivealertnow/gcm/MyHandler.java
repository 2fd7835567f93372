/*
 * Handles each incoming push from the notification hub and reacts to one command. A push whose
 * "message" extra is "get_config" starts activation for this device; every other push is only
 * logged.
 */
package com.galtania.drivealertnow.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.microsoft.windowsazure.notifications.NotificationsHandler;
import com.galtania.drivealertnow.activation.Activator;
import com.galtania.drivealertnow.utils.Logger;

public class MyHandler extends NotificationsHandler {

    private static final String TAG = MyHandler.class.getSimpleName();

    @Override
    public void onReceive(Context context, Bundle bundle) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The stored phone number serves as the device ID, with an empty string when the
        // preference was never set.
        String deviceID = sharedPreferences.getString("phone_number_pref", "");
        String nhMessage = bundle.getString("message");
        // Checking for null first keeps a push without a "message" extra from throwing, and only
        // an exact, case-sensitive match triggers activation.
        if ((nhMessage != null) && (nhMessage.equals("get_config"))) {
            Activator.doActivation(context, deviceID);
        }
        // Runs for every push, so a missing message logs as the text "null".
        Logger.debug(context, TAG, "Receive push with message " + nhMessage);
        
    }

}
