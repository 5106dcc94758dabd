/*
 * Static wrappers around fastjson's JSON class. The parse methods catch errors and return null, so
 * every caller must check the result for null.
 */
package com.sellavia.hoopeu.utils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Map;

/**
 * 基于阿里fastJson的JSON字符工具类
 */
public class JSONUtil {

    /**
     * json转Object 如果解析错误，返回NULL
     */
    public static <T> T parseObject(String json, Class<T> clazz) {
        // Blank or whitespace-only input returns null before fastjson is called. A parse error
        // also returns null, and unlike parseArray it prints nothing.
        if (json.trim().isEmpty()) {
            return null;
        }
        T result;
        try {
            result = JSON.parseObject(json, clazz);
        } catch (Exception e) {
            result = null;
        }
        return result;
    }


    /**
     * Object to JSON
     *
     * @param obj object
     * @return json
     */
    public static String toJSON(Object obj) {
        return JSON.toJSONString(obj);
    }

    /**
     * json to ArrayList，解析错误返回NULL
     */
    public static <T> ArrayList<T> parseArray(String json, Class<T> clazz) {
        try {
            return (ArrayList<T>) JSON.parseArray(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * json to map，当前总是返回NULL
     */
    public static <K, T> Map<K, T> parseMap() {
        return null;
    }

}
