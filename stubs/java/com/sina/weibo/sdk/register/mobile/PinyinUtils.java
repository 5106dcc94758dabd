// Stand-in for the Weibo SDK's PinyinUtils (com.sina.weibo.sdk.register.mobile, not served on Maven
// Central), handing on to pinyin4j 2.5.1: the lower-case pinyin of a text without tones; when its first
// character has two readings, "reading1...(reading2...)".
package com.sina.weibo.sdk.register.mobile;

import android.content.Context;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.util.LinkedHashSet;

public class PinyinUtils {
    private static PinyinUtils sInstance;
    private final HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

    private PinyinUtils() {
        mFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static synchronized PinyinUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PinyinUtils();
        }
        return sInstance;
    }

    public String getPinyin(String text) {
        if (text == null || text.isEmpty()) return "";
        String[] first = readings(text.charAt(0));
        StringBuilder rest = new StringBuilder();
        for (int i = 1; i < text.length(); i++) {
            rest.append(readings(text.charAt(i))[0]);
        }
        if (first.length > 1) {
            return first[0] + rest + "(" + first[1] + rest + ")";
        }
        return first[0] + rest;
    }

    /** The distinct readings of a character, or the character itself when it has none. */
    private String[] readings(char c) {
        try {
            String[] all = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
            if (all != null && all.length > 0) {
                return new LinkedHashSet<>(java.util.Arrays.asList(all)).toArray(new String[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new String[]{String.valueOf(c)};
    }
}
