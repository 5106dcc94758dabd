/*
 * Part of the cloud stand-in (see StandIn): RF (pt2262) remotes, smart wall switches and custom IR remotes.
 * The robot's learning is stood in by a code made from the controller and key ids; remotes are kept in the
 * "devices" table (kind pt2262 / switch / other) with their keys, so that a learned key shows when the remote is
 * opened again.
 */
package com.sellavia.hoopeu.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class RfArea implements StandIn.Area {

    @Override
    public void install(final StandIn s) {
        for (final String kind : new String[]{"pt2262", "other"}) {
            s.mqtt("app_" + kind + "_study", q -> {
                JSONObject data = new JSONObject();
                data.put("ret", 1);
                data.put("code", kind + "-" + q.getString("ctrl_dev_id") + "-" + q.getString("func_id"));
                return reply(0, "success", data);
            });
            // a test press sends the code just learned; a real press sends the remote's stored code for that key
            s.mqtt("app_" + kind + "_ctrl", q -> {
                if (q.getBooleanValue("ctrl_test")) return reply(0, "success", null);
                JSONObject d = device(s, q);
                if (d == null) return reply(1, "遥控器不存在", null);
                return learnedCode(d, q.getString("func_id")) == null ? reply(1, "按键未学习", null) : reply(0, "success", null);
            });
            s.mqtt("app_" + kind + "_add", q -> {
                JSONObject d = (JSONObject) q.clone();
                d.remove("token");
                d.remove("msg_type");
                d.put("kind", kind);
                d.put("id", q.getString("ctrl_dev_id"));
                d.put("device_id", robotOf(s, q.getString("phone")));
                s.table("devices").add(d);
                return reply(0, "success", null);
            });
            s.mqtt("app_" + kind + "_edit", q -> {
                JSONObject d = device(s, q);
                if (d == null) return reply(1, "遥控器不存在", null);
                for (String k : new String[]{"ctrl_dev_name", "func_num", "functions", "room_id", "room_name"}) {
                    d.put(k, q.get(k));
                }
                return reply(0, "success", null);
            });
            s.mqtt("app_" + kind + "_del", q -> {
                JSONObject d = device(s, q);
                if (d == null) return reply(1, "遥控器不存在", null);
                s.table("devices").remove(d);
                return reply(0, "success", null);
            });
        }
        // a remote with its keys, as RFShow / ZDYShow read it
        s.http("/app/homeCtrl/other", r -> {
            JSONObject d = null;
            for (JSONObject row : s.where("devices", "id", r.param("id"))) d = row;
            if (d == null) return StandIn.fail(1, "遥控器不存在");
            JSONObject out = new JSONObject();
            out.put("id", d.getString("id"));
            out.put("ctrl_name", d.getString("ctrl_dev_name"));
            out.put("room_id", d.getString("room_id"));
            out.put("room_name", d.getString("room_name"));
            JSONArray child = new JSONArray();
            JSONArray functions = d.getJSONArray("functions");
            for (int i = 0; functions != null && i < functions.size(); i++) {
                JSONObject f = functions.getJSONObject(i);
                JSONObject c = new JSONObject();
                c.put("ctrl_name", f.getString("func_name"));
                c.put("func_id", f.getString("func_id"));
                c.put("study_code", code(f));
                child.add(c);
            }
            out.put("child", child);
            return StandIn.ok(out);
        });
        s.mqtt("app_switch_add", q -> {
            JSONObject d = (JSONObject) q.clone();
            d.remove("token");
            d.remove("msg_type");
            String id = String.valueOf(SharedArea.IDS.incrementAndGet());
            d.put("kind", "switch");
            d.put("id", id);
            d.put("ctrl_dev_id", id);
            d.put("device_id", robotOf(s, q.getString("phone")));
            s.table("devices").add(d);
            return reply(0, "success", id);
        });
        s.mqtt("app_switch_study", q -> {
            JSONObject d = device(s, q);
            if (d == null) return reply(1, "智能开关不存在", null);
            d.put("study_state", "1");
            return reply(0, "success", null);
        });
        // func_id names one gang (its serial_id, from 1), whose name is cleared so the others keep their serials;
        // without it (a switch that failed to learn) the whole switch goes, as it does once no gang is left
        s.mqtt("app_switch_del", q -> {
            JSONObject d = device(s, q);
            int gang = q.getIntValue("func_id");
            JSONArray gangs = d == null ? null : d.getJSONArray("switchs");
            if (d == null || gang > 0 && (gangs == null || gang > gangs.size() || gangs.get(gang - 1) == null)) {
                return reply(1, "智能开关不存在", null);
            }
            if (gang > 0) gangs.set(gang - 1, null);
            if (gang == 0 || gangs.stream().allMatch(n -> n == null)) s.table("devices").remove(d);
            return reply(0, "success", null);
        });
    }

    private static JSONObject device(StandIn s, JSONObject q) {
        for (JSONObject row : s.where("devices", "id", q.getString("ctrl_dev_id"))) return row;
        return null;
    }

    /** The code stored for a remote's key, or null when that key was never learned. */
    private static String learnedCode(JSONObject d, String funcId) {
        JSONArray functions = d.getJSONArray("functions");
        for (int i = 0; functions != null && i < functions.size(); i++) {
            JSONObject f = functions.getJSONObject(i);
            String code = code(f);
            if (funcId != null && funcId.equals(f.getString("func_id")) && code != null && !code.isEmpty()) return code;
        }
        return null;
    }

    /** A key's stored code: "func_code" for an RF remote, "code" for a custom one. */
    private static String code(JSONObject function) {
        return function.containsKey("func_code") ? function.getString("func_code") : function.getString("code");
    }

    /** The current robot of the user with that phone ("users" rows carry phone and deviceId). */
    static String robotOf(StandIn s, String phone) {
        for (JSONObject u : s.where("users", "phone", phone)) return u.getString("deviceId");
        return "";
    }

    private static JSONObject reply(int code, String msg, Object data) {
        JSONObject j = new JSONObject();
        j.put("code", code);
        j.put("msg", msg);
        if (data != null) j.put("data", data);
        return j;
    }
}
