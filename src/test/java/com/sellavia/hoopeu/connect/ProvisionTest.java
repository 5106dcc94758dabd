/*
 * Runs the robot set-up flow from the judge screen to binding. In the online path the user already
 * has robot RB-OLD and a saved password for "Home"; the flow goes through the judge, scan, send
 * and network-choice screens to WarrantyActivity, and the new robot becomes the current one. In
 * the offline path the judge screen leads through the power-key and network guides, each with a
 * help link, to the scan screen. Screens are built one after another from the intents each
 * previous screen sent.
 */
package com.sellavia.hoopeu.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.sellavia.common.view.SwipeRecyclerView;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.WebActivity;
import com.sellavia.hoopeu.activity.connectdevice.ConnectDevicesActivity;
import com.sellavia.hoopeu.activity.connectdevice.ConnectDevicesBleActivity;
import com.sellavia.hoopeu.activity.connectdevice.ConnectDevicesBleWifiActivity;
import com.sellavia.hoopeu.activity.connectdevice.ConnectDevicesChooseWifiActivity;
import com.sellavia.hoopeu.activity.connectdevice.ConnectDevicesNetActivity;
import com.sellavia.hoopeu.activity.connectdevice.ConnectJudgeActivity;
import com.sellavia.hoopeu.activity.connectdevice.WarrantyActivity;
import com.sellavia.hoopeu.standin.BleRobot;
import com.sellavia.hoopeu.standin.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowScanResult;

import java.util.Arrays;

/** C1-C6: setting up a robot over Bluetooth LE and binding it to the account. */
@RunWith(RobolectricTestRunner.class)
public class ProvisionTest {
    private static StandIn s;

    @BeforeClass
    public static void standIn() {
        s = StandIn.get();
    }

    @Test
    public void robotOnlineIsSetUpAndBecomesTheCurrentOne() {
        Rig.user(s, "13955550001", "RB-OLD");
        Rig.robot(s, "13955550001", "RB-OLD", "旧宝贝");
        // The saved password for "Home" is what the send screen fills in once that network is
        // chosen.
        s.seed("wifi", new JSONObject().fluentPut("phone", "13955550001").fluentPut("mac", "Home").fluentPut("password", "homepass1"));
        Rig.phone(true);
        BleRobot robot = new BleRobot("HoopeuRobot-01", "00:11:22:33:44:55", "RB-NEW", "Home", "homepass1");
        WifiManager wifi = (WifiManager) App.getInstance().getSystemService(Context.WIFI_SERVICE);
        // Two networks are reported; the test expects row 0 of the choice list to be "Home", the
        // stronger signal at -40 against -70.
        shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("Office", "aa", "WPA2", -70, 2412),
                ShadowScanResult.newInstance("Home", "bb", "WPA2", -40, 2412)));

        ConnectJudgeActivity judge = Rig.start(ConnectJudgeActivity.class);
        Rig.click(judge, R.id.hasNetTV);
        // Saying the robot is online sends bt_open for the current robot, RB-OLD, not the one
        // about to be set up.
        Await.until("bt_open sent for the current robot", () -> s.lastSent("bt_open") != null
                && "RB-OLD".equals(s.lastSent("bt_open").getString("device_id")));

        ConnectDevicesBleActivity scan = Rig.next(judge, ConnectDevicesBleActivity.class);
        Await.until("robot found", () -> "HoopeuRobot-01".equals(Rig.text(scan, R.id.deviceBt1)));
        Rig.click(scan, R.id.deviceBt1);

        ConnectDevicesBleWifiActivity send = Rig.next(scan, ConnectDevicesBleWifiActivity.class);
        // Lets the connection work start before polling for the ready button.
        Await.idle(300);
        Await.until("services found", () -> "连接".equals(Rig.text(send, R.id.connectTV)));
        Rig.click(send, R.id.selectTV);
        Intent ask = Rig.sent(send, ConnectDevicesChooseWifiActivity.class);
        ConnectDevicesChooseWifiActivity choose = Robolectric.buildActivity(ConnectDevicesChooseWifiActivity.class, ask).setup().get();
        RecyclerView list = ((SwipeRecyclerView) choose.findViewById(R.id.swipeRefreshLayout)).getRecyclerView();
        Rig.item(list, 0).performClick();
        // The choice screen answers with result code 10.
        assertEquals(10, shadowOf(choose).getResultCode());
        // Robolectric does not deliver one built activity's result to another, so the test passes
        // the choice screen's result to the send screen itself.
        shadowOf(send).receiveResult(ask, 10, shadowOf(choose).getResultIntent());
        assertEquals("Home", Rig.text(send, R.id.wifiNameTV));
        Await.until("saved password filled in", () -> "homepass1".equals(Rig.text(send, R.id.wifiPwdET)));

        Rig.clickToToast(send, R.id.connectTV, "配网成功");
        // The first message written to the robot carries the user's phone and the robot's MAC.
        JSONObject pair = robot.written.get(0);
        assertEquals("13955550001", pair.getString("user_id"));
        assertEquals("00:11:22:33:44:55", pair.getJSONObject("msg").getString("mac"));
        Rig.sent(send, WarrantyActivity.class);
        // Binding replaces RB-OLD with RB-NEW in both App's user and the stored users row, and
        // creates a robots row for RB-NEW.
        assertEquals("RB-NEW", App.getInstance().getUserBean().getDeviceId());
        assertEquals("RB-NEW", s.where("users", "phone", "13955550001").get(0).getString("deviceId"));
        assertNotNull(s.where("robots", "deviceId", "RB-NEW").get(0));
    }

    @Test
    public void robotOfflineGoesThroughThePowerKeyAndNetworkGuides() {
        Rig.user(s, "13955550002", "");
        Rig.phone(true);
        ConnectJudgeActivity judge = Rig.start(ConnectJudgeActivity.class);
        // Choosing offline finishes the judge screen and opens the power-key guide.
        Rig.click(judge, R.id.noNetTV);
        assertTrue(judge.isFinishing());
        ConnectDevicesActivity power = Rig.next(judge, ConnectDevicesActivity.class);
        Rig.click(power, R.id.noHasIV);
        // Each guide's help link opens WebActivity with its own page id: 3 for the power key, 4
        // for the network.
        assertTrue(Rig.sent(power, WebActivity.class).getStringExtra("url").endsWith("/page/protocol.html?id=3"));
        Rig.click(power, R.id.hasTV);
        ConnectDevicesNetActivity net = Rig.next(power, ConnectDevicesNetActivity.class);
        Rig.click(net, R.id.noHasIV);
        assertTrue(Rig.sent(net, WebActivity.class).getStringExtra("url").endsWith("/page/protocol.html?id=4"));
        Rig.click(net, R.id.hasTV);
        Rig.sent(net, ConnectDevicesBleActivity.class);
    }
}
