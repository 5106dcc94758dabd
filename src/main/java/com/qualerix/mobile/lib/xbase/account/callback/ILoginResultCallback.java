/*
 * Result of login and thirdLogin; success comes after the session is saved.
 */
package com.qualerix.mobile.lib.xbase.account.callback;

public interface ILoginResultCallback {
    void onLoginSucceed();

    void onLoginFailed(String errorCode, String message);
}
