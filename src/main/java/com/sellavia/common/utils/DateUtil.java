/*
 * Parses and formats dates with a new SimpleDateFormat on each call, using the default locale, and
 * turns numeric timestamp strings into formatted text.
 */
package com.sellavia.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static Date timeToDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (Exception e) {
            e.printStackTrace();
            // An unparseable text or a bad pattern yields the current time, not an error.
            return new Date();
        }
    }

    public static String getStringByFormat(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** 毫秒时间戳转日期 */
    public static String stamp2DateMs(String millis, String pattern) {
        return getStringByFormat(new Date(StringUtils.string2long(millis)), pattern);
    }

    /** 秒时间戳转日期 */
    public static String stamp2Date(String seconds, String pattern) {
        // Seconds are scaled to milliseconds, so "90" becomes 90000 ms; non-numeric text becomes
        // 0, the epoch.
        return getStringByFormat(new Date(StringUtils.string2long(seconds) * 1000), pattern);
    }
}
