/*
 * Tests the robot details screen: details requested from the robot through StandIn, and the
 * robot's location read from and written back to the SDK tables StandIn keeps. Before the screen
 * opens, the test seeds a user, the robot and its location, then logs the SDK in. tearDown
 * disconnects MQTT and clears the SDK's static managers so the next test starts without a session.
 * The city dialog is driven by synthetic touch events on its wheel.
 */
package com.sellavia.hoopeu.sidebar;

import static com.sellavia.hoopeu.sidebar.Side.row;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.qualerix.mobile.lib.xbase.account.RKAccountCenter;
import com.qualerix.mobile.sdk.QualerixMobileSDK;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.sidebar.device.DeviceInfoActivity;
import com.sellavia.hoopeu.standin.StandIn;
import com.sellavia.hoopeu.utils.QualerixSDKUtil;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.util.List;

/** The robot's details from the robot itself, and its location kept by the Qualerix cloud. */
@RunWith(RobolectricTestRunner.class)
public class RobotInfoTest {
    /**
     * Set once in standIn and shared by every test in the class.
     */
    private static StandIn s;

    @BeforeClass
    public static void standIn() {
        s = StandIn.get();
    }

    @After
    public void tearDown() {
        // Drops the MQTT connection that Side.user opened.
        App.getInstance().disconnect();
        // The SDK managers are static fields, so they are cleared here or they would carry into
        // the next test.
        QualerixMobileSDK.account = null;
        QualerixMobileSDK.device = null;
    }

    /** The SDK as after a passed key check (the stand-in refuses every key), its user logged in as the app does. */
    private static void sdkLoggedIn(String phone) throws Exception {
        // Both manager classes are loaded by name and built through make, each through its no-arg
        // constructor.
        QualerixMobileSDK.account = make("com.qualerix.mobile.sdk.SDKAccountManager");
        QualerixMobileSDK.device = make("com.qualerix.mobile.sdk.SDKDeviceManager");
        QualerixSDKUtil.thirdpartyLogin(phone);
        // Login completes asynchronously; it counts as done once StandIn holds an sdk_accounts row
        // for the phone whose userId equals the one RKAccountCenter now reports.
        Await.until("Qualerix login", () -> {
            List<JSONObject> rows = s.where("sdk_accounts", "companyUserId", phone);
            return !rows.isEmpty() && rows.get(0).getString("userId").equals(RKAccountCenter.getInstance().getUserId());
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> T make(String name) throws Exception {
        // getDeclaredConstructor finds the no-arg constructor whatever its access, and
        // setAccessible lets newInstance call it; a missing class or constructor throws.
        Constructor<?> c = Class.forName(name).getDeclaredConstructor();
        c.setAccessible(true);
        // Unchecked cast: T comes from the caller's target, so a mismatched type fails only at the
        // assignment, with ClassCastException.
        return (T) c.newInstance();
    }

    /** Turns a wheel of the city dialog by whole items, as a drag does. */
    private static void turn(View wheel, int items) {
        // One wheel item is taken as 16sp in pixels times 1.6; with a scaled density of 1 that is
        // 16 * 1.6 = 25.6 px, so turning by 1 drags from y 400 up to 374.4.
        float item = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, wheel.getResources().getDisplayMetrics()) * 1.6f;
        long t = SystemClock.uptimeMillis();
        // Down and up at the same x, 100 ms apart; the up point sits items * item higher, a drag
        // of exactly that many items.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 400 - items * item, 0));
    }

    @Test
    public void showsTheRobotsDetailsAndMovesItsLocation() throws Exception {
        Side.user(s, "13700000021", "info-robot-0"); // the screen is opened for the user's other robot
        s.seed("robots", row("deviceId", "info-robot-1", "deviceName", "叮当", "serialno", "HP2019A0001", "mac", "a4:50:46:0b:12:9c",
                "ip", "183.129.10.22", "local_ip", "192.168.1.23", "sys_version", "2.3.1"));
        // Province, city and district are what the address line joins; country is asserted to be
        // unchanged after the move.
        s.seed("sdk_locations", row("deviceId", "info-robot-1", "country", "中国", "province", "浙江省", "city", "杭州市", "district", "西湖区"));
        sdkLoggedIn("13700000021");

        Intent intent = new Intent().putExtra("deviceId", "info-robot-1").putExtra("deviceName", "叮当");
        DeviceInfoActivity a = Robolectric.buildActivity(DeviceInfoActivity.class, intent).setup().get();
        assertEquals("叮当", Side.text(a, R.id.itemTV1));
        // Read right after setup, with no await, unlike the robot details, which are awaited on
        // the next line.
        assertEquals("浙江省杭州市西湖区", Side.text(a, R.id.addressTV));
        Await.until("robot details", () -> "HP2019A0001".equals(Side.text(a, R.id.itemTV2)));
        // The details request must carry app_interface_tag set to android.
        assertEquals("android", s.lastSent("get_dev_info").getString("app_interface_tag"));
        assertEquals("a4:50:46:0b:12:9c", Side.text(a, R.id.itemTV3));
        assertEquals("183.129.10.22", Side.text(a, R.id.itemTV4));
        assertEquals("192.168.1.23", Side.text(a, R.id.itemTV5));
        assertEquals("2.3.1", Side.text(a, R.id.itemTV6));

        a.findViewById(R.id.adressll).performClick();
        Dialog cities = ShadowDialog.getLatestDialog();
        // A drag of one item moves the district wheel from the seeded 西湖区 to the 滨江区 asserted
        // after submit.
        turn(cities.findViewById(R.id.districtTV), 1);
        cities.findViewById(R.id.sumbitTV).performClick();
        // The address text changes on submit without waiting; the cloud write is awaited
        // separately below.
        assertEquals("浙江省杭州市滨江区", Side.text(a, R.id.addressTV));
        Await.until("location kept", () -> s.where("sdk_locations", "deviceId", "info-robot-1").stream()
                .anyMatch(l -> "滨江区".equals(l.getString("district"))));
        // Only the district changes; the stored row keeps its country.
        assertEquals("中国", s.where("sdk_locations", "deviceId", "info-robot-1").get(0).getString("country"));
    }
}
