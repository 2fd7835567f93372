/*
 * Entry point for network calls that checks connectivity before delegating to GetRequest or
 * PostRequest. GET requests are dropped when offline, while POST bodies are written to the
 * database together with their URL.
 */
package com.galtania.drivealertnow.network;

import android.content.Context;

import com.galtania.drivealertnow.db.DbHelper;
import com.galtania.drivealertnow.utils.Logger;

import java.io.IOException;

public class NetworkClient {

    private static final String TAG = NetworkClient.class.getSimpleName();

    /**
     * The type code that GetRequest uses to choose the configuration handlers.
     */
    static final int GET_CONFIGURATION = 0;

    public static void get(Context context, String url) {
        if (!Connectivity.isConnected(context)) {
            Logger.debug(context, TAG, "No internet for GET Request with\nURL= " + url);
        } else {

            try {
                // Every GET sent from here is treated as a configuration fetch.
                GetRequest.makeGet(context, url, GET_CONFIGURATION);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void post(Context context, String url, String json) {
        if (!Connectivity.isConnected(context)) {
            Logger.debug(context, TAG, "No internet for POST Request with\nURL= " + url + "\nJSON= " + json);
            // The JSON and URL are stored together so the body can be sent later to the same
            // endpoint.
            DbHelper.writeToDb(json, url);
        } else {
            try {
                PostRequest.makePost(context, url, json);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
