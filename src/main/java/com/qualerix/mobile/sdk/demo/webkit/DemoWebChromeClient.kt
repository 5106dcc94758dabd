/*
 * Demo chrome client that hands the bridge to SDKWebChromeClient.
 */
package com.qualerix.mobile.sdk.demo.webkit

import android.webkit.WebView

import com.qualerix.mobile.sdk.webkit.SDKWebChromeClient
import com.qualerix.mobile.webview.lib.RKWebBridge

class DemoWebChromeClient constructor(bridge: RKWebBridge) : SDKWebChromeClient(bridge) {
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        // The override only defers to the superclass, so progress handling is unchanged.
        super.onProgressChanged(view, newProgress)
    }
}
