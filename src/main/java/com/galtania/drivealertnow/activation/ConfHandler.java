package com.galtania.drivealertnow.activation;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galtania.drivealertnow.event.EventActivation;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the server's configuration response in the default SharedPreferences and reports the
 * outcome on the EventBus.
 */
public class ConfHandler {
    /**
     * A null response is ignored and no event is posted.
     */
    public static void handleConf(Context context, String response){
        if(response != null){
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            JSONObject jsonObject;
            String status;
            // Every field is read before the editor is opened. A missing key or a wrong type
            // throws before anything is written, so a partial configuration is never stored.
            try {
                jsonObject = new JSONObject(response);
                status = jsonObject.getString(Configuration.STATUS);
                // Any status other than "Success" posts UNSUCCESSFUL and leaves the
                // preferences untouched.
                if (Configuration.SUCCESS.equals(status)) {
                    JSONObject data = jsonObject.getJSONObject(Configuration.DATA);
                    boolean allowHeadset = data.getBoolean(Configuration.ALLOW_HEADSET);
                    String autoReplyText = data.getString(Configuration.AUTO_REPLY_TEXT);
                    boolean enableAutoReply = data.getBoolean(Configuration.ENABLE_AUTO_REPLY);
                    boolean enableSpeedAlerts = data.getBoolean(Configuration.ENABLE_SPEED_ALERTS);
                    int alertSpeedTimeFrame = data.getInt(Configuration.ALERT_SPEED_TIME_FRAME);
                    // Read as int but stored with putFloat, so readers must use getFloat for this
                    // key.
                    int alertSpeed = data.getInt(Configuration.ALERT_SPEED);
                    boolean enableDirectAlert = data.getBoolean(Configuration.ENABLE_DIRECT_ALERT);
                    String directAlertPhone = data.getString(Configuration.DIRECT_ALERT_PHONE);
                    boolean gpsStatusNotify = data.getBoolean(Configuration.GPS_STATUS_NOTIFY);
                    String allowedPhone1 = data.getString(Configuration.ALLOWED_PHONE1);
                    String allowedPhone2 = data.getString(Configuration.ALLOWED_PHONE2);
                    String allowedPhone3 = data.getString(Configuration.ALLOWED_PHONE3);
                    String allowedPhone4 = data.getString(Configuration.ALLOWED_PHONE4);
                    String allowedPhone5 = data.getString(Configuration.ALLOWED_PHONE5);
                    String allowedPhoneOwner1 = data.getString(Configuration.ALLOWED_PHONE_OWNER1);
                    String allowedPhoneOwner2 = data.getString(Configuration.ALLOWED_PHONE_OWNER2);
                    String allowedPhoneOwner3 = data.getString(Configuration.ALLOWED_PHONE_OWNER3);
                    String allowedPhoneOwner4 = data.getString(Configuration.ALLOWED_PHONE_OWNER4);
                    String allowedPhoneOwner5 = data.getString(Configuration.ALLOWED_PHONE_OWNER5);

                    boolean reportMovements =
                            data.getBoolean(Configuration.REPORT_VEHICLE_MOVEMENTS);
                    boolean reportCoords =
                            data.getBoolean(Configuration.REPORT_VEHICLE_COORDINATES);
                    int locationInterval = data.getInt(Configuration.LOCATION_TRACKING_INTERVAL);

                    // The JSON keys double as preference keys. The activation flag uses a literal
                    // key that Configuration does not define.
                    sp.edit().putString(Configuration.STATUS, status)
                            .putBoolean(Configuration.ALLOW_HEADSET, allowHeadset)
                            .putString(Configuration.AUTO_REPLY_TEXT, autoReplyText)
                            .putBoolean(Configuration.ENABLE_AUTO_REPLY, enableAutoReply)
                            .putBoolean(Configuration.ENABLE_SPEED_ALERTS, enableSpeedAlerts)
                            .putInt(Configuration.ALERT_SPEED_TIME_FRAME, alertSpeedTimeFrame)
                            .putFloat(Configuration.ALERT_SPEED, alertSpeed)
                            .putBoolean(Configuration.ENABLE_DIRECT_ALERT, enableDirectAlert)
                            .putString(Configuration.DIRECT_ALERT_PHONE, directAlertPhone)
                            .putBoolean(Configuration.GPS_STATUS_NOTIFY, gpsStatusNotify)
                            .putString(Configuration.ALLOWED_PHONE1, allowedPhone1)
                            .putString(Configuration.ALLOWED_PHONE2, allowedPhone2)
                            .putString(Configuration.ALLOWED_PHONE3, allowedPhone3)
                            .putString(Configuration.ALLOWED_PHONE4, allowedPhone4)
                            .putString(Configuration.ALLOWED_PHONE5, allowedPhone5)
                            .putString(Configuration.ALLOWED_PHONE_OWNER1, allowedPhoneOwner1)
                            .putString(Configuration.ALLOWED_PHONE_OWNER2, allowedPhoneOwner2)
                            .putString(Configuration.ALLOWED_PHONE_OWNER3, allowedPhoneOwner3)
                            .putString(Configuration.ALLOWED_PHONE_OWNER4, allowedPhoneOwner4)
                            .putString(Configuration.ALLOWED_PHONE_OWNER5, allowedPhoneOwner5)
                            .putBoolean("application_is_activated_pref", true)
                            .putBoolean(Configuration.REPORT_VEHICLE_MOVEMENTS, reportMovements)
                            .putBoolean(Configuration.REPORT_VEHICLE_COORDINATES, reportCoords)
                            .putInt(Configuration.LOCATION_TRACKING_INTERVAL,
                                    locationInterval).apply();

                    // Posted after apply(), which updates the in-memory preferences at once, so
                    // subscribers already see the new values.
                    EventBus.getDefault().post(new EventActivation(EventActivation.ACTIVATED));
                } else {
                    EventBus.getDefault().post(new EventActivation(EventActivation.UNSUCCESSFUL));
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
