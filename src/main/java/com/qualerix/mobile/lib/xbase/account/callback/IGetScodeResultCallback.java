/*
 * Result of RKAccountCenter.getScode, answered on the main thread.
 */
package com.qualerix.mobile.lib.xbase.account.callback;

public interface IGetScodeResultCallback {
    void onGetScodeSucceed();

    void onGetScodeFailed(String errorCode, String message);
}
