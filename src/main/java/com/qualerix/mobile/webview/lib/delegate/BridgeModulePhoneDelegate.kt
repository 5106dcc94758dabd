package com.qualerix.mobile.webview.lib.delegate

/**
 * Host of the Phone bridge module (the SDK's WebView); the module needs nothing from it yet.
 */
interface BridgeModulePhoneDelegate
