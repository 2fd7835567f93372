package com.galtania.drivealertnow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.galtania.drivealertnow.utils.AlertBuilder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlertBuilderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static JSONObject check(String alert, String type, String subType) throws Exception {
        JSONObject json = new JSONObject(alert);
        assertEquals("5551234567", json.getString("PhoneNumber"));
        assertEquals("00:11:22:33:44:55", json.getString("MacAddress"));
        assertTrue(json.getString("CreationDate")
                .matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}[+-]\\d{4}"));
        assertEquals(type, json.optString("AlertType", null));
        assertEquals(subType, json.getString("AlertSubType"));
        return json;
    }

    @Test
    public void everyAlertCarriesTheBaseFieldsAndItsOwn() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("phone_number_pref", "5551234567")
                .putString("device_mac_address_pref", "00:11:22:33:44:55")
                .putFloat("current_speed_pref", 12.5f).apply();

        assertEquals(88.5, check(AlertBuilder.getSpeedAlert(context, 88.5f), "Speed",
                "AlertTypeNotSelected").getDouble("Speed"), 0);
        check(AlertBuilder.getGPSOffAlert(context), "ConnectionIssue", "GpsOff");
        check(AlertBuilder.getBluetoothOffAlert(context), "ConnectionIssue", "BluetoothOff");
        check(AlertBuilder.getLowBatteryAlert(context), "ConnectionIssue", "LowBattery");
        check(AlertBuilder.getUnPairAlert(context), "ConnectionIssue", "DeviceNotPaired");

        JSONObject drop = check(AlertBuilder.getDropCallAlert(context, "Incoming"),
                "CallViolation", "AlertTypeNotSelected");
        assertEquals("Incoming", drop.getString("CallType"));
        assertEquals(12.5, drop.getDouble("Speed"), 0);
        assertFalse(drop.getString("CallId").equals(new JSONObject(
                AlertBuilder.getDropCallAlert(context, "Incoming")).getString("CallId")));

        JSONObject emergency = check(AlertBuilder.getEmergencyAlert(context, "5550100911", "Outgoing"),
                "EmergencyCall", "AlertTypeNotSelected");
        assertEquals("5550100911", emergency.getString("EmergencyPhoneNumber"));
        assertEquals("Outgoing", emergency.getString("CallType"));

        assertEquals(77, check(AlertBuilder.getStatusAlert(context), null, "AlertTypeNotSelected")
                .getInt("AppVersion"));
        JSONObject tracking = check(AlertBuilder.getTrackingAlert(context, "32.08", "34.78"),
                null, "AlertTypeNotSelected");
        assertEquals("32.08", tracking.get("Latitude"));
        assertEquals("34.78", tracking.get("Longitude"));
        assertEquals(4, check(AlertBuilder.getTrackingAlert(context), null,
                "AlertTypeNotSelected").length());
    }
}
