/*
 * Result of logout; by the time success is called, the stored session is already cleared.
 */
package com.qualerix.mobile.lib.xbase.account.callback;

public interface ILogoutResultCallback {
    void onLogoutSucceed();

    void onLogoutFailed(String errorCode, String message);
}
