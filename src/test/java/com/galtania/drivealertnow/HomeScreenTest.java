/*
 * Robolectric tests of the main screen against shared preferences, EventBus and the location
 * service, on the AppCase fixture. The screen shows connection and battery from preference values,
 * swaps activate for help once the activation flag is set, and follows the preferences as they
 * change. When GPS is off it prompts the user to open location settings. Calibration gives toasts
 * only in connection state 3, and a NOT_CALIBRATED event leads to a registration ID being stored.
 */
package com.galtania.drivealertnow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.galtania.drivealertnow.activity.MainActivity;
import com.galtania.drivealertnow.event.EventCalibration;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeScreenTest extends AppCase {

    private static String text(MainActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private static boolean shown(MainActivity home, int id) {
        return home.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void opensWithStateCopyrightAndActivate() throws Exception {
        MainActivity home = open();

        // With no preferences set, the screen reads as disconnected, shows activate and hides help
        // and battery.
        assertEquals("Not connected", text(home, R.id.connection_status));
        assertEquals("© " + Calendar.getInstance().get(Calendar.YEAR) + " Galtania",
                text(home, R.id.copyright));
        assertTrue(shown(home, R.id.activate_btn));
        assertFalse(shown(home, R.id.help_btn));
        assertFalse(shown(home, R.id.battery_layout));
    }

    @Test
    public void followsPreferenceChangesLive() throws Exception {
        MainActivity home = open();

        // State 3 reads as connected and shows the battery as the level plus " %". No host.run is
        // needed, so the screen follows the change directly.
        sp.edit().putInt("battery_level_pref", 57).putInt("connection_state_pref", 3).apply();
        assertEquals("Connected", text(home, R.id.connection_status));
        assertTrue(shown(home, R.id.battery_layout));
        assertEquals("57 %", text(home, R.id.battery_value));

        // State 2 hides the battery row again.
        sp.edit().putInt("connection_state_pref", 2).apply();
        assertFalse(shown(home, R.id.battery_layout));

        sp.edit().putBoolean("application_is_activated_pref", true).apply();
        assertFalse(shown(home, R.id.activate_btn));
        assertTrue(shown(home, R.id.help_btn));
    }

    @Test
    public void gpsOffPromptOpensLocationSettings() throws Exception {
        LocationManager lm = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is disabled before open(), so the prompt appears as the screen starts.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity home = open();

        // This is a support-library dialog, so it is fetched through ShadowDialog rather than
        // ShadowAlertDialog.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void calibrateToastsOnlyWhenConnected() throws Exception {
        MainActivity home = open();

        // The connection state is not 3 here, so the click shows no toast.
        home.findViewById(R.id.calibrate_btn).performClick();
        host.run();
        assertNull(ShadowToast.getLatestToast());

        sp.edit().putInt("connection_state_pref", 3).apply();
        home.findViewById(R.id.calibrate_btn).performClick();
        host.run();
        assertEquals("Calibration process started", ShadowToast.getTextOfLatestToast());

        EventBus.getDefault().post(new EventCalibration(EventCalibration.CALIBRATED, "offset 4"));
        host.run();
        assertTrue(ShadowToast.showedToast("Calibration process ended"));
        // CALIBRATED shows the ended toast first and then the event's text, which is the latest
        // toast.
        assertEquals("offset 4", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notCalibratedRunsPushRegistration() throws Exception {
        open();
        EventBus.getDefault().post(new EventCalibration(EventCalibration.NOT_CALIBRATED));
        host.run();

        // Only the presence of the ID is checked, not its value.
        assertNotNull(sp.getString("registrationID", null));
    }
}
