/*
 * Walks the unbind screen, reached from the robot list through the settings screen, covering the
 * SMS-code checks, a plain unbind of the current robot, and handing a robot to another phone.
 * unbindScreen opens the list, waits for the online count, opens the chosen row's settings, taps
 * itemll5 and returns the DeviceUnBundleActivity that starts. smsCode reads the newest code the
 * StandIn s recorded for a phone, so a code must be requested before it is called. Each test then
 * checks toasts, the App user bean, and the robots, sms and sdk_masters rows.
 */
package com.sellavia.hoopeu.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.qualerix.mobile.lib.xbase.account.RKAccountCenter;
import com.qualerix.mobile.sdk.QualerixMobileSDK;
import com.sellavia.common.utils.ActivityManager;
import com.sellavia.common.view.SwipeRecyclerView;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.MainActivity;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.sidebar.device.DeviceSetActivity;
import com.sellavia.hoopeu.activity.sidebar.device.DeviceUnBundleActivity;
import com.sellavia.hoopeu.activity.sidebar.device.DevicesListActivity;
import com.sellavia.hoopeu.sdk.Sdk;
import com.sellavia.hoopeu.standin.StandIn;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Unbinding a robot, or handing it to another phone, with an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class UnbindTest {
    private static StandIn s;

    @BeforeClass
    public static void standIn() {
        s = StandIn.get();
    }

    @After
    public void leaveScreens() {
        ActivityManager.getInstance().finishAll();
        // Clearing the static account and device fields keeps one test's SDK sign-in from carrying
        // into the next test.
        QualerixMobileSDK.account = null;
        QualerixMobileSDK.device = null;
    }

    /** From the robot list to the unbind screen of the robot in that row. */
    private static DeviceUnBundleActivity unbindScreen(int row, int online) {
        DevicesListActivity list = Robolectric.buildActivity(DevicesListActivity.class).setup().get();
        // The same wait as the robot list: the count of online beans must equal online before any
        // row is clicked.
        Await.until("robots online", () -> list.mBeans.stream().filter(b -> b.online).count() == online);
        Await.idle(200);
        RecyclerView rv = ((SwipeRecyclerView) list.findViewById(R.id.swipeRefreshLayout)).getRecyclerView();
        Rig.item(rv, row).performClick();
        DeviceSetActivity set = Rig.next(list, DeviceSetActivity.class);
        // itemll5 on the settings screen leads to the unbind screen.
        Rig.click(set, R.id.itemll5);
        return Rig.next(set, DeviceUnBundleActivity.class);
    }

    private static String smsCode(String phone) {
        List<JSONObject> rows = s.where("sms", "phone", phone);
        // Takes the last row, so after a resend the newest code is used; with no row yet, get(-1)
        // throws.
        return rows.get(rows.size() - 1).getString("code");
    }

    @Test
    public void unbindingTheCurrentRobotSwitchesToAnotherOnline() {
        Rig.user(s, "13955550031", "RB-31A");
        Rig.robot(s, "13955550031", "RB-31A", "客厅宝贝");
        Rig.robot(s, "13955550031", "RB-31B", "卧室宝贝");
        DeviceUnBundleActivity unbind = unbindScreen(0, 2);

        // With nothing typed, the empty-code check fires before the phone number is validated.
        Rig.clickToToast(unbind, R.id.sumbitTV, "验证码不能为空");
        // Ten digits, one short, fail the phone format check.
        Rig.type(unbind, R.id.phoneET, "1395555003");
        Rig.clickToToast(unbind, R.id.getCodeTV, "手机号格式不对");
        Rig.type(unbind, R.id.phoneET, "13955550031");
        Rig.click(unbind, R.id.getCodeTV);
        Await.until("code sent", () -> !s.where("sms", "phone", "13955550031").isEmpty());
        // Picks a code that surely differs from the one sent: 111111 if the real code is 000000,
        // otherwise 000000.
        Rig.type(unbind, R.id.codeET, "000000".equals(smsCode("13955550031")) ? "111111" : "000000");
        Rig.click(unbind, R.id.sumbitTV);
        // Submitting asks for confirmation before the wrong code is reported.
        Rig.clickInDialog("确定");
        Rig.awaitToast("验证码错误");

        Rig.type(unbind, R.id.codeET, smsCode("13955550031"));
        Rig.click(unbind, R.id.sumbitTV);
        // This confirmation is clicked through the dialog's own sumbitTV view rather than by its
        // label.
        ShadowDialog.getLatestDialog().findViewById(R.id.sumbitTV).performClick();
        Rig.awaitToast("解绑成功");
        Rig.sent(unbind, MainActivity.class);
        // Unbinding the current robot RB-31A moves the user to the other online robot, RB-31B, and
        // removes the RB-31A row.
        assertEquals("RB-31B", App.getInstance().getUserBean().getDeviceId());
        assertTrue(s.where("robots", "deviceId", "RB-31A").isEmpty());
    }

    /** Also: the user stays the master of the current robot, and is no longer the handed robot's. */
    @Test
    public void anotherRobotIsHandedToARegisteredPhone() throws Exception {
        // This phone is registered with no robot so that it can receive one; the phone tried first
        // below has no user row.
        Rig.user(s, "13955550033", "");
        Rig.user(s, "13955550032", "RB-32A");
        Rig.robot(s, "13955550032", "RB-32A", "客厅宝贝");
        Rig.robot(s, "13955550032", "RB-32B", "卧室宝贝");
        Sdk.managersAsAfterCheck();
        Sdk.login("13955550032");
        // The SDK user id after login keys the sdk_masters rows that make this user master of both
        // robots.
        String userId = RKAccountCenter.getInstance().getUserId();
        for (String robot : new String[]{"RB-32A", "RB-32B"}) {
            s.seed("sdk_masters", new JSONObject().fluentPut("userId", userId).fluentPut("deviceId", robot));
        }
        // Row 1 is RB-32B, the robot not in use, so handing it over leaves RB-32A current.
        DeviceUnBundleActivity unbind = unbindScreen(1, 2);
        Rig.type(unbind, R.id.phoneET, "13955550032");
        Rig.click(unbind, R.id.getCodeTV);
        Await.until("code sent", () -> !s.where("sms", "phone", "13955550032").isEmpty());
        Rig.type(unbind, R.id.codeET, smsCode("13955550032"));

        // sumbitTV2 is the hand-over button; an empty target phone is rejected with a toast.
        Rig.clickToToast(unbind, R.id.sumbitTV2, "授权手机号不能为空");
        Rig.type(unbind, R.id.phoneET2, "13955550039");
        // The target phone has no user row, so the hand-over fails and RB-32B keeps its owner.
        Rig.click(unbind, R.id.sumbitTV2);
        Rig.awaitToast("操作失败");
        assertEquals("13955550032", s.where("robots", "deviceId", "RB-32B").get(0).getString("phone"));

        Rig.type(unbind, R.id.phoneET2, "13955550033");
        Rig.click(unbind, R.id.sumbitTV2);
        Rig.awaitToast("解绑成功");
        Await.idle(500);
        assertTrue(unbind.isFinishing());
        assertEquals("13955550033", s.where("robots", "deviceId", "RB-32B").get(0).getString("phone"));
        assertEquals("RB-32A", App.getInstance().getUserBean().getDeviceId());
        // Awaited rather than asserted: the user's master rows drop from two to one, leaving only
        // RB-32A.
        Await.until("the handed robot's master unbound", () -> s.where("sdk_masters", "userId", userId).size() == 1);
        assertEquals("RB-32A", s.where("sdk_masters", "userId", userId).get(0).getString("deviceId"));
    }

    @Test
    public void plainUnbindAfterARefusedHandOverUnbinds() {
        Rig.user(s, "13955550034", "RB-34A");
        Rig.robot(s, "13955550034", "RB-34A", "客厅宝贝");
        Rig.robot(s, "13955550034", "RB-34B", "卧室宝贝");
        DeviceUnBundleActivity unbind = unbindScreen(1, 2);
        Rig.type(unbind, R.id.phoneET, "13955550034");
        Rig.click(unbind, R.id.getCodeTV);
        Await.until("code sent", () -> !s.where("sms", "phone", "13955550034").isEmpty());
        Rig.type(unbind, R.id.codeET, smsCode("13955550034"));
        Rig.type(unbind, R.id.phoneET2, "13955550038");
        // The hand-over to an unregistered phone is refused, but the screen and the typed code
        // remain usable.
        Rig.clickToToast(unbind, R.id.sumbitTV2, "操作失败");

        // A plain unbind afterwards still succeeds: it goes out as app_user_change with an empty
        // toPhone and deletes the RB-34B row.
        Rig.clickToToast(unbind, R.id.sumbitTV, "解绑成功");
        assertEquals("", s.lastSent("app_user_change").getString("toPhone"));
        assertTrue(s.where("robots", "deviceId", "RB-34B").isEmpty());
    }
}
