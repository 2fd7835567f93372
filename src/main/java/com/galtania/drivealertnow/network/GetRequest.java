/*
 * Sends an asynchronous GET with JSON headers and routes the result by request type. makeGet
 * checks connectivity and then runs the call on a fresh client. On a 200 response with a body, the
 * JSON goes to ConfHandler; every other outcome goes through the no-argument onFailure(), which
 * for configuration requests posts an unsuccessful activation event on the default EventBus.
 */
package com.galtania.drivealertnow.network;

import android.content.Context;
import android.support.annotation.NonNull;

import com.galtania.drivealertnow.activation.ConfHandler;
import com.galtania.drivealertnow.event.EventActivation;
import com.galtania.drivealertnow.utils.Logger;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

class GetRequest {

    private static final String TAG = GetRequest.class.getSimpleName();

    /**
     * A new client with 20-second connect, write and read timeouts is built for every request
     * rather than shared.
     */
    private void run(final Context context, final String url, final int type) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .build();

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(20L, TimeUnit.SECONDS);
        builder.writeTimeout(20L, TimeUnit.SECONDS);
        builder.readTimeout(20L, TimeUnit.SECONDS);
        OkHttpClient client = builder.build();

        // enqueue returns at once; the callback runs later on an OkHttp worker thread, not the
        // caller's thread.
        client.newCall(request).enqueue(new Callback() {

            // The request type is copied into the callback so that processResponse and onFailure()
            // can pick the handler.
            private int mType = type;
            private Context mContext = context;

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                e.printStackTrace();
                Logger.error(mContext, TAG, "Failure with data receiving.", e);
                onFailure();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // A callback's exception is only logged by OkHttp, so failures post their event
                // through the no-argument onFailure() instead of throwing.
                if (!response.isSuccessful()) {
                    // Closing the response releases its connection, since the body will not be
                    // read.
                    response.close();
                    Logger.debug(mContext, TAG, "Unexpected code " + response);
                    onFailure();
                } else {
                    // Reached for 2xx codes other than 200, which carry no configuration either.
                    if (response.code() != 200) {
                        response.close();
                        Logger.debug(mContext, TAG, "Error with data receiving. Code: " + response.code());
                        onFailure();
                    } else {
                        ResponseBody body = response.body();
                        if (body != null) {
                            // string() reads the whole body into memory and closes it.
                            String result = body.string();
                            Logger.debug(mContext, TAG, result);
                            processResponse(result);
                        } else {
                            Logger.debug(mContext, TAG, "Error: Response body is null");
                            onFailure();
                        }
                    }
                }
            }

            // Only GET_CONFIGURATION has a handler; a response for any other type is dropped
            // silently.
            void processResponse(String json) {
                switch (mType) {
                    case NetworkClient.GET_CONFIGURATION: {
                        ConfHandler.handleConf(mContext, json);
                        break;
                    }
                }
            }

            // Callers learn of failure only through this event, because the call itself returns
            // nothing.
            void onFailure() {
                switch (mType) {
                    case NetworkClient.GET_CONFIGURATION: {
                        // Posted from the OkHttp thread, so subscribers receive it on that thread
                        // unless they request another mode.
                        EventBus.getDefault().post(new EventActivation(EventActivation.UNSUCCESSFUL));
                        break;
                    }
                }
            }
        });
    }

    /**
     * Offline, only a log line is written: no request is made, nothing is queued and no failure
     * event is posted.
     */
    static void makeGet(Context context, String url, int type) throws IOException {
        Logger.debug(context, TAG, "URL= " + url + " Type= " + type);
        if (!Connectivity.isConnected(context)) {
            Logger.debug(context, TAG, "No internet connection");
        } else {
            GetRequest getRequest = new GetRequest();
            getRequest.run(context, url, type);
        }
    }
}
