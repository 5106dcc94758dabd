/*
 * Tests the guard settings screen against StandIn's robot_settings table: the read of the robot's
 * settings on opening, editing the timer's time and repeat on BaoJingSetTimeActivity, picking the
 * arming delay in a wheel dialog, and the guard_setting message sent on save. open starts the
 * screen and waits until timeTV holds the queried delay, so every edit comes after the read.
 * Robolectric builds each screen on its own, so the time screen's result is handed to the settings
 * screen with receiveResult. Failed replies are pushed straight to the app with s.toApp.
 */
package com.sellavia.hoopeu.alarm;

import static com.sellavia.hoopeu.alarm.Screens.awaitToast;
import static com.sellavia.hoopeu.alarm.Screens.clickInDialog;
import static com.sellavia.hoopeu.alarm.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.contrarywind.view.WheelView;
import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.main.BaoJingSetActivity;
import com.sellavia.hoopeu.activity.main.BaoJingSetTimeActivity;
import com.sellavia.hoopeu.standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Guard settings: timer on/off, time and repeat, arming delay, read back from the robot. */
@RunWith(RobolectricTestRunner.class)
public class GuardSetTest {
    private StandIn s;

    @BeforeClass
    public static void standIn() {
        StandIn.get();
    }

    @Before
    public void setUp() {
        s = StandIn.get();
        // With the table cleared, a screen opened without seeding reads no guard settings and
        // shows the unset label.
        s.table("robot_settings").clear();
        Screens.login();
    }

    @After
    public void tearDown() throws InterruptedException {
        Screens.logout();
    }

    private BaoJingSetActivity open() {
        BaoJingSetActivity a = Screens.start(BaoJingSetActivity.class, new Bundle());
        // timeTV is empty until the query reply fills it; any text, the unset label included,
        // means the read has finished.
        Await.until("the robot's settings", () -> text(a.findViewById(android.R.id.content), R.id.timeTV).length() > 0);
        return a;
    }

    /** Picks the arming delay in the seconds picker. */
    private static void pickDelay(BaoJingSetActivity a, int seconds) {
        a.findViewById(R.id.itemrl2).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((WheelView) d.findViewById(R.id.secWV)).setCurrentItem(seconds);
        d.findViewById(R.id.sumbitTV).performClick();
    }

    @Test
    public void setsTheGuardTimerAndDelayAndReadsThemBack() {
        BaoJingSetActivity a = open();
        assertEquals("未设置", text(a.findViewById(android.R.id.content), R.id.timeTV));

        // time and repeat, edited on their own screen
        a.findViewById(R.id.itemrl1).performClick();
        // peek leaves the intent queued for Screens.next to take, and this reference is reused to
        // deliver the result.
        Intent asked = shadowOf(a).peekNextStartedActivity();
        BaoJingSetTimeActivity t = Screens.next(a, BaoJingSetTimeActivity.class);
        ((WheelView) t.findViewById(R.id.hourWV)).setCurrentItem(7);
        ((WheelView) t.findViewById(R.id.minWV)).setCurrentItem(5);
        t.findViewById(R.id.itemll1).performClick();
        // Choosing the weekend repeat is sent as week_time WEEKEND, with Saturday and Sunday as
        // user_define_times.
        Screens.pickItem("周末");
        t.findViewById(R.id.sumbitTV).performClick();
        // Result code 10 is passed on unchanged, together with the result intent, to the settings
        // screen.
        assertEquals(10, shadowOf(t).getResultCode());
        Intent back = shadowOf(t).getResultIntent();
        shadowOf(a).receiveResult(asked, 10, back);
        // Straight after editing, the label ends in a space; when read back from the robot below,
        // it starts with one instead.
        assertEquals("07:05\n周末 ", text(a.findViewById(android.R.id.content), R.id.timeWeekTV));
        // Setting a time turns the timer switch on.
        assertTrue(a.findViewById(R.id.swichIV).isSelected());

        pickDelay(a, 15);
        assertEquals("15秒", text(a.findViewById(android.R.id.content), R.id.timeTV));
        a.findViewById(R.id.sumbitTV).performClick();
        awaitToast("设置成功");
        // lastSent gives the latest guard_setting message the app sent, and its msg object holds
        // the settings.
        JSONObject sent = s.lastSent("guard_setting").getJSONObject("msg");
        assertEquals(15, sent.getIntValue("guard_delay"));
        assertEquals("WEEKEND", sent.getJSONObject("guard_time").getString("week_time"));
        assertEquals("[\"EVERY_SATURDAY\",\"EVERY_SUNDAY\"]", sent.getJSONObject("guard_time").getString("user_define_times"));

        // Reopening queries again, so these values come from what the save stored.
        BaoJingSetActivity again = open();
        assertEquals("15秒", text(again.findViewById(android.R.id.content), R.id.timeTV));
        assertEquals("07:05\n 周末", text(again.findViewById(android.R.id.content), R.id.timeWeekTV));
        assertTrue(again.findViewById(R.id.swichIV).isSelected());
        // switching the timer off is sent as is_set false
        again.findViewById(R.id.swichIV).performClick();
        again.findViewById(R.id.sumbitTV).performClick();
        // Polls until the latest save has is_set false, while week_time stays WEEKEND, showing
        // that only the switch changed.
        Await.until("saved", () -> !s.lastSent("guard_setting").getJSONObject("msg").getBooleanValue("is_set"));
        assertEquals("WEEKEND", s.lastSent("guard_setting").getJSONObject("msg").getJSONObject("guard_time").getString("week_time"));
    }

    @Test
    public void aDelayAboveThirtySecondsCanBeChanged() {
        // This seeds a 45-second delay for the robot, to check that a delay read above thirty
        // seconds is shown and can be replaced.
        JSONObject g = new JSONObject();
        g.put("device_id", Screens.ROBOT);
        g.put("kind", "guard");
        g.put("guard_delay", 45);
        s.seed("robot_settings", g);
        BaoJingSetActivity a = open();
        assertEquals("45秒", text(a.findViewById(android.R.id.content), R.id.timeTV));
        pickDelay(a, 10);
        assertEquals("10秒", text(a.findViewById(android.R.id.content), R.id.timeTV));
    }

    @Test
    public void aZeroDelayIsRefused() {
        BaoJingSetActivity a = open();
        pickDelay(a, 0);
        assertEquals("不能为0秒", Screens.toast());
        // After the refusal the picker dialog is still open for another choice.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedRepliesAreReported() {
        open();
        // The same ret "0" object serves twice: first as a failed query reply, then, retagged, as
        // a failed save reply.
        JSONObject re = new JSONObject();
        re.put("msg_type", "guard_setting_query_re");
        re.put("ret", "0");
        s.toApp(re);
        awaitToast("查询数据失败");
        re.put("msg_type", "guard_setting_re");
        s.toApp(re);
        awaitToast("设置失败");
    }
}
