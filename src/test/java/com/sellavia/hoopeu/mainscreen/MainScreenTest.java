/*
 * Checks the drawer and the three bottom tabs of MainActivity after Main.login and Main.start,
 * with Main.stop closing everything after each test. The drawer test opens the drawer from the
 * home tab's menuIV and runs Main.animate so the slide completes. It then taps each item and
 * checks the activity started and its extras. The tab test taps the parent view of each tab label
 * and checks which tab fragment is visible.
 */
package com.sellavia.hoopeu.mainscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.MainActivity;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.account.Acc;
import com.sellavia.hoopeu.activity.WebActivity;
import com.sellavia.hoopeu.activity.connectdevice.WarrantyActivity;
import com.sellavia.hoopeu.activity.sidebar.ContactUsActivity;
import com.sellavia.hoopeu.activity.sidebar.PersonalActivity;
import com.sellavia.hoopeu.activity.sidebar.RoomManageActivity;
import com.sellavia.hoopeu.activity.sidebar.device.DevicesListActivity;
import com.sellavia.hoopeu.activity.sidebar.help.HelpUseActivity;
import com.sellavia.hoopeu.activity.sidebar.smartscene.SceneManageActivity;
import com.sellavia.hoopeu.alarm.Screens;
import com.sellavia.hoopeu.fragment.Tab_Look;
import com.sellavia.hoopeu.fragment.Tab_Main;
import com.sellavia.hoopeu.fragment.Tab_Message;
import com.sellavia.hoopeu.standin.StandIn;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The drawer and the tabs of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @BeforeClass
    public static void standIn() {
        StandIn.get();
    }

    @After
    public void tearDown() throws InterruptedException {
        Main.stop();
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        Main.login();
        MainActivity main = Main.start();
        Main.home().getView().findViewById(R.id.menuIV).performClick();
        // The drawer only moves on as the screen is drawn, so without these draws isDrawerOpen
        // would still be false.
        Main.animate(main);
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        // The drawer shows the logged-in phone number.
        assertEquals(Main.PHONE, Acc.text(main, R.id.mobileTV));
        // Item 7 is hidden for this user.
        assertEquals(View.GONE, main.findViewById(R.id.itemTV7).getVisibility());
        // screens and items are paired by index, and the order of each array must match the other.
        Class<?>[] screens = {PersonalActivity.class, DevicesListActivity.class, SceneManageActivity.class,
                RoomManageActivity.class, HelpUseActivity.class, ContactUsActivity.class};
        int[] items = {R.id.headll, R.id.itemTV1, R.id.itemTV3, R.id.itemTV4, R.id.itemTV5, R.id.itemTV6};
        for (int i = 0; i < items.length; i++) {
            Acc.click(main, items[i]);
            Acc.sent(main, screens[i]);
        }
        // itemTV2 opens WebActivity titled "技能说明", and itemll2 opens WarrantyActivity with type
        // "1".
        Acc.click(main, R.id.itemTV2);
        assertEquals("技能说明", Acc.sent(main, WebActivity.class).getStringExtra("title"));
        Acc.click(main, R.id.itemll2);
        assertEquals("1", Acc.sent(main, WarrantyActivity.class).getStringExtra("type"));
    }

    @Test
    public void theThreeTabsSwitch() {
        Main.login();
        MainActivity main = Main.start();
        View root = main.getWindow().getDecorView();
        ((View) Screens.find(root, "玩转叮当").getParent()).performClick();
        // The idle lets the tab's fragment transaction run before visibility is checked.
        Await.idle(100);
        assertTrue(Main.tab(Tab_Message.TAG).isVisible());
        assertFalse(Main.tab(Tab_Main.TAG).isVisible());
        ((View) Screens.find(root, "爱心看护").getParent()).performClick();
        Await.idle(100);
        assertTrue(Main.tab(Tab_Look.TAG).isVisible());
        // Only the chosen tab is visible; the one shown before is hidden.
        assertFalse(Main.tab(Tab_Message.TAG).isVisible());
        ((View) Screens.find(root, "智慧家居").getParent()).performClick();
        Await.idle(100);
        assertTrue(Main.tab(Tab_Main.TAG).isVisible());
    }
}
