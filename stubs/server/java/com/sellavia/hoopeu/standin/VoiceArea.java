/*
 * Stand-in answers for the voice-message, live-video and album screens (activity.main.liuyan, fragment.liuyan,
 * activity.main.look): the voice file server (voiceMessage/upload.html, download.html), the image upload that
 * gives a URL (/qiniu/upload), the leave messages (lists over HTTP; add, edit and delete over MQTT "api_send"),
 * the received messages and the gallery. Tables: "leavemsgs" (messages for the robot in the cloud's list shape:
 * type 1 = the user's, type 2 = the robot's recordings, which tests seed), "leavemsgs_received" (messages the
 * user received: id, deviceId, createTime, msgName or tts; seeded), "voice_files" (boardId, fileName, data bytes),
 * "gallery" (id, deviceId, url, createTime); a message is kept for the robot the shared "users" table gives the
 * sender (its "deviceId").
 */
package com.sellavia.hoopeu.standin;

import com.alibaba.fastjson.JSONObject;

import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class VoiceArea implements StandIn.Area {

    private static final AtomicInteger ids = new AtomicInteger(100);

    @Override
    public void install(StandIn s) {
        s.http("/robot_filter-web/voiceMessage/upload.html", r -> {
            Map<String, String> parts = multipart(r.body);
            String name = parts.get("uploadFiles@");
            JSONObject reply = new JSONObject();
            reply.put("successful", name != null && parts.get("boardId") != null);
            if (reply.getBooleanValue("successful")) {
                JSONObject file = new JSONObject();
                file.put("boardId", parts.get("boardId"));
                file.put("fileName", name.replace(".amr", ""));
                file.put("data", parts.get("uploadFiles").getBytes(StandardCharsets.ISO_8859_1));
                s.table("voice_files").add(file);
            }
            return reply;
        });
        s.http("/robot_filter-web/voiceMessage/download.html", r -> {
            for (JSONObject f : s.where("voice_files", "fileName", r.param("fileName"))) {
                if (f.getString("boardId").equals(r.param("boardId"))) return f.get("data");
            }
            throw new FileNotFoundException(r.param("fileName")); // answered with HTTP 500
        });
        s.http("/qiniu/upload", r -> {
            Map<String, String> parts = multipart(r.body);
            if (parts.get("file@") == null) return StandIn.fail(1, "上传失败");
            String path = "/qiniu/" + ids.incrementAndGet() + ".jpg";
            final byte[] data = parts.get("file").getBytes(StandardCharsets.ISO_8859_1);
            s.http(path, f -> data);
            return StandIn.ok(s.httpBase() + path);
        });

        s.http("/app/leavemsg/liston", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject m : s.where("leavemsgs", "deviceId", r.param("deviceId"))) {
                if (m.getString("type").equals(r.param("type"))) out.add(m);
            }
            return StandIn.ok(StandIn.array(out));
        });
        s.http("/app/leavemsg/listoff", r ->
                StandIn.ok(StandIn.array(s.where("leavemsgs_received", "deviceId", r.param("deviceId")))));
        s.http("/app/leavemsg/listInfo", r -> {
            List<JSONObject> m = s.where("leavemsgs", "id", r.param("id"));
            return m.isEmpty() ? StandIn.fail(1, "留言不存在") : StandIn.ok(m.get(0));
        });
        s.http("/app/leavemsg/delLeavemsgReceiveId", r ->
                s.table("leavemsgs_received").removeAll(s.where("leavemsgs_received", "id", r.param("id")))
                        ? StandIn.ok(null) : StandIn.fail(1, "留言不存在"));

        s.mqtt("app_leavemsg_add", q -> {
            if ("AUDIO".equals(q.getString("leavemsg_type"))
                    && s.where("voice_files", "fileName", q.getString("leavemsg_name")).isEmpty()) {
                return reply(q, StandIn.fail(1, "语音文件不存在"));
            }
            String deviceId = deviceOf(s, q.getString("phone"));
            if (deviceId == null) return reply(q, StandIn.fail(1, "未绑定设备"));
            JSONObject m = new JSONObject();
            m.put("id", String.valueOf(ids.incrementAndGet()));
            m.put("leavemsgId", m.getString("id"));
            m.put("deviceId", deviceId);
            m.put("type", 1);
            m.put("state", "0");
            m.put("createTime", String.valueOf(System.currentTimeMillis()));
            s.table("leavemsgs").add(fill(m, q));
            return reply(q, StandIn.ok(null));
        });
        s.mqtt("app_leavemsg_edit", q -> {
            List<JSONObject> m = s.where("leavemsgs", "id", q.getString("leavemsg_id"));
            if (m.isEmpty()) return reply(q, StandIn.fail(1, "留言不存在"));
            fill(m.get(0), q);
            return reply(q, StandIn.ok(null));
        });
        s.mqtt("app_leavemsg_del", q -> reply(q,
                s.table("leavemsgs").removeAll(s.where("leavemsgs", "id", q.getString("leavemsg_id")))
                        ? StandIn.ok(null) : StandIn.fail(1, "留言不存在")));

        s.http("/app/gallery", r -> {
            if ("POST".equals(r.method)) {
                if (r.param("url") == null || r.param("url").isEmpty()) return StandIn.fail(1, "图片地址为空");
                JSONObject g = new JSONObject();
                g.put("id", String.valueOf(ids.incrementAndGet()));
                g.put("deviceId", r.param("deviceId"));
                g.put("url", r.param("url"));
                g.put("createTime", String.valueOf(System.currentTimeMillis()));
                s.table("gallery").add(g);
                return StandIn.ok(null);
            }
            List<JSONObject> all = s.where("gallery", "deviceId", r.param("deviceId"));
            int limit = Integer.parseInt(r.param("limit")), from = (Integer.parseInt(r.param("page")) - 1) * limit;
            return StandIn.ok(StandIn.array(all.subList(Math.min(from, all.size()), Math.min(from + limit, all.size()))));
        });
        s.http("/app/gallery/del", r ->
                s.table("gallery").removeAll(s.where("gallery", "id", r.param("id")))
                        ? StandIn.ok(null) : StandIn.fail(1, "图片不存在"));
    }

    /** Puts what an add or edit request carries into a message row, under the names the cloud's lists use. */
    private static JSONObject fill(JSONObject m, JSONObject q) {
        m.put("msg", q.getString("tts"));
        m.put("leavemsgType", q.getString("leavemsg_type"));
        m.put("leavemsgName", q.getString("leavemsg_name"));
        m.put("dayTime", q.getString("day_time"));
        m.put("day_time", q.getString("day_time"));
        m.put("yml", q.getString("day_of_year"));
        m.put("weakTime", q.getString("week_time"));
        m.put("weak_time", q.getString("week_time"));
        m.put("userDefineTimes", q.getJSONArray("user_define_times"));
        m.put("user_define_times", q.getJSONArray("user_define_times"));
        m.put("loop", q.getString("loop"));
        return m;
    }

    /** The cloud's reply echoes the request's app_interface_tag, which the screens match. */
    private static JSONObject reply(JSONObject q, JSONObject reply) {
        reply.put("app_interface_tag", q.get("app_interface_tag"));
        return reply;
    }

    /** The robot of the user with that phone (the account's "deviceId" in the shared "users" table). */
    private static String deviceOf(StandIn s, String phone) {
        List<JSONObject> users = s.where("users", "phone", phone);
        return users.isEmpty() ? null : users.get(0).getString("deviceId");
    }

    /**
     * The parts of a multipart/form-data body: each field's value under its name (bytes as ISO-8859-1
     * text), and for a file also its file name under name + "@".
     */
    static Map<String, String> multipart(byte[] body) {
        Map<String, String> parts = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int eol = text.indexOf("\r\n");
        if (!text.startsWith("--") || eol < 0) return parts;
        String boundary = "\r\n" + text.substring(0, eol);
        for (int at = eol + 2, end; (end = text.indexOf(boundary, at)) >= 0; at = end + boundary.length() + 2) {
            int head = text.indexOf("\r\n\r\n", at);
            String headers = text.substring(at, head);
            String name = attribute(headers, "name");
            parts.put(name, text.substring(head + 4, end));
            if (attribute(headers, "filename") != null) parts.put(name + "@", attribute(headers, "filename"));
        }
        return parts;
    }

    private static String attribute(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0) i = headers.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int from = i + key.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }
}
