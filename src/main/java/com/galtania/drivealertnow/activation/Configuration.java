package com.galtania.drivealertnow.activation;

/**
 * Keys of the server's configuration JSON. ConfHandler also uses the same strings as
 * SharedPreferences keys.
 */
public class Configuration {
    public static final String STATUS = "Status";
    public static final String DATA = "Data";
    public static final String ALLOW_HEADSET = "AllowHeadset";
    public static final String AUTO_REPLY_TEXT = "AutoReplyText";
    public static final String ENABLE_AUTO_REPLY = "EnableAutoReply";
    public static final String ENABLE_SPEED_ALERTS = "EnableSpeedAlerts";
    public static final String ALERT_SPEED_TIME_FRAME = "AlertSpeedTimeFrame";
    public static final String ALERT_SPEED = "AlertSpeed";
    public static final String ENABLE_DIRECT_ALERT = "EnableDirectAlert";
    public static final String DIRECT_ALERT_PHONE = "DirectAlertPhone";
    public static final String GPS_STATUS_NOTIFY = "GpsStatusNotify";
    /**
     * A value of the Status field, not a key.
     */
    public static final String SUCCESS = "Success";
    public static final String ALLOWED_PHONE1 = "AllowedPhone1";
    public static final String ALLOWED_PHONE2 = "AllowedPhone2";
    public static final String ALLOWED_PHONE3 = "AllowedPhone3";
    public static final String ALLOWED_PHONE4 = "AllowedPhone4";
    public static final String ALLOWED_PHONE5 = "AllowedPhone5";
    public static final String ALLOWED_PHONE_OWNER1 = "AllowedPhoneOwner1";
    public static final String ALLOWED_PHONE_OWNER2 = "AllowedPhoneOwner2";
    public static final String ALLOWED_PHONE_OWNER3 = "AllowedPhoneOwner3";
    public static final String ALLOWED_PHONE_OWNER4 = "AllowedPhoneOwner4";
    public static final String ALLOWED_PHONE_OWNER5 = "AllowedPhoneOwner5";
    public static final String REPORT_VEHICLE_MOVEMENTS = "ReportVehicleMovements";
    public static final String REPORT_VEHICLE_COORDINATES = "ReportVehicleCoordinates";
    public static final String LOCATION_TRACKING_INTERVAL = "LocationTrackingInterval";

    /**
     * A float, because ConfHandler stores ALERT_SPEED with putFloat.
     */
    public static final float DEF_ALERT_SPEED = 60.0f;
    public static final int DEF_ALERT_SPEED_TIME_FRAME = 15;
    public static final int DEF_LOCATION_INTERVAL = 1;
}
