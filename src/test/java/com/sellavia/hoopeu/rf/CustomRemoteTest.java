/*
 * Exercises the custom "other" remote screens in Robolectric. ZDYManageActivity learns keys,
 * ZDYNamedActivity names the remote and sets its room, and ZDYShowActivity sends them. Keys are
 * learned through Screens.learn, whose returned message carries the ctrl_test flag checked here.
 * Results are read back from the StandIn's device records, its last sent messages and the seeded
 * JSON objects, which the tests also edit in place. Each test signs in with its own phone and
 * robot id, so its records sit apart from the others in the shared StandIn.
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
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.main.zidingyi.ZDYManageActivity;
import com.sellavia.hoopeu.activity.main.zidingyi.ZDYNamedActivity;
import com.sellavia.hoopeu.activity.main.zidingyi.ZDYShowActivity;
import com.sellavia.hoopeu.standin.StandIn;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Custom IR remotes: add with free-form learned buttons, use, re-configure and delete. */
@RunWith(RobolectricTestRunner.class)
public class CustomRemoteTest {
    /**
     * Static and fetched once for the class, so every test shares one StandIn.
     */
    private static StandIn s;

    @BeforeClass
    public static void standIn() {
        s = StandIn.get();
    }

    @After
    public void tearDown() {
        // Closes screens and drops the App connection after each test, so the next one starts with
        // no open screen and no link.
        Screens.closeAll();
        App.getInstance().disconnect();
    }

    /**
     * Builds the intent with only the deviceId extra, set to the seeded record's id.
     */
    private static Intent show(JSONObject remote) {
        // Fg_Device: a tap on a device row of type other
        return new Intent().putExtra("deviceId", remote.getString("id"));
    }

    @Test
    public void addsARemoteWithFreeFormLearnedButtons() {
        Screens.signIn(s, "13900000050", "R32");
        // The current room is set on App before the manage screen opens.
        App.getInstance().roomID = Screens.ROOM_ID;
        App.getInstance().roomName = Screens.ROOM;
        ZDYManageActivity manage = start(ZDYManageActivity.class, new Intent());
        loaded();
        click(manage, R.id.sumbitTV);
        // Submitting with no learned key is refused with a toast.
        toast("请添加设备");

        JSONObject test = learn(s, manage, 0, "app_other_ctrl", "静音");
        // The id the app put in its study request; learned codes are built as
        // other-<id>-<func_id>, e.g. other-<id>-1 for the first key.
        String id = s.lastSent("app_other_study").getString("ctrl_dev_id");
        assertTrue(test.getBoolean("ctrl_test"));
        assertEquals("other-" + id + "-1", test.getString("code"));
        learn(s, manage, 1, "app_other_ctrl", "关机");
        // The key learned second is listed first: cell 0 is 关机 and cell 1 is 静音.
        assertEquals("关机", cellName(manage, 0));
        assertEquals("静音", cellName(manage, 1));

        click(manage, R.id.sumbitTV);
        ZDYNamedActivity named = next(manage, ZDYNamedActivity.class);
        click(named, R.id.sumbitTV);
        // An empty name is refused with a toast.
        toast("名字不能为空");
        ((EditText) named.findViewById(R.id.nameET)).setText("音响");
        click(named, R.id.sumbitTV);
        Await.until("the added reply", () -> dialogWith("遥控器添加成功") != null);
        tap("我知道了");
        // Dismissing the success dialog also finishes the manage screen that began the flow.
        assertTrue(manage.isFinishing());

        JSONObject remote = remotes(s, "other", "R32").get(0);
        assertEquals("音响", remote.getString("ctrl_dev_name"));
        // Two keys are stored, and the first in the functions array is the later one: func_id 2,
        // code other-<id>-2, type switch_close.
        assertEquals(2, remote.getIntValue("func_num"));
        JSONObject off = remote.getJSONArray("functions").getJSONObject(0);
        assertEquals(2, off.getIntValue("func_id"));
        assertEquals("other-" + id + "-2", off.getString("code"));
        assertEquals("switch_close", off.getString("func_type"));
    }

    @Test
    public void learnedButtonsOfARemoteSendTheirKeys() {
        Screens.signIn(s, "13900000051", "R33");
        JSONObject remote = Screens.seedRemote(s, "other", "R33", "音响", "静音", "关机");
        ZDYShowActivity screen = start(ZDYShowActivity.class, show(remote));
        loaded();
        assertEquals("音响", ((TextView) screen.findViewById(R.id.tb_ctv)).getText().toString());
        // Seeded keys keep their order: 静音 at cell 0 and 关机 at cell 1.
        assertEquals("关机", cellName(screen, 1));

        cell(screen, 1).performClick();
        toast("操作成功");
        JSONObject sent = s.lastSent("app_other_ctrl");
        // Tapping cell 1 sends app_other_ctrl for this remote with func_id 2 and ctrl_test false,
        // a use rather than a test.
        assertEquals(remote.getIntValue("ctrl_dev_id"), sent.getIntValue("ctrl_dev_id"));
        assertEquals(2, sent.getIntValue("func_id"));
        assertFalse(sent.getBoolean("ctrl_test"));

        remote.getJSONArray("functions").getJSONObject(0).remove("code"); // a key the robot has no code for
        // With the code removed from the seeded record above, this tap must toast instead of
        // sending.
        cell(screen, 0).performClick();
        toast("按键未学习");
    }

    @Test
    public void reconfiguringARemoteRelearnsAButtonAndMovesItToAnotherRoom() {
        Screens.signIn(s, "13900000052", "R34");
        Screens.seedRoom(s, "R34", "8", "书房");
        JSONObject remote = Screens.seedRemote(s, "other", "R34", "音响", "静音", "关机");
        // Kept as a controller so the screen can be cycled through its lifecycle later.
        ActivityController<ZDYShowActivity> c = Screens.controller(ZDYShowActivity.class, show(remote));
        ZDYShowActivity screen = c.get();
        loaded();
        click(screen, R.id.tb_rightiv);
        tap("重新配置");
        ZDYManageActivity manage = next(screen, ZDYManageActivity.class);
        // Relearns cell 0 under a new name; the count stays at two.
        learn(s, manage, 0, "app_other_ctrl", "静音键");
        click(manage, R.id.sumbitTV);
        ZDYNamedActivity named = next(manage, ZDYNamedActivity.class);
        // The named screen starts filled with the current name and room.
        assertEquals("音响", ((EditText) named.findViewById(R.id.nameET)).getText().toString());
        assertEquals(Screens.ROOM, ((TextView) named.findViewById(R.id.roomTV)).getText().toString());
        click(named, R.id.selectTV);
        Await.until("the room list", () -> Screens.sheetWith("书房") != null);
        Screens.pick("书房");
        click(named, R.id.sumbitTV);
        Await.until("the edited reply", () -> dialogWith("遥控器修改成功") != null);
        tap("我知道了");

        // Cycles the lifecycle, so the checks below see the screen as it stands after the edit.
        c.pause().stop().restart().start().resume();
        loaded();
        // The seeded object now holds the edit: room 8 named 书房, as seeded above, and the first
        // key still coded other-<id>-1.
        assertEquals("书房", remote.getString("room_name"));
        assertEquals(8, remote.getIntValue("room_id"));
        assertEquals("静音键", cellName(screen, 0));
        assertEquals(2, cells(screen));
        assertEquals("other-" + remote.getString("id") + "-1", remote.getJSONArray("functions").getJSONObject(0).getString("code"));
    }

    @Test
    public void deletingARemoteClosesItsScreen() {
        Screens.signIn(s, "13900000053", "R34d");
        JSONObject remote = Screens.seedRemote(s, "other", "R34d", "音响", "静音");
        ZDYShowActivity screen = start(ZDYShowActivity.class, show(remote));
        loaded();
        click(screen, R.id.tb_rightiv);
        // Delete asks for confirmation before the request.
        tap("删除遥控器");
        tap("确定");
        toast("删除成功");
        assertTrue(remotes(s, "other", "R34d").isEmpty());
        // The screen is checked 500 ms after the toast, because it may finish only after the toast
        // is shown.
        Await.idle(500);
        assertTrue(screen.isFinishing());
    }
}
