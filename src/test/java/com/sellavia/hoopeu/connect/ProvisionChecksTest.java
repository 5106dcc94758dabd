/*
 * Checks the refusals on the scan screen and the Wi-Fi send screen. The scan tests cover Bluetooth
 * off, cancelled then allowed, and an empty scan pointing to help. The send test goes through each
 * input check in order, then a wrong password, a robot bound to another account and a failed
 * exchange. Each step clicks and waits for its toast, and the robot's written messages show which
 * attempts reached it.
 */
package com.sellavia.hoopeu.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;

import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.WebActivity;
import com.sellavia.hoopeu.activity.connectdevice.ConnectDevicesBleActivity;
import com.sellavia.hoopeu.activity.connectdevice.ConnectDevicesBleWifiActivity;
import com.sellavia.hoopeu.standin.BleRobot;
import com.sellavia.hoopeu.standin.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The checks of the scan (C4) and of sending the Wi-Fi (C6): Bluetooth off, no robot, typed network, password, failures. */
@RunWith(RobolectricTestRunner.class)
public class ProvisionChecksTest {
    private static StandIn s;

    @BeforeClass
    public static void standIn() {
        s = StandIn.get();
    }

    @Test
    public void bluetoothOffAsksToTurnItOnAndScansOnlyWhenAllowed() {
        Rig.user(s, "13955550011", "");
        // Bluetooth starts off, so opening the scan must first ask to turn it on.
        Rig.phone(false);
        // The robot is not kept; the test only needs it to be discoverable once scanning is
        // allowed.
        new BleRobot("HoopeuRobot-11", "00:11:22:33:44:11", "RB-11", "Home", "homepass1");
        ConnectDevicesBleActivity scan = Rig.start(ConnectDevicesBleActivity.class);
        ShadowActivity.IntentForResult ask = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
        // A cancelled request must not start a scan, so the first result row stays hidden.
        shadowOf(scan).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        Await.idle(100);
        assertEquals(View.GONE, scan.findViewById(R.id.deviceBt1).getVisibility());

        // The adapter is turned on before the OK result is delivered, so the scan that follows can
        // run.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(scan).receiveResult(ask.intent, Activity.RESULT_OK, null);
        Await.until("robot found", () -> "HoopeuRobot-11".equals(Rig.text(scan, R.id.deviceBt1)));
    }

    @Test
    public void nothingFoundLeavesNoChoiceAndPointsToHelp() {
        Rig.user(s, "13955550012", "");
        Rig.phone(true);
        ConnectDevicesBleActivity scan = Rig.start(ConnectDevicesBleActivity.class);
        // With no robot created, 15 seconds of idling leaves the result row hidden.
        Await.idle(15000);
        assertEquals(View.GONE, scan.findViewById(R.id.deviceBt1).getVisibility());
        // The hidden row is clicked anyway; the following check looks only for the help page among
        // the started screens.
        Rig.click(scan, R.id.deviceBt1);
        Rig.click(scan, R.id.noHasIV);
        Intent help = Rig.sent(scan, WebActivity.class);
        assertTrue(help.getStringExtra("url").endsWith("/page/protocol.html?id=5"));
    }

    @Test
    public void typedNetworkIsCheckedSentAndFailuresAreShown() {
        Rig.user(s, "13955550013", "");
        Rig.user(s, "13955550014", "RB-14");
        // Phone 13955550014 owns RB-14; App's user is then switched to 13955550013 with that
        // user's token, so the robot counts as someone else's.
        Rig.robot(s, "13955550014", "RB-14", "别人的");
        App.getInstance().getUserBean().phone = "13955550013";
        App.getInstance().getUserBean().authorization = "token-13955550013";
        BleRobot robot = new BleRobot("HoopeuRobot-14", "00:11:22:33:44:14", "RB-14", "Cafe", "cafepass1");
        Intent intent = new Intent(App.getInstance(), ConnectDevicesBleWifiActivity.class);
        // The extras mirror what the scan screen passes on: name, address and the device itself.
        intent.putExtra("BTName", "HoopeuRobot-14").putExtra("BTAddress", "00:11:22:33:44:14").putExtra("BDBean", robot.device);
        ConnectDevicesBleWifiActivity send = Robolectric.buildActivity(ConnectDevicesBleWifiActivity.class, intent).setup().get();
        Await.idle(300);
        Await.until("services found", () -> "连接".equals(Rig.text(send, R.id.connectTV)));

        // Empty name, then empty password, then the five-character "short" each stop with their
        // own toast.
        Rig.clickToToast(send, R.id.connectTV, "请选择WIFI名称");
        Rig.type(send, R.id.wifiNameTV, "Cafe");
        Rig.clickToToast(send, R.id.connectTV, "WIFI密码不能为空");
        Rig.type(send, R.id.wifiPwdET, "short");
        Rig.clickToToast(send, R.id.connectTV, "WIFI密码不能少于8位");
        // None of the three refusals may reach the robot.
        assertTrue(robot.written.isEmpty());

        // "wrongpass" has nine characters, so it passes the length check, but the robot expects
        // "cafepass1" and the exchange fails.
        Rig.type(send, R.id.wifiPwdET, "wrongpass");
        Rig.clickToToast(send, R.id.connectTV, "蓝牙配网失败");
        // A row for "Cafe" is stored even though the exchange failed.
        Await.until("password kept", () -> !s.where("wifi", "phone", "13955550013").isEmpty());
        assertEquals("Cafe", s.where("wifi", "phone", "13955550013").get(0).getString("mac"));

        Rig.type(send, R.id.wifiPwdET, "cafepass1");
        // The right password gets through to the robot, but binding is refused because another
        // user owns RB-14, so deviceId stays "".
        Rig.clickToToast(send, R.id.connectTV, "该设备已被其他用户绑定");
        assertEquals("", s.where("users", "phone", "13955550013").get(0).getString("deviceId"));
        // Two messages were written: one for the wrong password and one for the right password.
        assertEquals(2, robot.written.size());

        // A failing exchange after a refused bind still ends in the Bluetooth failure toast.
        robot.shortReads = true;
        Rig.clickToToast(send, R.id.connectTV, "蓝牙配网失败");
    }
}
