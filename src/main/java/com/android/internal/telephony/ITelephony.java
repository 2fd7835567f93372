package com.android.internal.telephony;

/**
 * The hidden telephony interface as CallsHelper reaches it through TelephonyManager.getITelephony.
 */
public interface ITelephony {
    boolean endCall();
}
