/*
 * Result of RKAccountCenter.register, answered on the main thread.
 */
package com.qualerix.mobile.lib.xbase.account.callback;

public interface IRegisterResultCallback {
    void onRegisterSucceed();

    void onRegisterFailed(String errorCode, String message);
}
