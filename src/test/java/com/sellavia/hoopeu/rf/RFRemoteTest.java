/*
 * Exercises the pt2262 remote screens in Robolectric. RFManageActivity learns keys,
 * RFNamedActivity names the remote and sets its room, and RFShowActivity sends them. Tests drive
 * the screens through the Screens helpers and check toasts and dialogs. They read back the
 * StandIn's device records, its last sent messages and the seeded JSON objects they edit in place.
 * The checks test walks the refusals in order, and the failure tests push study replies or remove
 * the device record. The delete test listens on the EventBus for the refresh event.
 */
package com.sellavia.hoopeu.rf;

import static com.sellavia.hoopeu.rf.Screens.cell;
import static com.sellavia.hoopeu.rf.Screens.cellName;
import static com.sellavia.hoopeu.rf.Screens.cells;
import static com.sellavia.hoopeu.rf.Screens.click;
import static com.sellavia.hoopeu.rf.Screens.dialogWith;
import static com.sellavia.hoopeu.rf.Screens.learn;
import static com.sellavia.hoopeu.rf.Screens.loaded;
import static com.sellavia.hoopeu.rf.Screens.next;
import static com.sellavia.hoopeu.rf.Screens.remotes;
import static com.sellavia.hoopeu.rf.Screens.start;
import static com.sellavia.hoopeu.rf.Screens.tap;
import static com.sellavia.hoopeu.rf.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.main.shepin.RFManageActivity;
import com.sellavia.hoopeu.activity.main.shepin.RFNamedActivity;
import com.sellavia.hoopeu.activity.main.shepin.RFShowActivity;
import com.sellavia.hoopeu.standin.StandIn;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/** RF (pt2262) remotes: add, use, re-configure and delete, and the checks and failures on the way. */
@RunWith(RobolectricTestRunner.class)
public class RFRemoteTest {
    /**
     * One StandIn for the whole class; each test signs in with its own phone and robot id.
     */
    private static StandIn s;

    @BeforeClass
    public static void standIn() {
        s = StandIn.get();
    }

    @After
    public void tearDown() {
        // Leaves no open screen and no App connection for the next test.
        Screens.closeAll();
        App.getInstance().disconnect();
    }

    /** What Fg_Device hears when a remote is deleted. */
    public static class Deleted {
        /**
         * Last payload heard under the delDevideRefresh tag; it stays null until a delete posts
         * one.
         */
        JSONObject event;

        /**
         * Delivered on the main thread; the test reads the field right after the delete toast.
         */
        @Subscriber(mode = ThreadMode.MAIN, tag = "delDevideRefresh")
        private void deleted(JSONObject event) {
            this.event = event;
        }
    }

    /**
     * Builds the intent with only the deviceId extra, the seeded record's id.
     */
    private static Intent show(JSONObject remote) {
        // Fg_Device: a tap on a device row of type pt2262
        return new Intent().putExtra("deviceId", remote.getString("id"));
    }

    @Test
    public void addsARemoteWithALearnedKeyNamedInTheCurrentRoom() {
        Screens.signIn(s, "13900000028", "R28");
        Screens.seedRoom(s, "R28");
        // Tab_Main.setCurrentCacheRoom before 添加设备 -> 射频遥控
        App.getInstance().roomID = Screens.ROOM_ID;
        App.getInstance().roomName = Screens.ROOM;
        RFManageActivity manage = start(RFManageActivity.class, new Intent());
        loaded();

        JSONObject test = learn(s, manage, 0, "app_pt2262_ctrl", "开灯");
        // This ctrl_dev_id becomes the stored remote's id and the middle of each code, e.g.
        // pt2262-<id>-1 for func_id 1.
        String id = s.lastSent("app_pt2262_study").getString("ctrl_dev_id");
        assertTrue(test.getBoolean("ctrl_test"));
        assertEquals(1, test.getIntValue("func_id"));
        assertEquals("pt2262-" + id + "-1", test.getString("code"));
        assertEquals("开灯", cellName(manage, 0));

        click(manage, R.id.sumbitTV);
        RFNamedActivity named = next(manage, RFNamedActivity.class);
        // The named screen shows the current room set on App above.
        assertEquals(Screens.ROOM, ((TextView) named.findViewById(R.id.roomTV)).getText().toString());
        ((EditText) named.findViewById(R.id.nameET)).setText("台灯");
        click(named, R.id.sumbitTV);
        Await.until("the added reply", () -> dialogWith("射频遥控器添加成功") != null);
        tap("我知道了");
        assertTrue(manage.isFinishing());

        JSONObject remote = remotes(s, "pt2262", "R28").get(0);
        assertEquals(id, remote.getString("id"));
        assertEquals("台灯", remote.getString("ctrl_dev_name"));
        // The room id 7 expected here is that of the room seeded for R28.
        assertEquals(7, remote.getIntValue("room_id"));
        JSONObject key = remote.getJSONArray("functions").getJSONObject(0);
        assertEquals("开灯", key.getString("func_name"));
        assertEquals("pt2262-" + id + "-1", key.getString("func_code"));
        // The stored key keeps the learned name and code, with type switch_open.
        assertEquals("switch_open", key.getString("func_type"));
    }

    @Test
    public void learnedButtonsOfARemoteSendItsKeys() {
        Screens.signIn(s, "13900000029", "R29");
        JSONObject remote = Screens.seedRemote(s, "pt2262", "R29", "风扇", "开", "关");
        RFShowActivity screen = start(RFShowActivity.class, show(remote));
        loaded();
        assertEquals("风扇", ((TextView) screen.findViewById(R.id.tb_ctv)).getText().toString());
        // Two seeded keys give two cells on the show screen.
        assertEquals(2, cells(screen));
        assertEquals("关", cellName(screen, 1));

        cell(screen, 1).performClick();
        toast("操作成功");
        JSONObject sent = s.lastSent("app_pt2262_ctrl");
        assertEquals(remote.getIntValue("ctrl_dev_id"), sent.getIntValue("ctrl_dev_id"));
        // Tapping cell 1 sends app_pt2262_ctrl for this remote with func_id 2, ctrl_test false and
        // an empty code string.
        assertEquals(2, sent.getIntValue("func_id"));
        assertFalse(sent.getBoolean("ctrl_test"));
        assertEquals("", sent.getString("code"));

        remote.getJSONArray("functions").getJSONObject(0).remove("func_code"); // a key the robot has no code for
        cell(screen, 0).performClick();
        toast("按键未学习");
    }

    @Test
    public void reconfiguringARemoteKeepsItsKeysAddsTheNewOneAndRenamesIt() {
        Screens.signIn(s, "13900000030", "R30");
        JSONObject remote = Screens.seedRemote(s, "pt2262", "R30", "风扇", "开", "关");
        ActivityController<RFShowActivity> c = Screens.controller(RFShowActivity.class, show(remote));
        RFShowActivity screen = c.get();
        loaded();
        click(screen, R.id.tb_rightiv);
        tap("重新配置");
        RFManageActivity manage = next(screen, RFManageActivity.class);
        // Two seeded keys plus one more cell, where the new key is learned at index 2 below.
        assertEquals(3, cells(manage));
        learn(s, manage, 2, "app_pt2262_ctrl", "摇头");
        click(manage, R.id.sumbitTV);
        RFNamedActivity named = next(manage, RFNamedActivity.class);
        EditText name = named.findViewById(R.id.nameET);
        // The name field starts filled with the current name.
        assertEquals("风扇", name.getText().toString());
        name.setText("吊扇");
        click(named, R.id.sumbitTV);
        Await.until("the edited reply", () -> dialogWith("射频遥控器修改成功") != null);
        tap("我知道了");

        c.pause().stop().restart().start().resume();
        // Waits for the title to show the new name, so the reload is done before the cells are
        // counted.
        Await.until("the reload", () -> "吊扇".equals(((TextView) screen.findViewById(R.id.tb_ctv)).getText().toString()));
        loaded();
        assertEquals(3, cells(screen));
        // The new key comes first with the next id, 3, coded pt2262-<id>-3, and the old 开 follows
        // with its code still ending -1.
        assertEquals("摇头", cellName(screen, 0));
        assertEquals("开", cellName(screen, 1));
        JSONArray keys = remote.getJSONArray("functions");
        assertEquals(3, keys.getJSONObject(0).getIntValue("func_id"));
        assertEquals("pt2262-" + remote.getString("id") + "-3", keys.getJSONObject(0).getString("func_code"));
        assertEquals("pt2262-" + remote.getString("id") + "-1", keys.getJSONObject(1).getString("func_code"));
    }

    @Test
    public void deletingARemoteTellsTheDeviceListAndCloses() {
        Screens.signIn(s, "13900000031", "R30d");
        JSONObject remote = Screens.seedRemote(s, "pt2262", "R30d", "风扇", "开");
        RFShowActivity screen = start(RFShowActivity.class, show(remote));
        loaded();
        Deleted heard = new Deleted();
        // Registered just before the delete and unregistered right after the toast, so the
        // listener does not outlive this test.
        EventBus.getDefault().register(heard);
        click(screen, R.id.tb_rightiv);
        tap("删除遥控器");
        tap("确定");
        toast("删除成功");
        EventBus.getDefault().unregister(heard);
        // The event names the deleted device by its id and by type pt2262.
        assertEquals(remote.getString("id"), heard.event.getString("deviceId"));
        assertEquals("pt2262", heard.event.getString("deviceType"));
        assertTrue(remotes(s, "pt2262", "R30d").isEmpty());
        Await.idle(500);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aRemoteNeedsAKeyANameAndARoom() {
        Screens.signIn(s, "13900000032", "R-checks");
        // No current room, so the named screen must ask for one.
        App.getInstance().roomID = null;
        App.getInstance().roomName = null;
        RFManageActivity manage = start(RFManageActivity.class, new Intent());
        loaded();
        // With no learned key the first submit is refused.
        click(manage, R.id.sumbitTV);
        toast("请添加射频设备");
        learn(s, manage, 0, "app_pt2262_ctrl", "开");
        click(manage, R.id.sumbitTV);
        RFNamedActivity named = next(manage, RFNamedActivity.class);

        ((EditText) named.findViewById(R.id.nameET)).setText("  ");
        // A name of spaces only counts as empty.
        click(named, R.id.sumbitTV);
        toast("名字不能为空");
        ((EditText) named.findViewById(R.id.nameET)).setText("台灯");
        click(named, R.id.sumbitTV);
        // A name alone is refused while no room is chosen.
        toast("请选择房间");
        click(named, R.id.selectTV);
        // With no room for this robot the selector toasts instead of opening a list.
        toast("暂无房间");

        // Once a room exists the same button opens the list, and picking sets roomTV.
        Screens.seedRoom(s, "R-checks");
        click(named, R.id.selectTV);
        Await.until("the room list", () -> Screens.sheetWith(Screens.ROOM) != null);
        Screens.pick(Screens.ROOM);
        assertEquals(Screens.ROOM, ((TextView) named.findViewById(R.id.roomTV)).getText().toString());
        click(named, R.id.sumbitTV);
        Await.until("the added reply", () -> dialogWith("射频遥控器添加成功") != null);
        // The remote is stored with the picked room's id, 7.
        assertEquals(7, remotes(s, "pt2262", "R-checks").get(0).getIntValue("room_id"));
    }

    /** The robot's reply to a study request that found no usable key, sent while the user waits for it. */
    private static void studyReply(int code, String msg, int ret, String learned) {
        // Builds msg_type app_pt2262_study_re with the outer code and msg and a data object
        // holding ret and the learned code, then pushes it to the app through s.toAppFromCloud.
        JSONObject data = new JSONObject();
        data.put("ret", ret);
        data.put("code", learned);
        JSONObject reply = new JSONObject();
        reply.put("msg_type", "app_pt2262_study_re");
        reply.put("code", code);
        reply.put("msg", msg);
        reply.put("data", data);
        s.toAppFromCloud(reply);
    }

    @Test
    public void failedLearningRepliesCloseTheWaitAndSaySo() {
        Screens.signIn(s, "13900000033", "R-fail");
        RFManageActivity manage = start(RFManageActivity.class, new Intent());
        loaded();
        cell(manage, 0).performClick();
        tap("开始学习");
        // The wait dialog is open, so the reply below arrives while the app is waiting.
        assertTrue(dialogWith("单击遥控器按键\n请勿长按") != null);
        // Outer code 0 and ret 0 with an empty learned code must toast 获取学习码失败 and close the wait.
        studyReply(0, "success", 0, "");
        toast("获取学习码失败");
        assertNull(dialogWith("单击遥控器按键\n请勿长按"));

        cell(manage, 0).performClick();
        tap("开始学习");
        // ret 1 toasts 学习码为空 instead.
        studyReply(0, "success", 1, "");
        toast("学习码为空");
        cell(manage, 0).performClick();
        tap("开始学习");
        // A non-zero outer code toasts the reply's msg, here 设备不在线.
        studyReply(1, "设备不在线", 0, "");
        toast("设备不在线");
    }

    @Test
    public void aButtonOfARemoteGoneFromTheCloudShowsTheFailure() {
        Screens.signIn(s, "13900000034", "R-gone");
        JSONObject remote = Screens.seedRemote(s, "pt2262", "R-gone", "风扇", "开");
        RFShowActivity screen = start(RFShowActivity.class, show(remote));
        loaded();
        // The record is removed after the screen loaded, so the tap must toast 遥控器不存在.
        s.table("devices").remove(remote);
        cell(screen, 0).performClick();
        toast("遥控器不存在");
    }
}
