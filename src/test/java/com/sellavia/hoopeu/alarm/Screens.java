package com.sellavia.hoopeu.alarm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.contrarywind.view.WheelView;
import com.sellavia.common.view.CustomWheelView;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.bean.UserBean;
import com.sellavia.hoopeu.standin.StandIn;

import org.robolectric.Robolectric;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Test helper of the alarm area: a logged-in user with a robot, starting screens, dialogs and toasts. */
public final class Screens {
    static final String PHONE = "13800000007", ROBOT = "robot-7", TOKEN = "token-7";

    private Screens() {
    }

    /** Logs the user in (as the login screen leaves it) and waits for the app's MQTT link. */
    static void login() {
        StandIn s = StandIn.get();
        if (s.where("users", "phone", PHONE).isEmpty()) {
            JSONObject u = new JSONObject();
            u.put("phone", PHONE);
            u.put("deviceId", ROBOT);
            u.put("token", TOKEN);
            s.seed("users", u);
            s.seed("robots", new JSONObject().fluentPut("phone", PHONE).fluentPut("deviceId", ROBOT)); // bound and online
        }
        UserBean user = new UserBean();
        user.phone = PHONE;
        user.deviceId = ROBOT;
        user.authorization = TOKEN;
        App.getInstance().setUserBean(user);
        App.getInstance().initMQTT();
        // connected is not yet subscribed: wait until a message from the robot gets through
        Probe probe = new Probe();
        EventBus.getDefault().register(probe);
        JSONObject ping = new JSONObject();
        ping.put("msg_type", "alarm_test_probe");
        Await.until("MQTT subscribed", () -> {
            if (App.getInstance().isConnected()) s.toApp(ping);
            return probe.heard;
        });
        EventBus.getDefault().unregister(probe);
    }

    public static class Probe {
        volatile boolean heard;

        @Subscriber(mode = ThreadMode.MAIN, tag = "alarm_test_probe")
        private void heard(String msg) {
            heard = true;
        }
    }

    static void logout() throws InterruptedException {
        App.getInstance().disconnect();
        // MqttEngine.publishLimit drops a message sent again within 500 ms: let that pass, so that the next
        // test's first query (the same text as this one's) is sent
        Thread.sleep(500);
    }

    static <T extends Activity> T start(Class<T> cls, Bundle extras) {
        Intent i = new Intent(App.getInstance(), cls);
        if (extras != null) i.putExtras(extras);
        return start(cls, i);
    }

    static <T extends Activity> T start(Class<T> cls, Intent i) {
        T a = Robolectric.buildActivity(cls, i).setup().get();
        Await.idle(100);
        return a;
    }

    /** The screen an activity opened last, started with the intent it sent. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        if (i == null || !cls.getName().equals(i.getComponent().getClassName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " to be started, got " + i);
        }
        return start(cls, i);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static void awaitToast(String text) {
        Await.until("toast " + text, () -> text.equals(toast()));
    }

    /** Clicks the view showing this text in the dialog shown last. */
    public static void clickInDialog(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) throw new AssertionError("no dialog showing for " + text);
        View v = find(d.getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("no " + text + " in the dialog");
        v.performClick();
        Await.idle(100);
    }

    /** The window of the dialog shown last, or null. */
    public static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : d.getWindow().getDecorView();
    }

    public static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Picks a choice in the action sheet shown last. */
    public static void pickItem(String text) {
        Await.until("the choices", () -> dialog() != null && !all(dialog(), ListView.class).isEmpty());
        ListView list = all(dialog(), ListView.class).get(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                Await.idle(100);
                return;
            }
        }
        throw new AssertionError("no choice " + text);
    }

    /** Sets hour and minute in the time picker shown last and confirms. */
    static void pickTime(int hour, int minute) {
        List<WheelView> wheels = new ArrayList<>();
        for (WheelView w : all(dialog(), WheelView.class)) if (w.getVisibility() == View.VISIBLE) wheels.add(w);
        wheels.get(0).setCurrentItem(hour);
        wheels.get(1).setCurrentItem(minute);
        clickInDialog("确定");
    }

    /** Picks the minutes (1-5) in the minutes picker shown last and confirms. */
    static void pickMinutes(int minutes) {
        View d = dialog();
        ((CustomWheelView) d.findViewById(R.id.minWV)).setDefault(minutes - 1);
        d.findViewById(R.id.sumbitTV).performClick();
        Await.idle(100);
    }

    public static <V extends View> List<V> all(View root, Class<V> type) {
        List<V> out = new ArrayList<>();
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(all(((ViewGroup) root).getChildAt(i), type));
        }
        return out;
    }

    /** Drags the list down by a finger, as a user pulls to refresh. */
    public static void pullToRefresh(View list) {
        View layout = ((ViewGroup) list).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 800; y += 20) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 100, 800, 0));
        // Robolectric draws nothing, so the spinner's animation, at whose end the layout tells its listener, never
        // ends: once the drag has started the spinner, tell the listener as that end would
        if (!((SwipeRefreshLayout) layout).isRefreshing()) throw new AssertionError("the pull did not start a refresh");
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
        Await.idle(600);
    }

    /** Row n of a list, laid out. */
    public static View row(RecyclerView rv, int n) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 1600);
        return rv.findViewHolderForAdapterPosition(n).itemView;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** How many messages of that type the app has sent the stand-in so far. */
    public static int sent(String msgType) {
        int n = 0;
        synchronized (StandIn.get().received) {
            for (JSONObject m : StandIn.get().received) if (msgType.equals(m.getString("msg_type"))) n++;
        }
        return n;
    }

    static JSONObject row(String table, String field, Object value) {
        for (JSONObject r : StandIn.get().where(table, field, value)) return r;
        return null;
    }
}
