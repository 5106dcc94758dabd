package com.qualerix.mobile.webview.lib.delegate

/**
 * Host of the App bridge module (the SDK's WebView); the module needs nothing from it yet.
 */
interface BridgeModuleAppDelegate
