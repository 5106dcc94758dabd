/*
 * Logs in through the login screen against accounts seeded in the StandIn and checks where each
 * outcome leads. An account with a robot opens the main screen with isRefresh "true" and saves the
 * token, robot, phone and push alias. One without a robot opens the robot set-up and leaves the
 * alias empty. The third test steps one screen through each local check, then the server's answers
 * for a wrong password and an unknown phone.
 */
package com.sellavia.hoopeu.account;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.sellavia.common.utils.SPUtils;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.MainActivity;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.config.LoginActivity;
import com.sellavia.hoopeu.activity.connectdevice.ConnectJudgeActivity;
import com.sellavia.hoopeu.bean.UserBean;
import com.sellavia.hoopeu.standin.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Logging in with phone and password, and its checks. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static StandIn s;

    @BeforeClass
    public static void standIn() {
        s = StandIn.get();
    }

    /**
     * Builds a fresh login screen with both fields filled; the caller still has to click next.
     */
    private static LoginActivity typed(String phone, String password) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Acc.type(a, R.id.phoneET, phone);
        Acc.type(a, R.id.pwdET, password);
        return a;
    }

    @Test
    public void loginWithRobotOpensMainAndSetsThePushAlias() {
        JSONObject account = Acc.account(s, "13922220001", "secret1", "R13922220001");
        LoginActivity a = typed("13922220001", "secret1");
        Acc.clickToToast(a, R.id.nextIV, "登录成功");
        assertEquals("true", Acc.sent(a, MainActivity.class).getStringExtra("isRefresh"));
        UserBean user = App.getInstance().getUserBean();
        // The seeded row had no token, so this compares against the one the server side wrote into
        // that row at login.
        assertEquals(account.getString("token"), user.getAuthorization());
        assertEquals("R13922220001", user.getDeviceId());
        assertEquals("13922220001", SPUtils.getInstance(a).getString("phone", ""));
        assertEquals("hoopeu13922220001", a.getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("alias", ""));
    }

    @Test
    public void loginWithoutRobotOpensTheRobotSetUp() {
        Acc.account(s, "13922220002", "secret2", "");
        LoginActivity a = typed("13922220002", "secret2");
        Acc.click(a, R.id.nextIV);
        Acc.sent(a, ConnectJudgeActivity.class);
        assertEquals("", a.getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("alias", ""));
    }

    @Test
    public void loginChecksPhoneAndPasswordAndShowsTheServersAnswer() {
        Acc.account(s, "13922220003", "secret3", "R1");
        LoginActivity a = typed("", "secret3");
        Acc.clickToToast(a, R.id.nextIV, "手机号不能为空");
        // Ten digits fails the format check, and so does the eleven-digit number starting with 12
        // below.
        Acc.type(a, R.id.phoneET, "1392222000");
        Acc.clickToToast(a, R.id.nextIV, "手机号格式不对");
        Acc.type(a, R.id.phoneET, "12922220003");
        Acc.clickToToast(a, R.id.nextIV, "手机号格式不对");
        Acc.type(a, R.id.phoneET, "13922220003");
        // Two spaces count as an empty password.
        Acc.type(a, R.id.pwdET, "  ");
        Acc.clickToToast(a, R.id.nextIV, "密码不能为空");
        Acc.type(a, R.id.pwdET, "secret4");
        // The local checks pass from here on; the wrong password and then the unregistered phone
        // are answered by the server.
        Acc.clickToToast(a, R.id.nextIV, "密码错误");
        Acc.type(a, R.id.phoneET, "13922229999");
        Acc.clickToToast(a, R.id.nextIV, "该手机号未注册");
    }
}
