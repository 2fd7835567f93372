package com.galtania.drivealertnow.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.PeriodicTask;
import com.galtania.drivealertnow.utils.PhoneHelper;

/**
 * The app's long-running service: schedules the resend task, tracks calls for DropService and
 * keeps the current speed for the drop-call alert.
 */
public class MainService extends Service {

    private SharedPreferences sp;
    private LocationManager mLocationManager;

    private final BroadcastReceiver mCallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
                trackCall("outgoing", intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER),
                        DropService.PARAM_OUTGOING_CALL);
            } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(
                    intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
                trackCall("incoming", intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER),
                        DropService.PARAM_INCOMING_CALL);
            }
        }
    };

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            sp.edit().putFloat("current_speed_pref", location.getSpeed()).apply();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        GcmNetworkManager.getInstance(this).schedule(new PeriodicTask.Builder()
                .setService(SendDataService.class)
                .setPeriod(SendDataService.EXECUTION_PERIOD)
                .setTag(SendDataService.TAG)
                .build());

        IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        registerReceiver(mCallReceiver, filter);

        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f,
                mLocationListener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mCallReceiver);
        mLocationManager.removeUpdates(mLocationListener);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Stores the normalized number and the time (ms) under the direction's preferences, then
     * hands the call to DropService.
     */
    private void trackCall(String direction, String number, int param) {
        sp.edit().putString(direction + "_phone_number_pref", PhoneHelper.normalizeNumber(number))
                .putLong(direction + "_phone_time_pref", System.currentTimeMillis())
                .apply();
        startService(new Intent(this, DropService.class)
                .setAction(DropService.ACTION_DROP_CALL)
                .putExtra(DropService.EXTRA_PARAM, param));
    }
}
