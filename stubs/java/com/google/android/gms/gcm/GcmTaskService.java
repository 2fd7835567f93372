/*
 * Stand-in for GCM's task service (see GcmNetworkManager.java): each start runs onRunTask with
 * the task's tag on a worker thread.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class GcmTaskService extends Service {

    public abstract int onRunTask(TaskParams taskParams);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        TaskParams params = new TaskParams(intent.getStringExtra(GcmNetworkManager.EXTRA_TAG));
        new Thread(() -> {
            onRunTask(params);
            stopSelf(startId);
        }, "GcmTaskService").start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
