/*
 * Posts an EventTime carrying the configured period to the default EventBus at a fixed rate from
 * one background thread, starting at once on start(); stop() shuts that thread down.
 */
package com.galtania.drivealertnow.ticker;

import com.galtania.drivealertnow.event.EventTime;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class Ticker {

    public static final long ONE_SECOND = 1000l;
    public static final long CHECK_SYSTEM_TIME = 10000l;

    private long mDelay;
    private final ScheduledExecutorService mScheduler;
    private boolean mState;

    public Ticker(long delay) {
        mScheduler = Executors.newScheduledThreadPool(1);
        mDelay = delay;
        mState = false;
    }

    public void start() {
        Runnable task = () -> EventBus.getDefault().post(new EventTime(mDelay));
        // The period must be above zero or scheduleAtFixedRate throws IllegalArgumentException;
        // with ONE_SECOND an event is posted every 1000 ms.
        mScheduler.scheduleAtFixedRate(task, 0l, mDelay, TimeUnit.MILLISECONDS);
        mState = true;
    }

    public boolean isStarted() {
        return mState;
    }

    public void stop() {
        // shutdownNow makes the executor reject new work, so calling start again on this Ticker
        // throws RejectedExecutionException; a new Ticker is needed.
        mScheduler.shutdownNow();
        mState = false;
    }
}
