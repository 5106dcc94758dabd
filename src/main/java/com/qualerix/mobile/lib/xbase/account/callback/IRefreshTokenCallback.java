/*
 * Result of refreshToken; the new tokens are stored before success is called.
 */
package com.qualerix.mobile.lib.xbase.account.callback;

public interface IRefreshTokenCallback {
    void onRefreshTokenSucceed();

    void onRefreshTokenFailed(String errorCode, String message);
}
