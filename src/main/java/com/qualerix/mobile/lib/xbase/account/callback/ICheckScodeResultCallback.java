/*
 * Result of RKAccountCenter.checkScode, answered on the main thread.
 */
package com.qualerix.mobile.lib.xbase.account.callback;

public interface ICheckScodeResultCallback {
    void onCheckScodeSucceed();

    void onCheckScodeFailed(String errorCode, String message);
}
