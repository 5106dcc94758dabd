package com.qualerix.mobile.lib.base.util;

import android.util.Log;

import com.qualerix.mobile.lib.xbase.app.AppCenter;

/**
 * Debug and info lines are written only when the log is opened or the env is dev.
 */
public class Logger {
    private static String tag = "Qualerix";

    public static void initialize(String tag) {
        Logger.tag = tag;
    }

    private static boolean verbose() {
        return AppCenter.Companion.getInfo().getOpenLog() || AppCenter.Companion.getInfo().getDebug();
    }

    public static void d(String msg) {
        if (verbose()) Log.d(tag, msg);
    }

    public static void i(String msg) {
        if (verbose()) Log.i(tag, msg);
    }

    public static void w(String msg) {
        Log.w(tag, msg);
    }

    public static void e(String msg) {
        Log.e(tag, msg);
    }
}
