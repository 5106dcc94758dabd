/*
 * Connects a WebView page to native modules in both directions. The injected script installs
 * window.internal_bridge, which turns JS calls into JSON strings and posts them to
 * window.<bridgeName>.postMessage, so the page reaches postMessage only if this object is exposed
 * under that name. postMessage parses each string into an RKWebBridgeEvent and hands it to the
 * module registered under its "module" field. Replies travel back through nativeToJS, which queues
 * a script on mHandler so that evaluateJavascript runs on the handler's thread. Modules must be
 * registered before injectedScript is read, because their JS is appended to the same buffer.
 */
package com.qualerix.mobile.webview.lib

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebView
import com.qualerix.mobile.lib.base.util.Logger
import java.lang.ref.WeakReference

/**
 * The Javascript Bridge for Android WebView.
 */
class RKWebBridge(webView: WebView) {

  /**
   * These values are spliced into baseScript: bridgeName becomes both bridge.name and the window
   * property the script posts to, and bridge_JSNameSpace names the global var the script declares,
   * keeping any existing object of that name.
   */
  companion object {
    val bridgeName = "QualerixWebBridge"
    val bridgeVersion = "1.0.0"
    val bridge_JSNameSpace = "taro"
  }

  /**
   * Held weakly so the bridge does not keep the WebView alive; once it is collected, queued
   * scripts are dropped without error.
   */
  private val mWebView: WeakReference<WebView> = WeakReference(webView)
  private var modules: MutableMap<String, RKWebViewBridgeModule> = mutableMapOf()

  /**
   * A Handler built with no Looper binds to the constructing thread's looper, so the bridge has to
   * be created on the WebView's thread for evaluateJavascript to run there even when nativeToJS is
   * called from the JavascriptInterface thread.
   */
  private var mHandler = @SuppressLint("HandlerLeak") object : Handler() {
    override fun handleMessage(msg: Message?) {
      // Only nativeToJS sends messages here, each carrying the script String in obj.
      val message = msg!!.obj as String
      // The result of the evaluated script is ignored.
      mWebView.get()?.evaluateJavascript(message, ValueCallback<String> { })
    }
  }

  /**
   * The internal_bridge guard makes a second injection leave the existing bridge and its pending
   * callbacks intact. Serials are current ms plus a random 0..100000 (time 5000, random 42 gives
   * "5042"), and a call without a callback gets a serial but no entry. A "response" removes its
   * callback and calls it as (error, result) only if params exist, while an "event" keeps the
   * entry so the same callback can fire many times with no arguments.
   */
  private val baseScript = """
        (function(isDebug) {
            if (window.internal_bridge) {
                return;
            }

            const MethodsCallStack = function() {
                var entry = new Object();

                function randomSN() {
                    var time = new Date().getTime();
                    var round = Math.round(Math.random() * 100000);
                    var sn = time + round;
                    return sn + "";
                }

                this.addMethod = function(callback) {
                    var sn;
                    sn = randomSN();
                    if (callback) {
                        var time = new Date().getTime();
                        entry[sn] = {
                            "time": time,
                            "callback": callback
                        };
                    }
                    return sn;
                }

                this.fetchCallback = function(sn) {
                    var value = entry[sn];
                    if (value) {
                        delete entry[sn];
                        return value.callback;
                    }
                }

                this.fetchFunc = function(sn) {
                    var value = entry[sn];
                    if (value) {
                        return value.callback;
                    }
                }

                this.loopForTimeout = function() {
                    setInterval(function() {
                        Object.keys(entry).forEach(function(key) {
                            var value = entry[key];
                            var current = new Date().getTime();
                            if (current - value.time > 600 * 1000) {
                                if (value && value.callback) {
                                    delete entry[key];
                                } else {
                                    delete entry[key];
                                }
                            }
                        });
                    }, 1000);
                }
            }

            const bridge = {};
            bridge.name = "$bridgeName";
            bridge.version = "$bridgeVersion";
            bridge.send = function(message) {
                window.$bridgeName.postMessage(message);
            };

            bridge.methodsCallStack = new MethodsCallStack();

            bridge.nativeToJS = function(event) {
                if (event["type"] == "response") {
                    var callback = this.methodsCallStack.fetchCallback(event["method_serial"]);
                    if (callback) {
                        if (event["params"]) {
                            callback(event["params"]["error"], event["params"]["result"]);
                        }
                    }
                } else if (event["type"] == "event") {
                    var callback = this.methodsCallStack.fetchFunc(event["method_serial"]);
                    if (callback) {
                        callback();
                    }
                }
            }

            bridge.jsToNative = function(type, module, method, params, callback) {
                var method_serial = this.methodsCallStack.addMethod(callback);
                var event = {
                    "type": type,
                    "module": module,
                    "method": method,
                    "method_serial": method_serial,
                    "params": params
                };
                var event_str = JSON.stringify(event);
                this.send(event_str);
            }

            window.internal_bridge = bridge;
            console.log('The taro is ready.');
        })(window._debug && console && console.log);

        function bridgeReq(moduleName, methodName, params, callback) {
            window.internal_bridge.jsToNative("request", moduleName, methodName, params, callback);
        }

        function createMethodSerial(func) {
            return window.internal_bridge.methodsCallStack.addMethod(func)
        }

        var $bridge_JSNameSpace = window.$bridge_JSNameSpace || {};
        """
  /**
   * Starts as the base script; each register call appends that module's JS after it.
   */
  private val scriptString = StringBuffer(baseScript)

  /**
   * A duplicate module name replaces the earlier module for dispatch, but both modules' JS stays
   * in the script.
   */
  fun register(module: RKWebViewBridgeModule) {
    modules[module.getModuleName()] = module
    scriptString.append(module.getInjectedJS())
  }

  /**
   * Returns the base script followed by each module's JS in registration order.
   */
  fun injectedScript(): String {
    return scriptString.toString()
  }

  /**
   * Runs on the WebView's JavaScript thread, not the main thread; an unknown module, or an unknown
   * method inside RKWebViewBridgeModule.handler, is ignored without a reply.
   */
  @JavascriptInterface
  fun postMessage(message: String) {
    Logger.d("Receive the message: $message")
    val event = RKWebBridgeEvent.parse(message)
    modules[event.module]?.handler(this, event)
  }

  /**
   * The message is spliced unquoted as the argument, so it must be JSON object text such as
   * toEventString output; posting through the handler lets this be called from any thread.
   */
  fun nativeToJS(message: String) {
    Logger.d("Send to the message: $message")
    val script = "window.internal_bridge.nativeToJS($message);"
    val msg = Message()
    msg.obj = script
    mHandler.sendMessage(msg)
  }
}
