package com.sellavia.hoopeu.mainscreen;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.sellavia.common.utils.ActivityManager;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.MainActivity;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.account.Acc;
import com.sellavia.hoopeu.fragment.Fg_Device;
import com.sellavia.hoopeu.fragment.Tab_Main;
import com.sellavia.hoopeu.standin.StandIn;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/** Test helper of the main screen: a logged-in user with a robot in a room, the main screen and its room pages. */
final class Main {
    static final String PHONE = "13700000013", ROBOT = "R" + PHONE, ROOM = "1301";
    private static ActivityController<MainActivity> main;

    private Main() {
    }

    /** Logs the user in with a robot standing in room ROOM (as Acc does) and waits for the app's MQTT link. */
    static JSONObject login() {
        StandIn s = StandIn.get();
        s.table("users").removeAll(s.where("users", "phone", PHONE)); // a test may have switched its robot
        Acc.loggedIn(s, PHONE, "123456");
        s.table("robots").removeAll(s.where("robots", "deviceId", ROBOT));
        JSONObject robot = s.seed("robots", new JSONObject().fluentPut("phone", PHONE).fluentPut("deviceId", ROBOT)
                .fluentPut("deviceName", "叮当宝贝").fluentPut("light", true));
        if (s.where("rooms", "roomId", ROOM).isEmpty()) {
            s.seed("rooms", new JSONObject().fluentPut("id", ROOM).fluentPut("roomId", ROOM).fluentPut("roomName", "客厅")
                    .fluentPut("deviceId", ROBOT));
        }
        App.getInstance().initMQTT();
        Probe probe = new Probe();
        EventBus.getDefault().register(probe);
        Await.until("MQTT subscribed", () -> {
            if (App.getInstance().isConnected()) s.toApp(new JSONObject().fluentPut("msg_type", "main_test_probe"));
            return probe.heard;
        });
        EventBus.getDefault().unregister(probe);
        return robot;
    }

    public static class Probe {
        volatile boolean heard;

        @Subscriber(mode = ThreadMode.MAIN, tag = "main_test_probe")
        private void heard(String msg) {
            heard = true;
        }
    }

    /** Opens the main screen as the splash does and waits for the first room's devices. */
    static MainActivity start() {
        Intent i = new Intent(App.getInstance(), MainActivity.class).putExtra("isRefresh", "true");
        main = Robolectric.buildActivity(MainActivity.class, i).setup();
        Await.until("the room's devices", () -> page() != null && page().getView() != null && list().getAdapter().getItemCount() > 1);
        return main.get();
    }

    static void stop() throws InterruptedException {
        if (main != null) main.pause().stop().destroy();
        main = null;
        ActivityManager.getInstance().finishAll();
        App.getInstance().disconnect();
        Thread.sleep(500); // publishLimit drops the same text again within 500 ms
    }

    /** Runs an animation such as the drawer's, which moves on as the screen is drawn. */
    static void animate(android.app.Activity a) {
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(480, 800,
                android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            Await.idle(20);
            a.getWindow().getDecorView().draw(canvas);
        }
    }

    static Tab_Main home() {
        return (Tab_Main) tab(Tab_Main.TAG);
    }

    static android.support.v4.app.Fragment tab(String tag) {
        return main.get().getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The device page of the room shown. */
    static Fg_Device page() {
        Tab_Main home = home();
        if (home == null || home.mViewPager == null || home.mViewPager.getAdapter() == null) return null;
        for (android.support.v4.app.Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f instanceof Fg_Device && f.getUserVisibleHint()) return (Fg_Device) f;
        }
        return null;
    }

    static RecyclerView list() {
        return (RecyclerView) page().getView().findViewById(R.id.swipeMenuRefreshLayout);
    }

    /** The row of the room's list with that name. */
    static View row(String name) {
        RecyclerView rv = list();
        for (int n = 0; n < rv.getAdapter().getItemCount() - 1; n++) {
            View v = com.sellavia.hoopeu.alarm.Screens.row(rv, n);
            if (name.equals(com.sellavia.hoopeu.alarm.Screens.text(v, R.id.nameTV))) return v;
        }
        throw new AssertionError("no row " + name);
    }
}
