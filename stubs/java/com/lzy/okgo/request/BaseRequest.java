// Stand-in for OkGo 2.x (com.lzy.okgo), not served by any registry: a request's url, tag, parameters and
// headers; execute sends it through OkHttp and reports to the callback on the main thread (nothing after
// OkGo.cancelTag cancelled it).
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;

public abstract class BaseRequest<R extends BaseRequest> {
    private static Handler mainHandler;
    protected String url;
    protected Object tag;
    protected final LinkedHashMap<String, String> params = new LinkedHashMap<>();
    protected final Headers.Builder headers = new Headers.Builder();

    /**
     * This stub's request starts with no headers or parameters, whereas an OkGo 2.x request also
     * starts with the common headers and parameters set on the OkGo instance.
     */
    public BaseRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(Map<String, String> params) {
        if (params != null) this.params.putAll(params);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R headers(String key, String value) {
        if (key != null && value != null) headers.set(key, value);
        return (R) this;
    }

    /** The OkHttp request this one stands for. */
    protected abstract Request generateRequest();

    public <T> void execute(final AbsCallback<T> callback) {
        callback.onBefore(this);
        final Call call = OkGo.getInstance().getOkHttpClient().newCall(generateRequest());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliver(callback, call, null, null, e);
            }

            @Override
            public void onResponse(Call c, Response response) {
                if (!response.isSuccessful()) {
                    deliver(callback, call, response, null, new IOException("HTTP " + response.code()));
                    return;
                }
                try {
                    deliver(callback, call, response, callback.convertSuccess(response), null);
                } catch (Exception e) {
                    deliver(callback, call, response, null, e);
                }
            }
        });
    }

    private static <T> void deliver(final AbsCallback<T> callback, final Call call, final Response response,
                                    final T t, final Exception e) {
        if (call.isCanceled()) return;
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (call.isCanceled()) return;
                if (e == null) {
                    callback.onSuccess(t, call, response);
                } else {
                    callback.onError(call, response, e);
                }
                callback.onAfter(t, e);
            }
        });
    }

    private static synchronized Handler mainHandler() {
        if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        return mainHandler;
    }
}
