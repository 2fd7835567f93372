package com.galtania.drivealertnow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.galtania.drivealertnow.activity.MainActivity;
import com.galtania.drivealertnow.gcm.MyInstanceIDService;
import com.galtania.drivealertnow.gcm.NotificationSettings;
import com.galtania.drivealertnow.network.NetworkClient;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.microsoft.windowsazure.messaging.NotificationHub;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ActivationTest extends AppCase {

    private MainActivity activate() throws Exception {
        MainActivity home = open();
        home.findViewById(R.id.activate_btn).performClick();
        return home;
    }

    private String registrationFor(String number) {
        return new NotificationHub(NotificationSettings.HubName,
                NotificationSettings.HubListenConnectionString, host.app)
                .register(InstanceID.getInstance(host.app).getToken(NotificationSettings.SenderId,
                        GoogleCloudMessaging.INSTANCE_ID_SCOPE), number)
                .getRegistrationId();
    }

    @Test
    public void savedNumberActivatesStoresSettingsAndRegistersPush() throws Exception {
        sp.edit().putString("phone_number_pref", NUMBER).apply();
        MainActivity home = activate();

        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals("Activating...\nPhone number: " + NUMBER, shadowOf(progress).getMessage());

        await(() -> sp.getString("registrationID", null) != null);
        assertTrue(sp.getBoolean("application_is_activated_pref", false));
        assertEquals("I am driving and will call you back.", sp.getString("AutoReplyText", null));
        assertEquals(60f, sp.getFloat("AlertSpeed", 0f), 0f);
        assertEquals("(555) 010-0911", sp.getString("AllowedPhone1", null));
        assertEquals(1, sp.getInt("LocationTrackingInterval", 0));
        assertFalse(progress.isShowing());
        assertEquals(View.GONE, home.findViewById(R.id.activate_btn).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.help_btn).getVisibility());
        assertEquals(registrationFor(NUMBER), sp.getString("registrationID", null));
    }

    @Test
    public void simNumberKeepsItsLastTenDigits() throws Exception {
        TelephonyManager tm = (TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setLine1Number("+15559876543");
        activate();

        await(() -> sp.getBoolean("application_is_activated_pref", false));
        assertEquals("5559876543", sp.getString("phone_number_pref", null));
        assertEquals("Driving now, I'll reply later.", sp.getString("AutoReplyText", null));
    }

    @Test
    public void phoneDialogFormatsAndRefusesShortNumbers() throws Exception {
        activate();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        for (char digit : "555123".toCharArray()) {
            input.append(String.valueOf(digit));
        }
        assertEquals("(555)123", input.getText().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Enter the full phone number: 10 digits", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        for (char digit : "4567".toCharArray()) {
            input.append(String.valueOf(digit));
        }
        assertEquals("(555)123-4567", input.getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(NUMBER, sp.getString("phone_number_pref", null));
    }

    @Test
    public void unknownNumberOrOfflineShowsItsToast() throws Exception {
        sp.edit().putString("phone_number_pref", "5550000000").apply();
        MainActivity home = activate();
        await(() -> "Activation unsuccessful".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, home.findViewById(R.id.activate_btn).getVisibility());
        assertFalse(sp.getBoolean("application_is_activated_pref", false));

        ShadowToast.reset();
        NetworkClient.get(host.app, "http://localhost:8765/api/v1/none");
        await(() -> "Activation unsuccessful".equals(ShadowToast.getTextOfLatestToast()));

        ConnectivityManager cm =
                (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        home.findViewById(R.id.activate_btn).performClick();
        assertEquals("No internet connection: activation needs the network",
                ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, home.findViewById(R.id.activate_btn).getVisibility());
    }

    @Test
    public void registrationIsKeptOnceAndNeedsPlayServices() throws Exception {
        sp.edit().putString("phone_number_pref", NUMBER)
                .putBoolean("application_is_activated_pref", true).apply();
        open();
        sp.edit().putString("registrationID", "kept").apply();
        close();
        open();
        assertEquals("kept", sp.getString("registrationID", null));
        close();

        sp.edit().remove("registrationID").apply();
        shadowOf(host.app.getPackageManager()).deletePackage("com.google.android.gms");
        open();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(sp.getString("registrationID", null));
    }

    @Test
    public void getConfigPushActivatesAgain() throws Exception {
        sp.edit().putString("phone_number_pref", NUMBER)
                .putBoolean("application_is_activated_pref", true).apply();
        open();
        host.app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message", "get_config"));

        await(() -> sp.getString("AutoReplyText", null) != null);
        assertEquals("5550100112", sp.getString("AllowedPhone2", null));
    }

    @Test
    public void tokenRefreshRegistersAgain() throws Exception {
        host.app.startService(new Intent(host.app, MyInstanceIDService.class));
        host.run();
        assertEquals(registrationFor(""), sp.getString("registrationID", null));

        sp.edit().putString("phone_number_pref", NUMBER).apply();
        activate();
        await(() -> registrationFor(NUMBER).equals(sp.getString("registrationID", null)));
    }
}
