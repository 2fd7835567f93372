/*
 * Carries one long time value as an event, stored and returned without conversion.
 */
package com.galtania.drivealertnow.event;

public class EventTime {
    private long mTime;

    public EventTime(long time) {
        mTime = time;
    }

    public long getTime() {
        return mTime;
    }
}
