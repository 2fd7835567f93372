/*
 * Reacts to a refreshed instance ID token by starting RegistrationIntentService, which fetches the
 * new token and re-registers with the hub when it differs.
 */
package com.galtania.drivealertnow.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.galtania.drivealertnow.utils.Logger;

public class MyInstanceIDService extends InstanceIDListenerService {

    private static final String TAG = MyInstanceIDService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {

        // Uses the application context because the logger may outlive this service instance.
        Logger.debug(getApplicationContext(), TAG, "Refreshing GCM Registration Token");

        // Reruns registration, which contacts the hub again when the token changed.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
