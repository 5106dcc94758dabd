/*
 * Tests three robot screens. The night light screen (LightSetActivity) and the mute schedule
 * screen (MicSetActivity) are each read from robot_settings, saved, and read back on a second
 * start. The camera screen (LoveSetActivity) flips each switch only once the robot's reply
 * arrives. failing pushes a reply with a chosen msg_type and ret straight to the app and waits for
 * the failure toast, which covers each screen's failed query and save. Before each test setUp
 * clears robot_settings and logs in, so a read-back sees only what that test saved.
 */
package com.sellavia.hoopeu.alarm;

import static com.sellavia.hoopeu.alarm.Screens.awaitToast;
import static com.sellavia.hoopeu.alarm.Screens.clickInDialog;
import static com.sellavia.hoopeu.alarm.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.sellavia.common.utils.SPUtils;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.main.LightSetActivity;
import com.sellavia.hoopeu.activity.main.LoveSetActivity;
import com.sellavia.hoopeu.activity.main.MicSetActivity;
import com.sellavia.hoopeu.standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Night light, mute schedule and camera settings. */
@RunWith(RobolectricTestRunner.class)
public class RobotSetTest {
    private StandIn s;

    @BeforeClass
    public static void standIn() {
        StandIn.get();
    }

    @Before
    public void setUp() {
        s = StandIn.get();
        s.table("robot_settings").clear();
        Screens.login();
    }

    @After
    public void tearDown() throws InterruptedException {
        Screens.logout();
    }

    /**
     * Reads a TextView's text under the activity's content view, which shortens the many
     * Screens.text calls.
     */
    private static String text(Activity a, int id) {
        return Screens.text(a.findViewById(android.R.id.content), id);
    }

    /**
     * The reply is pushed with no request made, so only the screen's handling of a ret of 0 is
     * tested. ret is an Object because the mute test passes the number 0 and the others pass the
     * string "0".
     */
    private void failing(String msgType, Object ret, String toast) {
        JSONObject re = new JSONObject();
        re.put("msg_type", msgType);
        re.put("ret", ret);
        s.toApp(re);
        awaitToast(toast);
    }

    @Test
    public void nightLightIsReadAndSavedBack() {
        LightSetActivity a = Screens.start(LightSetActivity.class, new Bundle());
        // timeTV stays empty until the query reply fills it.
        Await.until("the robot's settings", () -> text(a, R.id.timeTV).length() > 0);
        a.findViewById(R.id.itemrl1).performClick(); // light sensing off, body sensing stays off
        a.findViewById(R.id.itemrl3).performClick();
        // The minutes wheel index is minutes minus one, so 3 minutes selects item 2.
        Screens.pickMinutes(3);
        assertEquals("3分钟", text(a, R.id.timeTV));
        a.findViewById(R.id.sumbitTV).performClick();
        awaitToast("设置成功");

        LightSetActivity again = Screens.start(LightSetActivity.class, new Bundle());
        Await.until("read back", () -> "3分钟".equals(text(again, R.id.timeTV)));
        // Both switches read back off: light sensing was turned off here, and body sensing was
        // already off.
        assertFalse(again.findViewById(R.id.swichIV).isSelected());
        assertFalse(again.findViewById(R.id.swichIV2).isSelected());
    }

    @Test
    public void nightLightRulesAndFailures() {
        LightSetActivity a = Screens.start(LightSetActivity.class, new Bundle());
        Await.until("the robot's settings", () -> text(a, R.id.timeTV).length() > 0);
        // The count is taken before submitting, to show that the refused combination sends
        // nothing.
        int sent = Screens.sent("ni_light_setting");
        a.findViewById(R.id.itemrl1).performClick(); // light sensing off
        a.findViewById(R.id.itemrl2).performClick(); // body sensing on
        a.findViewById(R.id.sumbitTV).performClick();
        assertEquals("光感关，人体开，这种状态设置不允许", Screens.toast());
        // Waits 200 ms so that any message sent on submit would appear in the count.
        Await.idle(200);
        assertEquals(sent, Screens.sent("ni_light_setting"));
        failing("ni_light_setting_query_re", "0", "查询数据失败");
        failing("ni_light_setting_re", "0", "设置失败");
    }

    @Test
    public void muteScheduleIsReadAndSavedBack() {
        MicSetActivity a = Screens.start(MicSetActivity.class, new Bundle());
        Await.until("the robot's settings", () -> text(a, R.id.timeStartTV).length() > 0);
        // Muting is switched on before its start time is set.
        a.findViewById(R.id.swichIV).performClick();
        a.findViewById(R.id.itemrl1).performClick();
        // pickTime sets the first two visible wheels of the last dialog as hour and minute, then
        // confirms.
        Screens.pickTime(23, 15);
        assertEquals("23:15", text(a, R.id.timeStartTV));
        a.findViewById(R.id.sumbitTV).performClick();
        awaitToast("设置成功");

        MicSetActivity again = Screens.start(MicSetActivity.class, new Bundle());
        Await.until("read back", () -> "23:15".equals(text(again, R.id.timeStartTV)));
        // The end time was never edited and reads back as 07:00.
        assertEquals("07:00", text(again, R.id.timeEndTV));
        assertTrue(again.findViewById(R.id.swichIV).isSelected());
        // Here ret is the number 0 rather than the string "0", and it still gives the failure
        // toast.
        failing("mute_setting_query_re", 0, "查询数据失败");
        failing("mute_setting_re", 0, "设置失败");
    }

    @Test
    public void cameraOrdersChangeTheSettingsOnTheRobotsReply() {
        // An empty liveSetData object starts the screen from the states asserted below: recording
        // off, camera on and motion detection on.
        SPUtils.getInstance(App.getInstance()).putString("liveSetData", "{}");
        LoveSetActivity a = Screens.start(LoveSetActivity.class, new Bundle());
        View record = a.findViewById(R.id.swichIV1), camera = a.findViewById(R.id.swichIV3), motion = a.findViewById(R.id.swichzcIV);
        assertFalse(record.isSelected());
        assertTrue(camera.isSelected());
        assertTrue(motion.isSelected());

        // Each switch flips only when its success toast appears, so selection is checked after the
        // toast.
        record.performClick();
        awaitToast("开始录像成功");
        assertTrue(record.isSelected());
        camera.performClick();
        awaitToast("摄像头关闭成功");
        assertFalse(camera.isSelected());
        a.findViewById(R.id.itemll1).performClick();
        awaitToast("重新推流成功");
        a.findViewById(R.id.itemll2).performClick();
        clickInDialog("确认");
        awaitToast("格式化SD卡成功");
        // The format order runs only after confirming in a dialog; lastSent checks the order name
        // it carried.
        assertEquals("camera_format_sdcard", s.lastSent("camera_order").getJSONObject("msg").getString("order"));

        motion.performClick();
        // Motion detection also changes on its reply, so it is polled; the message sent carries
        // state false.
        Await.until("motion detection off", () -> !motion.isSelected());
        assertFalse(s.lastSent("motion_detect").getJSONObject("msg").getBooleanValue("state"));
        motion.performClick();
        Await.until("motion detection on", motion::isSelected);

        // A fresh screen shows the states the orders above left behind, not the starting defaults.
        LoveSetActivity again = Screens.start(LoveSetActivity.class, new Bundle());
        assertTrue(again.findViewById(R.id.swichIV1).isSelected());
        assertFalse(again.findViewById(R.id.swichIV3).isSelected());
        assertTrue(again.findViewById(R.id.swichzcIV).isSelected());
        failing("motion_detect_re", "0", "设置失败");
    }
}
