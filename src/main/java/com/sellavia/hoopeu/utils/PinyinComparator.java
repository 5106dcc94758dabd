/*
 * Orders brands by their letters case-insensitively, with "#" always first and "@" always last;
 * equal strings compare as 0.
 */
package com.sellavia.hoopeu.utils;

import com.sellavia.hoopeu.bean.BrandBean;

import java.util.Comparator;

/**
 * 设置comparator实现按字母排序
 */

public class PinyinComparator implements Comparator<BrandBean> {
    @Override
    public int compare(BrandBean o1, BrandBean o2) {
        if (o1.getLetters().equals(o2.getLetters())) {
            return 0;
        } else if (o1.getLetters().equals("@") || o2.getLetters().equals("#")) {
            return 1;
        } else if (o1.getLetters().equals("#") || o2.getLetters().equals("@")) {
            return -1;
        } else {
            return o1.getLetters().toLowerCase().compareTo(o2.getLetters().toLowerCase());
        }
    }

}
