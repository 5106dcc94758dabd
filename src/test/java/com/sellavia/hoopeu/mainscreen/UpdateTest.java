/*
 * Drives the update flows in Robolectric against the StandIn. Each test signs in, empties the
 * version tables, seeds what it needs, starts the main screen and waits for the offer dialog. The
 * app test then serves the package through the files table and follows the install intent to its
 * file. The firmware tests set the robot's sys_version against a seeded firmware version, then
 * check either the send_sys_update message or that no dialog appears.
 */
package com.sellavia.hoopeu.mainscreen;

import static com.sellavia.hoopeu.alarm.Screens.awaitToast;
import static com.sellavia.hoopeu.alarm.Screens.clickInDialog;
import static com.sellavia.hoopeu.alarm.Screens.dialog;
import static com.sellavia.hoopeu.alarm.Screens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.MainActivity;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.account.Acc;
import com.sellavia.hoopeu.standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The app's update check (5 s after the start, and from the drawer) and download, the robot's firmware update offer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private StandIn s;
    private JSONObject robot;

    @BeforeClass
    public static void standIn() {
        StandIn.get();
    }

    @Before
    public void setUp() {
        s = StandIn.get();
        robot = Main.login();
        // Emptied so each test sees only the versions it seeds; leftovers from an earlier test
        // could change which offer appears.
        s.table("app_versions").clear();
        s.table("firmware_versions").clear();
    }

    @After
    public void tearDown() throws InterruptedException {
        Main.stop();
    }

    /**
     * Seeds one app version whose url points at /hoopeu.apk under the StandIn's HTTP base, with
     * the message the dialog is expected to show.
     */
    private void appVersion(int code, String name) {
        s.seed("app_versions", new JSONObject().fluentPut("versionCode", code).fluentPut("versionName", name)
                .fluentPut("url", s.httpBase() + "/hoopeu.apk").fluentPut("updateMessage", "修复了一些问题"));
    }

    @Test
    public void aNewerAppIsOfferedAfterTheStartAndTheDrawerSaysWhenThereIsNone() throws Exception {
        appVersion(2, "1.1");
        MainActivity main = Main.start();
        // Each poll first idles 500 ms, so the check that runs after the start gets clock time
        // before the dialog is looked for.
        Await.until("the offer", () -> {
            Await.idle(500);
            return dialog() != null && find(dialog(), "下载新版本") != null;
        });
        assertNotNull(find(dialog(), "修复了一些问题"));
        // Seeded just before the update button, under the same /hoopeu.apk path that the seeded
        // url names; its body is what the installed file must contain.
        s.seed("files", new JSONObject().fluentPut("path", "/hoopeu.apk").fluentPut("body", "the new package"));
        clickInDialog("立即更新");
        // One-slot array so the lambda below can store into it.
        Intent[] install = {null};
        Await.until("the package handed to the installer", () -> {
            // Drains every started activity on each poll and keeps the last ACTION_VIEW one,
            // skipping any other intents started on the way.
            for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
                if (Intent.ACTION_VIEW.equals(i.getAction())) install[0] = i;
            }
            return install[0] != null;
        });
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The file at the path in the intent's data must hold exactly the seeded body.
        assertEquals("the new package", new String(Files.readAllBytes(Paths.get(install[0].getData().getPath())), StandardCharsets.UTF_8));

        appVersion(1, "1.0");
        // Clears the toasts shown so far, so only a toast raised by the drawer click below can
        // match.
        ShadowToast.reset();
        // With version 1 seeded, the drawer item must toast that the app is current and open no
        // dialog.
        Acc.clickToToast(main, R.id.itemll1, "当前已经是最新版本");
        assertNull(dialog());
    }

    @Test
    public void aRobotWithOlderFirmwareIsOfferedTheUpdate() {
        appVersion(1, "1.0");
        // The robot reports 2.0.1 against seeded firmware 2.0.2, and the firmware dialog is the
        // one awaited.
        robot.put("sys_version", "2.0.1");
        s.seed("firmware_versions", new JSONObject().fluentPut("versionName", "2.0.2").fluentPut("updateMessage", "更稳定"));
        Main.start();
        Await.until("the offer", () -> {
            Await.idle(500);
            return dialog() != null && find(dialog(), "固件更新") != null;
        });
        // The dialog joins the version and its message with a newline.
        assertNotNull(find(dialog(), "版本号：2.0.2\n更稳定"));
        clickInDialog("立即更新");
        awaitToast("正在更新，请等待。。。");
        // Accepting must send send_sys_update tagged mainandroid.
        assertEquals("mainandroid", s.lastSent("send_sys_update").getString("app_interface_tag"));
    }

    @Test
    public void aRobotWithTheLatestFirmwareIsNotOfferedIt() {
        appVersion(1, "1.0");
        robot.put("sys_version", "2.0.2");
        s.seed("firmware_versions", new JSONObject().fluentPut("versionName", "2.0.2").fluentPut("updateMessage", "更稳定"));
        // Last /app/appVersion request before the start; the wait below compares by identity, so
        // it passes once any newer request is recorded.
        JSONObject asked = s.lastHttp("/app/appVersion");
        Main.start();
        // Five idle seconds cover the delayed check, and the extra 500 ms after the new request
        // lets any dialog appear before asserting there is none.
        Await.idle(5000);
        Await.until("the firmware version asked", () -> s.lastHttp("/app/appVersion") != asked);
        Await.idle(500);
        assertNull(dialog());
    }
}
