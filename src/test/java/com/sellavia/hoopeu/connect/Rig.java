package com.sellavia.hoopeu.connect;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.bean.UserBean;
import com.sellavia.hoopeu.sidebar.Side;
import com.sellavia.hoopeu.standin.StandIn;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Test helper: a logged-in user connected to the stand-in's broker, the phone's radios, screens, clicks and toasts. */
final class Rig {
    private Rig() {
    }

    /** Seeds the account with its current robot ("" for none), makes it App's user and connects MQTT as the app does. */
    static UserBean user(StandIn s, String phone, String robot) {
        return Side.user(s, phone, robot);
    }

    /** Seeds a robot bound to that phone. */
    static JSONObject robot(StandIn s, String phone, String id, String name) {
        return s.seed("robots", new JSONObject().fluentPut("phone", phone).fluentPut("deviceId", id).fluentPut("deviceName", name));
    }

    /** The phone as a scan needs it: permissions given, location on, Bluetooth on or off. */
    static void phone(boolean bluetoothOn) {
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.BLUETOOTH_CONNECT);
        LocationManager lm = (LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn);
    }

    /** Waits until the screen starts that activity and returns the intent it sent (others started before it are passed over). */
    static Intent sent(Activity from, Class<?> cls) {
        final Intent[] sent = {null};
        Await.until(cls.getSimpleName() + " started", () -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            while (i != null && (i.getComponent() == null || !cls.getName().equals(i.getComponent().getClassName()))) {
                i = shadowOf(from).getNextStartedActivity();
            }
            sent[0] = i;
            return i != null;
        });
        return sent[0];
    }

    static <T extends Activity> T next(Activity from, Class<T> cls) {
        return Robolectric.buildActivity(cls, sent(from, cls)).setup().get();
    }

    static <T extends Activity> T start(Class<T> cls, String... extras) {
        Intent intent = new Intent(App.getInstance(), cls);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void awaitToast(String toast) {
        Await.until("toast " + toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Clicks and waits for that toast. */
    static void clickToToast(Activity a, int id, String toast) {
        ShadowToast.reset();
        click(a, id);
        awaitToast(toast);
    }

    /** Clicks the view showing that text in the dialog shown last. */
    static void clickInDialog(String text) {
        View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("no \"" + text + "\" in the dialog");
        v.performClick();
    }

    /** Picks the row showing that text in the list of the dialog shown last (a choice sheet). */
    static void pickInDialog(String text) {
        ListView lv = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            if (find(row, text) != null) {
                lv.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no \"" + text + "\" in the sheet");
    }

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

    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The row views of a list, laid out as they are on screen. */
    static View item(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }
}
