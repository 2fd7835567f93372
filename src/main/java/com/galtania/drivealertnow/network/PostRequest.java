/*
 * Sends a JSON body by asynchronous POST and keeps it for a later resend when delivery fails. A
 * transport error, a non-2xx status, or a 2xx status other than 200 writes the JSON and URL
 * through DbHelper.writeToDb. Only a 200 counts as delivered, and its body is merely logged.
 */
package com.galtania.drivealertnow.network;

import android.content.Context;
import android.support.annotation.NonNull;

import com.galtania.drivealertnow.db.DbHelper;
import com.galtania.drivealertnow.utils.Logger;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

class PostRequest {

    private static final String TAG = PostRequest.class.getSimpleName();
    /**
     * Declares the body as JSON encoded in UTF-8.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private void post(final Context context, final String url, final String json) throws IOException {
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        // Each call builds its own client with 30-second timeouts, longer than the 20 seconds used
        // for GET.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(30L, TimeUnit.SECONDS);
        builder.writeTimeout(30L, TimeUnit.SECONDS);
        builder.readTimeout(30L, TimeUnit.SECONDS);
        OkHttpClient client = builder.build();

        // The call runs in the background, and storage for a resend happens inside the callback,
        // after makePost has already returned.
        client.newCall(request).enqueue(new Callback() {

            private Context mContext = context;

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                e.printStackTrace();
                Logger.error(mContext, TAG, "Failure with data receiving.", e);
                // A timeout or connection error lands here, so the payload is stored rather than
                // lost.
                DbHelper.writeToDb(json, url);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // Non-2xx responses are failures too: the payload is stored for the resend.
                    response.close();
                    Logger.debug(mContext, TAG, "Unexpected code " + response);
                    DbHelper.writeToDb(json, url);
                } else {
                    // A 2xx status other than 200, such as 201 or 204, is also stored as
                    // undelivered, so the same JSON may be sent again.
                    if (response.code() != 200) {
                        response.close();
                        Logger.debug(mContext, TAG, "Error with data receiving. Code: " + response.code());
                        DbHelper.writeToDb(json, url);
                    } else {
                        ResponseBody body = response.body();
                        if (body != null) {
                            // The server reply is only logged; nothing is parsed or stored.
                            String result = body.string();
                            Logger.debug(mContext, TAG, result);
                        } else {
                            // A 200 without a body still counts as delivered and is not written to
                            // the database.
                            Logger.debug(mContext, TAG, "Error: Response body is null");
                        }
                    }
                }
            }
        });

    }

    static void makePost(Context context, String url, String json) throws IOException {
        Logger.debug(context, TAG, "URL= " + url + " JSON= " + json);
        // Offline, nothing is stored at this point; NetworkClient.post stores the payload before
        // this method is reached.
        if (!Connectivity.isConnected(context)) {
            Logger.debug(context, TAG, "No internet connection");
        } else {
            PostRequest postRequest = new PostRequest();
            postRequest.post(context, url, json);
        }
    }
}
