/*
 * Turns a server JSON reply text into a BaseData by reading code and msg and then, per method, the
 * data field as text, an object or a list. Most methods also post on EventBus for error codes:
 * -203 posts msg tagged resetNet, and -200, -106 or -105 post it tagged resetLogin. Each method
 * catches and prints any exception and still returns the partly filled result, so callers should
 * test isBackOK rather than expect an exception.
 */
package com.sellavia.hoopeu.dataresult;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sellavia.hoopeu.utils.JSONUtil;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;

public class BaseDataUtil {
    /**
     * 针对返回数据是一个String的类型的处理
     *
     * @param data
     * @param key
     * @return
     */
    public static BaseData getDataString(String data, String key) {
        // Only this method posts no events; on code 0 it copies one string out of the data object.
        // If data is absent the lookup throws and is caught, leaving code 0 and info empty, so
        // isBackOK can be true with no info.
        BaseData baseData = new BaseData();
        try {
            JSONObject jsonObject = JSON.parseObject(data);
            // fastjson's getIntValue gives 0 when code is missing, so here and in the other
            // methods a reply without code reads as success.
            baseData.code = jsonObject.getIntValue("code");
            baseData.msg = jsonObject.getString("msg");
            JSONObject js = jsonObject.getJSONObject("data");
            if (baseData.code == 0) {
                baseData.info = js.getString(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baseData;
    }

    public static BaseData getDataString(String data) {
        BaseData baseData = new BaseData();
        try {
            JSONObject jsonObject = JSON.parseObject(data);
            baseData.code = jsonObject.getIntValue("code");
            baseData.msg = jsonObject.getString("msg");
            // info gets the whole data value as text, whatever the code.
            baseData.info = jsonObject.getString("data");
            if (baseData.code == -203) {
                EventBus.getDefault().post(baseData.msg, "resetNet");
            }
            if (baseData.code == -200 || baseData.code == -106 || baseData.code == -105) {
                EventBus.getDefault().post(baseData.msg, "resetLogin");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baseData;
    }

    /**
     * data为空的情况
     *
     * @param data
     * @return
     */
    public static BaseData getDataNull(String data) {
        BaseData baseData = new BaseData();
        try {
            JSONObject jsonObject = JSON.parseObject(data);
            baseData.code = jsonObject.getIntValue("code");
            baseData.msg = jsonObject.getString("msg");

            if (baseData.code == -203) {
                EventBus.getDefault().post(baseData.msg, "resetNet");
            }
            if (baseData.code == -200 || baseData.code == -106 || baseData.code == -105) {
                EventBus.getDefault().post(baseData.msg, "resetLogin");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baseData;
    }

    /**
     * 将数据转换成对应的实体类
     *
     * @param data
     * @param clazz
     * @return
     */
    public static BaseData getDataObject(String data, Class<?> clazz) {
        BaseData baseData = new BaseData();
        try {
            JSONObject jsonObject = JSON.parseObject(data);
            baseData.code = jsonObject.getIntValue("code");
            baseData.msg = jsonObject.getString("msg");
            if (baseData.code == 0) {
                // data is filled only on code 0; for other codes it stays null, and a failure
                // inside JSONUtil.parseObject also leaves it null because the exception is caught
                // below.
                baseData.data = JSONUtil.parseObject(jsonObject.getString("data"), clazz);
            }
            if (baseData.code == -203) {
                EventBus.getDefault().post(baseData.msg, "resetNet");
            }
            if (baseData.code == -200 || baseData.code == -106 || baseData.code == -105) {

                EventBus.getDefault().post(baseData.msg, "resetLogin");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baseData;
    }

    /**
     * 将数据转换成对应的实体类数组
     *
     * @param data
     * @param clazz
     * @return
     */
    public static <T> BaseData<ArrayList<T>> getDataArray(String data, Class<?> clazz) {
        BaseData baseData = new BaseData();
        try {
            JSONObject jsonObject = JSON.parseObject(data);
            baseData.code = jsonObject.getIntValue("code");
            baseData.msg = jsonObject.getString("msg");
            if (baseData.code == 0) {
                // The raw BaseData is returned as BaseData<ArrayList<T>> without a check, so the
                // elements' type follows clazz, not T.
                baseData.data = JSONUtil.parseArray(jsonObject.getString("data"), clazz);
            }
            if (baseData.code == -203) {
                EventBus.getDefault().post(baseData.msg, "resetNet");
            }
            if (baseData.code == -200 || baseData.code == -106 || baseData.code == -105) {
                EventBus.getDefault().post(baseData.msg, "resetLogin");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baseData;
    }


}
