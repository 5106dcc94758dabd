/*
 * Drives the sensor-adding screens under Robolectric and checks the results through the StandIn s.
 * Each test starts logged in, with the rooms table empty and App holding no current room, so only
 * rooms a test seeds can be picked. learn walks the type list, the learning dialog and the naming
 * screen in that order; the tests then read back the stored device row or push replies with
 * toAppFromCloud and wait for the toast the app shows. Screens.logout runs after every test.
 */
package com.sellavia.hoopeu.alarm;

import static com.sellavia.hoopeu.alarm.Screens.awaitToast;
import static com.sellavia.hoopeu.alarm.Screens.clickInDialog;
import static com.sellavia.hoopeu.alarm.Screens.dialog;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.main.chuangan.SenseDeviceActivity;
import com.sellavia.hoopeu.activity.main.chuangan.SenseNamedActivity;
import com.sellavia.hoopeu.activity.main.chuangan.SenseSelectActivity;
import com.sellavia.hoopeu.standin.StandIn;

import org.junit.After;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Adding a sensor: type, learning, name and room. */
@RunWith(RobolectricTestRunner.class)
public class SensorTest {
    private StandIn s;

    /**
     * Calls StandIn.get once before the first test, ahead of setUp, which fetches it again for
     * each test.
     */
    @BeforeClass
    public static void standIn() {
        StandIn.get();
    }

    @Before
    public void setUp() {
        s = StandIn.get();
        // Emptying rooms is what lets theNamingScreenChecksNameAndRoom reach the "暂无房间" toast when
        // the room picker opens.
        s.table("rooms").clear();
        Screens.login();
        // Clears App's room id and name so a room chosen in an earlier test does not carry over;
        // the naming test expects "请选择房间" once only the name is filled in.
        App.getInstance().roomID = "";
        App.getInstance().roomName = "";
    }

    @After
    public void tearDown() throws InterruptedException {
        Screens.logout();
    }

    /**
     * Seeds a room row where both id and roomId carry the given id, bound to Screens.ROBOT so it
     * belongs to the logged-in user's robot.
     */
    private void room(String id, String name) {
        JSONObject r = new JSONObject();
        r.put("id", id);
        r.put("roomId", id);
        r.put("roomName", name);
        r.put("deviceId", Screens.ROBOT);
        s.seed("rooms", r);
    }

    /** Picks the sensor type, learns it on the robot and reaches the naming screen. */
    private SenseNamedActivity learn(int row, String type) {
        SenseSelectActivity select = Screens.start(SenseSelectActivity.class, new Bundle());
        select.findViewById(row).performClick();
        SenseDeviceActivity device = Screens.next(select, SenseDeviceActivity.class);
        // The start-learning dialog only appears after the device screen has been set up, so the
        // click waits for it rather than racing it.
        Await.until("a new controller id", () -> Screens.find(
                dialog(), "开始学习") != null);
        clickInDialog("开始学习");
        // Lets queued work run for a second before polling for the "完成" dialog that ends learning.
        Await.idle(1000);
        Await.until("learned", () -> Screens.find(dialog(), "完成") != null);
        // Checks the type that the chosen row put into the app_sensor_study message; for example
        // row itemll3 must send "3".
        assertEquals(type, s.lastSent("app_sensor_study").getString("ctrl_dev_type"));
        clickInDialog("完成");
        return Screens.next(device, SenseNamedActivity.class);
    }

    @Test
    public void addsALearnedSensorToARoom() {
        room("7", "客厅");
        SenseNamedActivity named = learn(R.id.itemll3, "3");
        ((EditText) named.findViewById(R.id.nameET)).setText("前门防盗");
        named.findViewById(R.id.selectTV).performClick();
        Screens.pickItem("客厅");
        named.findViewById(R.id.sumbitTV).performClick();
        Await.until("added", () -> Screens.find(
                dialog(), "我知道了") != null);
        clickInDialog("我知道了");

        // room_id is read as the number 7 even though the room was seeded with the string "7", so
        // this also checks the id's conversion.
        JSONObject sensor = Screens.row("devices", "ctrl_dev_name", "前门防盗");
        assertEquals("sensor", sensor.getString("kind"));
        assertEquals(7, sensor.getIntValue("room_id"));
        assertEquals("客厅", sensor.getString("room_name"));
        assertEquals(Screens.ROBOT, sensor.getString("device_id"));
        assertEquals(1, sensor.getIntValue("func_num"));
        // Exactly one sensor of this robot may sit in room 7, which fails if the submit stored the
        // device twice.
        assertEquals(1, s.where("devices", "room_id", 7).stream()
                .filter(d -> Screens.ROBOT.equals(d.getString("device_id")) && "sensor".equals(d.getString("kind"))).count());
    }

    @Test
    public void theNamingScreenChecksNameAndRoom() {
        SenseNamedActivity named = learn(R.id.itemll2, "2");
        // Counts app_sensor_add messages before the checks; the later comparison proves the empty
        // name, the missing room and the empty room list each stopped before sending.
        int sent = Screens.sent("app_sensor_add");
        named.findViewById(R.id.sumbitTV).performClick();
        assertEquals("名字不能为空", Screens.toast());
        ((EditText) named.findViewById(R.id.nameET)).setText("大门");
        named.findViewById(R.id.sumbitTV).performClick();
        assertEquals("请选择房间", Screens.toast());
        named.findViewById(R.id.selectTV).performClick();
        awaitToast("暂无房间");
        assertEquals(sent, Screens.sent("app_sensor_add"));
        // Fakes a failed add reply (code 1) and expects its msg text to come back as the toast.
        JSONObject re = new JSONObject();
        re.put("msg_type", "app_sensor_add_re");
        re.put("code", 1);
        re.put("msg", "设备已存在");
        s.toAppFromCloud(re);
        awaitToast("设备已存在");
    }

    @Test
    public void failedLearningOffersToRetry() {
        // Opens the device screen directly with type "4" and a name in the bundle, skipping the
        // type list.
        Bundle b = new Bundle();
        b.putString("ctrl_dev_type", "4");
        b.putString("devName", "烟雾报警设备");
        Screens.start(SenseDeviceActivity.class, b);
        Await.until("a new controller id", () -> Screens.find(
                dialog(), "开始学习") != null);
        JSONObject re = new JSONObject();
        re.put("msg_type", "app_sensor_study_re");
        re.put("code", 0);
        // Code 0 with ret 1 but an empty learned code must still end in the "学习码为空" toast.
        re.put("data", JSONObject.parseObject("{\"ret\":1,\"code\":\"\"}"));
        s.toAppFromCloud(re);
        awaitToast("学习码为空");
        // The same reply object is changed in place, so code stays 0 while ret 0 now leads to the
        // retry dialog.
        re.put("data", JSONObject.parseObject("{\"ret\":0}"));
        s.toAppFromCloud(re);
        Await.until("the retry dialog", () -> Screens.find(
                dialog(), "重新配置") != null);
        // Setting code to 1 turns the reply into a failure whose msg is shown as the toast.
        re.put("code", 1);
        re.put("msg", "机器人不在线");
        s.toAppFromCloud(re);
        awaitToast("机器人不在线");
    }
}
