package com.sellavia.hoopeu.ir;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.bean.UserBean;
import com.sellavia.hoopeu.control.ir.IR;
import com.sellavia.hoopeu.standin.SharedArea;
import com.sellavia.hoopeu.standin.StandIn;

import et.song.jni.ir.ETIR;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the IR tests (not a test): the signed-in user, remotes in the stand-in, clicks on dialogs. */
final class Ir {
    static final String TOKEN = "ir-token", PHONE = "13800000006", ROBOT = "robot-ir";

    private Ir() {
    }

    /** Signs the user in (an account of the stand-in with a robot) and waits for the MQTT connection. */
    static StandIn signIn() {
        StandIn s = StandIn.get();
        if (s.where("users", "token", TOKEN).isEmpty()) {
            JSONObject u = new JSONObject();
            u.put("phone", PHONE);
            u.put("token", TOKEN);
            u.put("deviceId", ROBOT);
            s.seed("users", u);
        }
        UserBean user = new UserBean();
        user.phone = PHONE;
        user.authorization = TOKEN;
        user.deviceId = ROBOT;
        App.getInstance().setUserBean(user);
        App.getInstance().disconnect(); // the client of the test before, with the same client id
        App.getInstance().initMQTT();
        Await.until("MQTT connected", () -> App.getInstance().isConnected());
        return s;
    }

    /** A remote as an earlier app_ir_add left it in the stand-in. */
    static JSONObject remote(StandIn s, String irType, int brand, int codeBark) {
        JSONObject r = new JSONObject();
        r.put("kind", "ir");
        r.put("id", String.valueOf(SharedArea.IDS.incrementAndGet()));
        r.put("ir_type", irType);
        r.put("brand", brand);
        r.put("code_bark", codeBark);
        r.put("room_id", 7);
        r.put("device_id", ROBOT);
        return s.seed("devices", r);
    }

    /** The extras the device list passes to a remote's screen. */
    static Intent control(Class<? extends Activity> screen, JSONObject remote, String name) {
        return new Intent(App.getInstance(), screen).putExtra("deviceId", remote.getString("id"))
                .putExtra("devicesName", name).putExtra("room_id", remote.getString("room_id"));
    }

    /** The code ETIR gives for a key of a code set, as the app sends it. */
    static String frame(IR ir, int brand, int codeBark, int key) throws Exception {
        return Base64.encodeToString(ir.Search(ir.GetBrandArray(brand)[codeBark], key), Base64.NO_WRAP);
    }

    static String frame(int type, int brand, int codeBark, int key) throws Exception {
        return frame(ETIR.Builder(type), brand, codeBark, key);
    }

    /** Waits for the next message of that type the app sends. */
    static JSONObject sent(StandIn s, String msgType, JSONObject before) {
        Await.until(msgType, () -> s.lastSent(msgType) != null && s.lastSent(msgType) != before);
        return s.lastSent(msgType);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void clearToasts() {
        ShadowToast.reset();
    }

    static void awaitToast(String text) {
        Await.until("toast " + text, () -> text.equals(toast()));
    }

    /** Clicks the view showing that text in the dialog on top. */
    static void clickInDialog(String text) {
        Await.until("dialog with " + text, () -> ShadowDialog.getLatestDialog() != null
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
        View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        if (v.getParent() instanceof AbsListView) {
            AbsListView list = (AbsListView) v.getParent();
            list.performItemClick(v, list.getPositionForView(v), 0);
        } else {
            v.performClick();
        }
        Await.idle(10);
    }

    /** Clicks the view with that id in the dialog on top. */
    static void clickInDialog(int id) {
        Await.until("dialog", () -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        Await.idle(10);
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Clicks a row of a list once it is laid out. */
    static void clickRow(RecyclerView rv, int position) {
        Await.until("row " + position, () -> {
            rv.measure(0, 0);
            rv.layout(0, 0, 1080, 5000);
            return rv.findViewHolderForAdapterPosition(position) != null;
        });
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }
}
