/*
 * Event carrying an activation state code and an optional phone number. The constants name the
 * codes, and MainActivity acts on ACTIVATED, NO_USER, UNSUCCESSFUL and DO_ACTIVATION.
 */
package com.galtania.drivealertnow.event;

public class EventActivation {
    public static final int DEACTIVATED = 0;
    public static final int ACTIVATED = 1;
    public static final int NO_USER = 2;
    public static final int UNSUCCESSFUL = 3;
    public static final int DO_ACTIVATION = 4;
    public static final int DO_SILENT_ACTIVATION = 5;
    private int mState;
    private String mPhoneNumber;

    /**
     * Leaves the phone number null.
     */
    public EventActivation(int state) {
        mState = state;
    }

    public EventActivation(int state, String phoneNumber) {
        mState = state;
        mPhoneNumber = phoneNumber;
    }

    public int getState() {
        return mState;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }
}
