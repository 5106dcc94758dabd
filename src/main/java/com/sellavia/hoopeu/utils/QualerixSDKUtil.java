/*
 * Wraps the Qualerix mobile SDK's static entry points in static helpers, and calls the cloud
 * bindMaster and unBindMaster REST endpoints with a hand-built, signed Authorization header. init
 * must run first. The other SDK helpers check QualerixMobileSDK.account or .device for null and
 * quietly return, or return null or an empty string, when the SDK has not set them up. The SDK
 * callbacks only print their outcome to standard output, so callers get no success or failure
 * signal from login, logout or location updates.
 */
package com.sellavia.hoopeu.utils;

import android.app.Application;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.sellavia.common.net.HttpUtils;
import com.sellavia.common.utils.aes.MD5Util;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.common.BaseActivity;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.qualerix.mobile.lib.base.util.MD5Utils;
import com.qualerix.mobile.lib.entity.bean.device.RKDeviceLocation;
import com.qualerix.mobile.lib.xbase.account.callback.ILoginResultCallback;
import com.qualerix.mobile.lib.xbase.account.callback.ILogoutResultCallback;
import com.qualerix.mobile.lib.xbase.device.callback.IUpdateLocationCallback;
import com.qualerix.mobile.sdk.QualerixMobileSDK;
import com.qualerix.mobile.sdk.callback.SDKInitCompletedCallback;

import okhttp3.Call;
import okhttp3.Response;

public class QualerixSDKUtil {

    /**
     * Starts SDK initialisation with the app credentials and device type. The outcome arrives only
     * through the callback, which just logs it, so account and device may still be null when this
     * returns.
     */
    public static void init(Application application, String appKey, String appSecret, String deviceTypeId) {
        QualerixMobileSDK.init(application, appKey, appSecret, deviceTypeId, new SDKInitCompletedCallback() {
            @Override
            public void onInitSuccess() {
                System.out.println("---init---onInitSuccess---------");
            }

            @Override
            public void onInitFailed(String code, String msg) {
                System.out.println("-----init----onInitFailed------" + code + "----" + msg);
            }
        });
    }

    public static void env(String env) {
        QualerixMobileSDK.env(env);
    }

    /**
     * Logs in with the username as account name and its MD5 hash (from the app's MD5Util) as
     * password, so a given username always produces the same password. Does nothing if the SDK has
     * no account module.
     */
    public static void thirdpartyLogin(String username) {
        if (QualerixMobileSDK.account == null) return;

        String passwd = MD5Util.GetMD5Code(username);
        QualerixMobileSDK.account.thirdpartyLogin(username, passwd, new ILoginResultCallback() {
            @Override
            public void onLoginSucceed() {
                System.out.println("-------onLoginSucceed--------");
            }

            @Override
            public void onLoginFailed(String code, String msg) {
                System.out.println("-----init----onLoginFailed------" + code + "----" + msg);
            }
        });
    }

    /**
     * Skips the logout call when there is no account module or the current user id is null or
     * empty, so it can be called when nobody is logged in.
     */
    public static void logout() {
        if (QualerixMobileSDK.account == null) return;
        if (TextUtils.isEmpty(QualerixMobileSDK.account.getUserId())) return;

        QualerixMobileSDK.account.logout(new ILogoutResultCallback() {
            @Override
            public void onLogoutSucceed() {
                System.out.println("------onLogoutSucceed---------");
            }

            @Override
            public void onLogoutFailed(String code, String msg) {
                System.out.println("------onLogoutFailed------" + code + "----" + msg);
            }
        });
    }

    /**
     * Returns null both when the device module is absent and when the SDK call throws, so callers
     * must null-check the result.
     */
    public static RKDeviceLocation getLocation(String deviceId) {
        if (QualerixMobileSDK.device == null) return null;

        try {
            return QualerixMobileSDK.device.getLocation(deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Falls back to an empty string, not null, when the account module is absent or getToken
     * throws.
     */
    public static String getToken() {
        if (QualerixMobileSDK.account == null) return "";

        try {
            return QualerixMobileSDK.account.getToken();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void updateLocation(String deviceId, String province, String city, String district) {
        if (QualerixMobileSDK.device == null) return;

        // The country is fixed here; only province, city and district come from the caller.
        RKDeviceLocation rKDeviceLocation = RKDeviceLocation.newBuilder()
                .country("中国")
                .province(province)
                .city(city)
                .district(district)
                .build();
        try {
            QualerixMobileSDK.device.updateLocation(deviceId, rKDeviceLocation, new IUpdateLocationCallback() {
                @Override
                public void onUpdateLocationSucceed(RKDeviceLocation rkDeviceLocation) {
                    System.out.println("---------------");
                }

                @Override
                public void onUpdateLocationFailed(String s, String s1) {
                    System.out.println("---------------");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the current SDK user as master of the device id stored on the logged-in app user,
     * by POSTing {"userId": ...}. It needs an app login, a non-empty stored device id and the SDK
     * account module; otherwise it returns without sending anything.
     */
    public static void bindMaster(final BaseActivity activity) {
        if (!App.getInstance().isLogin()) return;
        if (TextUtils.isEmpty(App.getInstance().getUserBean().deviceId)) return;
        if (QualerixMobileSDK.account == null) return;

        String userId = QualerixMobileSDK.account.getUserId();
        JSONObject object = new JSONObject();
        object.put("userId", userId);

        String url = "https://apigwrest.open.qualerix.com/v1/device/deviceManager/bindMaster";
        String device_type_id = "YOUR_DEVICE_TYPE_ID";
        String key = "YOUR_QUALERIX_KEY";
        String secret = "YOUR_QUALERIX_SECRET";
        String service = "bindMaster";
        // The same time value goes into both the signed string and the header.
        String time = System.currentTimeMillis() + "";
        String estr = "version=1.0" + ";time=" + time;
        String deviceIdParam = "&device_id=" + App.getInstance().getUserBean().deviceId;
        String timeParam = "&time=" + time;

        // The signed string lists key, device_type_id, device_id, service, version and time in
        // this fixed order, not sorted, and ends with the secret, which is hashed but never put in
        // the header. Example with time 1000 and device d1:
        // key=K&device_type_id=T&device_id=d1&service=bindMaster&version=1.0&time=1000&secret=S.
        String str = "key=" + key
                + "&device_type_id=" + device_type_id + deviceIdParam + "&service=" + service + "&version=1.0" + timeParam
                + "&secret=" + secret;
        // The header is built as semicolon-separated pairs:
        // version=1.0;time=...;sign=<md5>;key=...;device_type_id=...;device_id=...;service=bindMaster.
        estr = estr + ";sign=" + MD5Utils.getMD5String(str);
        estr = estr + ";key=" + key;
        estr = estr + ";device_type_id=" + device_type_id;
        estr = estr + ";device_id=" + App.getInstance().getUserBean().deviceId;
        estr = estr + ";service=" + service;

        // Sends the JSON body with the signed Authorization header through the app's HttpUtils for
        // this activity. The callback leaves the response unused.
        HttpUtils.postRequest(activity, url).upJson(object.toJSONString()).headers("Authorization", estr).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {

            }
        });
    }

    /**
     * Builds the same kind of request as bindMaster, but the device id comes from the caller
     * rather than the stored user and the service is unBindMaster.
     */
    public static void unBindMaster(final BaseActivity activity, String deviceId) {
        if (!App.getInstance().isLogin()) return;
        if (TextUtils.isEmpty(deviceId)) return;
        if (QualerixMobileSDK.account == null) return;

        String userId = QualerixMobileSDK.account.getUserId();
        JSONObject object = new JSONObject();
        object.put("userId", userId);

        String url = "https://apigwrest.open.qualerix.com/v1/device/deviceManager/unBindMaster";
        String device_type_id = "YOUR_DEVICE_TYPE_ID";
        String key = "YOUR_QUALERIX_KEY";
        String secret = "YOUR_QUALERIX_SECRET";
        String service = "unBindMaster";
        String time = System.currentTimeMillis() + "";
        String estr = "version=1.0" + ";time=" + System.currentTimeMillis();
        String deviceIdParam = "&device_id=" + deviceId;
        String timeParam = "&time=" + time;

        String str = "key=" + key
                + "&device_type_id=" + device_type_id + deviceIdParam + "&service=" + service + "&version=1.0" + timeParam
                + "&secret=" + secret;
        estr = estr + ";sign=" + MD5Utils.getMD5String(str);
        estr = estr + ";key=" + key;
        estr = estr + ";device_type_id=" + device_type_id;
        estr = estr + ";device_id=" + deviceId;
        estr = estr + ";service=" + service;

        HttpUtils.postRequest(activity, url).upJson(object.toJSONString()).headers("Authorization", estr).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {

            }
        });
    }

    /**
     * Always returns true.
     */
    public static boolean showFun() {
        return true;
    }
}
