package com.sellavia.hoopeu.sdk;

import com.qualerix.mobile.lib.xbase.account.RKAccountCenter;
import com.qualerix.mobile.sdk.QualerixMobileSDK;
import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.utils.QualerixSDKUtil;

import java.lang.reflect.Constructor;

/** Test helper: the SDK as it is after a successful key check (the stand-in refuses every key). */
public final class Sdk {
    private Sdk() {
    }

    public static void managersAsAfterCheck() throws Exception {
        QualerixMobileSDK.account = make("com.qualerix.mobile.sdk.SDKAccountManager");
        QualerixMobileSDK.device = make("com.qualerix.mobile.sdk.SDKDeviceManager");
    }

    @SuppressWarnings("unchecked")
    private static <T> T make(String name) throws Exception {
        Constructor<?> c = Class.forName(name).getDeclaredConstructor();
        c.setAccessible(true);
        return (T) c.newInstance();
    }

    /** Logs the phone's user into its Qualerix account as the app does after its own login. */
    public static void login(String phone) {
        QualerixSDKUtil.thirdpartyLogin(phone);
        Await.until("Qualerix login", () -> !RKAccountCenter.getInstance().getUserId().isEmpty());
    }
}
