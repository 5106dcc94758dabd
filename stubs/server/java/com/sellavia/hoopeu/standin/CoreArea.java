/*
 * Stand-in answers for the core of the app (App and its MQTT connection): the robot answers query_online when it
 * is one the stand-in knows (a row of "robots" with that device_id) and is not marked "online": false. A robot
 * that does not answer is the app's "offline" path.
 */
package com.sellavia.hoopeu.standin;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class CoreArea implements StandIn.Area {

    @Override
    public void install(final StandIn s) {
        s.mqtt("query_online", req -> {
            List<JSONObject> robots = s.where("robots", "device_id", req.getString("device_id"));
            if (robots.isEmpty() || Boolean.FALSE.equals(robots.get(0).getBoolean("online"))) return null;
            final JSONObject re = new JSONObject();
            re.put("msg_type", "query_online_re");
            re.put("app_interface_tag", req.get("app_interface_tag"));
            re.put("device_id", req.getString("device_id"));
            re.put("user_id", req.getString("user_id"));
            // Sent from another thread: a reply returned here is published on the Paho callback thread, whose
            // blocking publish then waits for that same thread and the robot hears nothing more.
            new Thread(() -> s.toApp(re)).start();
            return null;
        });
    }
}
