/*
 * Text helpers for blank checks, lenient number parsing, a phone-number pattern, an HTML font
 * wrapper and clipboard copy.
 */
package com.sellavia.common.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class StringUtils {

    public static boolean isEmpty(String s) {
        // Whitespace-only text counts as empty.
        return s == null || s.trim().length() == 0;
    }

    /** 0 for null, empty or non-numeric text */
    public static int string2Int(String s) {
        try {
            // The text is trimmed first, so " 42 " gives 42. Null, "12.5" and values beyond int
            // range such as "3000000000" all reach the catch and give 0.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static long string2long(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static float string2float(String s) {
        try {
            return Float.parseFloat(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** 手机号格式 (11 digits starting with 1) */
    public static boolean isPhone(String phone) {
        // matches needs the whole string to fit: a 1, a digit from 3 to 9, then nine digits, so
        // spaces or a country prefix make it fail.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /** text as html in the given colour, for Html.fromHtml */
    public static String getTextColors(String text, String color) {
        return "<font color='" + color + "'>" + text + "</font>";
    }

    /** 复制到剪贴板 */
    public static void StringCopy(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
        // The confirmation toast is shown only after the clip is set.
        ToastUtils.show(context, "已复制");
    }
}
