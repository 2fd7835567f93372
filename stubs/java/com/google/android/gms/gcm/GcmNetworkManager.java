/*
 * Stand-in for GCM's task scheduler (see common/ConnectionResult.java): a scheduled periodic task
 * starts its service with ACTION_TASK_READY every period, from the main looper. A task scheduled
 * again under the same tag replaces the earlier one.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class GcmNetworkManager {

    public static final int RESULT_SUCCESS = 0;
    public static final String ACTION_TASK_READY = "com.google.android.gms.gcm.ACTION_TASK_READY";
    public static final String EXTRA_TAG = "tag";

    private static final Map<String, Runnable> SCHEDULED = new HashMap<>();
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private final Context context;

    private GcmNetworkManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GcmNetworkManager getInstance(Context context) {
        return new GcmNetworkManager(context);
    }

    public void schedule(PeriodicTask task) {
        long periodMs = task.period * 1000L;
        Runnable run = new Runnable() {
            @Override
            public void run() {
                context.startService(new Intent(context, task.service)
                        .setAction(ACTION_TASK_READY)
                        .putExtra(EXTRA_TAG, task.tag));
                HANDLER.postDelayed(this, periodMs);
            }
        };
        synchronized (SCHEDULED) {
            Runnable earlier = SCHEDULED.put(task.tag, run);
            if (earlier != null) {
                HANDLER.removeCallbacks(earlier);
            }
            HANDLER.postDelayed(run, periodMs);
        }
    }
}
