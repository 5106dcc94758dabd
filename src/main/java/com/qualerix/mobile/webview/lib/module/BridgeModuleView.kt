package com.qualerix.mobile.webview.lib.module

import com.qualerix.mobile.webview.lib.RKWebViewBridgeModule
import com.qualerix.mobile.webview.lib.delegate.BridgeModuleViewDelegate

/**
 * taro.View: no method yet; the namespace exists for pages that test for it.
 */
class BridgeModuleView(private val delegate: BridgeModuleViewDelegate) : RKWebViewBridgeModule() {

    override fun getModuleVersion() = "1.0.0"

    override fun getModuleName() = "View"

    override fun getInjectedJS() = jsFunctions(getModuleName())
}
