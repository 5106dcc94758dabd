/*
 * Part of the cloud stand-in (see StandIn): setting up and managing robots. The Wi-Fi passwords the app keeps in
 * the cloud, binding a robot to the user (it becomes the current one), the warranty form, the user's robots, a
 * robot's room, and unbinding a robot or handing it to another phone (with an SMS code, see AccountArea).
 * Tables: "robots" rows (see MainArea), "wifi" rows {phone, mac (the SSID), password}, the warranty choices on the
 * "users" row (age, sex, industry, area and their names); seeded cloud lists "ages", "industries", "areas" rows
 * {id, name}.
 */
package com.sellavia.hoopeu.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class ConnectArea implements StandIn.Area {

    @Override
    public void install(final StandIn s) {
        s.http("/app/appWifi", r -> {
            JSONObject wifi = null;
            for (JSONObject w : s.where("wifi", "phone", r.param("phone"))) {
                if (w.getString("mac").equals(r.param("mac"))) wifi = w;
            }
            if ("GET".equals(r.method)) return wifi == null ? StandIn.fail(1, "暂无记录") : StandIn.ok(wifi);
            if (wifi == null) wifi = s.seed("wifi", new JSONObject().fluentPut("phone", r.param("phone")).fluentPut("mac", r.param("mac")));
            wifi.put("password", r.param("password"));
            return StandIn.ok(null);
        });
        s.http("/app/userDevice", r -> {
            JSONObject u = AccountArea.user(s, r);
            if (u == null) return AccountArea.relogin();
            String devId = r.param("devId");
            if (devId == null || devId.isEmpty()) return StandIn.fail(1, "设备id不能为空");
            JSONObject robot = MainArea.robot(s, devId);
            if (robot == null) {
                robot = s.seed("robots", new JSONObject().fluentPut("phone", u.getString("phone"))
                        .fluentPut("deviceId", devId).fluentPut("deviceName", "叮当宝贝"));
            } else if (!u.getString("phone").equals(robot.getString("phone"))) {
                return StandIn.fail(1, "该设备已被其他用户绑定");
            }
            u.put("deviceId", devId);
            return StandIn.ok(null);
        });
        s.http("/app/user/isPerfect", r -> {
            JSONObject u = AccountArea.user(s, r);
            if (u == null) return AccountArea.relogin();
            JSONObject data = new JSONObject();
            data.put("isPerfect", u.getString("age") != null);
            for (String k : new String[]{"age", "sex", "industry", "area", "ageName", "industryName", "areaName"}) {
                data.put(k, u.get(k));
            }
            return StandIn.ok(data);
        });
        s.http("/app/user/ageList", r -> StandIn.ok(StandIn.array(s.table("ages"))));
        s.http("/app/user/industryList", r -> StandIn.ok(StandIn.array(s.table("industries"))));
        s.http("/app/user/areaList", r -> StandIn.ok(StandIn.array(s.table("areas"))));
        s.http("/app/user/perfect", r -> {
            JSONObject u = AccountArea.user(s, r);
            if (u == null) return AccountArea.relogin();
            String age = nameOf(s, "ages", r.param("ageId")), industry = nameOf(s, "industries", r.param("industryId"));
            String area = nameOf(s, "areas", r.param("areaId"));
            if (age == null || industry == null || area == null || r.param("sex") == null) return StandIn.fail(1, "资料不完整");
            u.put("age", r.param("ageId"));
            u.put("ageName", age);
            u.put("sex", r.param("sex"));
            u.put("industry", r.param("industryId"));
            u.put("industryName", industry);
            u.put("area", r.param("areaId"));
            u.put("areaName", area);
            return StandIn.ok(null);
        });
        s.http("/app/device/userlist", r -> {
            JSONObject u = AccountArea.user(s, r);
            if (u == null) return AccountArea.relogin();
            JSONArray data = new JSONArray();
            for (JSONObject robot : s.where("robots", "phone", u.getString("phone"))) {
                JSONObject b = new JSONObject();
                b.put("userId", u.getString("phone"));
                b.put("deviceId", robot.getString("deviceId"));
                b.put("deviceName", robot.getString("deviceName"));
                b.put("roomId", MainArea.roomOf(s, robot));
                b.put("roomName", robot.getString("roomName"));
                b.put("status", robot.getString("deviceId").equals(u.getString("deviceId")) ? 1 : 0);
                data.add(b);
            }
            return StandIn.ok(data);
        });
        s.http("/app/room/insertDeviceRoom", r -> {
            JSONObject u = AccountArea.user(s, r);
            if (u == null) return AccountArea.relogin();
            JSONObject robot = MainArea.robot(s, r.param("deviceId"));
            if (robot == null || !u.getString("phone").equals(robot.getString("phone"))) return StandIn.fail(1, "设备不存在");
            for (JSONObject room : s.where("rooms", "deviceId", r.param("deviceId"))) {
                if (room.getString("roomId").equals(r.param("roomId"))) {
                    robot.put("roomId", room.getString("roomId"));
                    robot.put("roomName", room.getString("roomName"));
                    return StandIn.ok(null);
                }
            }
            return StandIn.fail(1, "房间不存在");
        });
        s.mqtt("app_user_change", q -> {
            JSONObject sms = null;
            synchronized (s.table("sms")) {
                for (JSONObject row : s.table("sms")) {
                    if (!row.getBooleanValue("used") && q.getString("smsToken") != null && q.getString("smsToken").equals(row.getString("token"))) sms = row;
                }
            }
            if (sms == null) return MainArea.reply(q, 1, "验证码已失效");
            JSONObject u = AccountArea.byPhone(s, q.getString("phone"));
            JSONObject robot = MainArea.robot(s, q.getString("device_id"));
            if (u == null || robot == null || !u.getString("phone").equals(robot.getString("phone"))) {
                return MainArea.reply(q, 1, "设备不存在");
            }
            String toPhone = q.getString("toPhone");
            boolean handOver = toPhone != null && !toPhone.isEmpty();
            if (handOver && AccountArea.byPhone(s, toPhone) == null) return MainArea.reply(q, 1, "该手机号未注册");
            sms.put("used", true);
            if (handOver) {
                robot.put("phone", toPhone);
            } else {
                s.table("robots").remove(robot);
            }
            if (robot.getString("deviceId").equals(u.getString("deviceId"))) u.put("deviceId", "");
            return MainArea.reply(q, 0, "success");
        });
    }

    private static String nameOf(StandIn s, String table, String id) {
        List<JSONObject> rows = s.where(table, "id", id);
        return rows.isEmpty() ? null : rows.get(0).getString("name");
    }
}
