/*
 * Drives the main screen in Robolectric against the StandIn. Each test signs in through
 * Main.login, and tearDown calls Main.stop. The checks look at what the app shows and at the
 * records and messages the StandIn holds afterwards. The battery and picture test reads the robot
 * record from login and the rooms table. The monitoring test follows started activities and the
 * last camera_order message, the console test polls App's connection state, and the master test
 * polls the sdk_masters table.
 */
package com.sellavia.hoopeu.mainscreen;

import static com.sellavia.hoopeu.alarm.Screens.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.MainActivity;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.account.Acc;
import com.sellavia.hoopeu.activity.MqttActivity;
import com.sellavia.hoopeu.activity.main.LoveSetActivity;
import com.sellavia.hoopeu.activity.main.look.PlayActivity;
import com.sellavia.hoopeu.alarm.Screens;
import com.sellavia.hoopeu.fragment.Tab_Look;
import com.sellavia.hoopeu.sdk.Sdk;
import com.sellavia.hoopeu.standin.StandIn;
import com.qualerix.mobile.lib.xbase.account.RKAccountCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Rooms with the battery and a room's picture, the monitoring tab, the MQTT console, the robot's master. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    /**
     * Fetched again before each test; its tables are where the assertions look for what the app
     * stored or sent.
     */
    private StandIn s;
    private JSONObject robot;

    @BeforeClass
    public static void standIn() {
        // Runs StandIn.get once for the class before any test instance is built.
        StandIn.get();
    }

    @Before
    public void setUp() {
        s = StandIn.get();
        // Robot record returned by the sign-in; tests edit its fields, as power below, before
        // calling Main.start.
        robot = Main.login();
    }

    @After
    public void tearDown() throws InterruptedException {
        // Runs after each test, even a failing one.
        Main.stop();
    }

    @Test
    public void theBatteryShowsAndARoomsPictureIsChanged() throws Exception {
        // A level of 25 is expected to show as "25%" in the tv_red color, as the two checks below
        // assert.
        robot.put("power", 25);
        MainActivity main = Main.start();
        TextView battery = Main.home().getView().findViewById(R.id.batteryTV);
        // Polled, because the battery text is checked after Main.start returns rather than assumed
        // to be set during it.
        Await.until("the battery", () -> "25%".equals(battery.getText().toString()));
        assertEquals(ContextCompat.getColor(main, R.color.tv_red), battery.getCurrentTextColor());

        Main.home().getView().findViewById(R.id.headIV).performClick();
        // Tapping the room picture opens a choice list, and picking the album item must start
        // ImageGridActivity for a result, checked next.
        Screens.pickItem("从相册选择");
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ImageGridActivity.class.getName(), pick.getComponent().getClassName());
        // A real temp file, so the item's path exists on disk; the test never reads these three
        // bytes back and checks only the stored image address.
        File picture = File.createTempFile("room", ".jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{1, 2, 3});
        }
        ImageItem item = new ImageItem();
        item.path = picture.getPath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        // Hands main a result for the picker intent, with request code 1004 and a one-item
        // extra_result_items list, as if the user chose that file.
        shadowOf(main).receiveResult(pick, 1004, new Intent().putExtra("extra_result_items", items));
        awaitToast("修改成功");
        // The room Main.ROOM must now hold an address under s.httpBase(); passing image as the
        // message shows the actual value on failure.
        String image = s.where("rooms", "roomId", Main.ROOM).get(0).getString("image");
        assertTrue(image, image.startsWith(s.httpBase()));
    }

    @Test
    public void theMonitoringTabStartsTheLiveViewAndOpensItsSettings() {
        MainActivity main = Main.start();
        App.getInstance().isJump = false;
        ((View) Screens.find(main.getWindow().getDecorView(), "爱心看护").getParent()).performClick();
        // Waits until the tab's fragment exists and its view is created, since findViewById on a
        // null view would throw.
        Await.until("the look tab", () -> Main.tab(Tab_Look.TAG) != null && Main.tab(Tab_Look.TAG).getView() != null);
        View tab = Main.tab(Tab_Look.TAG).getView();
        tab.findViewById(R.id.setIV).performClick();
        // Acc.sent checks that main started LoveSetActivity before the live item is tapped.
        Acc.sent(main, LoveSetActivity.class);
        tab.findViewById(R.id.itemFL).performClick();
        awaitToast("请求成功，即将开始播放");
        // After the success toast the play screen must start; its intent is kept so a result can
        // be returned to it.
        Intent play = Acc.sent(main, PlayActivity.class);
        shadowOf(main).receiveResult(play, Activity.RESULT_OK, null);
        // Returning RESULT_OK from the play screen must lead the app to send a camera_order whose
        // msg.order is camera_stop_push.
        Await.until("the stop", () -> "camera_stop_push".equals(s.lastSent("camera_order").getJSONObject("msg").getString("order")));
    }

    @Test
    public void theMqttConsoleAsksTheRobotAndReconnects() {
        MqttActivity console = Acc.start(MqttActivity.class);
        Acc.click(console, R.id.testTV1);
        // Checked at once, with no wait, so the first button must write the state into contentTV
        // during the click.
        assertTrue(Acc.text(console, R.id.contentTV).contains("Mqtt连接状态:true"));
        Acc.click(console, R.id.testTV2);
        // The second button asks the robot; the answer arrives later and must appear in the log
        // with msg_type query_online_re.
        Await.until("the robot's answer", () -> Acc.text(console, R.id.contentTV).contains("Mqtt接收:")
                && Acc.text(console, R.id.contentTV).contains("MqttTest\",\"msg_type\":\"query_online_re"));
        Acc.click(console, R.id.testTV3);
        // The third button clears the log, so contentTV is empty right after the click.
        assertEquals("", Acc.text(console, R.id.contentTV));
        Acc.click(console, R.id.testTV5);
        // The fifth button drops the link, and the fourth reconnects.
        Await.until("disconnected", () -> !App.getInstance().isConnected());
        Await.until("connected", () -> { // pressed again while the client is still winding down its link
            // Clicked on each poll that still finds no connection, until the log shows
            // connectSuccess.
            if (!App.getInstance().isConnected()) Acc.click(console, R.id.testTV4);
            return Acc.text(console, R.id.contentTV).contains("connectSuccess");
        });
    }

    @Test
    public void theUserBecomesTheRobotsMaster5sAfterTheStart() throws Exception {
        Sdk.managersAsAfterCheck();
        Sdk.login(Main.PHONE);
        String userId = RKAccountCenter.getInstance().getUserId();
        Main.start();
        // After 4 s of idle time the user must not be a master yet; only after one more second may
        // the binding be awaited, so it cannot come at once.
        Await.idle(4000);
        assertTrue(s.where("sdk_masters", "userId", userId).isEmpty());
        Await.idle(1000);
        Await.until("bound as master", () -> !s.where("sdk_masters", "userId", userId).isEmpty());
        // The binding must name Main.ROBOT as the device.
        assertEquals(Main.ROBOT, s.where("sdk_masters", "userId", userId).get(0).getString("deviceId"));
    }
}
