/*
 * Stand-in for the KuGou music SDK's (proprietary, not served) holder of the app credentials,
 * com.kugou.common.a_2: a() is the app id, b() the app secret, empty until KGMusicSDK.init.
 */
package com.kugou.common;

public class a_2 {
    private static final a_2 instance = new a_2();

    String appId = "";
    String appSecret = "";

    public static a_2 e() {
        return instance;
    }

    public String a() {
        return appId;
    }

    public String b() {
        return appSecret;
    }

    public static void set(String appId, String appSecret) {
        instance.appId = appId == null ? "" : appId;
        instance.appSecret = appSecret == null ? "" : appSecret;
    }
}
