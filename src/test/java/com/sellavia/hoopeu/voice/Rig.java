package com.sellavia.hoopeu.voice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sellavia.common.utils.CheckDoubleClick;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.bean.UserBean;
import com.sellavia.hoopeu.service.PlayService;
import com.sellavia.hoopeu.standin.StandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/** Test helper of the voice tests: the user and robot they act for, a clean cloud, and taps on dialogs and lists. */
final class Rig {
    static final String PHONE = "13900000009", ROBOT = "robot-voice";

    private static final List<ActivityController<?>> started = new ArrayList<>();

    private Rig() {
    }

    /** Logs the user with a robot in, empties the voice area's tables and waits for MQTT. */
    static StandIn user() {
        StandIn s = StandIn.get();
        s.received.clear();
        for (String t : new String[]{"leavemsgs", "leavemsgs_received", "voice_files", "gallery"}) s.table(t).clear();
        s.table("users").removeAll(s.where("users", "phone", PHONE));
        JSONObject account = new JSONObject();
        account.put("phone", PHONE);
        account.put("deviceId", ROBOT);
        s.seed("users", account);
        UserBean u = new UserBean();
        u.phone = PHONE;
        u.deviceId = ROBOT;
        u.authorization = "token-voice";
        App.getInstance().setUserBean(u);
        ReflectionHelpers.setStaticField(CheckDoubleClick.class, "lastClickTime", 0L);
        // Binding PlayService gives its binder, as Android does; its player knows any clip as a 3 s sound.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayService.class),
                Robolectric.setupService(PlayService.class).onBind(null));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        PlayService.isPlaying = false;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        App.getInstance().initMQTT();
        Await.until("MQTT connected", () -> App.getInstance().isConnected());
        return s;
    }

    /** Starts a screen with the intent its caller sends (null: none); logout closes it. */
    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = intent == null ? Robolectric.buildActivity(cls) : Robolectric.buildActivity(cls, intent);
        started.add(c);
        return c.setup().get();
    }

    /** Closes the screens the test started (their EventBus subscribers go with them) and the MQTT link. */
    static void logout() {
        for (ActivityController<?> c : started) c.pause().stop().destroy();
        started.clear();
        App.getInstance().disconnect();
    }

    /** A message for the robot as the cloud lists it (type 1: the user's, 2: the robot's recording), at 08:30. */
    static JSONObject message(String id, int type, String weakTime, String text, String voice) {
        JSONObject m = new JSONObject();
        m.put("id", id);
        m.put("deviceId", ROBOT);
        m.put("type", type);
        m.put("state", "1");
        m.put("weakTime", weakTime);
        m.put("weak_time", weakTime);
        m.put("dayTime", "08:30");
        m.put("day_time", "08:30");
        m.put("yml", "ONCE".equals(weakTime) ? "2026-12-24" : "");
        m.put("msg", text);
        m.put("leavemsgType", voice.isEmpty() ? "TEXT" : "AUDIO");
        m.put("leavemsgName", voice);
        m.put("loop", "1");
        m.put("userDefineTimes", new JSONArray());
        m.put("user_define_times", new JSONArray());
        return m;
    }

    /** A message the user received, made 2026-12-24 08:30 local time: a text, or a voice clip when named. */
    static JSONObject received(String id, String text, String voice) {
        JSONObject m = new JSONObject();
        m.put("id", id);
        m.put("deviceId", ROBOT);
        m.put("tts", text);
        m.put("msgName", voice);
        m.put("createTime", created());
        return m;
    }

    /** 2026-12-24 08:30 local time in milliseconds, as the cloud gives creation times. */
    static String created() {
        try {
            return String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-12-24 08:30").getTime());
        } catch (ParseException e) {
            throw new AssertionError(e);
        }
    }

    /** A voice clip on the voice server for the robot. */
    static JSONObject voiceFile(String name, String content) {
        JSONObject f = new JSONObject();
        f.put("boardId", ROBOT);
        f.put("fileName", name);
        f.put("data", content.getBytes(StandardCharsets.US_ASCII));
        return f;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the button or list item with that text in the dialog shown last. */
    static void tapDialog(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (!tap(d.getWindow().getDecorView(), text)) throw new AssertionError("no \"" + text + "\" in the dialog");
        Await.idle(100);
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

    /** The row view at that position of a list, laid out. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
