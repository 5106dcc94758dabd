package com.sellavia.hoopeu.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.bean.UserBean;
import com.sellavia.hoopeu.standin.StandIn;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Test helper: accounts in the stand-in, the screens a screen starts, typing, clicking and toasts. */
public final class Acc {
    private Acc() {
    }

    /** Seeds an account (cloud data) with that password and current robot ("" for none), not logged in. */
    public static JSONObject account(StandIn s, String phone, String password, String robot) {
        JSONObject row = new JSONObject();
        row.put("phone", phone);
        row.put("password", password);
        row.put("alias", "hoopeu" + phone);
        row.put("deviceId", robot);
        s.seed("users", row);
        return row;
    }

    /** Seeds an account with a token and makes it App's logged-in user. */
    public static UserBean loggedIn(StandIn s, String phone, String password) {
        JSONObject row = account(s, phone, password, "R" + phone);
        row.put("token", "token-" + phone);
        UserBean user = new UserBean();
        user.phone = phone;
        user.authorization = "token-" + phone;
        user.deviceId = "R" + phone;
        user.alias = "hoopeu" + phone;
        App.getInstance().setUserBean(user);
        return user;
    }

    /** The newest SMS code the stand-in made for that phone. */
    public static String smsCode(StandIn s, String phone) {
        java.util.List<JSONObject> rows = s.where("sms", "phone", phone);
        return rows.get(rows.size() - 1).getString("code");
    }

    /** Waits until the screen starts that activity and returns the intent it sent (screens started after it are passed over). */
    public static Intent sent(Activity from, Class<?> cls) {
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

    /** Waits until the screen starts that activity, then starts it with the intent it sent. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        return Robolectric.buildActivity(cls, sent(from, cls)).setup().get();
    }

    public static <T extends Activity> T start(Class<T> cls, String... extras) {
        Intent intent = new Intent(App.getInstance(), cls);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks and waits for that toast. */
    public static void clickToToast(Activity a, int id, String toast) {
        ShadowToast.reset();
        click(a, id);
        Await.until("toast " + toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }
}
