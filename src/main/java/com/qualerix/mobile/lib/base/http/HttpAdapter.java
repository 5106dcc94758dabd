/*
 * Builds JSON POST requests on one shared OkHttpClient and turns the cloud's replies into callback
 * results or return values. post enqueues the call and moves back to the main looper before
 * calling back, so callers may touch the UI from the callback. postAndWait blocks its caller for
 * up to ten seconds, plus whatever time a cancelled call needs to end. Both read the body through
 * parse and unwrap it through data, and both build their address from the value stored by
 * setBaseUrl.
 */
package com.qualerix.mobile.lib.base.http;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qualerix.mobile.lib.base.http.callback.HttpCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts JSON to the Qualerix cloud and answers {"code":0,"msg":..,"data":..} replies on the main
 * thread: code 0 gives data (an empty object when there is none), any other code its code and msg.
 * When the system property hoopeu.server is set, requests go to that address with their own path.
 */
public final class HttpAdapter {
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * volatile, so a base address set on one thread is seen by requests built on other threads; it
     * holds the release address until setBaseUrl changes it.
     */
    private static volatile String baseUrl = "https://apigwrest.open.qualerix.com";

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    private static String url(String path) {
        // The property is read on every request, so an override takes effect without a restart,
        // and an empty value counts as unset. For example, with the property set to S, the path
        // /v1/sdk/account/login is sent to S/v1/sdk/account/login.
        String server = System.getProperty("hoopeu.server");
        return (server == null || server.isEmpty() ? baseUrl : server) + path;
    }

    public static void post(String path, JSONObject params, final HttpCallback<JSONObject> callback) {
        Request request = new Request.Builder().url(url(path))
                .post(RequestBody.create(JSON_TYPE, params.toJSONString())).build();
        // OkHttp calls back on its own threads; this handler carries each answer over to the main
        // thread.
        final Handler main = new Handler(Looper.getMainLooper());
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Code "-1" marks a request that got no usable reply from the cloud; a
                        // null exception message arrives as the text "null".
                        callback.onFailed("-1", String.valueOf(e.getMessage()));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final JSONObject reply;
                try {
                    // parse gives null for text that is not JSON, and answer then reports "bad
                    // reply".
                    reply = parse(response.body().string());
                } catch (IOException e) {
                    // A body that cannot be read is reported the same way as a network failure.
                    onFailure(call, e);
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        answer(reply, callback);
                    }
                });
            }
        });
    }

    /**
     * Waits for the reply on a worker thread, for callers that need the answer at once.
     */
    public static JSONObject postAndWait(String path, JSONObject params) throws Exception {
        final Request request = new Request.Builder().url(url(path))
                .post(RequestBody.create(JSON_TYPE, params.toJSONString())).build();
        // The one-slot array lets the worker hand back its result; join makes the worker's write
        // visible to this thread.
        final JSONObject[] reply = new JSONObject[1];
        final Call call = client.newCall(request);
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try (Response response = call.execute()) {
                    reply[0] = parse(response.body().string());
                } catch (IOException e) {
                    reply[0] = null;
                }
            }
        });
        worker.start();
        // Waits at most ten seconds, then cancels so a call still running fails with an
        // IOException, then waits again until the worker has stored null.
        worker.join(10000);
        call.cancel();
        worker.join();
        // No reply, unreadable JSON and a nonzero code all become an IOException; a missing code
        // reads as 0 through getIntValue, so it counts as success.
        if (reply[0] == null || reply[0].getIntValue("code") != 0) {
            throw new IOException(reply[0] == null ? "no reply" : reply[0].getString("msg"));
        }
        return data(reply[0]);
    }

    private static JSONObject parse(String body) {
        try {
            return JSON.parseObject(body);
        } catch (Exception e) {
            return null;
        }
    }

    private static JSONObject data(JSONObject reply) {
        JSONObject data = reply.getJSONObject("data");
        // A reply without data gives a fresh empty object, so success handlers can read keys
        // without a null check.
        return data == null ? new JSONObject() : data;
    }

    private static void answer(JSONObject reply, HttpCallback<JSONObject> callback) {
        if (reply == null) {
            callback.onFailed("-1", "bad reply");
        } else if (reply.getIntValue("code") == 0) {
            callback.onSucceed(data(reply));
        } else {
            // The code is passed as text, so 401 becomes "401", which RKAccountCenter compares
            // with TOKEN_EXPIRED; a missing msg becomes "null".
            callback.onFailed(reply.getString("code"), String.valueOf(reply.getString("msg")));
        }
    }
}
