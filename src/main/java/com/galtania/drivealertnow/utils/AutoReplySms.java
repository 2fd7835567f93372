/*
 * Sends the stored auto-reply text by SMS to a given number when the EnableAutoReply preference is
 * on, logging the attempt and any failure.
 */
package com.galtania.drivealertnow.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;

public class AutoReplySms {

    private static final String TAG = AutoReplySms.class.getSimpleName();

    public static void send(Context context, String number) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        boolean sendReplyOn = sp.getBoolean("EnableAutoReply", false);

        if (sendReplyOn) {
            String msg = sp.getString("AutoReplyText", "");

            Logger.debug(context, TAG, "sendSMS [" + number + "]: " + msg + "...");
            String SENT = "SMS_SENT";
            String DELIVERED = "SMS_DELIVERED";

            // Sent and delivery reports come back as broadcasts with the SMS_SENT and
            // SMS_DELIVERED actions; request code 0 and flags 0 are used for both.
            PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
                    new Intent(SENT), 0);

            PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0,
                    new Intent(DELIVERED), 0);

            SmsManager sms = SmsManager.getDefault();
            try {
                // The success log means the message was handed to SmsManager, not that it arrived.
                // An empty number, or an empty AutoReplyText (its default), makes this throw
                // IllegalArgumentException, which is caught and logged.
                sms.sendTextMessage(number, null, msg, sentPI, deliveredPI);
                Logger.debug(context, TAG, "SMS sent successfully");
            } catch (Exception e) {
                Logger.debug(context, TAG, "Failed to send SMS: " + e.toString());
            }
        }
    }
}
