/*
 * WebView base class that turns on JavaScript, extends the user agent and exposes a script bridge
 * to page scripts under the bridge's shared name. The four bridge modules registered on that
 * bridge are each given this view as their delegate. Every constructor runs the same setup, so the
 * bridge exists by the time a subclass or getWebBridge can reach it. The delegate methods here
 * send phone code requests, phone login with token binding, unbinding and token lookup to the auth
 * helpers, and report results through the caller's callback. The class is abstract, so only a
 * subclass can be instantiated.
 */
package com.qualerix.mobile.sdk.webkit;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.qualerix.mobile.lib.base.Callback;
import com.qualerix.mobile.lib.base.VoidCallback;
import com.qualerix.mobile.lib.base.util.Logger;
import com.qualerix.mobile.lib.entity.bean.auth.ThirdOauthToken;
import com.qualerix.mobile.lib.kugou.KuGouAuth;
import com.qualerix.mobile.lib.xbase.appserver.ThirdAuthHelper;
import com.qualerix.mobile.webview.lib.RKWebBridge;
import com.qualerix.mobile.webview.lib.delegate.BridgeModuleAppDelegate;
import com.qualerix.mobile.webview.lib.delegate.BridgeModuleOAuthDelegate;
import com.qualerix.mobile.webview.lib.delegate.BridgeModulePhoneDelegate;
import com.qualerix.mobile.webview.lib.delegate.BridgeModuleViewDelegate;
import com.qualerix.mobile.webview.lib.module.BridgeModuleApp;
import com.qualerix.mobile.webview.lib.module.BridgeModuleOAuth;
import com.qualerix.mobile.webview.lib.module.BridgeModulePhone;
import com.qualerix.mobile.webview.lib.module.BridgeModuleView;

public abstract class SDKWebview extends WebView implements BridgeModuleAppDelegate,
                                                            BridgeModuleOAuthDelegate,
                                                            BridgeModulePhoneDelegate,
                                                            BridgeModuleViewDelegate {

    /**
     * Set once in init during construction; the same instance is exposed to page scripts and
     * returned by getWebBridge.
     */
    protected RKWebBridge webBridge;

    public SDKWebview(Context context) {
        super(context);
        init(context);
    }

    public SDKWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SDKWebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Runs from every constructor. All four modules are registered before addJavascriptInterface
     * exposes the bridge, so pages loaded later see the complete set.
     */
    private void init(Context context) {
        getSettings().setJavaScriptEnabled(true);
        // Appends a suffix to the default user agent instead of replacing it, so the normal
        // browser identification is kept.
        getSettings().setUserAgentString(getSettings().getUserAgentString()
            + " Qualerix/SDK/1.10.1");
        webBridge = new RKWebBridge(this);
        webBridge.register(new BridgeModulePhone(this));
        webBridge.register(new BridgeModuleView(this));
        webBridge.register(new BridgeModuleApp(this));
        webBridge.register(new BridgeModuleOAuth(this));
        addJavascriptInterface(webBridge, RKWebBridge.Companion.getBridgeName());
    }

    public RKWebBridge getWebBridge() {
        return webBridge;
    }

    @Override
    public void kugouScode(final String phoneNumber, final VoidCallback callback) {
        KuGouAuth.sendVerificationCode(phoneNumber, callback);
    }

    @Override
    public void kugouBind(String phoneNumber, String scode, final VoidCallback callback) {
        KuGouAuth.loginWithPhone(phoneNumber, scode, new Callback<String>() {
            @Override
            public void onSucceed(String tokenInfo) {
                Logger.i("kuGouBind kuGouLogin succeed: " + tokenInfo);

                ThirdAuthHelper.getInstance().uploadThirdAuthBind(
                    "KUGOU", tokenInfo, new VoidCallback() {
                        @Override
                        public void onSucceed() {
                            Logger.i("kuGouBind uploadThirdAuthBind succeed");
                            callback.onSucceed();
                        }

                        @Override
                        public void onFailed(String errorCode, String errorMessage) {
                            Logger.i("kuGouBind uploadThirdAuthBind failed: " + errorCode + " "
                                    + errorMessage);
                            // The upload's own error message is only logged; the caller gets the
                            // error code with a fixed message.
                            callback.onFailed(errorCode, "upload kugou tokenInfo fail");
                        }
                    });
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                // If login fails, the code and message are passed through unchanged and no upload
                // is attempted.
                Logger.i("kuGouBind kuGouLogin failed: " + errorCode + " " + errorMessage);
                callback.onFailed(errorCode, errorMessage);
            }
        });
    }

    @Override
    public void commonUnbind(String authType, VoidCallback callback) {
        // The call is forwarded as is, so the caller's callback receives the helper's result
        // directly.
        ThirdAuthHelper.getInstance().unbindThirdAuth(authType, callback);
    }

    @Override
    public void commonToken(String authType, final Callback<String> callback) {
        // On success, the token object is unwrapped to its token string before it is handed on;
        // failures are relayed unchanged.
        ThirdAuthHelper.getInstance().getThirdOauthToken(authType, new Callback<ThirdOauthToken>() {
            @Override
            public void onSucceed(ThirdOauthToken oauthToken) {
                callback.onSucceed(oauthToken.getToken());
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                callback.onFailed(errorCode, errorMessage);
            }
        });
    }
}
