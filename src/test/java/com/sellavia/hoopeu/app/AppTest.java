/*
 * Checks App's MQTT connection and the events it posts on the default EventBus: connecting as a
 * user, a query_online round trip, publishLimit dropping repeats, a failed connect and the
 * foreground/background lifecycle posts. A Heard registered for each test collects posted strings
 * by tag, and the tests poll its lists through Await. Tests that publish first go through
 * connected, which waits for connectSuccess. tearDown unregisters Heard and disconnects App so
 * each test connects afresh.
 */
package com.sellavia.hoopeu.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.bean.UserBean;
import com.sellavia.hoopeu.engine.MqttEngine;
import com.sellavia.hoopeu.standin.StandIn;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Shared by every test and set once before the first; sent reads its received list.
     */
    private static StandIn s;

    /** What App posted on the bus, by tag. */
    public static class Heard {
        /**
         * One list per subscribed tag; each subscriber appends the posted string on the main
         * thread, in arrival order.
         */
        final List<String> connected = new ArrayList<>(), failed = new ArrayList<>(), replies = new ArrayList<>(),
                backs = new ArrayList<>(), lifecycle = new ArrayList<>();

        @Subscriber(mode = ThreadMode.MAIN, tag = "connectSuccess")
        private void connectSuccess(String msg) {
            connected.add(msg);
        }

        @Subscriber(mode = ThreadMode.MAIN, tag = "connectFailed")
        private void connectFailed(String msg) {
            failed.add(msg);
        }

        @Subscriber(mode = ThreadMode.MAIN, tag = "lifecycleCallbacks")
        private void lifecycle(String msg) {
            lifecycle.add(msg);
        }

        @Subscriber(mode = ThreadMode.MAIN, tag = "query_online_re")
        private void queryOnlineBack(String msg) {
            replies.add(msg);
        }

        /**
         * The first test expects this list to equal replies, so App must post each query_online
         * reply under both tags.
         */
        @Subscriber(mode = ThreadMode.MAIN, tag = "initMQTTTestGetBack")
        private void getBack(String msg) {
            backs.add(msg);
        }
    }

    /**
     * JUnit builds a new test instance per test, so each test starts with empty lists.
     */
    private final Heard heard = new Heard();

    @BeforeClass
    public static void standIn() {
        s = StandIn.get();
    }

    @After
    public void tearDown() {
        // Unregistering first keeps this Heard from collecting anything posted while App
        // disconnects.
        EventBus.getDefault().unregister(heard);
        App.getInstance().disconnect();
    }

    /** Logs in a user with that robot and connects the way the splash does. */
    private App connected(String deviceId) {
        // queryOnline later reads deviceId and phone back from this user to fill device_id and
        // user_id.
        UserBean user = new UserBean();
        user.deviceId = deviceId;
        user.phone = "13800000001";
        App app = App.getInstance();
        app.setUserBean(user);
        EventBus.getDefault().register(heard);
        app.initMQTT();
        // Tests publish only after this wait, once connectSuccess has been posted.
        Await.until("connectSuccess", () -> !heard.connected.isEmpty());
        return app;
    }

    /**
     * The caller picks app_interface_tag, which lets the tests count messages per tag and tell
     * replies apart.
     */
    private static String queryOnline(App app, String tag) {
        JSONObject json = new JSONObject();
        json.put("msg_type", "query_online");
        json.put("app_interface_tag", tag);
        json.put("device_id", app.getUserBean().getDeviceId());
        json.put("user_id", app.getUserBean().getPhone());
        return json.toJSONString();
    }

    /**
     * Counts messages in s.received that carry the tag, iterating under the list's own lock.
     */
    private static int sent(String tag) {
        int n = 0;
        synchronized (s.received) {
            for (JSONObject m : s.received) {
                if (tag.equals(m.getString("app_interface_tag"))) n++;
            }
        }
        return n;
    }

    @Test
    public void queryOnlineReachesTheRobotAndItsReplyArrivesOnItsTag() {
        // Seeds a robots row for R-online before connecting as that robot.
        JSONObject robot = new JSONObject();
        robot.put("deviceId", "R-online");
        s.seed("robots", robot);
        App app = connected("R-online");
        assertTrue(app.isConnected());

        MqttEngine.getInstance(app).publish(queryOnline(app, "androidMain"), "hoopeu_device");

        Await.until("query_online_re", () -> !heard.replies.isEmpty());
        JSONObject reply = JSON.parseObject(heard.replies.get(0));
        assertEquals("androidMain", reply.getString("app_interface_tag"));
        assertEquals("R-online", reply.getString("device_id"));
        assertEquals("query_online", s.lastSent("query_online").getString("msg_type"));
        // The whole replies list must match backs, so both tags carried the same messages.
        assertEquals(heard.replies, heard.backs);
    }

    @Test
    public void publishLimitDropsTheSameMessageWithin500ms() throws Exception {
        App app = connected("R-limit");
        MqttEngine engine = MqttEngine.getInstance(app);

        // Two identical limitA messages inside 500 ms: the second must be dropped. limitB differs
        // in its tag, so it is a different message and still goes out.
        engine.publishLimit(queryOnline(app, "limitA"), "hoopeu_device");
        engine.publishLimit(queryOnline(app, "limitA"), "hoopeu_device");
        engine.publishLimit(queryOnline(app, "limitB"), "hoopeu_device");
        // Waiting for limitB, sent after both limitA calls, gives any second limitA time to arrive
        // before the count of 1 is checked.
        Await.until("limitB", () -> sent("limitB") == 1);
        assertEquals(1, sent("limitA"));

        // 600 ms exceeds the 500 ms window, so the third limitA passes and the count becomes 2.
        Thread.sleep(600);
        engine.publishLimit(queryOnline(app, "limitA"), "hoopeu_device");
        Await.until("limitA again", () -> sent("limitA") == 2);
    }

    @Test
    public void anUnreachableBrokerPostsConnectFailed() {
        String broker = System.getProperty("hoopeu.mqtt");
        // Port 1 on the loopback address makes the connect fail; the finally block puts the
        // previous broker property back for later tests.
        System.setProperty("hoopeu.mqtt", "tcp://127.0.0.1:1");
        try {
            EventBus.getDefault().register(heard);
            App.getInstance().initMQTT();
            Await.until("connectFailed", () -> !heard.failed.isEmpty());
            assertFalse(App.getInstance().isConnected());
        } finally {
            System.setProperty("hoopeu.mqtt", broker);
        }
    }

    @Test
    public void firstStartedAndLastStoppedActivityPostForegroundAndBackground() {
        EventBus.getDefault().register(heard);
        ActivityController<Activity> one = Robolectric.buildActivity(Activity.class).create().start();
        ActivityController<Activity> two = Robolectric.buildActivity(Activity.class).create().start();
        one.stop();
        two.stop();
        // Runs the queued main-thread posts before the list is compared.
        Await.idle(0);
        assertEquals(Arrays.asList("comeForeground", "comeBackground"), heard.lifecycle);
    }
}
