/*
 * Event carrying a calibration state code and optional text. MainActivity shows the text for
 * CALIBRATED, and for DO_CALIBRATION when connection state 3 is stored.
 */
package com.galtania.drivealertnow.event;

public class EventCalibration {
    private String mData;
    private int mState;
    public static final int NOT_CALIBRATED = 0;
    public static final int CALIBRATED = 1;
    public static final int DO_CALIBRATION = 2;

    /**
     * Leaves the data null, so no extra toast is shown.
     */
    public EventCalibration(int state) {
        mState = state;
    }

    public EventCalibration(int state, String data) {
        mState = state;
        mData = data;
    }

    public int getState() {
        return mState;
    }

    public String getData() {
        return mData;
    }
}
