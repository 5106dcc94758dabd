/*
 * Logs a throwable with its message and stack trace at error level.
 */
package com.sellavia.common.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "LogUtils";

    public static void e(Throwable e) {
        Log.e(TAG, e.getMessage(), e);
    }
}
