/*
 * Walks registration (type "0") and the forgotten-password reset (type "1") through the phone,
 * SMS-code, password and password-again screens, then checks the account by logging in.
 * throughToPasswordAgain chains those screens, each one taken from the intent the previous screen
 * sent. It waits until the StandIn has recorded an SMS of the right type before reading its code.
 * The other tests start single screens directly with the extras they need, covering the phone
 * rules, the calling-code popup, the code countdown and the password rules.
 */
package com.sellavia.hoopeu.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.config.LoginActivity;
import com.sellavia.hoopeu.activity.config.RegisterActivity;
import com.sellavia.hoopeu.activity.config.RegisterCodeActivity;
import com.sellavia.hoopeu.activity.config.RegisterFinishActivity;
import com.sellavia.hoopeu.activity.config.RegisterPwdActivity;
import com.sellavia.hoopeu.activity.config.RegisterPwdAgainActivity;
import com.sellavia.hoopeu.activity.connectdevice.ConnectJudgeActivity;
import com.sellavia.hoopeu.MainActivity;
import com.sellavia.hoopeu.standin.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

/** Registering, resetting a forgotten password, and the phone, code and password rules of both. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private static StandIn s;

    @BeforeClass
    public static void standIn() {
        s = StandIn.get();
    }

    /** Phone, SMS code, password and password again, as the user goes through the screens of that type. */
    private static RegisterPwdAgainActivity throughToPasswordAgain(String type, String phone, String password) {
        // The type extra is what the SMS wait below compares with the newest SMS row's type.
        RegisterActivity a = Acc.start(RegisterActivity.class, "type", type);
        Acc.type(a, R.id.phoneET, phone);
        Acc.click(a, R.id.nextIV);
        RegisterCodeActivity code = Acc.next(a, RegisterCodeActivity.class);
        Acc.click(code, R.id.getCodeTV);
        // The newest SMS row must carry this flow's type, so an older row for the same phone is
        // not taken for this request.
        Await.until("SMS sent", () -> !s.where("sms", "phone", phone).isEmpty()
                && type.equals(s.where("sms", "phone", phone).get(s.where("sms", "phone", phone).size() - 1).getString("type")));
        Acc.type(code, R.id.codeET, Acc.smsCode(s, phone));
        Acc.click(code, R.id.nextIV);
        RegisterPwdActivity pwd = Acc.next(code, RegisterPwdActivity.class);
        Acc.type(pwd, R.id.pwdET, password);
        Acc.click(pwd, R.id.nextIV);
        RegisterPwdAgainActivity again = Acc.next(pwd, RegisterPwdAgainActivity.class);
        Acc.type(again, R.id.pwdET, password);
        return again;
    }

    /**
     * Clicks next without waiting; callers either wait for the screen it starts or click again and
     * wait for a toast.
     */
    private static Activity logIn(String phone, String password) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Acc.type(a, R.id.phoneET, phone);
        Acc.type(a, R.id.pwdET, password);
        Acc.click(a, R.id.nextIV);
        return a;
    }

    @Test
    public void registerKeepsTheAccountAndLeadsToTheRobotSetUp() {
        RegisterPwdAgainActivity again = throughToPasswordAgain("0", "13933330001", "abc123");
        Acc.click(again, R.id.nextIV);
        Acc.sent(again, RegisterFinishActivity.class); // on top of the robot set-up
        // Must follow the line above: sent drops the intents it passes over, so this relies on the
        // set-up screen being started after the finish screen.
        Acc.sent(again, ConnectJudgeActivity.class);
        assertEquals("hoopeu13933330001", App.getInstance().getUserBean().alias);
        // A new account has no robot yet, which is why logging in below also leads to the robot
        // set-up.
        assertEquals("", App.getInstance().getUserBean().getDeviceId());

        Acc.sent(logIn("13933330001", "abc123"), ConnectJudgeActivity.class);
    }

    @Test
    public void resetPasswordBySmsReplacesTheOldOne() {
        Acc.account(s, "13933330002", "oldpass", "R13933330002");
        RegisterPwdAgainActivity again = throughToPasswordAgain("1", "13933330002", "newpass");
        assertEquals("忘记密码", Acc.text(again, R.id.tb_ctv));
        Acc.clickToToast(again, R.id.nextIV, "修改成功");
        // Runs main-thread tasks due within 600 ms, after which the reset screen must be
        // finishing.
        Await.idle(600);
        assertTrue(again.isFinishing());

        // clickToToast clicks next a second time after logIn's own click, then waits for the
        // wrong-password toast for the old password.
        Acc.clickToToast(logIn("13933330002", "oldpass"), R.id.nextIV, "密码错误");
        Acc.sent(logIn("13933330002", "newpass"), MainActivity.class);
    }

    @Test
    public void phoneMustBeWellFormedAndKnownOrNewAsTheTypeAsks() {
        Acc.account(s, "13933330003", "abc123", "");
        RegisterActivity register = Acc.start(RegisterActivity.class, "type", "0");
        Acc.clickToToast(register, R.id.nextIV, "手机号不能为空");
        // Twelve digits fails the format check. The registered phone then fails for registration,
        // and an unknown one fails for reset.
        Acc.type(register, R.id.phoneET, "139333300031");
        Acc.clickToToast(register, R.id.nextIV, "手机号格式不对");
        Acc.type(register, R.id.phoneET, "13933330003");
        Acc.clickToToast(register, R.id.nextIV, "该手机号已注册");
        RegisterActivity forgot = Acc.start(RegisterActivity.class, "type", "1");
        Acc.type(forgot, R.id.phoneET, "13933339999");
        Acc.clickToToast(forgot, R.id.nextIV, "该手机号未注册");
    }

    @Test
    public void eachCallingCodeInThePopupGivesItsOwnCode() {
        RegisterActivity register = Acc.start(RegisterActivity.class, "type", "0");
        Set<String> codes = new HashSet<>();
        // Each pass opens the popup again and looks the item up in the newest dialog.
        for (int item : new int[]{R.id.itemTV1, R.id.itemTV2, R.id.itemTV3, R.id.itemTV4}) {
            Acc.click(register, R.id.phoneTypeTV);
            TextView shown = ShadowDialog.getLatestDialog().findViewById(item);
            shown.performClick();
            assertEquals(shown.getText().toString(), Acc.text(register, R.id.phoneTypeTV));
            codes.add(Acc.text(register, R.id.phoneTypeTV));
        }
        // Four distinct texts mean no two items set the same code.
        assertEquals(4, codes.size());
    }

    @Test
    public void smsCodeIsCheckedAndTheResendWaitsAMinute() {
        RegisterCodeActivity code = Acc.start(RegisterCodeActivity.class, "type", "0", "phone", "13933330004", "areaCode", "+86");
        Acc.clickToToast(code, R.id.nextIV, "验证码不能为空");
        Acc.click(code, R.id.getCodeTV);
        // The countdown starts at 59 s once the code is requested, and the button stays disabled
        // while it runs.
        Await.until("countdown", () -> "59s后重试".equals(Acc.text(code, R.id.getCodeTV)));
        assertFalse(code.findViewById(R.id.getCodeTV).isEnabled());
        // 30.5 s of main-thread time moves 59 s to 29 s. The next 30 s pass the end, so the button
        // shows its resend text and is enabled again.
        Await.idle(30500);
        assertEquals("29s后重试", Acc.text(code, R.id.getCodeTV));
        Await.idle(30000);
        assertEquals("重发验证码", Acc.text(code, R.id.getCodeTV));
        assertTrue(code.findViewById(R.id.getCodeTV).isEnabled());

        String right = Acc.smsCode(s, "13933330004");
        // Picks a code that is sure to differ from the one the StandIn made.
        Acc.type(code, R.id.codeET, right.equals("000000") ? "111111" : "000000");
        Acc.clickToToast(code, R.id.nextIV, "验证码错误");
    }

    @Test
    public void passwordsNeedSixCharactersAndMustMatch() {
        RegisterPwdActivity pwd = Acc.start(RegisterPwdActivity.class, "type", "0", "phone", "13933330005");
        Acc.clickToToast(pwd, R.id.nextIV, "密码不能为空");
        Acc.type(pwd, R.id.pwdET, "abc12");
        Acc.clickToToast(pwd, R.id.nextIV, "密码不能少于6位");
        RegisterPwdAgainActivity again = Acc.start(RegisterPwdAgainActivity.class, "type", "0", "phone", "13933330005",
                "password", "abc123");
        // The again screen checks the length before comparing with the password extra; ABC123
        // differs from abc123 only in case.
        Acc.type(again, R.id.pwdET, "abc12");
        Acc.clickToToast(again, R.id.nextIV, "密码不能少于6位");
        Acc.type(again, R.id.pwdET, "ABC123");
        Acc.clickToToast(again, R.id.nextIV, "两次密码输入不相同");
    }
}
