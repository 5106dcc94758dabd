/*
 * Result handler whose success and failure methods must both be implemented, with string error
 * codes.
 */
package com.qualerix.mobile.lib.base.http.callback

interface HttpCallback<D> {
    fun onSucceed(data: D)
    fun onFailed(errorCode: String, errorMsg: String)
}
