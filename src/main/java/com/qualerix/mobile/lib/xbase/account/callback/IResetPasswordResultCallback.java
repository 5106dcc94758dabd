/*
 * Result of RKAccountCenter.resetPasswd, answered on the main thread.
 */
package com.qualerix.mobile.lib.xbase.account.callback;

public interface IResetPasswordResultCallback {
    void onResetPasswordSucceed();

    void onResetPasswordFailed(String errorCode, String message);
}
