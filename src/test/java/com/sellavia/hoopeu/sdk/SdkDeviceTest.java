/*
 * Checks the device calls of QualerixSDKUtil against the StandIn's tables after an SDK login:
 * binding and unbinding the app user as master of its robot, storing and reading a location, and
 * refreshing an expired token. Each call is asynchronous, so every test polls the table it expects
 * to change. Each test uses its own phone and robot ids, so rows from one test do not match
 * another's lookups.
 */
package com.sellavia.hoopeu.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSONObject;
import com.qualerix.mobile.lib.entity.bean.device.RKDeviceLocation;
import com.qualerix.mobile.lib.xbase.account.RKAccountCenter;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.bean.UserBean;
import com.sellavia.hoopeu.standin.StandIn;
import com.sellavia.hoopeu.utils.QualerixSDKUtil;
import com.sellavia.hoopeu.webkit.DemoWebviewActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The user bound as the robot's master through the device gateway; the robot's location. */
@RunWith(RobolectricTestRunner.class)
public class SdkDeviceTest {
    private static StandIn s;

    @BeforeClass
    public static void standIn() {
        s = StandIn.get();
    }

    @Test
    public void bindAndUnbindMaster() throws Exception {
        // Managers are installed and the phone is logged in before any device call, since those
        // calls need the SDK user.
        Sdk.managersAsAfterCheck();
        Sdk.login("13900000003");
        // bindMaster gets no device id, yet robot-3 is what gets bound, so it comes from this app
        // user.
        UserBean user = new UserBean();
        user.authorization = "app-token";
        user.deviceId = "robot-3";
        App.getInstance().setUserBean(user);
        String userId = RKAccountCenter.getInstance().getUserId();
        // The activity is passed as the host of the bind calls.
        DemoWebviewActivity host = Robolectric.buildActivity(DemoWebviewActivity.class).setup().get();

        QualerixSDKUtil.bindMaster(host);
        // The bind lands asynchronously, so the master row is polled by the SDK userId.
        Await.until("bindMaster", () -> !s.where("sdk_masters", "userId", userId).isEmpty());
        assertEquals("robot-3", s.where("sdk_masters", "userId", userId).get(0).getString("deviceId"));
        QualerixSDKUtil.unBindMaster(host, "robot-3");
        Await.until("unBindMaster", () -> s.where("sdk_masters", "userId", userId).isEmpty());
    }

    @Test
    public void updateAndReadLocation() throws Exception {
        Sdk.managersAsAfterCheck();
        Sdk.login("13900000004");
        // No location is kept for this robot yet, so null comes back.
        assertNull(QualerixSDKUtil.getLocation("robot-4"));

        QualerixSDKUtil.updateLocation("robot-4", "浙江省", "杭州市", "西湖区");
        Await.until("location kept", () -> !s.where("sdk_locations", "deviceId", "robot-4").isEmpty());
        RKDeviceLocation location = QualerixSDKUtil.getLocation("robot-4");
        assertEquals("浙江省杭州市西湖区", location.getProvince() + location.getCity() + location.getDistrict());
        // The country is not among the arguments, yet it comes back as 中国.
        assertEquals("中国", location.getCountry());
    }

    @Test
    public void expiredTokenIsRefreshedOnceForWaitingCalls() throws Exception {
        Sdk.managersAsAfterCheck();
        Sdk.login("13900000008");
        // The row for the logged-in SDK user.
        JSONObject account = s.where("sdk_accounts", "userId", RKAccountCenter.getInstance().getUserId()).get(0);
        // Marks this account's token as expired in the row, so the calls below meet an expired
        // token.
        account.put("expired", true);
        // Two updates are sent back to back and both must be kept.
        QualerixSDKUtil.updateLocation("robot-8", "广东省", "深圳市", "南山区");
        QualerixSDKUtil.updateLocation("robot-9", "广东省", "广州市", "天河区");
        Await.until("both kept", () -> !s.where("sdk_locations", "deviceId", "robot-8").isEmpty()
                && !s.where("sdk_locations", "deviceId", "robot-9").isEmpty());
        // After both updates, the SDK holds the token the row now has.
        assertEquals(account.getString("token"), RKAccountCenter.getInstance().getUserToken());
    }
}
