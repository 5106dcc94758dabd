/*
 * Part of the cloud stand-in (see StandIn): rooms of a robot (table "rooms", see SharedArea), the room kinds the
 * cloud offers (table "roomKinds" rows {id, roomName}, seeded), robot names (table "robots" rows {deviceId, deviceName}),
 * the robot's own details on "get_dev_info" (fields serialno, mac, ip, local_ip, sys_version of its "robots" row),
 * the about text (table "about", one seeded row {subscription, website, qq, phone}) and the help lists
 * (table "help" rows {list, id, title, url}, seeded; list = the help path, e.g. "hoopeu/question").
 */
package com.sellavia.hoopeu.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class SidebarArea implements StandIn.Area {

    @Override
    public void install(final StandIn s) {
        s.http("/app/room/deviceRoomList", r -> {
            String robot = SharedArea.robot(s, r.header("Authorization"));
            return StandIn.ok(StandIn.array(s.where("rooms", "deviceId", robot)));
        });
        s.http("/app/room/list", r -> {
            String robot = SharedArea.robot(s, r.header("Authorization"));
            JSONArray kinds = new JSONArray();
            for (JSONObject kind : s.table("roomKinds")) {
                JSONObject k = new JSONObject(kind);
                k.put("status", room(s, robot, kind.getString("id")) == null ? "0" : "1");
                kinds.add(k);
            }
            return StandIn.ok(kinds);
        });
        s.mqtt("app_room_add", q -> {
            String robot = SharedArea.robot(s, q.getString("token"));
            if (room(s, robot, q.getString("room_id")) != null) return reply(1, "房间已存在");
            JSONObject room = new JSONObject();
            room.put("id", String.valueOf(SharedArea.IDS.incrementAndGet()));
            room.put("roomId", q.getString("room_id"));
            room.put("roomName", q.getString("room_name"));
            room.put("deviceId", robot);
            s.table("rooms").add(room);
            return reply(0, "success");
        });
        s.mqtt("app_room_del", q -> {
            String robot = SharedArea.robot(s, q.getString("token"));
            JSONObject room = room(s, robot, q.getString("room_id"));
            if (room == null) return reply(1, "房间不存在");
            s.table("rooms").remove(room);
            for (JSONObject d : s.where("devices", "room_id", q.getString("room_id"))) {
                if (robot.equals(d.getString("device_id"))) s.table("devices").remove(d);
            }
            return reply(0, "success");
        });
        s.http("/app/device/rename", r -> {
            if (SharedArea.user(s, r.header("Authorization")) == null) return StandIn.fail(-200, "请重新登录");
            JSONObject robot = null;
            for (JSONObject row : s.where("robots", "deviceId", r.param("deviceId"))) robot = row;
            if (robot == null) return StandIn.fail(1, "设备不存在");
            robot.put("deviceName", r.param("name"));
            return StandIn.ok(null);
        });
        s.mqtt("get_dev_info", q -> {
            List<JSONObject> robots = s.where("robots", "deviceId", q.getString("device_id"));
            if (robots.isEmpty() || robots.get(0).getBooleanValue("offline")) return null; // an offline robot answers nothing
            JSONObject info = new JSONObject();
            for (String k : new String[]{"serialno", "mac", "ip", "local_ip", "sys_version"}) info.put(k, robots.get(0).getString(k));
            JSONObject j = new JSONObject();
            j.put("app_interface_tag", q.get("app_interface_tag"));
            j.put("device_id", q.getString("device_id"));
            j.put("msg", info);
            return j;
        });
        s.http("/app/file/aboutWe", r -> StandIn.ok(s.table("about").isEmpty() ? new JSONObject() : s.table("about").get(0)));
        for (final String list : new String[]{"hoopeu/instructions", "hoopeu/question", "product/instructions", "product/question"}) {
            s.http("/app/help/" + list, r -> StandIn.ok(StandIn.array(s.where("help", "list", list))));
        }
    }

    private static JSONObject room(StandIn s, String robot, String roomId) {
        for (JSONObject room : s.where("rooms", "roomId", roomId)) {
            if (robot.equals(room.getString("deviceId"))) return room;
        }
        return null;
    }

    private static JSONObject reply(int code, String msg) {
        JSONObject j = new JSONObject();
        j.put("code", String.valueOf(code));
        j.put("msg", msg);
        j.put("app_interface_tag", "android");
        return j;
    }
}
