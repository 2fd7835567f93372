/*
 * Ends phone calls made or taken while the app is activated, and reports them to a server. An
 * ACTION_DROP_CALL intent queued on the IntentService worker carries a mode. handleActionDropCall
 * waits, then reads the telephony state and shared preferences written elsewhere: last call times
 * and numbers, allowed numbers, the phone's own number and on/off switches. It then drops the call
 * with CallsHelper, may send an auto-reply through AutoReplySms, and posts a JSON alert from
 * AlertBuilder through NetworkClient. onCreate must run first, because it fills the cached
 * context, preferences and system service fields that every later step reads.
 */
package com.galtania.drivealertnow.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.galtania.drivealertnow.R;
import com.galtania.drivealertnow.network.NetworkClient;
import com.galtania.drivealertnow.utils.AlertBuilder;
import com.galtania.drivealertnow.utils.AutoReplySms;
import com.galtania.drivealertnow.utils.CallsHelper;
import com.galtania.drivealertnow.utils.PhoneHelper;

import java.util.Arrays;

public class DropService extends IntentService {
    public static final String ACTION_DROP_CALL = "com.galtania.drivealertnow.service.action.DROP_CALL";

    /**
     * Intent extra holding one of the three PARAM_ modes below; any other value matches no case in
     * the switch and the intent does nothing.
     */
    public static final String EXTRA_PARAM = "com.galtania.drivealertnow.service.extra.PARAM";
    public static final int PARAM_CHOOSE_CALL = 0;
    public static final int PARAM_INCOMING_CALL = 1;
    public static final int PARAM_OUTGOING_CALL = 2;

    private Context mContext;

    private TelephonyManager tm;
    private SharedPreferences sp;
    private AudioManager am;


    public DropService() {
        super("DropService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // These fields are read by onHandleIntent, which the IntentService runs on its worker
        // thread after onCreate, one queued intent at a time.
        mContext = getApplicationContext();
        sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        am = (AudioManager)getSystemService(AUDIO_SERVICE);
        tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_DROP_CALL.equals(action)) {
                // A missing extra reads as PARAM_CHOOSE_CALL.
                final int param = intent.getIntExtra(EXTRA_PARAM, PARAM_CHOOSE_CALL);
                handleActionDropCall(param);
            }
        }
    }

    /**
     * Drops the current call only if the phone is not idle, no allowed Bluetooth audio link is on,
     * and the app is activated.
     */
    private void handleActionDropCall(int param) {
        try {
            // Waits one second on the worker thread before the call state is read; an interrupt is
            // only printed and the method carries on.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        int callState = tm.getCallState();
        if (callState == TelephonyManager.CALL_STATE_IDLE) return;

        // AllowHeadset defaults to true, so with no stored value a Bluetooth A2DP or SCO link lets
        // every call through. Activation defaults to false, so nothing is dropped until it is
        // stored.
        boolean allowHeadset = sp.getBoolean("AllowHeadset", true);
        boolean isAppActivated = sp.getBoolean("application_is_activated_pref", false);

        if (isBluetoothConnected() && allowHeadset) return;

        if (!isAppActivated) return;

        // Both times default to 0; with neither stored, the comparison below is 0 > 0, which is
        // false, so the outgoing number is used.
        long incomingTime = sp.getLong("incoming_phone_time_pref", 0);
        long outgoingTime = sp.getLong("outgoing_phone_time_pref", 0);

        String incomingPhoneNumber = sp.getString("incoming_phone_number_pref", "");
        String outgoingPhoneNumber = sp.getString("outgoing_phone_number_pref", "");

        // The own number is compared with the other party's number so that no auto-reply goes to
        // this phone; if both preferences are unset, "" equals "" and no SMS is sent.
        String currentPhoneNumber = sp.getString("phone_number_pref", "");

        switch (param) {
            // Choose what call to drop
            case PARAM_CHOOSE_CALL:
                // The later call wins: incoming 5000 and outgoing 3000 picks incoming, while equal
                // times pick outgoing.
                if(incomingTime > outgoingTime) {
                    // A ringing incoming call is dropped without the allowed-number check and
                    // without a server alert.
                    if (callState == TelephonyManager.CALL_STATE_RINGING) {
                        CallsHelper.dropCall(mContext);
                        // Send auto-reply sms unless the number is this phone's own number
                        if(!currentPhoneNumber.equals(incomingPhoneNumber)) {
                            AutoReplySms.send(mContext, incomingPhoneNumber);
                        }
                    } else {
                        // checkNumber is true when the number is not allowed, so the call is
                        // dropped and reported. An allowed number keeps the call, and only an
                        // emergency alert is posted.
                        if (checkNumber(mContext, incomingPhoneNumber)) {
                            CallsHelper.dropCall(mContext);
                            // Send auto-reply sms unless the number is this phone's own number
                            if(!currentPhoneNumber.equals(incomingPhoneNumber)) {
                                AutoReplySms.send(mContext, incomingPhoneNumber);
                            }
                            sendDropCallAlert(AlertBuilder.CallType.INCOMING.str());
                        } else {
                            sendEmergencyCallAlert(incomingPhoneNumber, AlertBuilder.CallType.INCOMING.str());
                        }
                    }
                } else {
                    if (checkNumber(mContext, outgoingPhoneNumber)) {
                        CallsHelper.dropCall(mContext);
                        // Send auto-reply sms unless the number is this phone's own number
                        if(!currentPhoneNumber.equals(outgoingPhoneNumber)) {
                            AutoReplySms.send(mContext, outgoingPhoneNumber);
                        }
                        sendDropCallAlert(AlertBuilder.CallType.OUTGOING.str());
                    } else {
                        sendEmergencyCallAlert(outgoingPhoneNumber, AlertBuilder.CallType.OUTGOING.str());
                    }
                }
                break;

            // Drop incoming call
            case PARAM_INCOMING_CALL:
                // This mode skips the allowed-number check and posts no alert.
                CallsHelper.dropCall(mContext);
                // Send auto-reply sms unless the number is this phone's own number
                if(!currentPhoneNumber.equals(incomingPhoneNumber)) {
                    AutoReplySms.send(mContext, incomingPhoneNumber);
                }
                break;

            // Drop outgoing call
            case PARAM_OUTGOING_CALL:
                // Outgoing calls in this mode get no auto-reply, unlike the outgoing branch of
                // PARAM_CHOOSE_CALL.
                if (checkNumber(mContext, outgoingPhoneNumber)) {
                    CallsHelper.dropCall(mContext);
                    sendDropCallAlert(AlertBuilder.CallType.OUTGOING.str());
                } else {
                    sendEmergencyCallAlert(outgoingPhoneNumber, AlertBuilder.CallType.OUTGOING.str());
                }
                break;
        }
    }

    /**
     * Returns true when the number should be dropped, meaning it is not among the five
     * AllowedPhone entries. The stored entries are normalized with PhoneHelper.normalizeNumber but
     * the argument is not, so it matches only if it is already in that form. A null number returns
     * false and is treated as allowed.
     */
    public static boolean checkNumber(Context context, String number) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String phoneNumber1 = PhoneHelper.normalizeNumber(sp.getString("AllowedPhone1", ""));
        String phoneNumber2 = PhoneHelper.normalizeNumber(sp.getString("AllowedPhone2", ""));
        String phoneNumber3 = PhoneHelper.normalizeNumber(sp.getString("AllowedPhone3", ""));
        String phoneNumber4 = PhoneHelper.normalizeNumber(sp.getString("AllowedPhone4", ""));
        String phoneNumber5 = PhoneHelper.normalizeNumber(sp.getString("AllowedPhone5", ""));

        String[] arrayStr = {phoneNumber1, phoneNumber2, phoneNumber3, phoneNumber4, phoneNumber5};
        return !(number == null || Arrays.asList(arrayStr).contains(number));
    }

    private boolean isBluetoothConnected() {
        // Counts as connected if either A2DP audio or a SCO link is on.
        return am.isBluetoothA2dpOn() || am.isBluetoothScoOn();
    }

    private void sendDropCallAlert(String callType) {
        // The alert URL is the four server resource strings joined in order;
        // sendEmergencyCallAlert builds the same URL.
        String url = getResources().getString(R.string.server_address) +
                getResources().getString(R.string.server_base_url) +
                getResources().getString(R.string.server_api_version) +
                getResources().getString(R.string.server_alert_api);
        NetworkClient.post(mContext, url, AlertBuilder.getDropCallAlert(mContext, callType));
    }

    private void sendEmergencyCallAlert(String phoneNumber, String callType) {
        String url = getResources().getString(R.string.server_address) +
                getResources().getString(R.string.server_base_url) +
                getResources().getString(R.string.server_api_version) +
                getResources().getString(R.string.server_alert_api);
        NetworkClient.post(mContext, url, AlertBuilder.getEmergencyAlert(mContext, phoneNumber, callType));
    }
}
