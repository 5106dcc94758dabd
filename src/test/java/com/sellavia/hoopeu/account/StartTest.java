/*
 * Starts the app from the splash screen and checks where it routes, then covers the agreement
 * screen and the older login screen. splash answers the permission screen the splash starts,
 * allowing or denying everything asked. It then waits for the MQTT connection and 1.6 s of delayed
 * main-thread work, takes the intent for the expected screen, and checks that the splash finished.
 * Acp's singleton is cleared before each test through reflection, so each splash start gets a new
 * one. Routing depends on the user bean and the phone saved on the app.
 */
package com.sellavia.hoopeu.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpActivity;
import com.sellavia.common.utils.SPUtils;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.MainActivity;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.SplashActivity;
import com.sellavia.hoopeu.activity.WebActivity;
import com.sellavia.hoopeu.activity.config.LoginActivity;
import com.sellavia.hoopeu.activity.config.LoginActivityHistory;
import com.sellavia.hoopeu.activity.config.RegisterActivity;
import com.sellavia.hoopeu.activity.config.RegisterLoginActivity;
import com.sellavia.hoopeu.bean.UserBean;
import com.sellavia.hoopeu.standin.StandIn;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The start and its routing, the agreements, the old login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static StandIn s;

    @BeforeClass
    public static void standIn() {
        s = StandIn.get();
    }

    /** Each test is a fresh start of the app: Acp's singleton would keep the previous test's application. */
    @Before
    public void freshAcp() throws Exception {
        // getDeclaredField throws NoSuchFieldException if the library has no field of that name,
        // failing every test here in setup.
        java.lang.reflect.Field instance = Acp.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // The target is null because the field is static.
        instance.set(null, null);
    }

    /** Starts the splash, answers its permission request (allow or deny) and returns the screen it routes to. */
    private static Intent splash(boolean allow, Class<?> to) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AcpActivity acp = Acc.next(splash, AcpActivity.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(acp).getLastRequestedPermission();
        assertTrue(java.util.Arrays.asList(asked.requestedPermissions).contains(android.Manifest.permission.READ_PHONE_STATE));
        // Granting on the shadow application as well as in the results array lets later permission
        // checks see the grant too.
        if (allow) shadowOf(acp.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] answers = new int[asked.requestedPermissions.length];
        // One result per requested permission, all of them the same.
        java.util.Arrays.fill(answers, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        acp.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, answers);
        // The denied path waits here too, so MQTT must connect whether or not permissions are
        // granted.
        Await.until("MQTT connected", () -> App.getInstance().isConnected());
        Await.idle(1600);
        Intent next = Acc.sent(splash, to);
        assertTrue(splash.isFinishing());
        return next;
    }

    @Test
    public void firstStartAsksPermissionsStartsMqttAndOpensTheAgreementScreen() {
        splash(true, RegisterLoginActivity.class);
    }

    @Test
    public void savedUserRoutesToLoginWithoutRobotOrAliasElseToMain() {
        SPUtils.getInstance(App.getInstance()).putString("phone", "13911110001");
        UserBean user = new UserBean();
        user.phone = "13911110001";
        user.authorization = "t";
        user.alias = "hoopeu13911110001";
        App.getInstance().setUserBean(user);
        // With a phone, token and alias but no robot, the splash routes to login, here with
        // permissions denied.
        splash(false, LoginActivity.class);

        // A robot with an empty alias also leads to login; only with both set does the splash open
        // the main screen.
        user.deviceId = "R1";
        user.alias = "";
        App.getInstance().setUserBean(user);
        splash(false, LoginActivity.class);

        user.alias = "hoopeu13911110001";
        App.getInstance().setUserBean(user);
        assertEquals("true", splash(true, MainActivity.class).getStringExtra("isRefresh"));
    }

    @Test
    public void agreementsMustBeAcceptedAndOpenTheirPages() {
        RegisterLoginActivity a = Robolectric.buildActivity(RegisterLoginActivity.class).setup().get();
        Acc.click(a, R.id.registerTV);
        // Without the box checked, register only shows a toast and the top-right button starts
        // nothing.
        assertEquals("请先勾选同意协议", ShadowToast.getTextOfLatestToast());
        Acc.click(a, R.id.tb_rtv);
        assertNull(shadowOf(a).getNextStartedActivity());

        ((CheckBox) a.findViewById(R.id.checkBox)).setChecked(true);
        Acc.click(a, R.id.xieyi1TV);
        WebActivity page = Acc.next(a, WebActivity.class);
        assertEquals("用户协议", Acc.text(page, R.id.tb_ctv));
        assertEquals(s.httpBase() + "/page/protocol.html?id=1",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        Acc.click(a, R.id.xieyi2TV);
        page = Acc.next(a, WebActivity.class);
        assertEquals("隐私协议", Acc.text(page, R.id.tb_ctv));
        assertEquals(s.httpBase() + "/page/protocol.html?id=2",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        Acc.click(a, R.id.registerTV);
        // Register starts the registration screen with type "0", and the top-right button then
        // opens login.
        assertEquals("0", Acc.sent(a, RegisterActivity.class).getStringExtra("type"));
        Acc.click(a, R.id.tb_rtv);
        Acc.sent(a, LoginActivity.class);
    }

    @Test
    public void oldLoginScreenIsDeclaredAndStarts() throws Exception {
        // getActivityInfo throws NameNotFoundException if the activity is not declared, which
        // fails this test.
        App.getInstance().getPackageManager().getActivityInfo(new ComponentName(App.getInstance(), LoginActivityHistory.class), 0);
        Activity old = Robolectric.buildActivity(LoginActivityHistory.class).setup().get();
        assertNotNull(old.findViewById(R.id.phoneET));
    }
}
