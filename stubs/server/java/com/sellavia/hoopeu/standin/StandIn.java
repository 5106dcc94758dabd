/*
 * Stand-in for the app's cloud (HTTP API) and for the robot (MQTT): a plain local replacement used by the
 * tests and by Launch. An HTTP server and an embedded MQTT broker on 127.0.0.1, and an MQTT client that answers
 * what the app publishes on "hoopeu_device" (the robot) and "api_send" (the cloud) on "hoopeu_app" / "api_receive",
 * with msg_type = the request's msg_type + "_re" and the request's app_interface_tag. State is kept in memory; each area of the app adds its answers in
 * a class of this package (see AREAS) that implements Area. A path no area answers is served from the seeded
 * "files" table (rows {path, body}) when it holds that path.
 */
package com.sellavia.hoopeu.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandIn {

    /** Answers of one area of the app; classes named in AREAS are installed when present. */
    public interface Area {
        void install(StandIn s);
    }

    public interface HttpAnswer {
        /** Returns the reply: a String is sent as it is, anything else as JSON. */
        Object answer(Request r) throws Exception;
    }

    public interface MqttAnswer {
        /** Returns the reply (msg_type is set to the request's + "_re" when missing), or null for none. */
        JSONObject answer(JSONObject request) throws Exception;
    }

    /** One HTTP request: query and form parameters, the raw body, and the JSON body when there is one. */
    public static final class Request {
        public final String method, path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final byte[] body;

        Request(String method, String path, byte[] body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }

        public String param(String name) {
            String v = params.get(name);
            if (v == null) {
                JSONObject j = json();
                if (j != null && j.containsKey(name)) v = j.getString(name);
            }
            return v;
        }

        /** A request header (names as the app sends them, e.g. "Authorization"), or null. */
        public String header(String name) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                if (h.getKey().equalsIgnoreCase(name)) return h.getValue();
            }
            return null;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public JSONObject json() {
            try {
                Object o = JSON.parse(text());
                return o instanceof JSONObject ? (JSONObject) o : null;
            } catch (Exception e) {
                return null;
            }
        }
    }

    static final String[] AREAS = {"Shared", "Core", "Account", "Views", "Sdk", "Ir", "Alarm", "Rf", "Voice", "Scene",
            "Sidebar", "Main", "Connect"};

    private static StandIn instance;

    private final HttpServer http;
    private final Server broker;
    private final MqttClient robot;
    private final int mqttPort;
    private final Map<String, HttpAnswer> httpAnswers = new ConcurrentHashMap<>();
    private final Map<String, MqttAnswer> mqttAnswers = new ConcurrentHashMap<>();
    private final Map<String, List<JSONObject>> tables = new ConcurrentHashMap<>();
    /** Answers are made off Paho's callback thread, which must not publish (it would wait on itself). */
    private final ExecutorService answering = Executors.newSingleThreadExecutor();
    /** Every request the app sent, in order: HTTP as {"path":..,"params":..}, MQTT as the message itself. */
    public final List<JSONObject> received = Collections.synchronizedList(new ArrayList<JSONObject>());

    /** Starts the stand-in once and points the app at it (system properties hoopeu.server and hoopeu.mqtt). */
    public static synchronized StandIn get() {
        if (instance == null) {
            try {
                instance = new StandIn();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        // set on every call: a test runner with a class loader of its own has a stand-in of its own
        System.setProperty("hoopeu.server", instance.httpBase());
        System.setProperty("hoopeu.mqtt", instance.mqttUri());
        return instance;
    }

    private StandIn() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.start();

        mqttPort = freePort();
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", String.valueOf(mqttPort));
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("websocket_port", "disabled");
        broker = new Server();
        broker.startServer(new MemoryConfig(p));

        robot = new MqttClient(mqttUri(), "standin-robot", new MemoryPersistence());
        MqttConnectOptions o = new MqttConnectOptions();
        o.setCleanSession(true);
        robot.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
            }

            @Override
            public void messageArrived(final String topic, MqttMessage message) {
                final String payload = new String(message.getPayload(), StandardCharsets.UTF_8);
                answering.execute(() -> onMqtt(topic, payload));
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        for (int attempt = 1; ; attempt++) { // the broker may still be settling right after its start
            try {
                robot.connect(o);
                break;
            } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
                if (attempt == 3) throw e;
                Thread.sleep(200);
            }
        }
        robot.subscribe(new String[]{"hoopeu_device", "api_send"}, new int[]{0, 0});

        for (String a : AREAS) {
            try {
                ((Area) Class.forName("com.sellavia.hoopeu.standin." + a + "Area").newInstance()).install(this);
            } catch (ClassNotFoundException absent) {
                // that area has no answers yet
            }
        }
    }

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    public String httpBase() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String mqttUri() {
        return "tcp://127.0.0.1:" + mqttPort;
    }

    /** Answers an HTTP path (any method). */
    public void http(String path, HttpAnswer a) {
        httpAnswers.put(path, a);
    }

    /** Answers an MQTT msg_type sent on hoopeu_device or api_send. */
    public void mqtt(String msgType, MqttAnswer a) {
        mqttAnswers.put(msgType, a);
    }

    /** A named in-memory table of the stand-in's state (accounts, robots, rooms, devices, seeded cloud data...). */
    public List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> Collections.synchronizedList(new ArrayList<JSONObject>()));
    }

    /** Seeds data that only the cloud or the robot makes (alarm logs, help pages, versions, ...). */
    public JSONObject seed(String table, JSONObject row) {
        table(table).add(row);
        return row;
    }

    /** Rows of a table whose field equals the value. */
    public List<JSONObject> where(String table, String field, Object value) {
        List<JSONObject> out = new ArrayList<>();
        synchronized (table(table)) {
            for (JSONObject row : table(table)) {
                if (value != null && String.valueOf(value).equals(row.getString(field))) out.add(row);
            }
        }
        return out;
    }

    /** Sends a message to the app as the robot does (topic hoopeu_app). */
    public void toApp(JSONObject msg) {
        publish("hoopeu_app", msg);
    }

    /** Sends a message to the app as the cloud does (topic api_receive). */
    public void toAppFromCloud(JSONObject msg) {
        publish("api_receive", msg);
    }

    /** The last MQTT request of that msg_type the app sent, or null. */
    public JSONObject lastSent(String msgType) {
        synchronized (received) {
            for (int i = received.size() - 1; i >= 0; i--) {
                if (msgType.equals(received.get(i).getString("msg_type"))) return received.get(i);
            }
        }
        return null;
    }

    /** The last HTTP request to that path, as {"path":..,"method":..,"params":{..}}, or null. */
    public JSONObject lastHttp(String path) {
        synchronized (received) {
            for (int i = received.size() - 1; i >= 0; i--) {
                if (path.equals(received.get(i).getString("path"))) return received.get(i);
            }
        }
        return null;
    }

    // ---- replies in the cloud's shape ----

    public static JSONObject ok(Object data) {
        JSONObject j = new JSONObject();
        j.put("code", 0);
        j.put("msg", "success");
        if (data != null) j.put("data", data);
        return j;
    }

    public static JSONObject fail(int code, String msg) {
        JSONObject j = new JSONObject();
        j.put("code", code);
        j.put("msg", msg);
        return j;
    }

    public static JSONArray array(List<JSONObject> rows) {
        JSONArray a = new JSONArray();
        synchronized (rows) {
            a.addAll(rows);
        }
        return a;
    }

    private void publish(String topic, JSONObject msg) {
        try {
            robot.publish(topic, msg.toJSONString().getBytes(StandardCharsets.UTF_8), 0, false);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void onMqtt(String topic, String payload) {
        JSONObject req;
        try {
            req = JSON.parseObject(payload);
        } catch (Exception e) {
            return;
        }
        if (req == null) return;
        received.add(req);
        String type = req.getString("msg_type");
        MqttAnswer a = type == null ? null : mqttAnswers.get(type);
        if (a == null) return;
        try {
            JSONObject reply = a.answer(req);
            if (reply == null) return;
            if (!reply.containsKey("msg_type")) reply.put("msg_type", type + "_re");
            // the robot and the cloud echo the request's tag, by which screens tell their replies apart
            if (!reply.containsKey("app_interface_tag")) reply.put("app_interface_tag", req.get("app_interface_tag"));
            publish("api_send".equals(topic) ? "api_receive" : "hoopeu_app", reply);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void serve(HttpExchange ex) {
        try {
            byte[] body = readAll(ex.getRequestBody());
            Request r = new Request(ex.getRequestMethod(), ex.getRequestURI().getPath(), body);
            parseQuery(ex.getRequestURI().getRawQuery(), r.params);
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                r.headers.put(h.getKey(), h.getValue().get(0));
            }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(r.text(), r.params);
            }
            JSONObject log = new JSONObject();
            log.put("path", r.path);
            log.put("method", r.method);
            log.put("params", new JSONObject(new LinkedHashMap<String, Object>(r.params)));
            received.add(log);
            HttpAnswer a = httpAnswers.get(r.path);
            List<JSONObject> files = a == null ? where("files", "path", r.path) : Collections.<JSONObject>emptyList();
            if (!files.isEmpty()) { // files seeded by path ("files" rows {path, body}): packages, web pages
                byte[] file = files.get(0).getString("body").getBytes(StandardCharsets.UTF_8);
                a = q -> file;
            }
            Object reply = a == null ? fail(-1, "no answer for " + r.path) : a.answer(r);
            byte[] out = (reply instanceof byte[]) ? (byte[]) reply
                    : (reply instanceof String ? (String) reply : JSON.toJSONString(reply)).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", !(reply instanceof byte[]) ? "application/json;charset=utf-8"
                    : r.path.endsWith(".html") ? "text/html;charset=utf-8" : "application/octet-stream");
            ex.sendResponseHeaders(a == null ? 404 : 200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    private static void parseQuery(String q, Map<String, String> into) throws Exception {
        if (q == null || q.isEmpty()) return;
        for (String pair : q.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
            into.put(k, v);
        }
    }
}
