/*
 * Runs the classic Bluetooth set-up screen and the second pair of BLE screens against a BleRobot,
 * each for a user with no robot and a phone with Bluetooth on. Each test finds the robot, types
 * the Wi-Fi name and password, makes one send fail by turning on shortReads, then repeats the
 * click with it off until "配网成功". It then checks what the robot was sent and how the account was
 * bound.
 */
package com.sellavia.hoopeu.connect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.MainActivity;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.connectdevice.ConnectDevicesBTActivity;
import com.sellavia.hoopeu.activity.connectdevice.ConnectDevicesBleActivity2;
import com.sellavia.hoopeu.activity.connectdevice.ConnectDevicesBleWifiActivity;
import com.sellavia.hoopeu.activity.connectdevice.ConnectDevicesBleWifiActivity2;
import com.sellavia.hoopeu.activity.connectdevice.ConnectDevicesChooseWifiActivity;
import com.sellavia.hoopeu.activity.connectdevice.ConnectDevicesWifiActivity;
import com.sellavia.hoopeu.bean.WifiBean;
import com.sellavia.hoopeu.standin.BleRobot;
import com.sellavia.hoopeu.standin.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** C9 the set-up screens nothing opens: the classic-Bluetooth path (BtClient/BtBase) and the second BLE screens. */
@RunWith(RobolectricTestRunner.class)
public class OtherPathsTest {
    private static StandIn s;

    @BeforeClass
    public static void standIn() {
        s = StandIn.get();
    }

    @Test
    public void classicBluetoothFindsTheRobotSendsTheWifiAndBinds() throws Exception {
        // An empty robot argument seeds the user with no current robot.
        Rig.user(s, "13955550061", "");
        Rig.phone(true);
        BleRobot robot = new BleRobot("HoopeuRobot-61", "00:11:22:33:44:61", "RB-61", "Home", "homepass1");
        // The robot must accept classic connections before the send screen tries to connect to it.
        robot.listenClassic();
        ConnectDevicesBTActivity find = Rig.start(ConnectDevicesBTActivity.class);
        // Broadcasts ACTION_FOUND carrying robot.device, as discovery would; the screen then shows
        // its name in deviceBt1.
        App.getInstance().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, robot.device));
        Await.until("robot found", () -> "HoopeuRobot-61".equals(Rig.text(find, R.id.deviceBt1)));
        Rig.click(find, R.id.deviceBt1);

        ConnectDevicesWifiActivity send = Rig.next(find, ConnectDevicesWifiActivity.class);
        // The button only reads "连接" once the connection to the robot is ready; clicking earlier
        // would not test the checks.
        Await.until("connected", () -> "连接".equals(Rig.text(send, R.id.connectTV)));
        Rig.type(send, R.id.wifiNameTV, "Home");
        Rig.clickToToast(send, R.id.connectTV, "WIFI密码不能为空");
        Rig.type(send, R.id.wifiPwdET, "homepass1");
        // With shortReads on, the click ends in "蓝牙配网失败"; the same click with it off then
        // succeeds, showing a failure leaves the screen usable.
        robot.shortReads = true;
        Rig.clickToToast(send, R.id.connectTV, "蓝牙配网失败");
        robot.shortReads = false;
        Rig.clickToToast(send, R.id.connectTV, "配网成功");
        Rig.sent(send, MainActivity.class);
        // The first message written to the robot carries the robot's MAC inside msg.
        assertEquals("00:11:22:33:44:61", robot.written.get(0).getJSONObject("msg").getString("mac"));
        assertEquals("RB-61", s.where("users", "phone", "13955550061").get(0).getString("deviceId"));
    }

    @Test
    public void secondBleScreensFindSendAndBind() {
        Rig.user(s, "13955550062", "");
        Rig.phone(true);
        BleRobot robot = new BleRobot("HoopeuRobot-62", "00:11:22:33:44:62", "RB-62", "Home", "homepass1");
        ConnectDevicesBleActivity2 scan = Rig.start(ConnectDevicesBleActivity2.class);
        Await.until("robot found", () -> "HoopeuRobot-62".equals(Rig.text(scan, R.id.deviceBt1)));
        Rig.click(scan, R.id.deviceBt1);
        // Picking on the second scan screen starts ConnectDevicesBleWifiActivity; the test
        // re-targets that intent, with its extras, to ConnectDevicesBleWifiActivity2.
        Intent picked = Rig.sent(scan, ConnectDevicesBleWifiActivity.class);

        picked.setClass(App.getInstance(), ConnectDevicesBleWifiActivity2.class);
        ConnectDevicesBleWifiActivity2 send = Robolectric.buildActivity(ConnectDevicesBleWifiActivity2.class, picked).setup().get();
        // Lets the connection work start before polling for the ready button.
        Await.idle(300);
        Await.until("services found", () -> "连接".equals(Rig.text(send, R.id.connectTV)));
        WifiBean office = new WifiBean();
        office.setWifiName("Office");
        Rig.click(send, R.id.selectTV);
        // Hands back a result as if "Office" had been chosen, with result code 10; typing "Home"
        // afterwards overrides it.
        shadowOf(send).receiveResult(Rig.sent(send, ConnectDevicesChooseWifiActivity.class), 10, new Intent().putExtra("wifiBean", office));
        Rig.type(send, R.id.wifiNameTV, "Home");
        Rig.type(send, R.id.wifiPwdET, "homepass1");
        robot.shortReads = true;
        Rig.clickToToast(send, R.id.connectTV, "蓝牙配网失败");
        robot.shortReads = false;
        Rig.clickToToast(send, R.id.connectTV, "配网成功");
        assertEquals("RB-62", App.getInstance().getUserBean().getDeviceId());
        // The saved Wi-Fi row keeps the name typed last, "Home", not the "Office" chosen earlier.
        assertEquals("Home", s.where("wifi", "phone", "13955550062").get(0).getString("mac"));
    }
}
