/*
 * Unchecked exception whose message falls back to "RvAdapterException" when given null or empty
 * text.
 */
package com.qualerix.mobile.ui.recyclerview.exception;

import android.text.TextUtils;

/**
 * <p>
 * RvAdapter异常
 * </p>
 */

public class RvAdapterException extends RuntimeException {

    public RvAdapterException(String message) {
        super(TextUtils.isEmpty(message) ? "RvAdapterException" : message);
    }


}
