/*
 * Blocks any insertion that would push the text past a positive limit, or that contains a
 * character other than CJK ideographs, ASCII letters, digits and + - < >.
 */
package com.sellavia.hoopeu.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

public class MyInputFilter implements InputFilter {
    private int limit = 0;

    public MyInputFilter() {
    }

    public MyInputFilter(int limit) {
        this.limit = limit;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (limit > 0) {
            // New length = old length − replaced span + inserted text. Typing one character into
            // 10 characters with limit 10 gives 11, so the insertion is rejected.
            if ((dest.length() - (dend - dstart) + (end - start)) > limit) {
                return "";
            }
        }
        String reg = "^[\\u4e00-\\u9fa5a-zA-Z0-9+\\-<>]+$";
        if (Pattern.matches(reg, source.toString())) {
            return source;
        } else {
            return "";
        }
    }
}
