/*
 * Persists the user and the user's location as JSON strings in shared preferences through SPUtils,
 * one key each, and reads them back as beans. The getters never return null: a missing key
 * defaults to "{}", and a null parse result is replaced by a fresh bean.
 */
package com.sellavia.hoopeu.utils;

import android.content.Context;

import com.sellavia.common.utils.SPUtils;
import com.sellavia.hoopeu.bean.LocationBean;
import com.sellavia.hoopeu.bean.UserBean;

public class UserLocalData {

    public static final String USER_JSON = "user_json";
    public static final String USERLOCATION_JSON = "userlocation_json";

    public static void putUser(Context context, UserBean bean) {
        String value = JSONUtil.toJSON(bean);
        SPUtils.getInstance(context).putString(USER_JSON, value);
    }

    public static UserBean getUser(Context context) {
        String user_json = SPUtils.getInstance(context).getString(USER_JSON, "{}");
        UserBean userBean = JSONUtil.parseObject(user_json, UserBean.class);
        return userBean != null ? userBean : new UserBean();
    }

    public static void clearUser(Context context) {
        // Clearing writes "{}" instead of removing the key, so getUser afterwards returns an empty
        // UserBean.
        SPUtils.getInstance(context).putString(USER_JSON, "{}");
    }

    public static void putUserLocation(Context context, LocationBean bean) {
        // A null location is stored as "{}", which reads back as an empty LocationBean.
        String value = bean != null ? JSONUtil.toJSON(bean) : "{}";
        SPUtils.getInstance(context).putString(USERLOCATION_JSON, value);
    }

    public static LocationBean getUserLocation(Context context) {
        String user_json = SPUtils.getInstance(context).getString(USERLOCATION_JSON, "{}");
        LocationBean userBean = JSONUtil.parseObject(user_json, LocationBean.class);
        return userBean != null ? userBean : new LocationBean();
    }

}
