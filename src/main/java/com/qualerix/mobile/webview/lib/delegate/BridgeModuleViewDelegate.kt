package com.qualerix.mobile.webview.lib.delegate

/**
 * Host of the View bridge module (the SDK's WebView); the module needs nothing from it yet.
 */
interface BridgeModuleViewDelegate
