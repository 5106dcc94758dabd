package com.qualerix.mobile.sdk.webkit;

import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.qualerix.mobile.webview.lib.RKWebBridge;

/**
 * Puts the bridge's script into every page it loads, so that the page finds window.internal_bridge
 * and the modules' functions.
 */
public class SDKWebChromeClient extends WebChromeClient {
    private final RKWebBridge bridge;
    private String injectedUrl;
    private int lastProgress;

    public SDKWebChromeClient(RKWebBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (view != null && (newProgress < lastProgress || !TextUtils.equals(injectedUrl, view.getUrl()))) {
            injectedUrl = view.getUrl();
            view.evaluateJavascript(bridge.injectedScript(), null);
        }
        lastProgress = newProgress;
    }
}
