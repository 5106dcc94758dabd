/*
 * Part of the cloud stand-in (see StandIn): accounts. Log in, register and reset a password with SMS codes (the
 * stand-in makes each code and keeps it in "sms", where a test reads it), change the password, the user's info and
 * log out.
 * Tables: "users" rows {phone, password, areaCode, token, alias, deviceId (the current robot)};
 * "sms" rows {phone, type, code, token (given once the code is validated), used}.
 */
package com.sellavia.hoopeu.standin;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class AccountArea implements StandIn.Area {
    private static final Random RANDOM = new Random();
    private static final AtomicInteger TOKENS = new AtomicInteger();

    @Override
    public void install(final StandIn s) {
        s.http("/app/login/exist", r -> StandIn.ok(byPhone(s, r.param("phone")) != null));
        s.http("/app/sms/send", r -> {
            String phone = r.param("phone");
            String type = r.param("type");
            if (phone == null || phone.isEmpty()) return StandIn.fail(1, "手机号不能为空");
            boolean known = byPhone(s, phone) != null;
            if ("0".equals(type) && known) return StandIn.fail(1, "该手机号已注册");
            if (!"0".equals(type) && !known) return StandIn.fail(1, "该手机号未注册");
            JSONObject sms = new JSONObject();
            sms.put("phone", phone);
            sms.put("type", type);
            sms.put("code", String.format("%06d", RANDOM.nextInt(1000000)));
            s.table("sms").add(sms);
            return StandIn.ok(null);
        });
        s.http("/app/sms/validate", r -> {
            JSONObject sms = lastSms(s, r.param("phone"));
            if (sms == null || sms.getBooleanValue("used") || !sms.getString("code").equals(r.param("code"))) {
                return StandIn.fail(1, "验证码错误");
            }
            sms.put("token", "sms-" + TOKENS.incrementAndGet());
            return StandIn.ok(sms.getString("token"));
        });
        s.http("/app/login/register", r -> {
            String phone = r.param("phone");
            JSONObject sms = validated(s, r, phone, "0");
            if (sms == null) return StandIn.fail(1, "请先验证手机号");
            if (byPhone(s, phone) != null) return StandIn.fail(1, "该手机号已注册");
            sms.put("used", true);
            JSONObject u = new JSONObject();
            u.put("phone", phone);
            u.put("password", r.param("password"));
            u.put("areaCode", r.param("areaCode"));
            u.put("alias", "hoopeu" + phone);
            u.put("deviceId", "");
            s.table("users").add(u);
            return StandIn.ok(session(s, u));
        });
        s.http("/app/login/resetPassword", r -> {
            JSONObject sms = validated(s, r, r.param("phone"), "1");
            JSONObject u = byPhone(s, r.param("phone"));
            if (sms == null || u == null) return StandIn.fail(1, "请先验证手机号");
            sms.put("used", true);
            u.put("password", r.param("password"));
            return StandIn.ok(null);
        });
        s.http("/app/login/login", r -> {
            JSONObject u = byPhone(s, r.param("phone"));
            if (u == null) return StandIn.fail(1, "该手机号未注册");
            if (!u.getString("password").equals(r.param("password"))) return StandIn.fail(1, "密码错误");
            return StandIn.ok(session(s, u));
        });
        s.http("/app/user/verifyPassword", r -> {
            JSONObject u = user(s, r);
            return u == null ? relogin() : StandIn.ok(u.getString("password").equals(r.param("password")));
        });
        s.http("/app/user/updatePassword", r -> {
            JSONObject u = user(s, r);
            if (u == null) return relogin();
            u.put("password", r.param("password"));
            return StandIn.ok(null);
        });
        s.http("/app/user/current", r -> {
            JSONObject u = user(s, r);
            if (u == null) return relogin();
            JSONObject data = new JSONObject();
            data.put("phone", u.getString("phone"));
            return StandIn.ok(data);
        });
        s.http("/app/user/logout", r -> {
            JSONObject u = user(s, r);
            if (u != null) u.remove("token");
            return StandIn.ok(null);
        });
    }

    /** The account of that phone, or null. */
    static JSONObject byPhone(StandIn s, String phone) {
        List<JSONObject> rows = s.where("users", "phone", phone);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The account whose token the request carries as Authorization; null for none or a stale token. */
    static JSONObject user(StandIn s, StandIn.Request r) {
        String token = r.header("Authorization");
        return token == null ? null : SharedArea.user(s, token);
    }

    /** The cloud's answer to a request without a valid login (the app then logs the user out). */
    static JSONObject relogin() {
        return StandIn.fail(-200, "请重新登录");
    }

    /** Logs the account in with a new token and returns the login data {token, devId, alias}. */
    static JSONObject session(StandIn s, JSONObject u) {
        String token = "tk-" + u.getString("phone") + "-" + TOKENS.incrementAndGet();
        u.put("token", token);
        JSONObject data = new JSONObject();
        data.put("token", token);
        data.put("devId", u.getString("deviceId"));
        data.put("alias", u.getString("alias"));
        return data;
    }

    /** The newest SMS code sent to that phone, or null. */
    static JSONObject lastSms(StandIn s, String phone) {
        List<JSONObject> rows = s.where("sms", "phone", phone);
        return rows.isEmpty() ? null : rows.get(rows.size() - 1);
    }

    /**
     * The newest SMS of that phone and type when its code was validated, not yet used, and the request carries the
     * validation's token as Authorization; else null.
     */
    private static JSONObject validated(StandIn s, StandIn.Request r, String phone, String type) {
        JSONObject sms = lastSms(s, phone);
        return sms != null && type.equals(sms.getString("type")) && sms.getString("token") != null
                && sms.getString("token").equals(r.header("Authorization")) && !sms.getBooleanValue("used") ? sms : null;
    }
}
