/*
 * Calls the app server's third-party auth endpoints for the current user. Every call goes through
 * RKAccountCenter.post, so userId and token are added, and an expired token is refreshed before
 * one resend. Replies reach the callers through the shared call and params helpers. initKuGou also
 * passes the returned credentials to KGMusicSDK.
 */
package com.qualerix.mobile.lib.xbase.appserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kugou.kgmusicsdk.KGMusicSDK;
import com.qualerix.mobile.lib.base.Callback;
import com.qualerix.mobile.lib.base.VoidCallback;
import com.qualerix.mobile.lib.entity.bean.auth.ThirdOauthToken;
import com.qualerix.mobile.lib.xbase.account.RKAccountCenter;
import com.qualerix.mobile.lib.xbase.app.AppCenter;
import com.qualerix.mobile.lib.xbase.appserver.bean.ThirdOauthRequestBean;

import static com.qualerix.mobile.lib.xbase.account.RKAccountCenter.call;
import static com.qualerix.mobile.lib.xbase.account.RKAccountCenter.params;

/**
 * Third-party accounts (e.g. "KUGOU") bound to the current user, kept by the app server.
 */
public class ThirdAuthHelper {
    private static final ThirdAuthHelper instance = new ThirdAuthHelper();

    public static ThirdAuthHelper getInstance() {
        return instance;
    }

    /**
     * Fetches the KuGou app id and secret from the app server and hands them to the KuGou SDK.
     */
    public void initKuGou(final VoidCallback callback) {
        RKAccountCenter.getInstance().post("/v1/sdk/thirdauth/kugou/init", new JSONObject(), call(d -> {
            // Runs on the main thread; a missing appId or appSecret is passed on as null.
            KGMusicSDK.sharedInstance().init(d.getString("appId"), d.getString("appSecret"));
            callback.onSucceed();
        }, callback::onFailed));
    }

    public void uploadThirdAuthBind(String authType, String tokenInfo, VoidCallback callback) {
        final VoidCallbackAdapter adapter = new VoidCallbackAdapter(callback);
        // The reply data is not used, so the adapter is told of success with a null result.
        RKAccountCenter.getInstance().post("/v1/sdk/thirdauth/bind", params("authType", authType, "tokenInfo", tokenInfo),
                call(d -> adapter.onSucceed(null), adapter::onFailed));
    }

    public void unbindThirdAuth(String authType, VoidCallback callback) {
        final VoidCallbackAdapter adapter = new VoidCallbackAdapter(callback);
        RKAccountCenter.getInstance().post("/v1/sdk/thirdauth/unbind", params("authType", authType),
                call(d -> adapter.onSucceed(null), adapter::onFailed));
    }

    public void getThirdOauthToken(String authType, final Callback<ThirdOauthToken> callback) {
        // The app access key is sent as the device type id; a null key becomes an empty string.
        String deviceTypeId = AppCenter.Companion.getInfo().getAppAccessKey();
        ThirdOauthRequestBean bean = new ThirdOauthRequestBean(deviceTypeId == null ? "" : deviceTypeId, authType);
        // fastjson turns the bean into a JSON object from its properties, and post then adds
        // userId and token to that same object.
        RKAccountCenter.getInstance().post("/v1/sdk/thirdauth/token", (JSONObject) JSON.toJSON(bean),
                call(d -> callback.onSucceed(d.toJavaObject(ThirdOauthToken.class)), callback::onFailed));
    }
}
