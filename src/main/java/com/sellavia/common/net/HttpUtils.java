package com.sellavia.common.net;

import android.content.Context;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import okhttp3.HttpUrl;

/**
 * Builds the app's OkGo requests, tagged with the context so that OkGo.cancelTag(context) cancels them.
 * With the system property hoopeu.server set, each request goes to that address with the URL's own path and query.
 */
public class HttpUtils {

    public static PostRequest postRequest(Context context, String url) {
        return OkGo.post(address(url)).tag(context);
    }

    public static GetRequest getRequest(Context context, String url) {
        return OkGo.get(address(url)).tag(context);
    }

    public static String address(String url) {
        String server = System.getProperty("hoopeu.server");
        HttpUrl u = HttpUrl.parse(url);
        if (server == null || server.isEmpty() || u == null) {
            return url;
        }
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + u.encodedPath() + (u.encodedQuery() == null ? "" : "?" + u.encodedQuery());
    }
}
