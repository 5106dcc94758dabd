/*
 * Reports SDK initialisation: success, or an error code with a message.
 */
package com.qualerix.mobile.sdk.callback;

public interface SDKInitCompletedCallback {
    void onInitSuccess();

    void onInitFailed(String errorCode, String message);
}
