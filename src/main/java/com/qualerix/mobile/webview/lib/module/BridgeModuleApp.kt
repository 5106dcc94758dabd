/*
 * Registers a getInfo handler that answers the page with the app id, version name and version code
 * read from AppCenter.info. The injected script, built by jsFunctions, defines the App namespace
 * entry that routes the page's call to this handler.
 */
package com.qualerix.mobile.webview.lib.module

import com.qualerix.mobile.lib.xbase.app.AppCenter
import com.qualerix.mobile.webview.lib.RKWebViewBridgeModule
import com.qualerix.mobile.webview.lib.delegate.BridgeModuleAppDelegate
import org.json.JSONObject

/**
 * taro.App.getInfo(): the SDK's app id and version.
 */
class BridgeModuleApp(private val delegate: BridgeModuleAppDelegate) : RKWebViewBridgeModule() {

    init {
        // The reply is built from the incoming event, so it goes to the page callback of that
        // request.
        registerMethod("getInfo") { bridge, event ->
            val info = JSONObject()
            info.put("appId", AppCenter.info.appId)
            info.put("versionName", AppCenter.info.versionName)
            info.put("versionCode", AppCenter.info.versionCode)
            bridge.nativeToJS(event.toResponse().success(info).toEventString())
        }
    }

    override fun getModuleVersion() = "1.0.0"

    override fun getModuleName() = "App"

    override fun getInjectedJS() = jsFunctions(getModuleName(), "getInfo")
}
