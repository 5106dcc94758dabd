/*
 * Drives the robot list and robot settings screens under Robolectric against the tables of the
 * shared StandIn s. Rig seeds users, robots, rooms and firmware rows before any screen opens. Each
 * test opens DevicesListActivity through list(), which blocks until the expected number of robots
 * report online, then clicks rows and follows the activities they start. Assertions check the
 * app's own state (the App user bean, toasts, view text) and the rows the screens wrote back. The
 * tests share one StandIn and use distinct phones and robot ids, so their rows stay apart, and
 * leaveScreens finishes every activity after each test.
 */
package com.sellavia.hoopeu.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.sellavia.common.utils.ActivityManager;
import com.sellavia.common.view.SwipeRecyclerView;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.MainActivity;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.connectdevice.ConnectDevicesBleActivity;
import com.sellavia.hoopeu.activity.connectdevice.ConnectJudgeActivity;
import com.sellavia.hoopeu.activity.sidebar.device.DeviceSetActivity;
import com.sellavia.hoopeu.activity.sidebar.device.DevicesListActivity;
import com.sellavia.hoopeu.standin.StandIn;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The robot list with online state, switching robots, a robot's room, its network, reset, firmware. */
@RunWith(RobolectricTestRunner.class)
public class RobotsTest {
    private static StandIn s;

    @BeforeClass
    public static void standIn() {
        // One StandIn for the whole class, shared by all three tests.
        s = StandIn.get();
    }

    @After
    public void leaveScreens() {
        // Closes every activity ActivityManager tracks, so no screen from this test is still open
        // when the next one begins.
        ActivityManager.getInstance().finishAll();
    }

    /** Opens the robot list of that user and waits until the online robots answered. */
    private static DevicesListActivity list(int online) {
        DevicesListActivity list = Robolectric.buildActivity(DevicesListActivity.class).setup().get();
        // Counts the beans whose online flag is set. In the first test three robots are listed but
        // the one marked offline is never counted, so online is 2 while mBeans holds 3.
        Await.until("robots online", () -> list.mBeans.stream().filter(b -> b.online).count() == online);
        // Waits a further 200 ms after the count matches, before callers read or click rows.
        Await.idle(200);
        return list;
    }

    private static RecyclerView rows(DevicesListActivity list) {
        // The swipe-refresh container wraps the RecyclerView whose rows Rig.item indexes.
        return ((SwipeRecyclerView) list.findViewById(R.id.swipeRefreshLayout)).getRecyclerView();
    }

    @Test
    public void listShowsOnlineRobotsAndSwitchesToOne() {
        Rig.user(s, "13955550021", "RB-21A");
        Rig.robot(s, "13955550021", "RB-21A", "客厅宝贝");
        Rig.robot(s, "13955550021", "RB-21B", "卧室宝贝");
        // Marked offline, this third robot is still listed but is never counted online, hence
        // list(2).
        Rig.robot(s, "13955550021", "RB-21C", "书房宝贝").put("offline", true);
        DevicesListActivity list = list(2);
        assertEquals(3, list.mBeans.size());
        assertFalse(list.mBeans.get(2).online);
        View current = Rig.item(rows(list), 0);
        // Row 0 is the user's current robot, RB-21A, whose name carries the in-use suffix.
        assertEquals("客厅宝贝（使用中）", ((android.widget.TextView) current.findViewById(R.id.nameTV)).getText().toString());

        // Clicking the offline row starts no screen; it only toasts that the selected device is
        // not online.
        Rig.item(rows(list), 2).performClick();
        Rig.awaitToast("所选设备不在线");
        Rig.click(list, R.id.addTV);
        Rig.sent(list, ConnectJudgeActivity.class);

        // Row 1 is online but not current, so the settings screen's submit button offers to switch
        // and use it.
        Rig.item(rows(list), 1).performClick();
        DeviceSetActivity set = Rig.next(list, DeviceSetActivity.class);
        assertEquals("切换并使用", Rig.text(set, R.id.sumbitTV));
        Rig.click(set, R.id.sumbitTV);
        Rig.sent(set, MainActivity.class);
        assertEquals("RB-21B", App.getInstance().getUserBean().getDeviceId());
        // The switch must reach both the in-app user bean and the users row for this phone.
        assertEquals("RB-21B", s.where("users", "phone", "13955550021").get(0).getString("deviceId"));
    }

    @Test
    public void robotSettingsRoomNetworkResetAndUpdate() {
        Rig.user(s, "13955550022", "RB-22");
        // The robot reports 1.0 while the seeded firmware row is 1.1, so settings should offer an
        // update.
        Rig.robot(s, "13955550022", "RB-22", "宝贝").put("sys_version", "1.0");
        s.seed("firmware_versions", new JSONObject().fluentPut("versionName", "1.1").fluentPut("updateMessage", "修复问题"));
        s.seed("rooms", new JSONObject().fluentPut("id", 2201).fluentPut("roomId", "2201").fluentPut("roomName", "客厅").fluentPut("deviceId", "RB-22"));
        s.seed("rooms", new JSONObject().fluentPut("id", 2202).fluentPut("roomId", "2202").fluentPut("roomName", "厨房").fluentPut("deviceId", "RB-22"));
        DevicesListActivity list = list(1);
        Rig.item(rows(list), 0).performClick();
        DeviceSetActivity set = Rig.next(list, DeviceSetActivity.class);
        // hasUpdateTV turns visible only after both versions are known, so its visibility is
        // awaited rather than asserted at once.
        Await.until("update offered", () -> set.findViewById(R.id.hasUpdateTV).getVisibility() == View.VISIBLE);

        // itemll2 is the room row; its choices are the rooms seeded for RB-22, shown in an
        // ActionSheetDialog.
        Rig.click(set, R.id.itemll2);
        Await.until("rooms listed", () -> ShadowDialog.getLatestDialog() instanceof ActionSheetDialog);
        Rig.pickInDialog("厨房");
        Rig.awaitToast("设置成功");
        assertEquals("厨房", Rig.text(set, R.id.roomTV));
        // The chosen room's roomId, 2202, is written onto the robots row.
        assertEquals("2202", s.where("robots", "deviceId", "RB-22").get(0).getString("roomId"));

        Rig.click(set, R.id.itemll4);
        // itemll4 leads to BLE connection, and a bt_open message carrying the robot id is sent.
        Rig.sent(set, ConnectDevicesBleActivity.class);
        assertEquals("RB-22", s.lastSent("bt_open").getString("device_id"));

        // itemll6 is factory reset and needs confirming in a dialog.
        Rig.click(set, R.id.itemll6);
        Rig.clickInDialog("确定");
        Rig.awaitToast("恢复出厂设置成功");

        // With a newer version available, itemll7 asks to update now, then toasts that the update
        // is running.
        Rig.click(set, R.id.itemll7);
        Rig.clickInDialog("立即更新");
        Rig.awaitToast("正在更新，请等待。。。");
    }

    @Test
    public void robotSettingsFailures() {
        Rig.user(s, "13955550023", "RB-23");
        // The seeded object is kept so the test can later mark this robot offline in place.
        JSONObject robot = Rig.robot(s, "13955550023", "RB-23", "宝贝").fluentPut("sys_version", "2.0");
        // Robot and server are both at 2.0, so the update check must answer that the version is
        // already the latest.
        s.seed("firmware_versions", new JSONObject().fluentPut("versionName", "2.0").fluentPut("updateMessage", "新版"));
        DevicesListActivity list = list(1);
        Rig.item(rows(list), 0).performClick();
        DeviceSetActivity set = Rig.next(list, DeviceSetActivity.class);
        // the robot's version comes over MQTT and the server's over HTTP; until both have landed the screen can't tell
        Await.until("已是最新版本", () -> {
            Rig.click(set, R.id.itemll7);
            return "已是最新版本".equals(ShadowToast.getTextOfLatestToast());
        });
        assertEquals("RB-23", s.lastSent("get_dev_info").getString("device_id"));
        // No rooms are seeded for RB-23, so the room row only toasts 暂无房间.
        Rig.clickToToast(set, R.id.itemll2, "暂无房间");

        // Setting offline on the object the test seeded takes RB-23 offline for the steps below
        // without reseeding.
        robot.put("offline", true);
        Rig.click(set, R.id.itemll6);
        Rig.clickInDialog("确定");
        Rig.awaitToast("设备不在线");
        Rig.click(set, R.id.itemll4);
        // Five seconds with no started activity shows that the network row does not move on to BLE
        // pairing for an offline robot.
        Await.idle(5000);
        assertNull(shadowOf(set).getNextStartedActivity());
    }
}
