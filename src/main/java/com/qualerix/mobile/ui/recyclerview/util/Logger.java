package com.qualerix.mobile.ui.recyclerview.util;

/**
 * Log of the recyclerview helpers; writes to the SDK log.
 */
public class Logger {

    public static void d(String msg) {
        com.qualerix.mobile.lib.base.util.Logger.d(msg);
    }
}
