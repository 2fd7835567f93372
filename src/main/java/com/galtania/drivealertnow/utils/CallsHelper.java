/*
 * Ends the active call through the ITelephony interface, reached by reflection on the
 * TelephonyManager instance; every failure is only logged, so callers cannot tell whether the call
 * ended.
 */
package com.galtania.drivealertnow.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;

public class CallsHelper {

    private static final String TAG = CallsHelper.class.getSimpleName();

    public static void dropCall(Context context) {
        try {
            Logger.debug(context, TAG, "Entered in dropCall");
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            Class telephonyManagerClass = Class.forName(telephonyManager.getClass().getName());

            // getDeclaredMethod looks only at the exact runtime class, not its superclasses;
            // setAccessible then lets a non-public method be invoked.
            Method method = telephonyManagerClass.getDeclaredMethod("getITelephony");

            method.setAccessible(true);

            ITelephony telephonyService = (ITelephony) method.invoke(telephonyManager);
            boolean callEnded = telephonyService.endCall();

            Logger.debug(context, TAG, "dropCall result: " + callEnded);
        } catch (Exception | LinkageError e) {
            Logger.debug(context, TAG, "dropCall: Error dropping call" + e.toString());
            e.printStackTrace();
        }
    }

}
