/*
 * Result of RKAccountCenter.changePasswd, answered on the main thread.
 */
package com.qualerix.mobile.lib.xbase.account.callback;

public interface IChangePasswordResultCallback {
    void onChangePasswordSucceed();

    void onChangePasswordFailed(String errorCode, String message);
}
