/*
 * Receives the fetched SDKUserInfo, or an error code and message on failure.
 */
package com.qualerix.mobile.sdk.callback;

import com.qualerix.mobile.sdk.bean.SDKUserInfo;

public interface SDKFetchUserInfoCallback {
    void onSucceed(SDKUserInfo userInfo);

    void onFailed(String errorCode, String message);
}
