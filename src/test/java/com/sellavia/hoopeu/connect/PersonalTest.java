/*
 * Walks the personal page in one test, in an order that ends with logging out: the phone number
 * shown, clearing the cache, opening the web page item and logging out. Each step checks its
 * effect: the file is gone, the page's title and URL are set, the users row has no token, the
 * screen finishes and opens the login screen, and App is no longer logged in.
 */
package com.sellavia.hoopeu.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.config.LoginActivity;
import com.sellavia.hoopeu.activity.sidebar.PersonalActivity;
import com.sellavia.hoopeu.standin.StandIn;
import com.sellavia.hoopeu.utils.FileUtils;
import com.sellavia.hoopeu.webkit.DemoWebviewActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** The personal page: the phone, clearing the cache, the KuGou page, logging out (changing the password is in account/). */
@RunWith(RobolectricTestRunner.class)
public class PersonalTest {
    private static StandIn s;

    @BeforeClass
    public static void standIn() {
        s = StandIn.get();
    }

    @Test
    public void phoneCacheKuGouAndLogOut() throws Exception {
        // The user is seeded with robot RB-51 and its phone number is expected on the page.
        Rig.user(s, "13955550051", "RB-51");
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        Await.until("phone shown", () -> "13955550051".equals(Rig.text(personal, R.id.mobileTV)));

        // Creates an empty file in the voice directory, making the directory first, so the clear
        // has something to delete.
        File voice = new File(FileUtils.getVoiceDir(), "old.amr");
        voice.getParentFile().mkdirs();
        new FileOutputStream(voice).close();
        Rig.clickToToast(personal, R.id.itemll3, "清除成功");
        assertFalse(voice.exists());

        Rig.click(personal, R.id.itemll4);
        DemoWebviewActivity kugou = Rig.next(personal, DemoWebviewActivity.class);
        assertEquals("酷狗音乐", Rig.text(kugou, R.id.tb_ctv));
        // The page's WebView is taken as the first child of the webFL container.
        WebView page = (WebView) ((ViewGroup) kugou.findViewById(R.id.webFL)).getChildAt(0);
        assertEquals("https://s.rokidcdn.com/mobile-app/h5/media/index.html#/kugou/userInfo", shadowOf(page).getLastLoadedUrl());

        Rig.click(personal, R.id.loginoutTV);
        Rig.clickInDialog("确定");
        // Logging out must clear the token in the seeded users row.
        Await.until("logged out", () -> s.where("users", "phone", "13955550051").get(0).getString("token") == null);
        // the screen moves on 500 ms after the cloud's answer, whenever that arrives
        Await.until("moved on", () -> {
            // Each poll runs queued main-thread work for 100 ms, so the delayed move can actually
            // happen between checks.
            Await.idle(100);
            return personal.isFinishing();
        });
        Rig.sent(personal, LoginActivity.class);
        assertFalse(App.getInstance().isLogin());
    }
}
