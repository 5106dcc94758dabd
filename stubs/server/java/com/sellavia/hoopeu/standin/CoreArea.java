/*
 * Stand-in answers for the core of the app (App and its MQTT connection): the robot answers query_online when it
 * is one the stand-in knows (a row of "robots" with that deviceId) and is not marked "offline". A robot that does
 * not answer is the app's "offline" path.
 */
package com.sellavia.hoopeu.standin;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class CoreArea implements StandIn.Area {

    @Override
    public void install(final StandIn s) {
        s.mqtt("query_online", req -> {
            List<JSONObject> robots = s.where("robots", "deviceId", req.getString("device_id"));
            if (robots.isEmpty() || robots.get(0).getBooleanValue("offline")) return null;
            JSONObject re = new JSONObject();
            re.put("app_interface_tag", req.get("app_interface_tag"));
            re.put("device_id", req.getString("device_id"));
            re.put("user_id", req.getString("user_id"));
            return re;
        });
    }
}
