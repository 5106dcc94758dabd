package com.qualerix.mobile.lib.base;

/**
 * Callback without a result. Codes and messages are Strings; implementers may override either the
 * String form or the Object form of onFailed, a String call reaches both.
 */
public interface IVoidCallback<CODE, MESSAGE> {
    void onSucceed();

    default void onFailed(String code, String message) {
        onFailed((Object) code, (Object) message);
    }

    default void onFailed(Object code, Object message) {
    }
}
