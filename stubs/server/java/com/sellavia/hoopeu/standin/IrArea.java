/*
 * Part of the cloud/robot stand-in (see StandIn): the answers for the IR appliance remotes (activity.main.jiadian,
 * irdenfine): a remote's brand, code set and learned keys (GET /app/homeCtrl/ir, POST /app/homeCtrl/ir/addCustom)
 * and the messages app_ir_add, app_ir_ctrl, app_ir_extra_study, app_ir_extra_ctrl, app_ir_del (new ids come from
 * SharedArea's /app/homeCtrl). A remote is a row of "devices": the fields of its app_ir_add, kind "ir", id (its
 * ir_id), device_id, custom (its named keys) and codes (learned codes by func id). What the robot hears while it
 * learns a key is robot-made: a test seeds it in "ir_learn" ({"code":..}, one row per learning); none = heard nothing.
 */
package com.sellavia.hoopeu.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class IrArea implements StandIn.Area {

    @Override
    public void install(final StandIn s) {
        s.http("/app/homeCtrl/ir", r -> {
            JSONObject ir = remote(s, r.param("id"));
            if (ir == null) return StandIn.fail(1, "遥控器不存在");
            JSONObject bean = new JSONObject();
            bean.put("id", ir.getString("id"));
            bean.put("brand", ir.getIntValue("brand"));
            bean.put("code_bark", ir.getIntValue("code_bark"));
            bean.put("custom", ir.getJSONArray("custom"));
            return StandIn.ok(bean);
        });
        s.http("/app/homeCtrl/ir/addCustom", r -> {
            JSONObject ir = remote(s, r.param("id"));
            String funcId = r.param("custom_id");
            if (ir == null || funcId == null || !ir.getJSONObject("codes").containsKey(funcId)) {
                return StandIn.fail(1, "按键未学习");
            }
            JSONArray custom = ir.getJSONArray("custom");
            JSONObject key = null;
            for (int i = 0; i < custom.size(); i++) {
                if (custom.getJSONObject(i).getString("customNum").equals(r.param("custom_num"))) key = custom.getJSONObject(i);
            }
            if (key == null) custom.add(key = new JSONObject());
            key.put("sensorId", funcId);
            key.put("customNum", r.param("custom_num"));
            key.put("ctrlName", r.param("custom_name"));
            key.put("deviceId", ir.getString("id"));
            return StandIn.ok(null);
        });

        s.mqtt("app_ir_add", m -> {
            String id = m.getString("ir_id");
            int given = id == null || !id.matches("\\d+") ? 0 : Integer.parseInt(id);
            if (given <= 1000 || given > SharedArea.IDS.get() || remote(s, id) != null) return StandIn.fail(1, "添加失败");
            JSONObject row = (JSONObject) m.clone();
            row.remove("token");
            row.remove("msg_type");
            row.remove("app_interface_tag");
            row.put("kind", "ir");
            row.put("id", id);
            row.put("device_id", SharedArea.robot(s, m.getString("token")));
            s.table("devices").add(row);
            return StandIn.ok(null);
        });
        s.mqtt("app_ir_ctrl", m -> remote(s, m.getString("ir_id")) != null && !isEmpty(m.getString("study_code"))
                ? StandIn.ok(null) : StandIn.fail(1, "发送失败"));
        s.mqtt("app_ir_extra_ctrl", m -> {
            JSONObject ir = remote(s, m.getString("ir_id"));
            String code = m.getBooleanValue("ctrl_test") ? m.getString("code")
                    : ir == null ? null : ir.getJSONObject("codes").getString(m.getString("func_id"));
            return ir != null && !isEmpty(code) ? StandIn.ok(null) : StandIn.fail(1, "发送失败");
        });
        s.mqtt("app_ir_extra_study", m -> {
            JSONObject ir = remote(s, m.getString("ir_id"));
            if (ir == null) return StandIn.fail(1, "学习失败");
            JSONObject data = new JSONObject();
            data.put("ir_id", ir.getString("id"));
            data.put("func_id", m.getString("func_id"));
            List<JSONObject> heard = s.table("ir_learn");
            data.put("ret", heard.isEmpty() ? 0 : 1);
            if (!heard.isEmpty()) {
                String code = heard.remove(0).getString("code");
                data.put("code", code);
                if (!isEmpty(code)) ir.getJSONObject("codes").put(m.getString("func_id"), code);
            }
            return StandIn.ok(data);
        });
        s.mqtt("app_ir_del", m -> {
            JSONObject ir = remote(s, m.getString("ir_id"));
            if (ir == null) return StandIn.fail(1, "遥控器不存在");
            s.table("devices").remove(ir);
            return StandIn.ok(null);
        });
    }

    /** The IR remote with that id (with its named keys and learned codes), or null. */
    static JSONObject remote(StandIn s, String id) {
        for (JSONObject row : s.where("devices", "id", id)) {
            if (!"ir".equals(row.getString("kind"))) continue;
            if (!row.containsKey("custom")) row.put("custom", new JSONArray());
            if (!row.containsKey("codes")) row.put("codes", new JSONObject());
            return row;
        }
        return null;
    }

    private static boolean isEmpty(String v) {
        return v == null || v.isEmpty();
    }
}
