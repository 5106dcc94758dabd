/*
 * Part of the cloud stand-in (see StandIn): the HTTP paths that screens of several areas share: new controller ids,
 * a robot's rooms, and the smart switches (lights) the cloud knows in a room.
 * Tables: "users" rows {phone, password, token (the Authorization the app sends), deviceId (current robot)};
 * "rooms" rows {id, roomId, roomName, deviceId}; "lights" rows {roomName, name} (cloud data, seeded).
 */
package com.sellavia.hoopeu.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

public class SharedArea implements StandIn.Area {
    /** Ids the stand-in hands out for controllers, keys and rooms. */
    public static final AtomicInteger IDS = new AtomicInteger(1000);

    /** The account the app's token (HTTP Authorization, MQTT "token") belongs to, or null. */
    public static JSONObject user(StandIn s, String token) {
        for (JSONObject u : s.where("users", "token", token)) return u;
        return null;
    }

    /** The current robot of the account with that token, or "". */
    public static String robot(StandIn s, String token) {
        JSONObject u = user(s, token);
        return u == null ? "" : u.getString("deviceId");
    }

    @Override
    public void install(final StandIn s) {
        // POST /app/homeCtrl: without "id" a new controller id, with "id" a new key (function) id of that controller
        s.http("/app/homeCtrl", r -> StandIn.ok(String.valueOf(IDS.incrementAndGet())));
        s.http("/app/room/drList", r -> {
            JSONArray rooms = new JSONArray();
            for (JSONObject room : s.where("rooms", "deviceId", r.param("deviceId"))) {
                rooms.add(room);
            }
            return StandIn.ok(rooms);
        });
        s.http("/app/homeCtrl/lightType", r -> {
            JSONArray names = new JSONArray();
            for (JSONObject light : s.where("lights", "roomName", r.param("roomName"))) {
                names.add(light.getString("name"));
            }
            return StandIn.ok(names);
        });
    }
}
