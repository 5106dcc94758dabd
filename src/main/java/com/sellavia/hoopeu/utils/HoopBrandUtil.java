/*
 * Builds a pinyin-sorted brand list from a string-array resource on a background thread. It
 * delivers that list only through EventBus, under the tag the caller passes, and posts an empty
 * list under the same tag if anything fails. It also provides a fixed set of header entries.
 */
package com.sellavia.hoopeu.utils;

import android.content.Context;

import com.sellavia.hoopeu.bean.BrandBean;
import com.sina.weibo.sdk.register.mobile.PinyinUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.simple.eventbus.EventBus;

public class HoopBrandUtil {
    /**
     * 获取品牌列表
     */
    public static void getBrandList(final Context ctx, final int arrayResID, final String entbustag) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String[] mBrandStr = ctx.getResources().getStringArray(arrayResID);
                    List<BrandBean> mCityBean = new ArrayList<>();
                    for (int i = 0; i < mBrandStr.length; i++) {
                        //通过PinyinUtils将汉字转为拼音
                        String pinyin = PinyinUtils.getInstance(ctx).getPinyin(mBrandStr[i]);
                        // For some polyphone names the converter returns both readings, as in
                        // "zhangcheng(changcheng)". These five cases are matched
                        // case-insensitively and replaced by the second reading, so the brand
                        // sorts under c rather than z. Other strings keep their case, and
                        // PinyinComparator lowercases them when it compares.
                        if (pinyin.toLowerCase(Locale.getDefault()).equals("zhangcheng(changcheng)")) {
                            pinyin = "changcheng";
                        } else if (pinyin.toLowerCase(Locale.getDefault()).equals("zhangfei(changfei)")) {
                            pinyin = "changfei";
                        } else if (pinyin.toLowerCase(Locale.getDefault()).equals("zhangfeng(changfeng)")) {
                            pinyin = "changfeng";
                        } else if (pinyin.toLowerCase(Locale.getDefault()).equals("zhanghai(changhai)")) {
                            pinyin = "changhai";
                        } else if (pinyin.toLowerCase(Locale.getDefault()).equals("zhanghong(changhong)")) {
                            pinyin = "changhong";
                        }
                        BrandBean cityBean = new BrandBean();
                        cityBean.letters = pinyin;
                        // Records the brand's position in the resource array, because the sort
                        // below reorders the list.
                        cityBean.index = i;
                        cityBean.name = mBrandStr[i];//设置品牌名称
                        mCityBean.add(cityBean);
                    }
                    Collections.sort(mCityBean, new PinyinComparator());
                    EventBus.getDefault().post(mCityBean, entbustag);
                } catch (Exception e) {
                    EventBus.getDefault().post(new ArrayList<BrandBean>(), entbustag);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Returns a new four-entry list on each call. The first entry has a different group label and
     * number from the three that follow it.
     */
    public static ArrayList<BrandBean> getDefaultHead() {
        ArrayList<BrandBean> list = new ArrayList<>();
        list.add(new BrandBean("自定义遥控器", "自定义", 1));
        list.add(new BrandBean("格力", "热门品牌", 2));
        list.add(new BrandBean("大金", "热门品牌", 2));
        list.add(new BrandBean("海尔", "热门品牌", 2));
        return list;
    }
}
