/*
 * Feeds JPush-style broadcasts straight into MyReceiver and checks what the app shows or starts.
 * It covers pushes received while the main screen is open and pushes the user taps, and in both
 * cases tells the logged-in robot (Main.ROBOT) apart from another one ("R2"). The last test starts
 * JpushDeviceActivity directly and checks switching to another robot, both when the StandIn
 * records it under the user's phone and when it records another phone. setUp logs in through Main,
 * and tearDown stops the screen and the link.
 */
package com.sellavia.hoopeu.mainscreen;

import static com.sellavia.hoopeu.alarm.Screens.awaitToast;
import static com.sellavia.hoopeu.alarm.Screens.clickInDialog;
import static com.sellavia.hoopeu.alarm.Screens.dialog;
import static com.sellavia.hoopeu.alarm.Screens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.MainActivity;
import com.sellavia.hoopeu.account.Acc;
import com.sellavia.hoopeu.activity.JpushDeviceActivity;
import com.sellavia.hoopeu.activity.SplashActivity;
import com.sellavia.hoopeu.activity.connectdevice.DeviceChangeActivity;
import com.sellavia.hoopeu.activity.main.BaoJingLogListActivity;
import com.sellavia.hoopeu.activity.main.liuyan.LiuYanRecordActivity;
import com.sellavia.hoopeu.jpush.MyReceiver;
import com.sellavia.hoopeu.standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** An alarm pushed while the app is open, switching to the robot an alarm names, tapping a push. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private StandIn s;

    @BeforeClass
    public static void standIn() {
        StandIn.get();
    }

    @Before
    public void setUp() {
        s = StandIn.get();
        Main.login();
    }

    @After
    public void tearDown() throws InterruptedException {
        Main.stop();
    }

    /** A push as JPush hands it to the app's receiver, with the extras the cloud's alarm pushes carry. */
    private static void push(String action, String type, String robot) {
        Intent i = new Intent("cn.jpush.android.intent." + action);
        i.putExtra("cn.jpush.android.EXTRA", new JSONObject().fluentPut("type", type).fluentPut("alarmId", "9")
                .fluentPut("deviceName", "客厅宝贝").fluentPut("deviceId", robot).toJSONString());
        new MyReceiver().onReceive(App.getInstance(), i);
        Await.idle(100);
    }

    /**
     * Each call takes the next activity started on the application, so calls must follow the order
     * in which the app starts them.
     */
    private static Intent opened(Class<?> cls) {
        Intent i = shadowOf(App.getInstance()).getNextStartedActivity();
        assertNotNull(cls.getSimpleName() + " not started", i);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void anAlarmWhileOpenLeadsToTheLogOrOffersToSwitchRobots() {
        MainActivity main = Main.start();
        // A guard alarm for the user's own robot brings up a dialog whose "去处理" button leads to
        // the alarm log.
        push("NOTIFICATION_RECEIVED", "guard", Main.ROBOT);
        assertNotNull(find(dialog(), "有新的报警信息，请先去处理"));
        clickInDialog("去处理");
        Acc.sent(main, BaoJingLogListActivity.class);

        // An alarm naming another robot asks to switch; confirming it starts DeviceChangeActivity
        // with that robot's id.
        push("NOTIFICATION_RECEIVED", "fire", "R2");
        clickInDialog("确定");
        assertEquals("R2", Acc.sent(main, DeviceChangeActivity.class).getStringExtra("deviceId"));
    }

    @Test
    public void tappingAPushOpensTheScreenItNames() {
        // A running task whose top activity is MainActivity makes the taps below take the path for
        // a running app.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(App.getInstance(), MainActivity.class);
        ActivityManager am = (ActivityManager) App.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
        push("NOTIFICATION_OPENED", "door", Main.ROBOT);
        // A tapped alarm for the user's own robot goes straight to the alarm log.
        opened(BaoJingLogListActivity.class);
        push("NOTIFICATION_OPENED", "gas", "R2");
        // For another robot, the tap opens JpushDeviceActivity with the robot's id and name and
        // type "0".
        Intent other = opened(JpushDeviceActivity.class);
        assertEquals("R2", other.getStringExtra("deviceId"));
        assertEquals("客厅宝贝", other.getStringExtra("deviceName"));
        assertEquals("0", other.getStringExtra("type"));
        // A "leavemsg" push needs no robot id and opens the message records with type "2".
        push("NOTIFICATION_OPENED", "leavemsg", null);
        assertEquals("2", opened(LiuYanRecordActivity.class).getStringExtra("type"));

        // the app not running: the start screen, with the alarm's screen on it
        shadowOf(am).setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
        // With no running task, a tap starts two activities: JpushDeviceActivity with type "1",
        // and SplashActivity.
        push("NOTIFICATION_OPENED", "help", "R2");
        assertEquals("1", opened(JpushDeviceActivity.class).getStringExtra("type")); // of the pair started, Robolectric records the top one first
        opened(SplashActivity.class);
    }

    @Test
    public void anAlarmOfAnotherRobotSwitchesToItAndOpensItsLog() {
        // R2 is seeded under the user's own phone, so switching to it is allowed.
        s.seed("robots", new JSONObject().fluentPut("phone", Main.PHONE).fluentPut("deviceId", "R2").fluentPut("deviceName", "客厅宝贝"));
        // The finally block removes R2 so later tests do not see a second robot.
        try {
            JpushDeviceActivity a = Acc.start(JpushDeviceActivity.class, "deviceName", "客厅宝贝", "deviceId", "R2", "type", "1");
            assertNotNull(find(dialog(), "客厅宝贝收到报警信息，是否切换设备？"));
            clickInDialog("确定");
            Acc.sent(a, BaoJingLogListActivity.class);
            // Confirming makes R2 the user's current robot, and the activity closes after opening
            // the log.
            assertEquals("R2", App.getInstance().getUserBean().getDeviceId());
            assertTrue(a.isFinishing());

            // Once R2's record names another phone, the same confirm is refused with a toast and
            // the activity stays open.
            s.where("robots", "deviceId", "R2").get(0).put("phone", "13900000000");
            a = Acc.start(JpushDeviceActivity.class, "deviceName", "客厅宝贝", "deviceId", "R2", "type", "1");
            clickInDialog("确定");
            awaitToast("该设备已被其他用户绑定");
            assertFalse(a.isFinishing());
        } finally {
            s.table("robots").removeAll(s.where("robots", "deviceId", "R2"));
        }
    }
}
