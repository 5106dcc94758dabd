package com.qualerix.mobile.lib.base.json;

import com.alibaba.fastjson.JSON;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelper {

    public static String toJson(Object obj) {
        return JSON.toJSONString(obj);
    }

    /**
     * Never null: text that is not a JSON object gives an empty object.
     */
    public static JSONObject getJSONObject(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            return new JSONObject();
        }
    }
}
