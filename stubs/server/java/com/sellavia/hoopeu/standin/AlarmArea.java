/*
 * Part of the cloud and robot stand-in (see StandIn): alarm logs and their snapshots, emergency contacts, the robot's
 * guard / night-light / mute / camera settings, and sensors. Tables: "alarm_logs" (cloud data, seeded by tests:
 * rows {id, deviceId, time, type, typeName, handle, url[]}), "contacts" {id, userId (the owner's phone), name, phone},
 * "robot_settings" (one row per robot and kind: guard, ni_light, mute, camera), and sensors added to "devices"
 * (kind "sensor"). The user is the one whose token the app sends (SharedArea.user).
 */
package com.sellavia.hoopeu.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class AlarmArea implements StandIn.Area {
    static final String LOGS = "alarm_logs", CONTACTS = "contacts", SETTINGS = "robot_settings";

    @Override
    public void install(final StandIn s) {
        // ---- alarm logs (cloud) ----
        final StandIn.HttpAnswer delLog = r -> {
            JSONObject log = first(s, LOGS, r.param("id"));
            if (log == null) return StandIn.fail(1, "报警日志不存在");
            s.table(LOGS).remove(log);
            return StandIn.ok(null);
        };
        s.http("/app/homeCtrl/alarmLog", r -> {
            // the logs of the user's robot; the delete path carries the id: answer it for each log the app is shown
            List<JSONObject> logs = s.where(LOGS, "deviceId", SharedArea.robot(s, r.header("Authorization")));
            for (JSONObject log : logs) s.http("/app/homeCtrl/alarmLog/del/log/" + log.getString("id"), delLog);
            return StandIn.ok(StandIn.array(logs));
        });
        s.http("/app/alert/handle", r -> {
            JSONObject log = first(s, LOGS, r.param("id"));
            if (log == null) return StandIn.fail(1, "报警日志不存在");
            log.put("handle", "1");
            return StandIn.ok(null);
        });
        s.http("/app/homeCtrl/alarm", r -> {
            JSONObject log = first(s, LOGS, r.param("id"));
            return log == null ? StandIn.fail(1, "报警日志不存在") : StandIn.ok(log);
        });
        s.http("/app/homeCtrl/alarmLog/del/img", r -> {
            JSONObject log = first(s, LOGS, r.param("id"));
            JSONArray urls = log == null ? null : log.getJSONArray("url");
            if (urls == null || !urls.remove(r.param("url"))) return StandIn.fail(1, "图片不存在");
            return StandIn.ok(null);
        });

        // ---- emergency contacts (cloud) ----
        s.http("/app/appContact", r -> StandIn.ok(StandIn.array(contacts(s, r))));
        s.http("/app/appContact/add", r -> {
            for (JSONObject c : contacts(s, r)) {
                if (c.getString("phone").equals(r.param("phone"))) return StandIn.fail(1, "该联系人已存在");
            }
            JSONObject c = new JSONObject();
            c.put("id", String.valueOf(SharedArea.IDS.incrementAndGet()));
            c.put("userId", owner(s, r));
            c.put("name", r.param("name"));
            c.put("phone", r.param("phone"));
            s.table(CONTACTS).add(c);
            return StandIn.ok(null);
        });
        s.http("/app/appContact/del", r -> {
            JSONObject c = first(s, CONTACTS, r.param("id"));
            if (c == null || !c.getString("userId").equals(owner(s, r))) return StandIn.fail(1, "联系人不存在");
            s.table(CONTACTS).remove(c);
            return StandIn.ok(null);
        });

        // ---- the robot (hoopeu_device): replies carry ret and the request's app_interface_tag; an unknown or offline
        // robot answers nothing ----
        fromRobot(s, "cancel_alarm", q -> robot(q, "1"));
        fromRobot(s, "guard_setting_query", q -> {
            JSONObject g = setting(s, q, "guard");
            JSONObject re = robot(q, "1");
            re.put("guard_delay", g.getIntValue("guard_delay"));
            re.put("guard_timer_state", g.getBooleanValue("guard_timer_state"));
            re.put("guard_time", g.containsKey("guard_time") ? g.get("guard_time") : new JSONObject());
            return re;
        });
        fromRobot(s, "guard_setting", q -> {
            JSONObject msg = q.getJSONObject("msg"), g = setting(s, q, "guard");
            g.put("guard_delay", msg.getIntValue("guard_delay"));
            g.put("guard_timer_state", msg.getBooleanValue("is_set"));
            g.put("guard_time", msg.getJSONObject("guard_time"));
            return robot(q, "1");
        });
        fromRobot(s, "ni_light_setting_query", q -> {
            JSONObject l = setting(s, q, "ni_light");
            JSONObject re = robot(q, "1");
            re.put("off_delay", l.containsKey("off_delay") ? l.getIntValue("off_delay") : 1);
            re.put("tri_type", l.containsKey("tri_type") ? l.get("tri_type") : JSONObject.parseObject("{\"light_tri\":true,\"body_tri\":false}"));
            return re;
        });
        fromRobot(s, "ni_light_setting", q -> {
            setting(s, q, "ni_light").putAll(q.getJSONObject("msg"));
            return robot(q, "1");
        });
        fromRobot(s, "mute_setting_query", q -> {
            JSONObject m = setting(s, q, "mute");
            JSONObject re = robot(q, null);
            re.put("ret", 1);
            re.put("start_time", m.containsKey("start_time") ? m.getString("start_time") : "22:00");
            re.put("end_time", m.containsKey("end_time") ? m.getString("end_time") : "07:00");
            re.put("mute_timer_state", m.getBooleanValue("mute_timer_state"));
            return re;
        });
        fromRobot(s, "mute_setting", q -> {
            setting(s, q, "mute").putAll(q.getJSONObject("msg"));
            JSONObject re = robot(q, null);
            re.put("ret", 1);
            return re;
        });
        fromRobot(s, "camera_order", q -> {
            String order = q.getJSONObject("msg").getString("order");
            JSONObject c = setting(s, q, "camera");
            if (order.endsWith("_record")) c.put("recording", "camera_start_record".equals(order));
            if ("camera_startup".equals(order) || "camera_close".equals(order)) c.put("camera_on", "camera_startup".equals(order));
            JSONObject re = robot(q, "1");
            re.put("order", order);
            return re;
        });
        fromRobot(s, "motion_detect", q -> {
            setting(s, q, "camera").put("motion_detect", q.getJSONObject("msg").getBooleanValue("state"));
            return robot(q, "1");
        });

        // ---- sensors (cloud, api_send): the robot's learning is stood in by a code made from the ids ----
        s.mqtt("app_sensor_study", q -> {
            JSONObject data = new JSONObject();
            data.put("ret", 1);
            data.put("code", "sensor-" + q.getString("ctrl_dev_id") + "-" + q.getString("ctrl_dev_type"));
            return cloud(0, "success", data);
        });
        s.mqtt("app_sensor_add", q -> {
            if (!s.where("devices", "id", q.getString("ctrl_dev_id")).isEmpty()) return cloud(1, "设备已存在", null);
            JSONObject d = (JSONObject) q.clone(); // a copy: new JSONObject(q) would share q's map
            d.remove("token");
            d.remove("msg_type");
            d.put("kind", "sensor");
            d.put("id", q.getString("ctrl_dev_id"));
            d.put("device_id", SharedArea.robot(s, q.getString("token")));
            for (JSONObject room : s.where("rooms", "roomId", q.getString("room_id"))) d.put("room_name", room.getString("roomName"));
            s.table("devices").add(d);
            return cloud(0, "success", null);
        });
    }

    /** Answers a message to the robot while the robot is bound and online (MainArea.robot). */
    private static void fromRobot(StandIn s, String msgType, StandIn.MqttAnswer a) {
        s.mqtt(msgType, q -> MainArea.robot(s, q) == null ? null : a.answer(q));
    }

    /** The phone of the user whose token came with the request. */
    private static String owner(StandIn s, StandIn.Request r) {
        JSONObject u = SharedArea.user(s, r.header("Authorization"));
        return u == null ? "" : u.getString("phone");
    }

    private static List<JSONObject> contacts(StandIn s, StandIn.Request r) {
        return s.where(CONTACTS, "userId", owner(s, r));
    }

    private static JSONObject first(StandIn s, String table, String id) {
        for (JSONObject row : s.where(table, "id", id)) return row;
        return null;
    }

    /** The robot's stored settings of one kind (a row of "robot_settings", made empty on first use). */
    private static JSONObject setting(StandIn s, JSONObject q, String kind) {
        synchronized (s.table(SETTINGS)) {
            for (JSONObject row : s.where(SETTINGS, "device_id", q.getString("device_id"))) {
                if (kind.equals(row.getString("kind"))) return row;
            }
            JSONObject row = new JSONObject();
            row.put("device_id", q.getString("device_id"));
            row.put("kind", kind);
            s.table(SETTINGS).add(row);
            return row;
        }
    }

    private static JSONObject robot(JSONObject q, String ret) {
        JSONObject j = new JSONObject();
        if (ret != null) j.put("ret", ret);
        j.put("app_interface_tag", q.getString("app_interface_tag"));
        j.put("device_id", q.getString("device_id"));
        return j;
    }

    private static JSONObject cloud(int code, String msg, Object data) {
        JSONObject j = new JSONObject();
        j.put("code", code);
        j.put("msg", msg);
        j.put("app_interface_tag", "android");
        if (data != null) j.put("data", data);
        return j;
    }
}
