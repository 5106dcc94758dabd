package com.qualerix.mobile.sdk.internal;

import com.qualerix.mobile.lib.base.VoidCallback;
import com.qualerix.mobile.lib.base.http.HttpAdapter;
import com.qualerix.mobile.lib.base.util.MD5Utils;

import static com.qualerix.mobile.lib.xbase.account.RKAccountCenter.call;
import static com.qualerix.mobile.lib.xbase.account.RKAccountCenter.params;

public class SDKNetworkUtils {

    /**
     * Asks the cloud whether the app's keys are valid (the SDK's licence check); the request is signed
     * with the secret, which is not sent.
     */
    public static void verify(String appKey, String appSecret, String accessKey, final VoidCallback callback) {
        String time = String.valueOf(System.currentTimeMillis());
        String sign = MD5Utils.getMD5String("accessKey=" + accessKey + "&appKey=" + appKey + "&time=" + time
                + "&secret=" + appSecret);
        HttpAdapter.post("/v1/sdk/app/verify", params("appKey", appKey, "accessKey", accessKey, "time", time,
                "sign", sign), call(d -> callback.onSucceed(), callback::onFailed));
    }
}
