/*
 * Part of the cloud stand-in (see StandIn): smart scenes (voice "2", condition "1", timer "3") kept in the table
 * "scenes" per account, the robot's sensors as scene conditions, and the suggested sayings of the action editors
 * (cloud data: table "sceneVoices" rows {typeName, say}, seeded).
 */
package com.sellavia.hoopeu.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class SceneArea implements StandIn.Area {

    @Override
    public void install(final StandIn s) {
        scene(s, "app_scene", "2", "scene_name", "scene_id");
        scene(s, "app_condition", "1", "condition_scene_name", "condition_scene_id");
        scene(s, "app_timer_scene", "3", "timer_scene_name", "timer_scene_id");

        s.http("/app/scene/list", r -> {
            JSONObject user = SharedArea.user(s, r.header("Authorization"));
            if (user == null) return StandIn.fail(-200, "请重新登录");
            JSONArray list = new JSONArray();
            for (JSONObject row : s.where("scenes", "phone", user.getString("phone"))) list.add(head(row));
            return StandIn.ok(list);
        });
        s.http("/app/scene/voice", r -> detail(s, r.param("id")));
        s.http("/app/scene/condition", r -> detail(s, r.param("id")));
        s.http("/app/scene/timer", r -> detail(s, r.param("id")));
        s.http("/app/scene/default/voice", r -> StandIn.ok(StandIn.array(s.where("sceneVoices", "typeName", r.param("type")))));

        s.mqtt("app_sensor_query", q -> {
            JSONArray sensors = new JSONArray();
            for (JSONObject d : s.where("devices", "kind", "sensor")) {
                if (!d.getString("device_id").equals(SharedArea.robot(s, q.getString("token")))) continue;
                JSONObject c = new JSONObject();
                c.put("sensorId", d.getString("ctrl_dev_id"));
                c.put("sensorName", d.getString("ctrl_dev_name"));
                c.put("roomId", d.getString("room_id"));
                c.put("roomName", d.getString("room_name"));
                sensors.add(c);
            }
            JSONObject reply = reply(0);
            reply.put("data", sensors);
            return reply;
        });
    }

    /** add / edit / del of one kind of scene. */
    private static void scene(final StandIn s, String prefix, final String type, final String nameKey, final String idKey) {
        s.mqtt(prefix + "_add", q -> {
            JSONObject row = new JSONObject(q);
            row.put("id", String.valueOf(SharedArea.IDS.incrementAndGet()));
            row.put("type", type);
            row.put("name", q.getString(nameKey));
            row.put("deviceId", SharedArea.robot(s, q.getString("token")));
            s.table("scenes").add(row);
            return reply(0);
        });
        s.mqtt(prefix + "_edit", q -> {
            JSONObject row = find(s, q.getString(idKey));
            if (row == null) return reply(1);
            row.putAll(q);
            row.put("name", q.getString(nameKey));
            return reply(0);
        });
        s.mqtt(prefix + "_del", q -> {
            JSONObject row = find(s, q.getString("scene_id"));
            if (row == null) return reply(1);
            s.table("scenes").remove(row);
            return reply(0);
        });
    }

    private static JSONObject find(StandIn s, String id) {
        for (JSONObject row : s.where("scenes", "id", id)) return row;
        return null;
    }

    private static JSONObject head(JSONObject row) {
        JSONObject h = new JSONObject();
        for (String k : new String[]{"id", "type", "name", "deviceId"}) h.put(k, row.getString(k));
        return h;
    }

    /** A scene as the editors read it: scene, scene_say, scene_condition, scene_do, userDefineTimesArray. */
    private static JSONObject detail(StandIn s, String id) {
        JSONObject row = find(s, id);
        if (row == null) return StandIn.fail(1, "场景不存在");
        JSONObject scene = head(row);
        scene.put("dayOfYear", row.getString("day_of_year"));
        scene.put("dayTime", row.getString("day_time"));
        scene.put("weekTime", row.getString("week_time"));
        JSONObject out = new JSONObject();
        out.put("scene", scene);
        JSONArray says = new JSONArray();
        JSONArray in = row.getJSONArray("says");
        for (int i = 0; in != null && i < in.size(); i++) {
            JSONObject say = new JSONObject();
            say.put("sceneId", id);
            say.put("content", in.getString(i));
            says.add(say);
        }
        out.put("scene_say", says);
        JSONArray conditions = new JSONArray();
        in = row.getJSONArray("tri_condition");
        for (int i = 0; in != null && i < in.size(); i++) {
            JSONObject t = in.getJSONObject(i);
            JSONObject c = new JSONObject();
            c.put("sceneId", id);
            c.put("ctrlId", t.getString("sensor_id"));
            c.put("name", t.getString("sensor_name"));
            c.put("room_id", t.getString("room_id"));
            c.put("room_name", t.getString("room_name"));
            conditions.add(c);
        }
        out.put("scene_condition", conditions);
        JSONArray dos = new JSONArray();
        in = row.getJSONArray("cmds");
        for (int i = 0; in != null && i < in.size(); i++) {
            JSONObject t = in.getJSONObject(i);
            JSONObject d = new JSONObject();
            d.put("sceneId", id);
            d.put("type", t.getString("cmd_type"));
            d.put("cmd", t.getString("cmd"));
            d.put("time", t.getString("time_len"));
            dos.add(d);
        }
        out.put("scene_do", dos);
        out.put("userDefineTimesArray", row.getJSONArray("user_define_times") == null ? new JSONArray() : row.getJSONArray("user_define_times"));
        return StandIn.ok(out);
    }

    private static JSONObject reply(int code) {
        JSONObject j = new JSONObject();
        j.put("code", String.valueOf(code));
        j.put("msg", code == 0 ? "success" : "场景不存在");
        j.put("app_interface_tag", "android");
        return j;
    }
}
