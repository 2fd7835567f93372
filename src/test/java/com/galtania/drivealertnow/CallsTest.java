package com.galtania.drivealertnow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.galtania.drivealertnow.db.AlertEntry;
import com.galtania.drivealertnow.network.NetworkClient;
import com.galtania.drivealertnow.service.DropService;

import io.realm.Realm;

import java.time.Duration;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;

public class CallsTest extends AppCase {

    private static final String URL = "http://localhost:8765/api/v1/alert";
    private TelephonyManager tm;

    @Before
    public void activated() throws Exception {
        sp.edit().putBoolean("application_is_activated_pref", true)
                .putString("phone_number_pref", NUMBER)
                .putBoolean("EnableAutoReply", true)
                .putString("AutoReplyText", "Driving")
                .putString("AllowedPhone1", "(555) 010-0911")
                .apply();
        tm = (TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        open();
    }

    private void ring(String number) throws Exception {
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        host.app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        host.run();
    }

    private void call(String number) throws Exception {
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, number);
        host.app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
                .putExtra(Intent.EXTRA_PHONE_NUMBER, number));
        host.run();
    }

    private ShadowSmsManager.TextSmsParams sms() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    private int drops() throws Exception {
        return log("dev").split("Entered in dropCall", -1).length - 1;
    }

    private JSONObject alert(int count) throws Exception {
        await(() -> {
            try {
                return alerts().size() == count;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return new JSONObject(alerts().get(count - 1));
    }

    private static int queued() {
        return Realm.getDefaultInstance().where(AlertEntry.class).findAll().size();
    }

    @Test
    public void ringingCallIsDroppedAndAnsweredBySms() throws Exception {
        ring("+1 (555) 010-0123");

        assertEquals(1, drops());
        assertEquals("15550100123", sms().getDestinationAddress());
        assertEquals("Driving", sms().getText());
        assertEquals("15550100123", sp.getString("incoming_phone_number_pref", null));
    }

    @Test
    public void outgoingCallAlertsOrAllowsEmergency() throws Exception {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setSpeed(27.5f);
        shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
        call("555-010-0123");

        assertEquals(1, drops());
        JSONObject drop = alert(1);
        assertEquals("CallViolation", drop.getString("AlertType"));
        assertEquals("Outgoing", drop.getString("CallType"));
        assertEquals(27.5, drop.getDouble("Speed"), 0);
        assertEquals(NUMBER, drop.getString("PhoneNumber"));
        assertFalse(drop.getString("CallId").isEmpty());

        call("(555) 010-0911");
        JSONObject emergency = alert(2);
        assertEquals(1, drops());
        assertEquals("EmergencyCall", emergency.getString("AlertType"));
        assertEquals("5550100911", emergency.getString("EmergencyPhoneNumber"));
        assertNull(sms());
    }

    @Test
    public void ownNumberHeadsetIdleAndNotActivatedAreSpared() throws Exception {
        ring(NUMBER);
        assertEquals(1, drops());
        assertNull(sms());

        ((AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE)).setBluetoothScoOn(true);
        ring("5550100123");
        ((AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE)).setBluetoothScoOn(false);
        sp.edit().putBoolean("application_is_activated_pref", false).apply();
        ring("5550100123");
        sp.edit().putBoolean("application_is_activated_pref", true).apply();
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        host.app.startService(new Intent(host.app, DropService.class)
                .setAction(DropService.ACTION_DROP_CALL)
                .putExtra(DropService.EXTRA_PARAM, DropService.PARAM_INCOMING_CALL));
        host.run();
        assertEquals(1, drops());
        assertNull(sms());
    }

    @Test
    public void chooseCallTakesTheNewerCall() throws Exception {
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        sp.edit().putString("incoming_phone_number_pref", "5550100123")
                .putLong("incoming_phone_time_pref", 2)
                .putString("outgoing_phone_number_pref", "5550100911")
                .putLong("outgoing_phone_time_pref", 1).apply();
        Intent choose = new Intent(host.app, DropService.class).setAction(DropService.ACTION_DROP_CALL);
        host.app.startService(choose);
        host.run();
        assertEquals(1, drops());
        assertEquals("5550100123", sms().getDestinationAddress());
        assertEquals("Incoming", alert(1).getString("CallType"));

        sp.edit().putLong("outgoing_phone_time_pref", 3).apply();
        host.app.startService(choose);
        host.run();
        assertEquals("EmergencyCall", alert(2).getString("AlertType"));
        assertEquals("Outgoing", alert(2).getString("CallType"));
        assertEquals(1, drops());
    }

    @Test
    public void offlineAndFailedPostsAreQueuedAndResent() throws Exception {
        ConnectivityManager cm =
                (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        NetworkClient.post(host.app, URL, "{\"AlertType\":\"Speed\"}");
        shadowOf(cm).setActiveNetworkInfo(online);
        NetworkClient.post(host.app, "http://localhost:1/alert", "{\"AlertType\":\"Lost\"}");
        await(() -> queued() == 2);
        NetworkClient.post(host.app, "http://localhost:8765/api/v1/none",
                "{\"AlertType\":\"Refused\"}");
        await(() -> queued() == 3);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15 * 60));
        host.run();
        assertEquals("Speed", alert(1).getString("AlertType"));
        await(() -> queued() == 2);
        assertEquals(Arrays.asList("http://localhost:1/alert", "http://localhost:8765/api/v1/none"),
                Realm.getDefaultInstance().where(AlertEntry.class).findAll().stream()
                        .map(AlertEntry::getUrl).sorted().collect(Collectors.toList()));
    }
}
