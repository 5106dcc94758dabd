package com.sellavia.hoopeu.scene;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sellavia.common.view.SwipeRecyclerView;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.sidebar.smartscene.SceneManageActivity;
import com.sellavia.hoopeu.activity.sidebar.smartscene.SceneNameActivity;
import com.sellavia.hoopeu.bean.UserBean;
import com.sellavia.hoopeu.standin.StandIn;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Test helper of the scene tests: the user they act for, screens started and answered as Android does, taps. */
final class Rig {
    static final String PHONE = "13900000010", TOKEN = "token-scene", ROBOT = "robot-scene";

    private Rig() {
    }

    /** A logged-in user whose robot is ROBOT, the scene tables empty, MQTT connected. */
    static StandIn user() {
        StandIn s = StandIn.get();
        s.received.clear();
        s.table("scenes").clear();
        s.table("sceneVoices").clear();
        s.table("devices").removeAll(s.where("devices", "device_id", ROBOT));
        if (s.where("users", "token", TOKEN).isEmpty()) {
            JSONObject u = new JSONObject();
            u.put("phone", PHONE);
            u.put("token", TOKEN);
            u.put("deviceId", ROBOT);
            s.seed("users", u);
        }
        UserBean u = new UserBean();
        u.phone = PHONE;
        u.authorization = TOKEN;
        u.deviceId = ROBOT;
        App.getInstance().setUserBean(u);
        App.getInstance().initMQTT();
        Await.until("MQTT connected", () -> App.getInstance().isConnected());
        return s;
    }

    /** Ends the MQTT connection before the next test's client (same id) connects. */
    static void done() {
        App.getInstance().disconnect();
        Await.until("MQTT disconnected", () -> !App.getInstance().isConnected());
    }

    static JSONObject row(String... kv) {
        JSONObject j = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) j.put(kv[i], kv[i + 1]);
        return j;
    }

    /** The actions a save sent, as [[cmd_type, cmd, time_len], ...]. */
    static String cmds(JSONObject sent) {
        StringBuilder b = new StringBuilder();
        for (Object o : sent.getJSONArray("cmds")) {
            JSONObject c = (JSONObject) o;
            b.append(b.length() == 0 ? "" : ",").append("[" + c.get("cmd_type") + ", " + c.get("cmd") + ", " + c.get("time_len") + "]");
        }
        return "[" + b + "]";
    }

    static <T extends Activity> T start(Class<T> cls, Bundle extras) {
        Intent i = new Intent(App.getInstance(), cls);
        if (extras != null) i.putExtras(extras);
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** Starts the screen that `from` started last, with the intent it sent. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        T a = Robolectric.buildActivity(cls, i).setup().get();
        Await.idle(0);
        return a;
    }

    /** Hands the result of a finished screen to the one that started it for a result. */
    static void back(Activity from, Activity child) {
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        Await.idle(0);
    }

    /** Gives the scene its name through SceneNameActivity. */
    static void name(Activity editor, String name) {
        click(editor, R.id.sceneNameTV);
        Activity a = next(editor, SceneNameActivity.class);
        type(a, R.id.nameET, name);
        click(a, R.id.sumbitTV);
        back(editor, a);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        Await.idle(0);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void tapRow(Activity a, int listId, int position) {
        ListView list = (ListView) a.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Await.idle(0);
    }

    /** The texts of a scene editor's list rows (speckTV), the blank "add" row included. */
    static String rows(Activity a, int listId) {
        ListView list = (ListView) a.findViewById(listId);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            b.append(i == 0 ? "" : "|").append(((TextView) row.findViewById(R.id.speckTV)).getText());
        }
        return b.toString();
    }

    static RecyclerView recycler(Activity a) {
        return ((SwipeRecyclerView) a.findViewById(R.id.swipeRefreshLayout)).getRecyclerView();
    }

    /** Taps the item at that position of a SwipeRecyclerView, laid out. */
    static void tapItem(Activity a, int position) {
        RecyclerView list = recycler(a);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Await.idle(0);
    }

    /** Taps the button or list item with that text in the dialog shown last. */
    static void tapDialog(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (!tap(d.getWindow().getDecorView(), text)) throw new AssertionError("no \"" + text + "\" in the dialog");
        Await.idle(0);
    }

    private static boolean tap(View v, String text) {
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) return list.performItemClick(null, i, i);
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (tap(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        } else if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
            return v.performClick();
        }
        return false;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Comes back to the scene list (it reloads on restart after an editor was opened) and waits for n scenes. */
    static void reload(StandIn s, ActivityController<SceneManageActivity> list, int n) {
        s.received.clear();
        list.pause().stop().restart().resume();
        Await.until("scene list", () -> s.lastHttp("/app/scene/list") != null);
        Await.until(n + " scenes", () -> {
            Thread.sleep(100);
            return recycler(list.get()).getAdapter().getItemCount() == n;
        });
    }

    /** Comes back to the list with n scenes, taps the last and waits for its editor to load the scene. */
    static <T extends Activity> T reopen(StandIn s, ActivityController<SceneManageActivity> list, int n, Class<T> cls) {
        reload(s, list, n);
        tapItem(list.get(), n - 1);
        T ed = next(list.get(), cls);
        Await.until("scene loaded", () -> !text(ed, R.id.sceneNameTV).isEmpty());
        return ed;
    }

    /** Waits for the toast an MQTT reply brings, then lets the editor close itself (it finishes 500 ms later). */
    static void awaitDone(Activity editor, String toast) {
        Await.until(toast, () -> toast.equals(toast()));
        Await.idle(500);
        if (!editor.isFinishing()) throw new AssertionError("editor still open after " + toast);
    }
}
