/*
 * Builds the JSON bodies of the alerts the app posts to its server. Each public builder starts
 * from getBaseJson, which reads the phone number and device MAC from shared preferences, stamps
 * the creation time and sets AlertSubType to TYPE_NOT_SELECTED. The builder then adds or
 * overwrites fields for its kind and returns the object's text. The private enums and the public
 * CallType, CallStatus and MotionStatus hold the exact strings sent as field values, which callers
 * such as DropService pass in through str().
 */
package com.galtania.drivealertnow.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galtania.drivealertnow.BuildConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertBuilder {
    //
    // Alert parameter names
    //

    private static final String PARAM_PHONE                 = "PhoneNumber";
    private static final String PARAM_MAC_ADDRESS           = "MacAddress";
    private static final String PARAM_APP_VERSION           = "AppVersion";
    private static final String PARAM_ALERT_TYPE_ID         = "AlertType";
    private static final String PARAM_ALERT_SUB_TYPE        = "AlertSubType";
    private static final String PARAM_SPEED                 = "Speed";
    private static final String PARAM_CREATION_DATE         = "CreationDate";
    private static final String PARAM_CALL_TYPE             = "CallType";
    private static final String PARAM_CALL_STATUS           = "CallStatus";
    private static final String PARAM_LATITUDE              = "Latitude";
    private static final String PARAM_LONGITUDE             = "Longitude";
    private static final String PARAM_ACCURACY              = "Accuracy";
    private static final String PARAM_MOTION_STATUS         = "MotionStatus";
    private static final String PARAM_CALL_ID               = "CallId";
    private static final String PARAM_EMERGENCY_PHONE_NUMBER= "EmergencyPhoneNumber";
    private static final String STATUS                      = "Status";

    /**
     * Millisecond precision with a numeric zone offset such as -0800, from pattern letter Z.
     */
    private static final String FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    /**
     * Values of the AlertType field; str() gives the string that is sent, not the constant name.
     */
    private enum AlertType {
        SPEED("Speed"),
        EMERGENCY_CALL("EmergencyCall"),
        CONNECTION_ISSUE("ConnectionIssue"),
        CALL_VIOLATION("CallViolation");

        private String name;

        AlertType(String name) {
            this.name = name;
        }

        public String str() {
            return name;
        }
    }

    /**
     * Values of AlertSubType; every alert starts as TYPE_NOT_SELECTED, and only the
     * connection-issue builders replace it.
     */
    private enum AlertSubType {
        BLUETOOTH_OFF("BluetoothOff"),
        TYPE_NOT_SELECTED("AlertTypeNotSelected"),
        DONGLE_DISCONNECTED("DongleDisconnected"),
        OTHER("Other"),
        GPS_OFF("GpsOff"),
        DONGLE_PLUGGED_BACK("DonglePluggedBack"),
        BLUETOOTH_TURNED_ON_BACK("BluetoothTurnedOnBack"),
        LOW_BATTERY("LowBattery"),
        DEVICE_NOT_PAIRED("DeviceNotPaired");

        private String name;

        AlertSubType(String name) {
            this.name = name;
        }

        public String str() {
            return name;
        }
    }

    public enum CallType {
        INCOMING("Incoming"),
        OUTGOING("Outgoing");

        private String name;

        CallType(String name) {
            this.name = name;
        }

        public String str() {
            return name;
        }
    }

    public enum CallStatus {
        STARTED("Started"),
        CONNECTED("Connected"),
        STOPPED("Stopped");

        private String name;

        CallStatus(String name) {
            this.name = name;
        }

        public String str() {
            return name;
        }
    }

    public enum MotionStatus {
        STOPPED("Stopped"),
        MOVING("Moving");

        private String name;

        MotionStatus(String name) {
            this.name = name;
        }

        public String str() {
            return name;
        }
    }

    /**
     * Returns the fields shared by every alert; missing preferences become empty strings. A new
     * SimpleDateFormat is made on each call, and Locale.US keeps the digits ASCII whatever the
     * device locale.
     */
    private static JSONObject getBaseJson(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT, Locale.US);
        sdf.setTimeZone(TimeZone.getDefault());
        JSONObject json = new JSONObject();

        try {
            json.put(PARAM_PHONE, sp.getString("phone_number_pref", ""))
                    .put(PARAM_MAC_ADDRESS, sp.getString("device_mac_address_pref", ""))
                    .put(PARAM_ALERT_SUB_TYPE, AlertSubType.TYPE_NOT_SELECTED.str())
                    .put(PARAM_CREATION_DATE, sdf.format(new Date(System.currentTimeMillis())));
        } catch (JSONException e) {
            // If a put fails, the exception is printed and the fields added before it remain, so a
            // partial object is returned rather than null.
            e.printStackTrace();
        }

        return json;
    }

    public static String getSpeedAlert(Context context, float speed) {
        JSONObject json = getBaseJson(context);

        try {
            // put replaces existing keys, so a builder's value wins over the base one. Speed is
            // stored as a number; a NaN or infinite speed makes put throw, leaving AlertType set
            // but Speed absent.
            json.put(PARAM_ALERT_TYPE_ID, AlertType.SPEED.str())
                    .put(PARAM_SPEED, speed);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    public static String getGPSOffAlert(Context context) {
        JSONObject json = getBaseJson(context);

        try {
            // Overwrites the base sub-type TYPE_NOT_SELECTED with GpsOff under AlertType
            // ConnectionIssue; the Bluetooth, battery and unpair builders follow the same pattern.
            json.put(PARAM_ALERT_TYPE_ID, AlertType.CONNECTION_ISSUE.str())
                    .put(PARAM_ALERT_SUB_TYPE, AlertSubType.GPS_OFF.str());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    public static String getBluetoothOffAlert(Context context) {
        JSONObject json = getBaseJson(context);

        try {
            json.put(PARAM_ALERT_TYPE_ID, AlertType.CONNECTION_ISSUE.str())
                    .put(PARAM_ALERT_SUB_TYPE, AlertSubType.BLUETOOTH_OFF.str());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    public static String getLowBatteryAlert(Context context) {
        JSONObject json = getBaseJson(context);

        try {
            json.put(PARAM_ALERT_TYPE_ID, AlertType.CONNECTION_ISSUE.str())
                    .put(PARAM_ALERT_SUB_TYPE, AlertSubType.LOW_BATTERY.str());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    public static String getUnPairAlert(Context context) {
        JSONObject json = getBaseJson(context);

        try {
            json.put(PARAM_ALERT_TYPE_ID, AlertType.CONNECTION_ISSUE.str())
                    .put(PARAM_ALERT_SUB_TYPE, AlertSubType.DEVICE_NOT_PAIRED.str());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    public static String getDropCallAlert(Context context, String callType) {
        JSONObject json = getBaseJson(context);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Speed comes from the last stored current_speed_pref, or 0.0 if none is stored, not from
        // a parameter.
        float speed = sp.getFloat("current_speed_pref", 0.f);
        // A fresh random UUID is made for each alert, so each call to this method gets its own
        // CallId.
        String callId = UUID.randomUUID().toString();
        try {
            json.put(PARAM_ALERT_TYPE_ID, AlertType.CALL_VIOLATION.str())
                    .put(PARAM_CALL_TYPE, callType)
                    .put(PARAM_SPEED, speed)
                    .put(PARAM_CALL_ID, callId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    public static String getEmergencyAlert(Context context, String phone, String callType) {
        JSONObject json = getBaseJson(context);

        try {
            // A null phone makes org.json's put remove the key, so EmergencyPhoneNumber is absent
            // rather than null.
            json.put(PARAM_ALERT_TYPE_ID, AlertType.EMERGENCY_CALL.str())
                    .put(PARAM_EMERGENCY_PHONE_NUMBER, phone)
                    .put(PARAM_CALL_TYPE, callType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    public static String getStatusAlert(Context context) {
        JSONObject json = getBaseJson(context);

        try {
            // Status alerts set no AlertType; they carry the base fields plus the integer build
            // version code.
            json.put(PARAM_APP_VERSION, BuildConfig.VERSION_CODE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    public static String getTrackingAlert(Context context, String latitude, String longitude) {
        JSONObject json = getBaseJson(context);

        try {
            // Tracking alerts also set no AlertType; latitude and longitude are stored as the
            // given strings, and a null argument leaves that key out.
            json.put(PARAM_LATITUDE, latitude)
                    .put(PARAM_LONGITUDE, longitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * Overload for when no position is given: only the base fields are sent.
     */
    public static String getTrackingAlert(Context context) {
        JSONObject json = getBaseJson(context);

        return json.toString();
    }
}
