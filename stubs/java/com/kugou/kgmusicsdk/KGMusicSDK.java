/*
 * Stand-in for the KuGou music SDK (proprietary, not served): a plain local replacement that
 * answers in KuGou's reply shape {"status":1|0,"error_code":..,"data":..}. No SMS is sent: the code
 * of every phone is CODE. A second code request for a phone within a minute is refused with
 * error_code 100104 (rate limit); a login with a wrong or unrequested code with 100103.
 */
package com.kugou.kgmusicsdk;

import android.content.Context;

import com.kugou.common.a_2;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class KGMusicSDK {
    public static final String CODE = "123456";

    private static final KGMusicSDK instance = new KGMusicSDK();

    private final Map<String, Long> requested = new HashMap<>();

    public static KGMusicSDK sharedInstance() {
        return instance;
    }

    public void init(String appId, String appSecret) {
        a_2.set(appId, appSecret);
    }

    public synchronized void requestVerifyCode(String phone, IKGMusicHttpResp resp) {
        Long last = requested.get(phone);
        long now = System.currentTimeMillis();
        if (last != null && now - last < 60000) {
            resp.onSuccess(reply(0, 100104, null));
            return;
        }
        requested.put(phone, now);
        resp.onSuccess(reply(1, 0, null));
    }

    public synchronized void loginWithMobile(Context context, String phone, String code, IKGMusicHttpResp resp) {
        if (!requested.containsKey(phone) || !CODE.equals(code)) {
            resp.onSuccess(reply(0, 100103, null));
            return;
        }
        requested.remove(phone);
        try {
            JSONObject data = new JSONObject().put("userid", "kg" + phone).put("token", "kgtoken-" + phone);
            resp.onSuccess(reply(1, 0, data));
        } catch (JSONException e) {
            resp.onFail(e.toString());
        }
    }

    private static JSONObject reply(int status, int errorCode, JSONObject data) {
        try {
            JSONObject reply = new JSONObject().put("status", status).put("error_code", errorCode);
            return data == null ? reply : reply.put("data", data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
