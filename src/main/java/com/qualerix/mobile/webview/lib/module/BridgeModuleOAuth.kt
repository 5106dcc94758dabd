/*
 * Forwards four account-binding calls from the page to the delegate. Each handler reads its
 * required string parameters, and if any is missing it sends an invalid-parameter reply and stops.
 * Otherwise it calls the delegate with a callback that writes the success or error reply back
 * through nativeToJS. The file also holds jsFunctions, which the other modules use to build their
 * injected script.
 */
package com.qualerix.mobile.webview.lib.module

import com.qualerix.mobile.lib.base.Callback
import com.qualerix.mobile.lib.base.VoidCallback
import com.qualerix.mobile.webview.lib.RKWebBridge
import com.qualerix.mobile.webview.lib.RKWebBridgeErrorCode
import com.qualerix.mobile.webview.lib.RKWebBridgeEvent
import com.qualerix.mobile.webview.lib.RKWebViewBridgeModule
import com.qualerix.mobile.webview.lib.delegate.BridgeModuleOAuthDelegate

/**
 * taro.OAuth.kugouScode({phoneNumber}), kugouBind({phoneNumber, scode}), commonUnbind({authType}),
 * commonToken({authType}); each answers the page's callback(error, result).
 */
class BridgeModuleOAuth(private val delegate: BridgeModuleOAuthDelegate) : RKWebViewBridgeModule() {

    init {
        registerMethod("kugouScode") { bridge, event ->
            val phone = event.param("phoneNumber") ?: return@registerMethod invalid(bridge, event)
            delegate.kugouScode(phone, answer(bridge, event, RKWebBridgeErrorCode.ERROR_OAUTH_SCODE_FAILED))
        }
        registerMethod("kugouBind") { bridge, event ->
            val phone = event.param("phoneNumber") ?: return@registerMethod invalid(bridge, event)
            // Checked only after phoneNumber passes, so a request missing both gets a single
            // invalid-parameter reply.
            val scode = event.param("scode") ?: return@registerMethod invalid(bridge, event)
            delegate.kugouBind(phone, scode, answer(bridge, event, RKWebBridgeErrorCode.ERROR_OAUTH_BIND_FAILED))
        }
        registerMethod("commonUnbind") { bridge, event ->
            val authType = event.param("authType") ?: return@registerMethod invalid(bridge, event)
            delegate.commonUnbind(authType, answer(bridge, event, RKWebBridgeErrorCode.ERROR_OAUTH_UNBIND_FAILED))
        }
        registerMethod("commonToken") { bridge, event ->
            val authType = event.param("authType") ?: return@registerMethod invalid(bridge, event)
            // Unlike the other three handlers, this one sends the token string itself as the
            // success payload, and any failure is reported as ERROR_OAUTH_INFO_INVAILD with the
            // delegate's message.
            delegate.commonToken(authType, object : Callback<String> {
                override fun onSucceed(data: String) {
                    bridge.nativeToJS(event.toResponse().success(data).toEventString())
                }

                override fun onFailed(code: String, message: String) {
                    bridge.nativeToJS(event.toResponse()
                            .error(RKWebBridgeErrorCode.ERROR_OAUTH_INFO_INVAILD, message).toEventString())
                }
            })
        }
    }

    /**
     * optString yields an empty string for an absent key, and takeIf maps that to null, so absent
     * and empty values both count as missing.
     */
    private fun RKWebBridgeEvent.param(name: String): String? =
            params.optString(name).takeIf { it.isNotEmpty() }

    private fun invalid(bridge: RKWebBridge, event: RKWebBridgeEvent) =
            bridge.nativeToJS(event.toResponse().errorInvalidateParam().toEventString())

    /**
     * Shared reply callback: success sends the default success body, and failure sends the given
     * method-specific code with the delegate's message, dropping the delegate's own code.
     */
    private fun answer(bridge: RKWebBridge, event: RKWebBridgeEvent, errorCode: String) = object : VoidCallback {
        override fun onSucceed() {
            bridge.nativeToJS(event.toResponse().successDefault().toEventString())
        }

        override fun onFailed(code: String, message: String) {
            bridge.nativeToJS(event.toResponse().error(errorCode, message).toEventString())
        }
    }

    override fun getModuleVersion() = "1.0.0"

    override fun getModuleName() = "OAuth"

    override fun getInjectedJS() = jsFunctions(getModuleName(), "kugouScode", "kugouBind", "commonUnbind", "commonToken")
}

/**
 * Script adding taro.<module>.<method>(params, callback), each sending bridgeReq to the module.
 */
internal fun jsFunctions(module: String, vararg methods: String): String {
    // Example: module App with method getInfo yields the entry "getInfo: function(params,
    // callback) { bridgeReq('App', 'getInfo', params || {}, callback); }", and params || {} sends
    // an empty object when the page passes none.
    val functions = methods.joinToString(",\n") {
        "    $it: function(params, callback) { bridgeReq('$module', '$it', params || {}, callback); }"
    }
    // With no methods, as for View, the namespace property is still set, to an empty object.
    return "\n${RKWebBridge.bridge_JSNameSpace}.$module = {\n$functions\n};\n"
}
