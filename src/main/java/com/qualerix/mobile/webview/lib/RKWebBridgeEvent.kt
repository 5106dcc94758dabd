/*
 * Models bridge messages in both directions. parse reads incoming JSON into a Response, Request or
 * Event chosen by "type", filling missing fields with empty values. toResponse copies a request's
 * routing fields into a Response, whose success and error builders set params, and toEventString
 * serializes it into the shape the page's nativeToJS reads. All four fields are lateinit, so a
 * Response must get a success or error call before toEventString, or reading params throws
 * UninitializedPropertyAccessException.
 */
package com.qualerix.mobile.webview.lib

import com.qualerix.mobile.lib.base.json.JSONHelper
import org.json.JSONObject

/**
 * The Base Javascript Bridge Event.
 */
open class RKWebBridgeEvent private constructor(val type: String) {
  lateinit var module: String
  lateinit var method: String
  /**
   * parse always stores a String here, which matches the string keys the page uses for its
   * callback map.
   */
  lateinit var method_serial: Any
  lateinit var params: JSONObject

  /**
   * Type is left out only for the untyped event parse builds; the page's nativeToJS then matches
   * neither branch and does nothing.
   */
  fun toEventString(): String {
    val event = JSONObject()
    if (type.isNotEmpty()) {
      event.put("type", type)
    }
    event.put("module", this.module)
    event.put("method", this.method)
    event.put("method_serial", this.method_serial)
    event.put("params", this.params)
    return event.toString()
  }

  /**
   * Params are not copied; the caller picks them through one of the builders below.
   */
  fun toResponse(): Response {
    val response = Response()
    response.module = this.module
    response.method = this.method
    response.method_serial = this.method_serial
    return response
  }

  class Response : RKWebBridgeEvent(RESPONSE) {
    /**
     * Each builder replaces params with a new object holding only "result" or only "error", so the
     * last call wins and the page's callback gets the other argument as undefined.
     */
    fun success(result: JSONObject): Response {
      this.params = JSONObject()
      this.params.put("result", result)
      return this
    }

    fun success(result: String): Response {
      this.params = JSONObject()
      this.params.put("result", result)
      return this
    }

    fun successDefault(): Response {
      this.params = JSONObject()
      this.params.put("result", "success")
      return this
    }

    /**
     * Builds params as {"error": {"code": code, "message": message}}, matching the error the page
     * passes as the callback's first argument.
     */
    fun error(code: String, message: String): Response {
      val error = JSONObject()
      error.put("code", code)
      error.put("message", message)

      this.params = JSONObject()
      this.params.put("error", error)
      return this
    }

    /**
     * These overloads only fix the code from RKWebBridgeErrorCode and, when none is given, a
     * default message.
     */
    fun errorInvalidateParam(): Response {
      return error(RKWebBridgeErrorCode.ERROR_INVALID_PARAMS, "The params is invalid.")
    }

    fun errorInvalidateParam(message: String): Response {
      return error(RKWebBridgeErrorCode.ERROR_INVALID_PARAMS, message)
    }

    fun errorUnsupported(): Response {
      return error(RKWebBridgeErrorCode.ERROR_UNSUPPORTED, "The request is unsupported.")
    }

    fun errorUnsupported(message: String): Response {
      return error(RKWebBridgeErrorCode.ERROR_UNSUPPORTED, message)
    }

    fun errorSystem(): Response {
      return error(RKWebBridgeErrorCode.ERROR_SYSTEM, "Unknown system error.")
    }

    fun errorSystem(message: String): Response {
      return error(RKWebBridgeErrorCode.ERROR_SYSTEM, message)
    }
  }

  class Request : RKWebBridgeEvent(REQUEST) {}

  class Event : RKWebBridgeEvent(EVENT) {}

  companion object {
    private const val RESPONSE = "response"
    private const val REQUEST = "request"
    private const val EVENT = "event"

    /**
     * Returns an Event with empty routing fields and params for the caller to fill; the page calls
     * the callback stored under method_serial without removing it.
     */
    fun toEvent(): Event {
      val event = Event()
      event.module = ""
      event.method = ""
      event.method_serial = ""
      event.params = JSONObject()
      return event
    }

    /**
     * An unknown or missing type yields a base event with type "", which the private constructor
     * allows here inside the class.
     */
    fun parse(jsonString: String): RKWebBridgeEvent {
      val jsonObject = JSONHelper.getJSONObject(jsonString)

      val eventType = jsonObject.optString("type", "")
      val event = when (eventType) {
        RESPONSE -> Response()
        REQUEST -> Request()
        EVENT -> Event()
        else -> RKWebBridgeEvent("")
      }
      event.module = jsonObject.optString("module", "")
      event.method = jsonObject.optString("method", "")
      event.method_serial = jsonObject.optString("method_serial", "")
      // optJSONObject gives null for a missing or non-object value, so params is never left unset.
      event.params = jsonObject.optJSONObject("params") ?: JSONObject()
      return event
    }
  }

}
