/*
 * Registers getInfo, which serialises PhoneCenter.info to a JSON string, parses it back through
 * JSONHelper into a JSONObject and sends that as the success reply. The injected script defines
 * the Phone namespace entry that calls this handler.
 */
package com.qualerix.mobile.webview.lib.module

import com.qualerix.mobile.lib.base.json.JSONHelper
import com.qualerix.mobile.lib.xbase.phone.PhoneCenter
import com.qualerix.mobile.webview.lib.RKWebViewBridgeModule
import com.qualerix.mobile.webview.lib.delegate.BridgeModulePhoneDelegate

/**
 * taro.Phone.getInfo(): the phone's PhoneInfo (imei, model, brand, Android version ...).
 */
class BridgeModulePhone(private val delegate: BridgeModulePhoneDelegate) : RKWebViewBridgeModule() {

    init {
        registerMethod("getInfo") { bridge, event ->
            val info = JSONHelper.getJSONObject(PhoneCenter.info.toJson())
            bridge.nativeToJS(event.toResponse().success(info).toEventString())
        }
    }

    override fun getModuleVersion() = "1.0.0"

    override fun getModuleName() = "Phone"

    override fun getInjectedJS() = jsFunctions(getModuleName(), "getInfo")
}
