/*
 * Drives a room's page on the main screen from end to end. setUp logs in through Main, clears the
 * robot's rows from the StandIn's devices table and seeds one device of each kind (switch, sensor,
 * ir, pt2262, other) into Main.ROOM. Each test then starts MainActivity and acts on rows found by
 * their name text. Results are checked on both sides: on the row views, through the selected state
 * of swichIV, and on the records the StandIn holds or last received. tearDown calls Main.stop,
 * which closes the screen and the MQTT link between tests.
 */
package com.sellavia.hoopeu.mainscreen;

import static com.sellavia.hoopeu.alarm.Screens.awaitToast;
import static com.sellavia.hoopeu.alarm.Screens.clickInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.MainActivity;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.account.Acc;
import com.sellavia.hoopeu.activity.main.BaoJingLogListActivity;
import com.sellavia.hoopeu.activity.main.BaoJingSetActivity;
import com.sellavia.hoopeu.activity.main.LightSetActivity;
import com.sellavia.hoopeu.activity.main.MicSetActivity;
import com.sellavia.hoopeu.activity.main.chuangan.SenseSelectActivity;
import com.sellavia.hoopeu.activity.main.jiadian.ControlTVActivity;
import com.sellavia.hoopeu.activity.main.jiadian.SelectJiaDianControlListActivity;
import com.sellavia.hoopeu.activity.main.look.PlayActivity;
import com.sellavia.hoopeu.activity.main.shepin.RFManageActivity;
import com.sellavia.hoopeu.activity.main.shepin.RFShowActivity;
import com.sellavia.hoopeu.activity.main.zhineng.SmartManageActivity;
import com.sellavia.hoopeu.activity.main.zidingyi.ZDYManageActivity;
import com.sellavia.hoopeu.activity.main.zidingyi.ZDYShowActivity;
import com.sellavia.hoopeu.alarm.Screens;
import com.sellavia.hoopeu.standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A room's devices on the main screen, their switches, deletes, screens, the camera and adding. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
    private StandIn s;
    /**
     * The robots-table record returned by Main.login, whose light, guard and mute flags the toggle
     * tests read back.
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
        // Clears devices left by earlier tests, so every item count below is exact.
        s.table("devices").removeAll(s.where("devices", "device_id", Main.ROBOT));
        // A switch holds a list of gang names, one row per gang; state1 true starts its first gang
        // switched on.
        device("switch", "5001", "switchs", new JSONArray().fluentAdd("过道灯")).put("state1", true);
        device("sensor", "5002", "ctrl_dev_name", "前门");
        device("ir", "5003", "ir_name", "电视").put("ir_type", "ir_tv");
        device("pt2262", "5004", "ctrl_dev_name", "车库门");
        device("other", "5005", "ctrl_dev_name", "投影幕");
    }

    @After
    public void tearDown() throws InterruptedException {
        Main.stop();
    }

    /**
     * Each kind keeps its display name under its own key, so the caller passes that key. The
     * seeded record is returned so the caller can add fields such as state1 or ir_type.
     */
    private JSONObject device(String kind, String id, String nameKey, Object name) {
        return s.seed("devices", new JSONObject().fluentPut("kind", kind).fluentPut("id", id).fluentPut(nameKey, name)
                .fluentPut("device_id", Main.ROBOT).fluentPut("room_id", Main.ROOM));
    }

    /**
     * Reads a row's switch state from the selected flag of its swichIV view.
     */
    private static boolean on(String row) {
        return Main.row(row).findViewById(R.id.swichIV).isSelected();
    }

    /**
     * After the click, 100 ms is let pass so the request and any reply are handled before the test
     * checks anything.
     */
    private static void click(String row, int id) {
        Main.row(row).findViewById(id).performClick();
        Await.idle(100);
    }

    @Test
    public void listsTheRoomsDevicesAndReloadsOnAPull() {
        Main.start();
        // the robot's own rows (it stands in this room), then switches, sensors and the other devices
        assertEquals(4 + 5 + 1, Main.list().getAdapter().getItemCount()); // and the "add" footer
        // The night light starts on because Main.login seeds the robot with light true; guard was
        // never set, so that row starts off.
        assertTrue(on("小夜灯"));
        assertFalse(on("防盗报警"));
        // The camera row and ir rows have no switch, so their swichIV is hidden.
        assertEquals(View.GONE, Main.row("爱心看护").findViewById(R.id.swichIV).getVisibility());
        assertTrue(on("过道灯"));
        assertFalse(on("前门"));
        assertEquals(View.GONE, Main.row("电视").findViewById(R.id.swichIV).getVisibility());

        // The device is seeded after the page has loaded, so it only appears after the pull
        // reloads the list: 10 items become 11.
        device("pt2262", "5006", "ctrl_dev_name", "窗帘");
        Screens.pullToRefresh(Main.page().getView());
        Await.until("the new device", () -> Main.list().getAdapter().getItemCount() == 11);
        Main.row("窗帘");
    }

    @Test
    public void togglesTheNightLightGuardAndMute() {
        Main.start();
        click("小夜灯", R.id.swichIV);
        awaitToast("关闭成功");
        assertFalse(on("小夜灯"));
        // The toggle reaches the robot's record, not just the row.
        assertFalse(robot.getBooleanValue("light"));
        click("防盗报警", R.id.swichIV);
        awaitToast("开启成功");
        assertTrue(on("防盗报警"));
        click("静音", R.id.swichIV);
        // No toast is awaited for mute; the test waits on the row's state instead.
        Await.until("mute on", () -> on("静音"));
        assertTrue(robot.getBooleanValue("guard") && robot.getBooleanValue("mute"));
    }

    @Test
    public void togglesASmartSwitchAndASensor() {
        Main.start();
        click("过道灯", R.id.swichIV);
        awaitToast("关闭成功");
        assertFalse(on("过道灯"));
        // Switching the first gang off writes state1 false to the switch's record.
        assertFalse(s.where("devices", "id", "5001").get(0).getBooleanValue("state1"));
        click("前门", R.id.swichIV);
        awaitToast("开启成功");
        assertTrue(on("前门"));
        assertTrue(s.where("devices", "id", "5002").get(0).getBooleanValue("state"));
    }

    @Test
    public void deletesADeviceOfEachKind() {
        Main.start();
        // Each kind goes through the same delete button and confirm dialog.
        for (String row : new String[]{"过道灯", "前门", "电视", "车库门", "投影幕"}) {
            click(row, R.id.delTV);
            clickInDialog("确认");
            awaitToast("删除成功");
            // Clears the recorded toasts so the next pass waits for its own "删除成功".
            org.robolectric.shadows.ShadowToast.reset();
        }
        // Only the robot's four rows and the footer remain.
        assertEquals(4 + 1, Main.list().getAdapter().getItemCount());
        assertTrue(s.where("devices", "device_id", Main.ROBOT).isEmpty());
    }

    @Test
    public void deletingOneGangOfASwitchKeepsItsOtherGangs() {
        // The two-gang switch adds two rows, of which only "吊灯" is deleted.
        device("switch", "5007", "switchs", new JSONArray().fluentAdd("吊灯").fluentAdd("筒灯"));
        Main.start();
        click("吊灯", R.id.delTV);
        clickInDialog("确认");
        awaitToast("删除成功");
        // The last room request is kept so the wait below can spot a new one by identity.
        JSONObject asked = s.lastSent("app_room_devices");
        Screens.pullToRefresh(Main.page().getView());
        Await.until("the reload", () -> s.lastSent("app_room_devices") != asked);
        Await.idle(500);
        // 4 robot rows + 5 seeded devices + the remaining gang "筒灯" + the footer = 11.
        assertEquals(4 + 5 + 1 + 1, Main.list().getAdapter().getItemCount());
        Main.row("筒灯");
    }

    @Test
    public void rowsOpenTheirSettingsLogAndControlScreens() {
        MainActivity main = Main.start();
        // The setTV and logTV buttons of the robot's rows each start their own settings or log
        // screen.
        click("小夜灯", R.id.setTV);
        Acc.sent(main, LightSetActivity.class);
        click("防盗报警", R.id.setTV);
        Acc.sent(main, BaoJingSetActivity.class);
        click("防盗报警", R.id.logTV);
        Acc.sent(main, BaoJingLogListActivity.class);
        click("静音", R.id.setTV);
        Acc.sent(main, MicSetActivity.class);
        Main.row("车库门").performClick();
        // Tapping a device row opens the screen for its kind with the device's id as the extra.
        assertEquals("5004", Acc.sent(main, RFShowActivity.class).getStringExtra("deviceId"));
        Main.row("投影幕").performClick();
        assertEquals("5005", Acc.sent(main, ZDYShowActivity.class).getStringExtra("deviceId"));
        Main.row("电视").performClick();
        Intent tv = Acc.sent(main, ControlTVActivity.class);
        assertEquals("5003", tv.getStringExtra("deviceId"));
        assertEquals("电视", tv.getStringExtra("devicesName"));
        assertEquals(Main.ROOM, tv.getStringExtra("room_id"));
        Main.row("过道灯").performClick(); // switches and sensors open nothing
        Main.row("前门").performClick();
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theCameraRowStartsTheLiveViewAndStopsItOnReturn() {
        App.getInstance().isJump = false;
        MainActivity main = Main.start();
        Main.row("爱心看护").performClick();
        awaitToast("请求成功，即将开始播放");
        Intent play = Acc.sent(main, PlayActivity.class);
        // Handing back RESULT_CANCELED for the PlayActivity intent makes the main screen send a
        // camera_order whose order is camera_stop_push.
        shadowOf(main).receiveResult(play, Activity.RESULT_CANCELED, null);
        Await.until("the stop", () -> "camera_stop_push".equals(s.lastSent("camera_order").getJSONObject("msg").getString("order")));
    }

    @Test
    public void theAddSheetOpensEachAddFlowWithTheRoomSet() {
        MainActivity main = Main.start();
        // flows and names are paired by index: each name is picked in the add sheet and must start
        // the flow at the same index.
        Class<?>[] flows = {SelectJiaDianControlListActivity.class, SmartManageActivity.class, RFManageActivity.class,
                SenseSelectActivity.class, ZDYManageActivity.class};
        String[] names = {"家电控制", "智能开关", "射频遥控", "传感设备", "自定义遥控"};
        for (int i = 0; i < flows.length; i++) {
            // roomID is cleared on each pass, so the check below proves that picking a flow sets
            // the room again.
            App.getInstance().roomID = "";
            // The "add" footer is the last item of the adapter.
            Screens.row(Main.list(), Main.list().getAdapter().getItemCount() - 1).findViewById(R.id.addTV).performClick();
            Screens.pickItem(names[i]);
            Acc.sent(main, flows[i]);
            assertEquals(Main.ROOM, App.getInstance().roomID);
            assertEquals("客厅", App.getInstance().roomName);
        }
    }

    @Test
    public void theRobotsReportsUpdateTheRows() {
        Main.start();
        // Reports arrive as device_state_report messages: dev_type picks the robot row, or for a
        // switch, dev_id and func_id pick the gang.
        s.toApp(new JSONObject().fluentPut("msg_type", "device_state_report")
                .fluentPut("msg", new JSONObject().fluentPut("dev_type", "light").fluentPut("dev_state", false)));
        Await.until("the light off", () -> !on("小夜灯"));
        // func_id "1" addresses the first gang of switch 5001, the one seeded with state1.
        s.toApp(new JSONObject().fluentPut("msg_type", "device_state_report").fluentPut("msg", new JSONObject()
                .fluentPut("dev_type", "switch").fluentPut("dev_id", "5001").fluentPut("func_id", "1").fluentPut("dev_state", false)));
        Await.until("the switch off", () -> !on("过道灯"));
        // A "mic" report drives the mute row.
        s.toApp(new JSONObject().fluentPut("msg_type", "device_state_report")
                .fluentPut("msg", new JSONObject().fluentPut("dev_type", "mic").fluentPut("dev_state", true)));
        Await.until("muted", () -> on("静音"));
    }
}
