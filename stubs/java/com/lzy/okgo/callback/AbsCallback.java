// Stand-in for OkGo 2.x (com.lzy.okgo), not served by any registry: a request's callback. The request calls,
// all on the main thread, onBefore, then onSuccess or onError, then onAfter; convertSuccess turns the
// response into T on the network thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Response;

public abstract class AbsCallback<T> {
    public void onBefore(BaseRequest request) {
    }

    public abstract T convertSuccess(Response response) throws Exception;

    public abstract void onSuccess(T t, Call call, Response response);

    public void onError(Call call, Response response, Exception e) {
    }

    public void onAfter(T t, Exception e) {
    }

    /** download progress (0-1), on the main thread */
    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
    }
}
