/*
 * Drives the smart-switch screens under Robolectric: SmartManageActivity is the form that picks a
 * room, a gang count of 1 to 3 and one light for each gang, and SmartControlActivity learns the
 * switch the form added. Tests seed users, rooms and lights into one shared StandIn, tap views and
 * dialogs through the Screens helpers, then check the rows and messages the StandIn recorded. Each
 * test signs in its own phone and robot id, so rows left by an earlier test are not counted.
 * tearDown closes every started screen and ends MQTT after each test.
 */
package com.sellavia.hoopeu.rf;

import static com.sellavia.hoopeu.rf.Screens.click;
import static com.sellavia.hoopeu.rf.Screens.dialogWith;
import static com.sellavia.hoopeu.rf.Screens.next;
import static com.sellavia.hoopeu.rf.Screens.remotes;
import static com.sellavia.hoopeu.rf.Screens.start;
import static com.sellavia.hoopeu.rf.Screens.tap;
import static com.sellavia.hoopeu.rf.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sellavia.common.view.CustomWheelView;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.main.zhineng.SmartControlActivity;
import com.sellavia.hoopeu.activity.main.zhineng.SmartManageActivity;
import com.sellavia.hoopeu.standin.SharedArea;
import com.sellavia.hoopeu.standin.StandIn;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Smart wall switches: add one of 1-3 gangs and learn it, the timeout that deletes it, and the form's checks. */
@RunWith(RobolectricTestRunner.class)
public class SmartSwitchTest {
    /**
     * One StandIn from StandIn.get serves every test in the class, and what one test seeds stays
     * in it for the next.
     */
    private static StandIn s;

    @BeforeClass
    public static void standIn() {
        s = StandIn.get();
    }

    @After
    public void tearDown() {
        Screens.closeAll();
        // Ends the MQTT connection that Screens.signIn opened, so the next test's signIn connects
        // again.
        App.getInstance().disconnect();
    }

    /**
     * Light rows are matched to a room by roomName; pickSwitch's wheel lists them in seed order,
     * so 吊灯 seeded first is index 0 and 筒灯 is index 1.
     */
    private static void seedLight(String room, String name) {
        JSONObject light = new JSONObject();
        light.put("roomName", room);
        light.put("name", name);
        s.seed("lights", light);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps a gang row, turns the wheel of the room's switches to that one and confirms it. */
    private static void pickSwitch(Activity manage, int row, int index) {
        click(manage, row);
        // Another dialog can also show 确定, so the wait also requires the lightWV wheel before that
        // newest dialog is taken as the picker.
        Await.until("the room's switches", () -> dialogWith("确定") != null
                && dialogWith("确定").findViewById(R.id.lightWV) != null);
        Dialog sheet = dialogWith("确定");
        ((CustomWheelView) sheet.findViewById(R.id.lightWV)).setDefault(index);
        Screens.tapIn("确定", R.id.sumbitTV);
    }

    @Test
    public void addsATwoGangSwitchAndLearnsIt() {
        Screens.signIn(s, "13900000040", "R31");
        Screens.seedRoom(s, "R31");
        seedLight(Screens.ROOM, "吊灯");
        seedLight(Screens.ROOM, "筒灯");
        // Presetting the room on App lets the form skip room choice; the last test clears it and
        // gets 请选择房间 instead.
        App.getInstance().roomID = Screens.ROOM_ID;
        App.getInstance().roomName = Screens.ROOM;
        SmartManageActivity manage = start(SmartManageActivity.class, new Intent());
        // Choosing two gangs makes itemll1 and itemll2 the rows to fill; the added row then stores
        // switch_type "twins".
        click(manage, R.id.swichll2);
        pickSwitch(manage, R.id.itemll1, 0);
        pickSwitch(manage, R.id.itemll2, 1);
        assertEquals("吊灯", text(manage, R.id.swichTV1));
        assertEquals("筒灯", text(manage, R.id.swichTV2));
        click(manage, R.id.sumbitTV);
        Await.until("the added switch", () -> dialogWith("智能开关添加成功!") != null);
        tap("我知道了");

        SmartControlActivity control = next(manage, SmartControlActivity.class);
        click(control, R.id.swichIV);
        // timeTV holds the learning countdown and turns to 完成 once the robot's reply arrives.
        Await.until("the learned switch", () -> "完成".equals(text(control, R.id.timeTV)));
        assertTrue(dialogWith("智能开关添加成功!") != null);
        // Idling two more seconds proves the countdown no longer overwrites 完成 after success.
        Await.idle(2000);
        assertEquals("完成", text(control, R.id.timeTV));
        tap("我知道了");
        // Dismissing the dialog finishes the form at once, but the control screen only after a
        // delay, hence the 500 ms idle.
        assertTrue(manage.isFinishing());
        Await.idle(500);
        assertTrue(control.isFinishing());

        JSONObject added = remotes(s, "switch", "R31").get(0);
        // The study message names the same id as the devices row, so the control screen learned
        // the switch the form just added.
        assertEquals(s.lastSent("app_switch_study").getString("ctrl_dev_id"), added.getString("id"));
        assertEquals("twins", added.getString("switch_type"));
        assertEquals(JSONArray.parseArray("[\"吊灯\",\"筒灯\"]"), added.getJSONArray("switchs"));
        // Room id 7 comes from Screens.ROOM_ID, which was set on App before the form opened.
        assertEquals(7, added.getIntValue("room_id"));
        assertEquals("1", added.getString("study_state"));
    }

    /** A switch as app_switch_add left it, not yet learned. */
    private static JSONObject seedSwitch(String robot) {
        // SharedArea.IDS hands out a new number on each call, so each seeded switch gets its own
        // id.
        String id = String.valueOf(SharedArea.IDS.incrementAndGet());
        JSONObject d = new JSONObject();
        d.put("kind", "switch");
        d.put("id", id);
        d.put("ctrl_dev_id", id);
        d.put("device_id", robot);
        d.put("switch_type", "single");
        d.put("switchs", JSONArray.parseArray("[\"吊灯\"]"));
        return s.seed("devices", d);
    }

    @Test
    public void learningThatTimesOutOffersToDeleteTheSwitch() {
        Screens.signIn(s, "13900000041", "R31f");
        JSONObject added = seedSwitch("R31f");
        SmartControlActivity control = start(SmartControlActivity.class,
                new Intent().putExtra("ctrl_dev_id", added.getString("id")));
        // Nothing is tapped: time alone runs the countdown down to 0S and brings up the failure
        // dialog.
        Await.idle(101000);
        assertEquals("0S", text(control, R.id.timeTV));
        assertTrue(dialogWith("学习失败，请重新尝试") != null);
        // Cancelling after a failed learn deletes the switch, and the test waits until R31f has no
        // switch row left.
        tap("取消");
        Await.until("the deleted switch", () -> remotes(s, "switch", "R31f").isEmpty());
        Await.until("the screen closing", () -> {
            // Idling inside the condition moves time forward on each poll, so the delayed finish
            // can happen.
            Await.idle(500);
            return control.isFinishing();
        });
    }

    @Test
    public void learningAnUnknownSwitchShowsTheFailure() {
        Screens.signIn(s, "13900000042", "R31u");
        // No row has id 999999, so learning ends in the 不存在 toast and the screen stays open.
        SmartControlActivity control = start(SmartControlActivity.class, new Intent().putExtra("ctrl_dev_id", "999999"));
        click(control, R.id.swichIV);
        toast("智能开关不存在");
        assertTrue(!control.isFinishing());
    }

    @Test
    public void theFormNeedsARoomAndASwitchForEachGang() {
        Screens.signIn(s, "13900000043", "R31c");
        App.getInstance().roomID = null;
        App.getInstance().roomName = null;
        SmartManageActivity manage = start(SmartManageActivity.class, new Intent());
        click(manage, R.id.sumbitTV);
        // The room is checked first: submitting or opening a gang row with no room only toasts.
        toast("请选择房间");
        click(manage, R.id.itemll1);
        toast("先选择房间");
        click(manage, R.id.roomll);
        // R31c has no room rows yet, so the room list cannot open.
        toast("暂无房间");

        Screens.seedRoom(s, "R31c", "8", "书房");
        click(manage, R.id.roomll);
        Await.until("the room list", () -> Screens.sheetWith("书房") != null);
        Screens.pick("书房");
        assertEquals("书房", text(manage, R.id.roomNameTV));
        click(manage, R.id.itemll1);
        // The chosen room has no lights yet, so the gang picker only toasts.
        toast("暂无智能开关");
        click(manage, R.id.sumbitTV);
        toast("请选择第一路智能开关");

        seedLight("书房", "台灯");
        click(manage, R.id.swichll2);
        pickSwitch(manage, R.id.itemll1, 0);
        // With two gangs and only the first filled, the check stops at the second gang.
        click(manage, R.id.sumbitTV);
        toast("请选择第二路智能开关");
        click(manage, R.id.swichll1);
        click(manage, R.id.itemll2);
        // After going back to one gang, tapping the second row opens no picker.
        assertNull(dialogWith("确定"));
        click(manage, R.id.swichll3);
        pickSwitch(manage, R.id.itemll2, 0);
        click(manage, R.id.sumbitTV);
        // With three gangs, the first pick is kept and the second just made, so only the third is
        // missing.
        toast("请选择第三路智能开关");
    }
}
