package com.sellavia.hoopeu.rf;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sellavia.common.view.SwipeRecyclerView;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.bean.UserBean;
import com.sellavia.hoopeu.standin.SharedArea;
import com.sellavia.hoopeu.standin.StandIn;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Test helper of the RF area: a signed-in user with a robot and a room, and taps on dialogs and grid cells. */
final class Screens {
    static final String ROOM_ID = "7", ROOM = "客厅";

    private Screens() {
    }

    public static class Connected {
        boolean done;

        @Subscriber(mode = ThreadMode.MAIN, tag = "connectSuccess")
        private void connected(String msg) {
            done = true;
        }
    }

    /** Seeds a room of the robot (the cloud's "rooms" row). */
    static void seedRoom(StandIn s, String robot) {
        seedRoom(s, robot, ROOM);
    }

    static void seedRoom(StandIn s, String robot, String name) {
        JSONObject room = new JSONObject();
        room.put("id", ROOM_ID);
        room.put("roomId", ROOM_ID);
        room.put("roomName", name);
        room.put("deviceId", robot);
        s.seed("rooms", room);
    }

    /** Seeds the user {phone, token, deviceId}, signs the app in as that user and connects MQTT. */
    static void signIn(StandIn s, String phone, String robot) {
        JSONObject row = new JSONObject();
        row.put("phone", phone);
        row.put("token", "token-" + phone);
        row.put("deviceId", robot);
        s.seed("users", row);
        UserBean user = new UserBean();
        user.phone = phone;
        user.authorization = "token-" + phone;
        user.deviceId = robot;
        App app = App.getInstance();
        app.setUserBean(user);
        final Connected c = new Connected();
        EventBus.getDefault().register(c);
        app.initMQTT();
        Await.until("MQTT connected", () -> c.done);
        EventBus.getDefault().unregister(c);
    }

    private static final List<ActivityController<?>> started = new ArrayList<>();

    /** Starts a screen with the extras its caller puts in (IntentUtil.startActivity). */
    static <T extends Activity> ActivityController<T> controller(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        started.add(c);
        return c;
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return controller(cls, intent).get();
    }

    /** Destroys the screens a test started, so that they hear no replies of the next test. */
    static void closeAll() {
        for (ActivityController<?> c : started) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // destroyed by the test itself
            }
        }
        started.clear();
    }

    /** Starts the screen that the given one started last, with its extras. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        if (!cls.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        return start(cls, intent);
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The newest showing dialog with a view of that text, or null. */
    static Dialog dialogWith(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && find(d.getWindow().getDecorView(), text) != null) return d;
        }
        return null;
    }

    /** Taps the view of that text in the newest showing dialog that has one. */
    static void tap(String text) {
        Dialog d = dialogWith(text);
        assertNotNull("no dialog shows " + text, d);
        find(d.getWindow().getDecorView(), text).performClick();
        Await.idle(0);
    }

    /** Taps a view (by id) of the newest showing dialog that has that text. */
    static Dialog tapIn(String text, int id) {
        Dialog d = dialogWith(text);
        assertNotNull("no dialog shows " + text, d);
        d.findViewById(id).performClick();
        Await.idle(0);
        return d;
    }

    private static ListView list(View v, String item) {
        if (v instanceof ListView) {
            ListAdapter a = ((ListView) v).getAdapter();
            for (int i = 0; a != null && i < a.getCount(); i++) {
                if (item.equals(String.valueOf(a.getItem(i)))) return (ListView) v;
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = list(((ViewGroup) v).getChildAt(i), item);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The showing action sheet's list that offers that item, or null. */
    static ListView sheetWith(String item) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            ListView found = d.isShowing() ? list(d.getWindow().getDecorView(), item) : null;
            if (found != null) return found;
        }
        return null;
    }

    /** Picks that item of the showing action sheet. */
    static void pick(String item) {
        ListView l = sheetWith(item);
        assertNotNull("no sheet offers " + item, l);
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            if (item.equals(String.valueOf(l.getAdapter().getItem(i)))) l.performItemClick(null, i, i);
        }
        Await.idle(0);
    }

    /** Waits until the loading dialog of the screen's request is gone. */
    static void loaded() {
        Await.until("the reply", () -> dialogWith("加载中…") == null);
    }

    static void toast(String text) {
        Await.until("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * A remote of that kind (pt2262 / other) with its keys as the stand-in keeps it after the app added it; the
     * learned code of key n is kind-id-n.
     */
    static JSONObject seedRemote(StandIn s, String kind, String robot, String name, String... keys) {
        String id = String.valueOf(SharedArea.IDS.incrementAndGet());
        JSONObject d = new JSONObject();
        d.put("kind", kind);
        d.put("id", id);
        d.put("ctrl_dev_id", Integer.valueOf(id));
        d.put("ctrl_dev_name", name);
        d.put("room_id", Integer.valueOf(ROOM_ID));
        d.put("room_name", ROOM);
        d.put("device_id", robot);
        JSONArray functions = new JSONArray();
        for (int i = 0; i < keys.length; i++) {
            JSONObject f = new JSONObject();
            f.put("func_id", i + 1);
            f.put("func_name", keys[i]);
            f.put("pt2262".equals(kind) ? "func_code" : "code", kind + "-" + id + "-" + (i + 1));
            functions.add(f);
        }
        d.put("functions", functions);
        d.put("func_num", keys.length);
        return s.seed("devices", d);
    }

    /** The robot's remotes of that kind in the stand-in. */
    static List<JSONObject> remotes(StandIn s, String kind, String robot) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject d : s.where("devices", "device_id", robot)) {
            if (kind.equals(d.getString("kind"))) out.add(d);
        }
        return out;
    }

    /**
     * Learns the key at that grid position of a manage screen as the user does: 开始学习, the robot's code arrives,
     * 发送 (a test of the code, sent as ctrlType), 有响应, then the key's name.
     */
    static JSONObject learn(StandIn s, Activity manage, int position, String ctrlType, String name) {
        cell(manage, position).performClick();
        tap("开始学习");
        Await.idle(1000);
        Await.until("the learned code", () -> dialogWith("有响应") != null);
        JSONObject before = s.lastSent(ctrlType);
        tap("发送");
        Await.until("the test send", () -> s.lastSent(ctrlType) != before);
        tap("有响应");
        Dialog d = dialogWith("名称");
        assertNotNull(d);
        ((EditText) d.findViewById(R.id.nameET)).setText(name);
        tapIn("名称", R.id.sumbitTV);
        return s.lastSent(ctrlType);
    }

    private static RecyclerView grid(Activity a) {
        RecyclerView rv = ((SwipeRecyclerView) a.findViewById(R.id.swipeRefreshLayout)).getRecyclerView();
        Await.idle(0);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    static int cells(Activity a) {
        return grid(a).getAdapter().getItemCount();
    }

    static View cell(Activity a, int position) {
        return grid(a).findViewHolderForAdapterPosition(position).itemView;
    }

    static String cellName(Activity a, int position) {
        return ((TextView) cell(a, position).findViewById(R.id.nameTV)).getText().toString();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        Await.idle(0);
    }
}
