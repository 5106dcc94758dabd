package com.qualerix.mobile.sdk;

/**
 * Sets up third-party authorisation once SDK init verification succeeds.
 */
final class SDKThirdAuthInitializer {

    SDKThirdAuthInitializer() {
        QualerixMobileSDK.thirdAuth = new SDKThirdAuthHelper();
    }
}
