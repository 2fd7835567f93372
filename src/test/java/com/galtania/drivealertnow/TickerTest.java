/*
 * Checks the Ticker's timing through the default EventBus: a first EventTime comes at once, then
 * one per 200 ms delay while the ticker is started, and none after stop.
 */
package com.galtania.drivealertnow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galtania.drivealertnow.event.EventTime;
import com.galtania.drivealertnow.ticker.Ticker;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

public class TickerTest {

    /**
     * Events may be delivered off the test thread, hence a thread-safe list.
     */
    private final List<Long> ticks = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onTick(EventTime event) {
        ticks.add(event.getTime());
    }

    @Test
    public void postsEveryDelayUntilStopped() throws Exception {
        EventBus.getDefault().register(this);
        Ticker ticker = new Ticker(200);
        ticker.start();
        assertTrue(ticker.isStarted());
        Thread.sleep(100);
        assertEquals(1, ticks.size());
        Thread.sleep(400);
        ticker.stop();
        assertFalse(ticker.isStarted());
        int posted = ticks.size();
        // Three ticks fit in about 500 ms of sleep, and the first event carries time 200.
        assertEquals(3, posted);
        assertEquals(200L, (long) ticks.get(0));
        Thread.sleep(450);
        assertEquals(posted, ticks.size());
        EventBus.getDefault().unregister(this);
    }
}
