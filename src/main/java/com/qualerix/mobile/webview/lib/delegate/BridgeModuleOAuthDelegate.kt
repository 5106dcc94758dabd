package com.qualerix.mobile.webview.lib.delegate

import com.qualerix.mobile.lib.base.Callback
import com.qualerix.mobile.lib.base.VoidCallback

/**
 * Host of the OAuth bridge module: binds third-party accounts for the page.
 */
interface BridgeModuleOAuthDelegate {
    fun kugouScode(phoneNumber: String, callback: VoidCallback)

    fun kugouBind(phoneNumber: String, scode: String, callback: VoidCallback)

    fun commonUnbind(authType: String, callback: VoidCallback)

    fun commonToken(authType: String, callback: @JvmSuppressWildcards Callback<String>)
}
