/*
 * Part of the cloud and robot stand-in (see StandIn): the main screen. Rooms with their header pictures, a room's
 * devices built from the shared "devices" table and the robot's own switches, device toggles and deletes, chat,
 * the app and firmware versions, and the robot's answers (room list, battery, Bluetooth, firmware update, factory
 * reset; the online check, device info, camera and picture uploads are answered by Core, Sidebar, Alarm and Voice).
 * A robot answers only when it is bound to someone and not marked offline.
 * Tables: "robots" rows {phone (owner), deviceId, deviceName, roomId, roomName, and the robot's own state: light,
 * guard, mute (booleans), power, sys_version, offline}; "rooms" rows {id, roomId, roomName, deviceId, image, isDefault};
 * seeded cloud data: "chat" rows {phone, content, time (epoch s), role ("1" user)}, "orders" rows {id, name, type},
 * "app_versions" rows {versionCode, versionName, url, updateMessage}, "firmware_versions" rows {versionName,
 * updateMessage}.
 */
package com.sellavia.hoopeu.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MainArea implements StandIn.Area {

    @Override
    public void install(final StandIn s) {
        // ---- the robot ----
        s.mqtt("room_list_query", q -> robot(s, q) == null ? null : echo(q));
        s.mqtt("bt_open", q -> robot(s, q) == null ? null : echo(q).fluentPut("ret", "1"));
        s.mqtt("send_sys_update", q -> {
            JSONObject robot = robot(s, q);
            JSONObject latest = last(s.table("firmware_versions"));
            if (robot == null) return null;
            boolean newer = latest != null && !latest.getString("versionName").equals(robot.getString("sys_version"));
            return echo(q).fluentPut("ret", newer ? 1 : 0);
        });
        s.mqtt("query_power", q -> {
            JSONObject robot = robot(s, q);
            return robot == null || !robot.containsKey("power") ? null
                    : echo(q).fluentPut("msg", new JSONObject().fluentPut("power", robot.getIntValue("power")));
        });
        for (final String[] c : new String[][]{{"ni_light_ctrl", "light_state", "light"}, {"guard_ctrl", "guard_state", "guard"},
                {"mute_ctrl", "mute_state", "mute"}}) {
            s.mqtt(c[0], q -> {
                JSONObject robot = robot(s, q);
                if (robot == null) return null;
                String state = q.getJSONObject("msg").getString(c[1]);
                robot.put(c[2], "on".equals(state));
                return echo(q).fluentPut("ret", "1").fluentPut(c[1], state);
            });
        }
        s.mqtt("app_factory_reset", q -> {
            JSONObject robot = robot(s, q);
            if (robot == null) return reply(q, 1, "设备不在线");
            for (String k : new String[]{"light", "guard", "mute"}) robot.remove(k);
            return reply(q, 0, "恢复出厂设置成功");
        });

        // ---- rooms ----
        s.http("/app/room/home", r -> {
            JSONObject u = AccountArea.user(s, r);
            if (u == null) return AccountArea.relogin();
            JSONObject robot = robot(s, u.getString("deviceId"));
            if (robot == null) return StandIn.fail(-203, "请先为设备配网"); // the app then opens its network setup
            JSONArray data = new JSONArray();
            for (JSONObject room : s.where("rooms", "deviceId", u.getString("deviceId"))) {
                JSONObject b = new JSONObject();
                b.put("id", room.get("id"));
                b.put("roomId", room.getString("roomId"));
                b.put("roomName", room.getString("roomName"));
                b.put("image", room.getString("image"));
                b.put("isDefault", room.getString("roomId").equals(roomOf(s, robot)) ? "1" : "0");
                b.put("deviceId", u.getString("deviceId"));
                b.put("deviceName", robot == null ? "" : robot.getString("deviceName"));
                b.put("userId", u.getString("phone"));
                data.add(b);
            }
            return StandIn.ok(data);
        });
        s.http("/app/user/updateIndexImage", r -> {
            JSONObject u = AccountArea.user(s, r);
            if (u == null) return AccountArea.relogin();
            for (JSONObject room : s.where("rooms", "deviceId", u.getString("deviceId"))) {
                if (room.getString("roomId").equals(r.param("roomId"))) {
                    room.put("image", r.param("indexImage"));
                    return StandIn.ok(null);
                }
            }
            return StandIn.fail(1, "房间不存在");
        });

        // ---- a room's devices ----
        s.mqtt("app_room_devices", q -> {
            JSONObject u = AccountArea.byPhone(s, q.getString("phone"));
            if (u == null) return reply(q, 1, "用户不存在");
            String robotId = u.getString("deviceId");
            JSONObject robot = robot(s, robotId);
            String roomId = q.getString("room_id");
            JSONObject data = new JSONObject();
            data.put("exist", roomId.equals(roomOf(s, robot)) ? "1" : "0");
            if (robot != null) {
                for (String k : new String[]{"light", "guard", "mute"}) data.put(k, robot.getBooleanValue(k));
            }
            JSONArray switchs = new JSONArray(), sensors = new JSONArray(), device = new JSONArray();
            for (JSONObject d : s.where("devices", "device_id", robotId)) {
                if (!roomId.equals(d.getString("room_id"))) continue;
                String kind = d.getString("kind");
                if ("switch".equals(kind)) {
                    JSONArray names = d.getJSONArray("switchs");
                    for (int i = 0; names != null && i < names.size(); i++) {
                        if (names.get(i) == null) continue; // a deleted gang
                        JSONObject w = new JSONObject();
                        w.put("switch_id", id(d));
                        w.put("serial_id", String.valueOf(i + 1));
                        w.put("switch_name", names.getString(i));
                        w.put("room_id", roomId);
                        w.put("state", d.getBooleanValue("state" + (i + 1)) ? "on" : "off");
                        switchs.add(w);
                    }
                } else if ("sensor".equals(kind)) {
                    JSONObject w = new JSONObject();
                    w.put("sensor_id", id(d));
                    w.put("sensor_name", name(d));
                    w.put("state", d.getBooleanValue("state"));
                    sensors.add(w);
                } else {
                    JSONObject w = new JSONObject();
                    w.put("type", kind);
                    w.put("id", id(d));
                    w.put("ctrl_name", name(d));
                    w.put("mobile_type", "android");
                    w.put("type_lower", d.getString("ir_type"));
                    device.add(w);
                }
            }
            data.put("switchs", switchs);
            data.put("sensors", sensors);
            data.put("device", device);
            return reply(q, 0, "success").fluentPut("data", data);
        });
        s.mqtt("app_switch_ctrl", q -> {
            JSONObject d = device(s, q.getString("ctrl_dev_id"));
            if (d == null) return reply(q, 1, "设备不存在");
            d.put("state" + q.getString("serial_id"), "on".equals(q.getString("status")));
            return reply(q, 0, "success");
        });
        s.mqtt("app_sensor_ctrl", q -> {
            JSONObject d = device(s, q.getString("ctrl_dev_id"));
            if (d == null) return reply(q, 1, "设备不存在");
            d.put("state", q.getBooleanValue("ctrl_state"));
            return reply(q, 0, "success");
        });
        // the other kinds are deleted by their own areas (Ir, Rf)
        s.mqtt("app_sensor_del", q -> {
            JSONObject d = device(s, q.getString("ctrl_dev_id"));
            if (d == null) return reply(q, 1, "设备不存在");
            s.table("devices").remove(d);
            return reply(q, 0, "success");
        });

        // ---- chat ----
        s.mqtt("app_send_tts", q -> say(s, q, q.getString("tts")));
        s.mqtt("app_send_order", q -> say(s, q, q.getString("order")));
        s.http("/app/sayLog", r -> {
            JSONObject u = AccountArea.user(s, r);
            if (u == null) return AccountArea.relogin();
            // newest first in pages of num; each page is given oldest first, as the app shows it
            List<JSONObject> all = s.where("chat", "phone", u.getString("phone"));
            int num = Integer.parseInt(r.param("num")), page = Integer.parseInt(r.param("page"));
            int end = Math.max(0, all.size() - (page - 1) * num), start = Math.max(0, end - num);
            return StandIn.ok(new JSONArray(new ArrayList<Object>(all.subList(start, end))));
        });
        s.http("/app/appSendSay", r -> StandIn.ok(StandIn.array(s.table("orders"))));

        // ---- versions ----
        s.http("/app/appVersion/app/android", r -> {
            JSONObject v = last(s.table("app_versions"));
            return v == null ? StandIn.fail(1, "暂无版本") : StandIn.ok(v);
        });
        s.http("/app/appVersion", r -> {
            JSONObject v = last(s.table("firmware_versions"));
            return v == null ? StandIn.fail(1, "暂无版本") : StandIn.ok(v);
        });
    }

    /** The bound robot with that id, or null. */
    static JSONObject robot(StandIn s, String deviceId) {
        List<JSONObject> rows = s.where("robots", "deviceId", deviceId);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The robot a message is sent to, when it is bound and online (else it does not answer). */
    static JSONObject robot(StandIn s, JSONObject q) {
        JSONObject robot = robot(s, q.getString("device_id"));
        return robot == null || robot.getBooleanValue("offline") ? null : robot;
    }

    /** The room the robot stands in: the one set for it, else its first room. */
    static String roomOf(StandIn s, JSONObject robot) {
        if (robot == null) return "";
        if (robot.getString("roomId") != null) return robot.getString("roomId");
        List<JSONObject> rooms = s.where("rooms", "deviceId", robot.getString("deviceId"));
        return rooms.isEmpty() ? "" : rooms.get(0).getString("roomId");
    }

    /** A home device by the id the app knows it under. */
    private static JSONObject device(StandIn s, String id) {
        synchronized (s.table("devices")) {
            for (JSONObject d : s.table("devices")) {
                if (id != null && id.equals(id(d))) return d;
            }
        }
        return null;
    }

    private static String id(JSONObject d) {
        for (String k : new String[]{"id", "ctrl_dev_id", "ir_id"}) {
            if (d.getString(k) != null) return d.getString(k);
        }
        return "";
    }

    private static String name(JSONObject d) {
        for (String k : new String[]{"ctrl_dev_name", "ir_name", "ctrl_name"}) {
            if (d.getString(k) != null) return d.getString(k);
        }
        return "";
    }

    /** The robot says or does what the user typed and repeats it: both lines go to the chat history. */
    private static JSONObject say(StandIn s, JSONObject q, String text) {
        long now = System.currentTimeMillis() / 1000;
        s.table("chat").add(new JSONObject().fluentPut("phone", q.getString("phone")).fluentPut("content", text)
                .fluentPut("time", String.valueOf(now)).fluentPut("role", "1"));
        s.table("chat").add(new JSONObject().fluentPut("phone", q.getString("phone")).fluentPut("content", text)
                .fluentPut("time", String.valueOf(now)).fluentPut("role", "0"));
        return reply(q, 0, "success").fluentPut("data", text);
    }

    private static JSONObject echo(JSONObject q) {
        JSONObject j = new JSONObject();
        j.put("app_interface_tag", q.get("app_interface_tag"));
        j.put("device_id", q.getString("device_id"));
        return j;
    }

    static JSONObject reply(JSONObject q, int code, String msg) {
        JSONObject j = new JSONObject();
        j.put("code", code);
        j.put("msg", msg);
        j.put("app_interface_tag", q.get("app_interface_tag"));
        return j;
    }

    private static JSONObject last(List<JSONObject> rows) {
        synchronized (rows) {
            return rows.isEmpty() ? null : rows.get(rows.size() - 1);
        }
    }
}
