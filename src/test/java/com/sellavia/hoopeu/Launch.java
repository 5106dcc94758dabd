package com.sellavia.hoopeu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sellavia.common.utils.SPUtils;
import com.sellavia.hoopeu.activity.SplashActivity;
import com.sellavia.hoopeu.bean.UserBean;
import com.sellavia.hoopeu.standin.StandIn;
import com.mylhyl.acp.AcpActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Starts the app as Android does, against the local stand-in, and prints the screen it reaches (not a test: run
 * with {@code mvn -B test -Dtest=Launch}). With {@code -Dlaunch.user=PHONE:PASSWORD} it first registers that user
 * in the stand-in (SMS code, password), binds a robot "R&lt;PHONE&gt;" with a room and logs the user in on the app,
 * so that the splash routes to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    private static StandIn s;
    /** The token sent as Authorization: the SMS validation's, then the login's. */
    private static String token = "";

    @BeforeClass
    public static void standIn() {
        s = StandIn.get();
    }

    @Test
    public void launch() throws Exception {
        String user = System.getProperty("launch.user", "");
        if (!user.isEmpty()) logIn(user.substring(0, user.indexOf(':')), user.substring(user.indexOf(':') + 1));

        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        settle(2500);
        // Follows the screens started on the way, answering the permission request with "allow" as a user would.
        for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; settle(2500)) {
            if (next.getComponent() == null) continue; // the system's permission dialog, answered below
            screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            if (screen instanceof AcpActivity) {
                ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
                shadowOf(screen.getApplication()).grantPermissions(asked.requestedPermissions);
                int[] granted = new int[asked.requestedPermissions.length];
                screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
            }
        }
        System.out.println("Screen: " + screen.getClass().getName());
        print(screen.getWindow().getDecorView(), "  ");
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
    }

    /** Registers the user in the stand-in, binds a robot with a room and saves the login on the app. */
    private static void logIn(String phone, String password) throws Exception {
        post("/app/sms/send", "phone", phone, "type", "0");
        List<JSONObject> sms = s.where("sms", "phone", phone);
        if (!sms.isEmpty()) {
            token = JSON.parseObject(post("/app/sms/validate", "phone", phone, "code",
                    sms.get(sms.size() - 1).getString("code"))).getString("data");
            post("/app/login/register", "phone", phone, "password", password, "areaCode", "+86");
        }
        JSONObject login = JSON.parseObject(post("/app/login/login", "phone", phone, "password", password));
        if (login.getIntValue("code") != 0) throw new IllegalStateException(login.getString("msg"));
        token = login.getJSONObject("data").getString("token");
        String robot = "R" + phone;
        post("/app/userDevice", "devId", robot);
        if (s.where("rooms", "deviceId", robot).isEmpty()) {
            s.seed("rooms", new JSONObject().fluentPut("id", "1").fluentPut("roomId", "1").fluentPut("roomName", "客厅")
                    .fluentPut("deviceId", robot));
        }
        UserBean bean = new UserBean();
        bean.authorization = token;
        bean.phone = phone;
        bean.deviceId = robot;
        bean.alias = login.getJSONObject("data").getString("alias");
        App.getInstance().setUserBean(bean);
        SPUtils.getInstance(App.getInstance()).putString("phone", phone);
    }

    private static String post(String path, String... params) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < params.length; i += 2) form.add(params[i], params[i + 1]);
        Request request = new Request.Builder().url(s.httpBase() + path).post(form.build())
                .header("Authorization", token).build();
        return new OkHttpClient().newCall(request).execute().body().string();
    }

    /** Runs the app's main thread for about that long, letting answers from the stand-in arrive. */
    private static void settle(long millis) throws Exception {
        for (long t = 0; t < millis; t += 50) {
            Await.idle(50);
            Thread.sleep(50);
        }
    }

    private static void print(View v, String indent) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            if (!TextUtils.isEmpty(t.getText())) System.out.println(indent + t.getText());
            else if (!TextUtils.isEmpty(t.getHint())) System.out.println(indent + "[" + t.getHint() + "]");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent);
        }
    }
}
