package com.qualerix.mobile.sdk.ut;

import com.qualerix.mobile.lib.base.util.Logger;

/**
 * Usage tracking events of the SDK; written to the SDK log.
 */
public class SDKUTCenter {

    public static void sdkInit() {
        Logger.d("ut sdkInit");
    }

    public static void accountLogin(String userId) {
        Logger.d("ut accountLogin " + userId);
    }

    public static void accountTokenLogin(String userId) {
        Logger.d("ut accountTokenLogin " + userId);
    }

    public static void accountLogout(String userId) {
        Logger.d("ut accountLogout " + userId);
    }
}
