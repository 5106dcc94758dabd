package com.qualerix.mobile.webview.lib

/**
 * Bridge Event Specification:
 * request:
 * {
 *  "type": "request",
 *  "module": module,
 *  "method": method,
 *  "method_serial": serial,
 *  "params": {}
 * }
 *
 * response:
 * {
 *  "type": "response",
 *  "module": module,
 *  "method": method,
 *  "method_serial": serial,
 *  "params": {
 *     "result": "result",
 *     "error": {
 *       "code": "errorCode",
 *       "message": "errorDetail"
 *      }
 *    }
 * }
 *
 * event:
 * {
 *  "type": "event",
 *  "module": module,
 *  "method": method,
 *  "method_serial": serial,
 *  "params": {}
 * }
 *
 */
abstract class RKWebViewBridgeModule {

  val methods = HashMap<String, ((RKWebBridge, RKWebBridgeEvent) -> Unit)>()

  abstract fun getModuleVersion(): String

  abstract fun getModuleName(): String

  abstract fun getInjectedJS(): String

  fun registerMethod(
    name: String,
    method: ((RKWebBridge, RKWebBridgeEvent) -> Unit)
  ) {
    methods[name] = method
  }

  fun unregisterMethod(name: String) {
    methods.remove(name)
  }

  fun handler(bridge: RKWebBridge, event: RKWebBridgeEvent) {
    methods[event.method]?.invoke(bridge, event)
  }
}
