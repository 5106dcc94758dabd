/*
 * Lets a nullable VoidCallback serve where an HttpCallback with a Void? result is required. The
 * result is dropped on success and failures are forwarded unchanged. A null callback ignores both.
 */
package com.qualerix.mobile.lib.xbase.appserver

import com.qualerix.mobile.lib.base.VoidCallback
import com.qualerix.mobile.lib.base.http.callback.HttpCallback

class VoidCallbackAdapter(private val callback: VoidCallback?) : HttpCallback<Void?> {

    override fun onSucceed(result: Void?) {
        notifySucceed(result)
    }

    private fun notifySucceed(data: Void?) {
        callback?.onSucceed()
    }

    override fun onFailed(errorCode: String, errorMsg: String) {
        callback?.onFailed(errorCode, errorMsg)
    }
}
