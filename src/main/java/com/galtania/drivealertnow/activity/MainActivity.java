/*
 * Main screen that starts MainService and shows the connection state and battery level read from
 * the default shared preferences. It switches between an activate button and a help button
 * according to the activated flag. Preference changes reach it through onSharedPreferenceChanged
 * only between onResume and onPause, and EventBus events reach it on the main thread only between
 * onStart and onStop. That is why onResume re-reads every displayed value itself. A spinner dialog
 * opens on DO_ACTIVATION, and updateButtons hides it when an ACTIVATED, NO_USER or UNSUCCESSFUL
 * result arrives.
 */
package com.galtania.drivealertnow.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galtania.drivealertnow.R;
import com.galtania.drivealertnow.activation.Activator;
import com.galtania.drivealertnow.event.EventActivation;
import com.galtania.drivealertnow.event.EventCalibration;
import com.galtania.drivealertnow.gcm.RegNotifications;
import com.galtania.drivealertnow.network.Connectivity;
import com.galtania.drivealertnow.service.MainService;
import com.galtania.drivealertnow.utils.MailHelper;

import java.util.Calendar;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    private SharedPreferences sp;
    private TextView mConnectionState;
    private TextView mBatteryValue;
    private LinearLayout mBatteryLayout;
    private Button mActivateButton;
    private Button mHelpButton;
    private TextView mCopyright;
    private ProgressDialog mProgress;
    private Button mCalibrateButton;

    private LocationManager mLocationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window feature and flags are set before setContentView, because a window feature can no
        // longer be requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // Kept for the GPS-provider check that runs on each onResume.
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        setContentView(R.layout.activity_main);
        // Runs on every creation of the activity; calling startService for a service that is
        // already running delivers another start command rather than a second instance.
        Intent intent = new Intent(MainActivity.this, MainService.class);
        startService(intent);
        mActivateButton = (Button) findViewById(R.id.activate_btn);
        mActivateButton.setOnClickListener(view -> {
            // Activation needs the network. Without a connection only a short toast appears and
            // Activator is never called.
            if (Connectivity.isConnected(getApplicationContext())) {
                Activator.onActivateBtn(MainActivity.this);
            } else {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.activation_no_internet),
                        Toast.LENGTH_SHORT)
                     .show();
            }
        });
        mHelpButton = (Button) findViewById(R.id.help_btn);
        mHelpButton.setOnClickListener(view -> MailHelper.createMail(MainActivity.this));
        mCalibrateButton = (Button) findViewById(R.id.calibrate_btn);
        // The button does not calibrate directly. It posts DO_CALIBRATION on the default bus,
        // which this activity also receives in onMessageEvent(EventCalibration) while it is
        // registered.
        mCalibrateButton.setOnClickListener(
                        view -> EventBus.getDefault()
                                        .post(new EventCalibration(EventCalibration.DO_CALIBRATION)));
        sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mConnectionState = (TextView) findViewById(R.id.connection_status);
        // The dialog is built once and reused. onActivationStart replaces its message, and touches
        // outside it do not dismiss it.
        mProgress = new ProgressDialog(this);
        mProgress.setMessage("Activating...");
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setIndeterminate(true);
        mProgress.setCanceledOnTouchOutside(false);

        // Set copyright text
        String copyrightText = String.format(getResources().getString(R.string.app_corporate_txt),
                Calendar.getInstance().get(Calendar.YEAR));
        mCopyright = (TextView) findViewById(R.id.copyright);
        mCopyright.setText(copyrightText);

        mBatteryLayout = (LinearLayout) findViewById(R.id.battery_layout);
        mBatteryValue = (TextView) findViewById(R.id.battery_value);
    }

    /**
     * Hides the activate button so it cannot be pressed twice, then shows the dialog with the
     * stored phone number, or nothing after the label if none is stored.
     */
    private void onActivationStart() {
        if (mActivateButton != null) {
            mActivateButton.setVisibility(View.GONE);
        }

        if (mProgress != null) {
            mProgress.setMessage("Activating...\nPhone number: "
                    + sp.getString("phone_number_pref", ""));
            mProgress.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // EventBus throws when an already registered subscriber registers again, so the check
        // guards repeated starts.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener lives only from onResume to onPause, so the three refresh calls below catch
        // up on any changes made while the screen was paused.
        sp.registerOnSharedPreferenceChangeListener(this);
        setStateText();
        setBatteryState();
        updateButtons();

        // Notification registration is repeated on every resume while the activated flag is true,
        // not just once.
        if(sp.getBoolean("application_is_activated_pref", false)){
            onAppActivated();
        }

        // The prompt is rebuilt on each resume while GPS stays off, so returning from settings
        // without enabling it shows it again.
        if ( !mLocationManager.isProviderEnabled( LocationManager.GPS_PROVIDER) ) {
            buildAlertMessageNoGps();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        sp.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // updateButtons only hides the dialog; dismissing it here keeps its window from leaking.
        if (mProgress != null) {
            mProgress.dismiss();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only these three keys update the screen and all others are ignored. A connection-state
        // change also refreshes the battery row, because that row's visibility depends on the
        // connection state.
        switch (key) {
            case "connection_state_pref":
                setStateText();
                setBatteryState();
                break;
            case "application_is_activated_pref":
                updateButtons();
                break;
            case "battery_level_pref":
                setBatteryState();
                break;
        }
    }

    /**
     * Delivered on the main thread, so views and toasts can be touched directly. DEACTIVATED and
     * DO_SILENT_ACTIVATION match no case and do nothing here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventActivation event) {
        int state = event.getState();
        switch (state) {
            case EventActivation.ACTIVATED:
                onAppActivated();
                updateButtons();
                break;
            case EventActivation.NO_USER:
                Toast.makeText(this,
                        getResources().getString(R.string.activation_no_user),
                        Toast.LENGTH_LONG)
                     .show();
                updateButtons();
                break;
            case EventActivation.UNSUCCESSFUL:
                Toast.makeText(this,
                        getResources().getString(R.string.activation_unsuccessful),
                        Toast.LENGTH_LONG)
                     .show();
                updateButtons();
                break;
            case EventActivation.DO_ACTIVATION:
                // Only starts the waiting UI. The dialog stays up until one of the result cases
                // above calls updateButtons.
                onActivationStart();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventCalibration event) {
        int state = event.getState();
        String data = event.getData();
        switch (state) {
            case EventCalibration.NOT_CALIBRATED:
                // An uncalibrated report re-runs the same notification registration as a
                // successful activation.
                onAppActivated();
                break;
            case EventCalibration.CALIBRATED:
                Toast.makeText(this, "Calibration process ended", Toast.LENGTH_SHORT).show();
                if (data != null) Toast.makeText(this, data, Toast.LENGTH_LONG).show();
                break;
            case EventCalibration.DO_CALIBRATION:
                // An unset connection state reads as 0, so the start toast appears only when state
                // 3 is stored; for any other state the request produces no feedback here.
                int connectionStateKey = sp.getInt("connection_state_pref", 0);
                if (connectionStateKey == 3) {
                    Toast.makeText(this, "Calibration process started", Toast.LENGTH_SHORT).show();
                    if (data != null) Toast.makeText(this, data, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Not cancelable by back or outside touch. "Yes" opens the system location settings, and "No"
     * just closes the prompt.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.gps_request))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.yes),
                        (dialog, id) -> startActivity(
                                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton(getResources().getString(R.string.no),
                        (dialog, id) -> dialog.cancel());
        final AlertDialog alert = builder.create();
        alert.show();
    }

    private void onAppActivated() {
        RegNotifications.regNotification(getApplicationContext(), this);
    }

    /**
     * The stored state is used directly as an index into the connection_state string array, and an
     * unset value shows entry 0.
     */
    private void setStateText() {
        int currentState = sp.getInt("connection_state_pref", 0);
        mConnectionState.setText(
                getResources().getStringArray(R.array.connection_state)[currentState]);
    }

    private void setBatteryState() {
        int currentState = sp.getInt("connection_state_pref", 0);
        int batteryLevel = sp.getInt("battery_level_pref", 0);
        // The battery row is shown only for connection state 3. The level text is always updated;
        // for example, level 57 is formatted as "57 %", with Locale.US keeping ASCII digits.
        mBatteryLayout.setVisibility(currentState == 3 ? View.VISIBLE : View.GONE);
        mBatteryValue.setText(String.format(Locale.US, "%1$d %2$s", batteryLevel, "%"));
    }

    /**
     * The two buttons are mutually exclusive. Because this also runs from onResume, any open
     * progress dialog is hidden whenever the screen comes back.
     */
    private void updateButtons(){
        if(sp.getBoolean("application_is_activated_pref", false)){
            mActivateButton.setVisibility(View.GONE);
            mHelpButton.setVisibility(View.VISIBLE);
        } else {
            mHelpButton.setVisibility(View.GONE);
            mActivateButton.setVisibility(View.VISIBLE);
        }

        if(mProgress != null){
            mProgress.hide();
        }
    }
}
