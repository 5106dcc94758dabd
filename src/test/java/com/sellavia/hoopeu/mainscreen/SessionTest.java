/*
 * Checks how the main screen reacts to session and link messages. StandIn.toApp sends typed
 * messages as if from Main.ROBOT, and the tests check room reloads, forced logouts to
 * LoginActivity, redirects to ConnectJudgeActivity, offline dialogs, reconnects, and the Back key
 * sequence. Some tests move time forward with Await.idle and also sleep in real time, because some
 * of the app's checks measure wall-clock time; the waits are sized to the intervals noted beside
 * them. setUp logs in through Main, and tearDown stops the screen and the link.
 */
package com.sellavia.hoopeu.mainscreen;

import static com.sellavia.hoopeu.alarm.Screens.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.MainActivity;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.account.Acc;
import com.sellavia.hoopeu.activity.config.LoginActivity;
import com.sellavia.hoopeu.activity.connectdevice.ConnectJudgeActivity;
import com.sellavia.hoopeu.alarm.Screens;
import com.sellavia.hoopeu.fragment.Tab_Message;
import com.sellavia.hoopeu.standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/** The connectivity watchdog, forced logout and the network-setup redirect, leaving with a double Back. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private StandIn s;
    /**
     * The robot's record from Main.login, which tests remove or mark offline.
     */
    private JSONObject robot;

    @BeforeClass
    public static void standIn() {
        StandIn.get();
    }

    @Before
    public void setUp() {
        s = StandIn.get();
        robot = Main.login();
    }

    @After
    public void tearDown() throws InterruptedException {
        Main.stop();
    }

    /**
     * Every message names Main.ROBOT as its device; msg may be null.
     */
    private void send(String type, String msg) {
        s.toApp(new JSONObject().fluentPut("msg_type", type).fluentPut("device_id", Main.ROBOT).fluentPut("msg", msg));
    }

    @Test
    public void theRobotsStartReloadsTheRoomsAndAStaleLoginLogsOut() {
        MainActivity main = Main.start();
        // A second room for the same robot, which appears only once the app reloads its rooms.
        s.seed("rooms", new JSONObject().fluentPut("id", "1302").fluentPut("roomId", "1302").fluentPut("roomName", "卧室")
                .fluentPut("deviceId", Main.ROBOT));
        // The finally block removes the extra room so other tests keep a single room.
        try {
            send("device_start", null);
            TabLayout rooms = Main.home().getView().findViewById(R.id.tl);
            Await.until("two rooms", () -> rooms.getTabCount() == 2);
            Await.idle(1000);
            // Replacing the stored token makes the next device_start find this login stale, so the
            // app logs out.
            for (JSONObject u : s.where("users", "phone", Main.PHONE)) u.put("token", "a-newer-login");
            send("device_start", null);
            awaitToast("请重新登录");
            Acc.sent(main, LoginActivity.class);
            assertTrue(main.isFinishing());
            assertFalse(App.getInstance().isLogin());
        } finally {
            s.table("rooms").removeAll(s.where("rooms", "roomId", "1302"));
        }
    }

    @Test
    public void aLoginOnAnotherPhoneLogsOut() {
        MainActivity main = Main.start();
        // An app_login that carries the app's own authorization is ignored.
        send("app_login", App.getInstance().getUserBean().getAuthorization());
        Await.idle(200);
        assertFalse(main.isFinishing());
        // Any other token means a login elsewhere and forces a logout.
        send("app_login", "token-of-another-phone");
        awaitToast("账号在其他设备登录");
        Acc.sent(main, LoginActivity.class);
        assertFalse(App.getInstance().isLogin());
    }

    /** A login message without a token is ignored. */
    @Test
    public void aLoginMessageWithoutTokenKeepsTheUser() {
        MainActivity main = Main.start();
        // Counting app_login events on the EventBus proves the message arrived before the checks.
        // Without this, the assertions could pass simply because nothing had been delivered yet.
        Logins heard = new Logins();
        EventBus.getDefault().register(heard);
        send("app_login", null);
        Await.until("heard", () -> heard.count == 1);
        EventBus.getDefault().unregister(heard);
        assertFalse(main.isFinishing());
        assertTrue(App.getInstance().isLogin());
    }

    public static class Logins {
        volatile int count;

        @Subscriber(mode = ThreadMode.MAIN, tag = "app_login")
        private void heard(String msg) {
            count++;
        }
    }

    @Test
    public void aRobotNotSetUpLeadsToTheNetworkSetup() {
        MainActivity main = Main.start();
        // With the robot's record gone, reloading the main room leads to network setup.
        s.table("robots").remove(robot);
        Main.home().getMainDeviceRoom();
        Acc.sent(main, ConnectJudgeActivity.class);
    }

    @Test
    public void anOfflineRobotShowsTheWatchdogsDialogs() throws InterruptedException {
        // The robot is marked offline before the start, so it never answers.
        robot.put("offline", true);
        MainActivity main = Main.start();
        // the verdict 13 s after the start holds back while any message came in the last 10 s (of real time)
        Thread.sleep(10100);
        Await.idle(13000);
        Screens.clickInDialog("去配网");
        Acc.sent(main, ConnectJudgeActivity.class);
        // while in the foreground, a check every 2 minutes finds nothing came from the robot
        Await.idle(2 * 60 * 1000);
        assertNotNull(Screens.find(Screens.dialog(), "叮当宝贝网络异常"));
        // Each pass lets one more second of idle time run until the link is back.
        Await.until("connected again", () -> { // the app reconnects every 30 s while in front
            Await.idle(1000);
            return App.getInstance().isConnected();
        });
        Thread.sleep(300); // subscribed
        Screens.pullToRefresh(Main.page().getView()); // a room's devices arriving closes it
        Await.until("closed", () -> Screens.dialog() == null);
    }

    @Test
    public void aRequestWithoutReplyReconnects() {
        Main.start();
        // Offline is set after the start, so the page loads but the switch request gets no reply.
        robot.put("offline", true);
        Main.row("小夜灯").findViewById(R.id.swichIV).performClick();
        Await.idle(15500); // 10 s after the last message sent (the device info, 5 s after the start)
        // The missing reply first shows this toast, then drops the link and reconnects it.
        assertEquals("当前网络异常，操作可能失效！", ShadowToast.getTextOfLatestToast());
        Await.until("disconnected", () -> !App.getInstance().isConnected());
        Await.until("connected again", () -> { // 1 s later, and every 30 s while the app is in front
            Await.idle(1000);
            return App.getInstance().isConnected();
        });
    }

    @Test
    public void backClosesThePanelAndTheDrawerThenLeavesOnTheSecondPress() {
        MainActivity main = Main.start();
        ((View) Screens.find(main.getWindow().getDecorView(), "玩转叮当").getParent()).performClick();
        // The chat tab's view must exist before its panel can be found.
        Await.until("the chat tab", () -> Main.tab(Tab_Message.TAG) != null && Main.tab(Tab_Message.TAG).getView() != null);
        View panel = Main.tab(Tab_Message.TAG).getView().findViewById(R.id.bottomll);
        // sendMoreIV opens the bottom panel, and the first Back only hides it.
        Main.tab(Tab_Message.TAG).getView().findViewById(R.id.sendMoreIV).performClick();
        main.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The drawer opens without animation, and the second Back closes it; Main.animate lets the
        // close finish.
        drawer.openDrawer(Gravity.START, false);
        main.onBackPressed();
        Main.animate(main);
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        // Toasts are cleared so the check below sees only this press's toast.
        ShadowToast.reset();
        main.onBackPressed();
        // The third press only warns and the fourth finishes the screen, after which the MQTT link
        // is dropped.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        Await.until("disconnected", () -> !App.getInstance().isConnected());
    }
}
