/*
 * lastClickTime moves only on accepted clicks: after a click accepted at 1000 ms, calls at 1500
 * and 1700 are rejected and a call at 1800 is accepted.
 */
package com.sellavia.common.utils;

public class CheckDoubleClick {
    private static long lastClickTime;

    /** 双击事件过滤: true when called again within 800 ms */
    public static synchronized boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 800) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
