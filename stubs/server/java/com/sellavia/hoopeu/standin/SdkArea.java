/*
 * Stand-in answers for the Qualerix cloud of the embedded SDK (com.qualerix.mobile) and the Qualerix device gateway
 * QualerixSDKUtil.bindMaster/unBindMaster post to. Plain: the app-key check (/v1/sdk/app/verify) refuses every key;
 * third-party logins get a Qualerix account ("sdk_accounts": companyUserId, userId, token, refreshToken; a row with
 * "expired": true answers 401 until refreshed); locations are kept as sent ("sdk_locations", by deviceId), bound
 * third-party accounts in "sdk_thirdauth", masters in "sdk_masters". KuGou app credentials are cloud data: a test
 * seeds "sdk_kugou_app" ({appId, appSecret}); without a row the KuGou set-up fails.
 */
package com.sellavia.hoopeu.standin;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.UUID;

public class SdkArea implements StandIn.Area {

    interface ForUser {
        Object answer(JSONObject account, StandIn.Request r);
    }

    /** Answers a request of a logged-in user: 403 for an unknown token, 401 for an expired one. */
    private static StandIn.HttpAnswer forUser(final StandIn s, final ForUser a) {
        return r -> {
            List<JSONObject> rows = s.where("sdk_accounts", "token", r.param("token"));
            if (rows.isEmpty()) return StandIn.fail(403, "not logged in");
            if (Boolean.TRUE.equals(rows.get(0).getBoolean("expired"))) return StandIn.fail(401, "token expired");
            return a.answer(rows.get(0), r);
        };
    }

    private static JSONObject newTokens(JSONObject account) {
        account.put("token", UUID.randomUUID().toString());
        account.put("refreshToken", UUID.randomUUID().toString());
        account.put("expired", false);
        JSONObject data = new JSONObject();
        data.put("userId", account.getString("userId"));
        data.put("token", account.getString("token"));
        data.put("refreshToken", account.getString("refreshToken"));
        return data;
    }

    @Override
    public void install(final StandIn s) {
        s.http("/v1/sdk/app/verify", r -> StandIn.fail(4001, "appKey not valid"));
        s.http("/v1/sdk/log/upload", r -> StandIn.ok(null));

        s.http("/v1/sdk/account/thirdLogin", r -> {
            List<JSONObject> rows = s.where("sdk_accounts", "companyUserId", r.param("companyUserId"));
            JSONObject account = rows.isEmpty() ? null : rows.get(0);
            if (account == null) {
                account = new JSONObject();
                account.put("companyUserId", r.param("companyUserId"));
                account.put("userId", "qx" + (s.table("sdk_accounts").size() + 1));
                s.table("sdk_accounts").add(account);
            }
            return StandIn.ok(newTokens(account));
        });
        s.http("/v1/sdk/account/logout", forUser(s, (account, r) -> {
            account.put("token", "");
            return StandIn.ok(null);
        }));
        s.http("/v1/sdk/account/refreshToken", r -> {
            List<JSONObject> rows = s.where("sdk_accounts", "refreshToken", r.param("refreshToken"));
            return rows.isEmpty() ? StandIn.fail(403, "refresh token not valid") : StandIn.ok(newTokens(rows.get(0)));
        });

        s.http("/v1/sdk/device/location/get", forUser(s, (account, r) -> {
            List<JSONObject> rows = s.where("sdk_locations", "deviceId", r.param("deviceId"));
            return StandIn.ok(rows.isEmpty() ? null : rows.get(0));
        }));
        s.http("/v1/sdk/device/location/update", forUser(s, (account, r) -> {
            s.table("sdk_locations").removeAll(s.where("sdk_locations", "deviceId", r.param("deviceId")));
            JSONObject row = new JSONObject();
            for (String k : new String[]{"deviceId", "country", "province", "city", "district"}) row.put(k, r.param(k));
            s.table("sdk_locations").add(row);
            return StandIn.ok(row);
        }));

        s.http("/v1/sdk/thirdauth/kugou/init", forUser(s, (account, r) -> s.table("sdk_kugou_app").isEmpty()
                ? StandIn.fail(404, "no KuGou app") : StandIn.ok(s.table("sdk_kugou_app").get(0))));
        s.http("/v1/sdk/thirdauth/bind", forUser(s, (account, r) -> {
            s.table("sdk_thirdauth").removeAll(bound(s, account, r.param("authType")));
            JSONObject row = new JSONObject();
            row.put("userId", account.getString("userId"));
            row.put("authType", r.param("authType"));
            row.put("tokenInfo", r.param("tokenInfo"));
            s.table("sdk_thirdauth").add(row);
            return StandIn.ok(null);
        }));
        s.http("/v1/sdk/thirdauth/unbind", forUser(s, (account, r) ->
                s.table("sdk_thirdauth").removeAll(bound(s, account, r.param("authType")))
                        ? StandIn.ok(null) : StandIn.fail(404, "not bound")));
        s.http("/v1/sdk/thirdauth/token", forUser(s, (account, r) -> {
            List<JSONObject> rows = bound(s, account, r.param("type"));
            if (rows.isEmpty()) return StandIn.fail(404, "not bound");
            JSONObject data = new JSONObject();
            data.put("token", rows.get(0).getString("tokenInfo"));
            return StandIn.ok(data);
        }));

        s.http("/v1/device/deviceManager/bindMaster", r -> {
            JSONObject row = new JSONObject();
            row.put("userId", r.param("userId"));
            row.put("deviceId", signedDevice(r));
            s.table("sdk_masters").add(row);
            return StandIn.ok(null);
        });
        s.http("/v1/device/deviceManager/unBindMaster", r -> {
            String device = String.valueOf(signedDevice(r));
            List<JSONObject> rows = s.where("sdk_masters", "userId", r.param("userId"));
            rows.removeIf(row -> !device.equals(row.getString("deviceId")));
            s.table("sdk_masters").removeAll(rows);
            return StandIn.ok(null);
        });
    }

    /** The device a master request is for, from its signed "Authorization: ...;device_id=..." header. */
    private static String signedDevice(StandIn.Request r) {
        for (String part : String.valueOf(r.header("Authorization")).split(";")) {
            if (part.startsWith("device_id=")) return part.substring("device_id=".length());
        }
        return null;
    }

    private static List<JSONObject> bound(StandIn s, JSONObject account, String authType) {
        List<JSONObject> rows = s.where("sdk_thirdauth", "userId", account.getString("userId"));
        rows.removeIf(row -> !String.valueOf(authType).equals(row.getString("authType")));
        return rows;
    }
}
