/*
 * Exercises WarrantyActivity in its two modes, type 0 after binding and type 1 from the drawer,
 * and DeviceChangeActivity opened for the robot an alarm named. Class setup seeds the age,
 * industry and area choice tables only when ages is empty, so a repeated setup adds no duplicate
 * choices. choose() resets ShadowDialog, taps a row and picks from the ActionSheetDialog that
 * appears. On each submit the form reports the first empty field, in the order age, sex, industry,
 * area. Results are read back from the users rows and the App user bean.
 */
package com.sellavia.hoopeu.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.MainActivity;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.connectdevice.DeviceChangeActivity;
import com.sellavia.hoopeu.activity.connectdevice.WarrantyActivity;
import com.sellavia.hoopeu.activity.main.BaoJingLogListActivity;
import com.sellavia.hoopeu.standin.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** C7 the warranty form after binding and from the drawer; C8 switching to the robot an alarm came from. */
@RunWith(RobolectricTestRunner.class)
public class WarrantyTest {
    private static StandIn s;

    @BeforeClass
    public static void standIn() {
        s = StandIn.get();
        // Only ages is checked because all the choice tables are seeded together.
        if (s.table("ages").isEmpty()) {
            s.seed("ages", new JSONObject().fluentPut("id", "1").fluentPut("name", "18-25岁"));
            s.seed("ages", new JSONObject().fluentPut("id", "2").fluentPut("name", "26-35岁"));
            s.seed("industries", new JSONObject().fluentPut("id", "1").fluentPut("name", "教育"));
            s.seed("areas", new JSONObject().fluentPut("id", "1").fluentPut("name", "华东"));
            s.seed("areas", new JSONObject().fluentPut("id", "2").fluentPut("name", "华南"));
        }
    }

    private static void choose(WarrantyActivity form, int row, String name) {
        // Reset first, so getLatestDialog cannot return the previous row's sheet, which is also an
        // ActionSheetDialog.
        ShadowDialog.reset();
        Rig.click(form, row);
        Await.until("choices shown", () -> ShadowDialog.getLatestDialog() instanceof ActionSheetDialog);
        Rig.pickInDialog(name);
    }

    @Test
    public void formAfterBindingIsCheckedAndSubmitted() {
        Rig.user(s, "13955550041", "RB-41");
        // type 0 is the after-binding mode, which ends by starting MainActivity.
        WarrantyActivity form = Rig.start(WarrantyActivity.class, "type", "0");
        Rig.clickToToast(form, R.id.sumbitTV, "请选择年龄");
        choose(form, R.id.itemll1, "26-35岁");
        Rig.clickToToast(form, R.id.sumbitTV, "请选择性别");
        choose(form, R.id.itemll2, "女");
        Rig.clickToToast(form, R.id.sumbitTV, "请选择行业");
        choose(form, R.id.itemll3, "教育");
        Rig.clickToToast(form, R.id.sumbitTV, "请选择区域");
        choose(form, R.id.itemll4, "华南");
        Rig.clickToToast(form, R.id.sumbitTV, "提交成功");
        Rig.sent(form, MainActivity.class);
        JSONObject user = s.where("users", "phone", "13955550041").get(0);
        // The stored age is the chosen row's id (26-35岁 gives 2), and 女 is stored as sex 2.
        assertEquals("2", user.getString("age"));
        assertEquals("2", user.getString("sex"));
        assertEquals("华南", user.getString("areaName"));
    }

    @Test
    public void formFromTheDrawerShowsTheProfileAndChangesIt() {
        Rig.user(s, "13955550042", "RB-42");
        // The profile is written into the users row before the form opens, so type 1 must show it.
        s.where("users", "phone", "13955550042").get(0).fluentPut("age", "1").fluentPut("ageName", "18-25岁").fluentPut("sex", "1")
                .fluentPut("industry", "1").fluentPut("industryName", "教育").fluentPut("area", "1").fluentPut("areaName", "华东");
        WarrantyActivity form = Rig.start(WarrantyActivity.class, "type", "1");
        Await.until("profile shown", () -> "华东".equals(Rig.text(form, R.id.itemTV4)));
        assertEquals("18-25岁", Rig.text(form, R.id.itemTV1));
        // The stored sex 1 is displayed as 男.
        assertEquals("男", Rig.text(form, R.id.itemTV2));
        choose(form, R.id.itemll4, "华南");
        Rig.clickToToast(form, R.id.sumbitTV, "提交成功");
        Await.idle(500);
        // From the drawer, a successful submit finishes the form.
        assertTrue(form.isFinishing());
        assertEquals("2", s.where("users", "phone", "13955550042").get(0).getString("area"));
    }

    @Test
    public void alarmFromAnotherRobotSwitchesToItAndOpensItsAlarms() {
        Rig.user(s, "13955550043", "RB-43A");
        Rig.robot(s, "13955550043", "RB-43A", "客厅宝贝");
        Rig.robot(s, "13955550043", "RB-43B", "卧室宝贝");
        // The deviceId extra names the robot the alarm came from; it belongs to this user, so the
        // switch is allowed.
        DeviceChangeActivity change = Rig.start(DeviceChangeActivity.class, "deviceId", "RB-43B");
        Await.idle(500);
        // The alarm log screen is started, and both the user bean and the users row move to
        // RB-43B.
        Intent alarms = Rig.sent(change, BaoJingLogListActivity.class);
        assertEquals(BaoJingLogListActivity.class.getName(), alarms.getComponent().getClassName());
        assertEquals("RB-43B", App.getInstance().getUserBean().getDeviceId());
        assertEquals("RB-43B", s.where("users", "phone", "13955550043").get(0).getString("deviceId"));
        assertTrue(change.isFinishing());

        // RB-49 belongs to another phone, so the switch is refused with a toast, the current robot
        // stays RB-43B and the screen stays open.
        Rig.robot(s, "13955550049", "RB-49", "别人的");
        DeviceChangeActivity other = Rig.start(DeviceChangeActivity.class, "deviceId", "RB-49");
        Await.idle(500);
        Rig.awaitToast("该设备已被其他用户绑定");
        assertEquals("RB-43B", App.getInstance().getUserBean().getDeviceId());
        assertTrue(!other.isFinishing());
    }
}
