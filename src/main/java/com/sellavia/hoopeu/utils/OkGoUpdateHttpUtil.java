/*
 * Adapts the update library's HttpManager to OkGo. HttpUtils builds the GET, POST and download
 * requests with the App instance, and each OkGo callback is forwarded to the matching library
 * callback. asyncGet and asyncPost deliver the response as text; download delivers it as a saved
 * File.
 */
package com.sellavia.hoopeu.utils;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.sellavia.common.net.HttpUtils;
import com.sellavia.hoopeu.App;
import com.vector.update_app.HttpManager;

import java.io.File;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 版本更新的网络请求，用OkGo发出
 */
public class OkGoUpdateHttpUtil implements HttpManager {

    @Override
    public void asyncGet(String url, Map<String, String> params, final Callback callBack) {
        HttpUtils.getRequest(App.getInstance(), url).params(params).execute(stringCallback(callBack));
    }

    @Override
    public void asyncPost(String url, Map<String, String> params, final Callback callBack) {
        HttpUtils.postRequest(App.getInstance(), url).params(params).execute(stringCallback(callBack));
    }

    private StringCallback stringCallback(final Callback callBack) {
        return new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                callBack.onResponse(s);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // String.valueOf gives the exception's toString, or "null" when no exception is
                // passed, so the library always gets a message.
                callBack.onError(String.valueOf(e));
            }
        };
    }

    @Override
    public void download(String url, String path, String fileName, final FileCallback callback) {
        // OkGo's FileCallback saves the body as fileName under path before onSuccess hands the
        // File on.
        HttpUtils.getRequest(App.getInstance(), url).execute(new com.lzy.okgo.callback.FileCallback(path, fileName) {
            @Override
            public void onBefore(BaseRequest request) {
                callback.onBefore();
            }

            @Override
            public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                // Only the fraction done and the total size are passed on; the current size and
                // network speed are dropped.
                callback.onProgress(progress, totalSize);
            }

            @Override
            public void onSuccess(File file, Call call, Response response) {
                callback.onResponse(file);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                callback.onError(String.valueOf(e));
            }
        });
    }
}
