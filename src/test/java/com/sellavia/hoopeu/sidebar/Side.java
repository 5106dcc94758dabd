/*
 * Static helpers for the sidebar tests: logging a user in against StandIn and waiting for MQTT,
 * building JSON rows, following started screens, reading texts and toasts, laying out list rows
 * and clicking in dialogs. user changes app-wide state, the current user and the MQTT connection,
 * which is why the tests that call it disconnect in tearDown.
 */
package com.sellavia.hoopeu.sidebar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.bean.UserBean;
import com.sellavia.hoopeu.standin.StandIn;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/** Test helper: a logged-in user with a robot, connected to the stand-in's broker; finding and clicking views. */
public final class Side {
    /**
     * No instances; every member is static.
     */
    private Side() {
    }

    /** Seeds the account and its current robot, makes it App's user, and connects MQTT as the app does. */
    public static UserBean user(StandIn s, String phone, String robot) {
        // The password is fixed and the token is token-<phone>, the same value given to the
        // UserBean as authorization below.
        JSONObject row = new JSONObject();
        row.put("phone", phone);
        row.put("password", "secret1");
        row.put("token", "token-" + phone);
        row.put("deviceId", robot);
        s.seed("users", row);
        UserBean user = new UserBean();
        user.phone = phone;
        user.authorization = "token-" + phone;
        user.deviceId = robot;
        App.getInstance().setUserBean(user);
        // A one-element array lets the anonymous subscriber set a flag that the lambda below can
        // read.
        final boolean[] connected = {false};
        // Registered before initMQTT so that a connectSuccess event posted during the connection
        // is not missed; it is unregistered once heard.
        Object heard = new Object() {
            @Subscriber(mode = ThreadMode.MAIN, tag = "connectSuccess")
            private void connectSuccess(String msg) {
                connected[0] = true;
            }
        };
        EventBus.getDefault().register(heard);
        App.getInstance().initMQTT();
        Await.until("MQTT connected", () -> connected[0]);
        EventBus.getDefault().unregister(heard);
        return user;
    }

    /**
     * Takes key and value in turn; every key must be a String, and an odd count throws
     * ArrayIndexOutOfBoundsException on the last key. For example row("id", "1") gives {"id":"1"}.
     */
    static JSONObject row(Object... pairs) {
        JSONObject j = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) j.put((String) pairs[i], pairs[i + 1]);
        return j;
    }

    /** Starts the screen that the given screen last started, with the intent it sent. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
        // getNextStartedActivity takes the intent off the queue, so each started screen can be
        // followed only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails when nothing was started or a different class was started.
        if (intent == null || !cls.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " to be started, got " + intent);
        }
        // setup runs the new screen through create, start and resume.
        return Robolectric.buildActivity(cls, intent).setup();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Text of the most recent toast in the test, or null if none was shown.
     */
    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The row views of a list, laid out as they are on screen. */
    static View item(RecyclerView rv, int position) {
        // Measuring and laying out at a fixed 1080 by 1920 makes the list bind its rows; a
        // position with no bound holder makes findViewHolderForAdapterPosition return null and the
        // call throw NullPointerException.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks the view showing that text in the dialog shown last. */
    static void clickInDialog(String text) {
        // Throws NullPointerException if no dialog has been shown.
        Dialog d = ShadowDialog.getLatestDialog();
        View v = find(d.getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("no \"" + text + "\" in the dialog");
        v.performClick();
    }

    /**
     * Depth-first over the view tree, returning the first TextView whose text equals the given
     * text exactly, or null if there is none.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
