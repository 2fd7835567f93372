/*
 * Runs as a background task that re-posts alerts stored in the local database. Each row from
 * DbHelper.getFromDb holds the alert JSON at index 0 and the target URL at index 1, and each row
 * is passed to NetworkClient.post in list order.
 */
package com.galtania.drivealertnow.service;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
import com.galtania.drivealertnow.db.DbHelper;
import com.galtania.drivealertnow.network.NetworkClient;
import com.galtania.drivealertnow.utils.Logger;

import java.util.List;

public class SendDataService extends GcmTaskService {

    public static final String TAG = SendDataService.class.getSimpleName();
    public static final long EXECUTION_PERIOD = 15 * 60;

    @Override
    public int onRunTask(TaskParams taskParams) {
        Logger.debug(getApplicationContext(), TAG, "onRunTask()");
        List<String[]> list = DbHelper.getFromDb();
        String alert;
        String url;
        if (list.isEmpty()) {
            Logger.debug(getApplicationContext(), TAG, "db is empty");
        } else {
            Logger.debug(getApplicationContext(), TAG, "Posting saved data");
            for (String[] cursor : list) {
                alert = cursor[0];
                url = cursor[1];
                NetworkClient.post(getApplicationContext(), url, alert);
            }
        }
        // RESULT_SUCCESS is returned on every run, including an empty database; the outcome of
        // each post is not checked here.
        return GcmNetworkManager.RESULT_SUCCESS;
    }
}
