package com.qualerix.mobile.sdk;

/**
 * Third-party authorisation of the SDK (QualerixMobileSDK.thirdAuth); this app calls none of its
 * operations.
 */
public final class SDKThirdAuthHelper {

    SDKThirdAuthHelper() {
    }
}
