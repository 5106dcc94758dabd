/*
 * Defines success and failure hooks with empty default bodies, so an implementer overrides only
 * the ones it needs.
 */
package com.qualerix.mobile.lib.base

interface ICallback<in DATA, in CODE, in MESSAGE> {
    fun onSucceed(data: DATA) {}

    fun onFailed(code: CODE, message: MESSAGE) {}
}
