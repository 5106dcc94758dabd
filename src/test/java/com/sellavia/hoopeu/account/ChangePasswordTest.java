/*
 * Drives the change-password flow through its three screens, against accounts seeded in the
 * StandIn, and checks the toasts for bad input and the stored result. Each step types into a
 * screen, clicks next, and takes the screen started from it. The first test ends with the user
 * logged out and the account row holding the new password. The second covers the length rules and
 * a token the server no longer accepts.
 */
package com.sellavia.hoopeu.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alibaba.fastjson.JSONObject;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.config.ChangePwdActivity;
import com.sellavia.hoopeu.activity.config.ChangePwdNewActivity;
import com.sellavia.hoopeu.activity.config.ChangePwdNewNextActivity;
import com.sellavia.hoopeu.activity.config.LoginActivity;
import com.sellavia.hoopeu.activity.sidebar.PersonalActivity;
import com.sellavia.hoopeu.standin.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Changing the password from the personal screen. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {
    private static StandIn s;

    @BeforeClass
    public static void standIn() {
        s = StandIn.get();
    }

    @Test
    public void changePasswordThenLoggedOut() {
        Acc.loggedIn(s, "13944440001", "oldpass");
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        Await.until("phone shown", () -> "13944440001".equals(Acc.text(personal, R.id.mobileTV)));
        // The click comes only after the personal screen shows the user's phone, so the screen has
        // loaded the user.
        Acc.click(personal, R.id.itemll2);
        ChangePwdActivity old = Acc.next(personal, ChangePwdActivity.class);
        Acc.type(old, R.id.pwdET, "wrongpass");
        Acc.clickToToast(old, R.id.nextIV, "密码不正确");
        Acc.type(old, R.id.pwdET, "oldpass");
        Acc.click(old, R.id.nextIV);
        ChangePwdNewActivity fresh = Acc.next(old, ChangePwdNewActivity.class);
        Acc.type(fresh, R.id.pwdET, "newpass");
        Acc.click(fresh, R.id.nextIV);
        ChangePwdNewNextActivity confirm = Acc.next(fresh, ChangePwdNewNextActivity.class);
        // Differs from the new password only in the case of its last letter, so the match check is
        // case-sensitive.
        Acc.type(confirm, R.id.pwdET, "newpasS");
        Acc.clickToToast(confirm, R.id.nextIV, "两次密码输入不相同");
        Acc.type(confirm, R.id.pwdET, "newpass");
        Acc.clickToToast(confirm, R.id.nextIV, "修改成功");

        // Waiting for the login screen to start means the success path has finished before the
        // logout and the stored password are checked.
        Acc.sent(confirm, LoginActivity.class);
        assertFalse(App.getInstance().isLogin());
        JSONObject account = s.where("users", "phone", "13944440001").get(0);
        assertEquals("newpass", account.getString("password"));
    }

    @Test
    public void currentPasswordNeedsSixCharactersAndAValidLogin() {
        Acc.loggedIn(s, "13944440002", "oldpass");
        ChangePwdActivity old = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        Acc.clickToToast(old, R.id.nextIV, "密码不能为空");
        // The empty field is checked first, then the length: three characters is below the six
        // needed.
        Acc.type(old, R.id.pwdET, "old");
        Acc.clickToToast(old, R.id.nextIV, "密码不能少于6位");
        // Replacing the stored token means the app's "token-" plus phone no longer matches, so the
        // correct six-character password below is refused with the log-in-again toast.
        s.where("users", "phone", "13944440002").get(0).put("token", "logged-in-elsewhere");
        Acc.type(old, R.id.pwdET, "oldpass");
        Acc.clickToToast(old, R.id.nextIV, "请重新登录");
    }
}
