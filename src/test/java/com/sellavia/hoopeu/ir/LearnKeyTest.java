/*
 * Checks learning a custom code for a key on three remote screens. Each check runs once per row of
 * SCREENS through onEachScreen, which sets the fields that open, learn and the checks read. A
 * learned code comes from an ir_learn record seeded into the StandIn before learning. It must
 * reappear in the test send and in the later replay, two app_ir_extra_ctrl messages told apart by
 * ctrl_test. The second test covers three failures: no code, an empty code, and a remote removed
 * during learning, whose retry reuses the same func_id.
 */
package com.sellavia.hoopeu.ir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.main.jiadian.ControlAirActivity;
import com.sellavia.hoopeu.activity.main.jiadian.ControlIPTVActivity;
import com.sellavia.hoopeu.activity.main.jiadian.ControlTVActivity;
import com.sellavia.hoopeu.standin.StandIn;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Learning a custom code for a key of a remote, testing it and saving its name. */
@RunWith(RobolectricTestRunner.class)
public class LearnKeyTest {
    /**
     * Columns in order: the screen class, the ir_type stored on the remote, the view id of the key
     * learned, and the customNum the saved key must carry.
     */
    private static final Object[][] SCREENS = {
            {ControlTVActivity.class, "ir_tv", R.id.key_menu, "tv_menu"},
            {ControlIPTVActivity.class, "ir_iptv", R.id.key_ok, "iptv_ok"},
            {ControlAirActivity.class, "ir_air", R.id.key_temp_add, "air_temp_add"}};

    /**
     * These fields hold the current SCREENS row and are set only by onEachScreen, so the checks
     * must be run through it.
     */
    private Class<? extends Activity> screen;
    private String irType, keyName;
    private int key;
    private StandIn s;

    /** Runs a check on the TV, IPTV and air-conditioner remotes (each saves a learned key its own way). */
    private void onEachScreen(Check check) throws Exception {
        for (Object[] sc : SCREENS) {
            screen = (Class<? extends Activity>) sc[0];
            irType = (String) sc[1];
            key = (int) sc[2];
            keyName = (String) sc[3];
            // Clears toasts between screens so one screen's toast cannot satisfy the next screen's
            // assertion.
            Ir.clearToasts();
            check.run();
        }
    }

    private interface Check {
        void run() throws Exception;
    }

    @BeforeClass
    public static void standIn() {
        StandIn.get();
    }

    @Before
    public void signIn() {
        s = Ir.signIn();
    }

    private Activity open(JSONObject remote) {
        Activity a = Robolectric.buildActivity(screen, Ir.control(screen, remote, "遥控器")).setup().get();
        Await.until("remote loaded", () -> ReflectionHelpers.getField(a, "mControlBean") != null);
        return a;
    }

    /** Study mode, the key, "start learning": returns the study request the app sent. */
    private JSONObject learn(Activity a, JSONObject before) throws InterruptedException {
        Thread.sleep(600); // the same request is sent once in 500 ms
        a.findViewById(key).performClick();
        Ir.clickInDialog("开始学习");
        Await.idle(1000);
        // Passing the last study request seen before the click makes a second learn on the same
        // screen wait for a new request.
        return Ir.sent(s, "app_ir_extra_study", before);
    }

    /**
     * Menu item itemTV1 switches the screen to study mode, shown by tipll becoming visible; a key
     * then opens the learning dialog instead of sending its code.
     */
    private static void studyMode(Activity a) {
        a.findViewById(R.id.tb_rightiv).performClick();
        Ir.clickInDialog(R.id.itemTV1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tipll).getVisibility());
    }

    @Test
    public void learnsAKeyTestsItAndSavesItsName() throws Exception {
        onEachScreen(this::learnTestAndName);
    }

    private void learnTestAndName() throws Exception {
        JSONObject remote = Ir.remote(s, irType, 0, 0);
        Activity a = open(remote);
        studyMode(a);
        // The code is seeded before learning so that the StandIn has it to answer the study
        // request.
        JSONObject code = new JSONObject();
        code.put("code", "LEARNED-" + irType);
        s.seed("ir_learn", code);
        JSONObject study = learn(a, s.lastSent("app_ir_extra_study"));
        assertEquals(remote.getString("id"), study.getString("ir_id"));
        assertEquals(irType, study.getString("ir_type"));
        // The expected func_id is 4 on each screen; the saved key's sensorId must later hold the
        // same value as a string.
        assertEquals(4, study.getIntValue("func_id"));

        JSONObject before = s.lastSent("app_ir_extra_ctrl");
        Ir.clickInDialog(R.id.sendTV);
        JSONObject test = Ir.sent(s, "app_ir_extra_ctrl", before);
        assertEquals("LEARNED-" + irType, test.getString("code"));
        // ctrl_test true marks this message as the dialog's test send, not a normal key press.
        assertEquals(true, test.getBoolean("ctrl_test"));

        Ir.clickInDialog(R.id.hasResponTV);
        // Submitting with nameET empty is refused with 输入不能为空, and the dialog stays open for the
        // retry.
        Ir.clickInDialog(R.id.sumbitTV);
        assertEquals("输入不能为空", Ir.toast());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.nameET)).setText("看球");
        Ir.clickInDialog(R.id.sumbitTV);
        Ir.awaitToast("添加成功");
        assertEquals("看球", ((TextView) a.findViewById(key)).getText().toString());
        // The name is saved into the remote's custom array in the devices table; the first entry
        // must hold the screen's key name and the func_id.
        JSONObject saved = s.where("devices", "id", remote.getString("id")).get(0).getJSONArray("custom").getJSONObject(0);
        assertEquals(keyName, saved.getString("customNum"));
        assertEquals("4", saved.getString("sensorId"));

        // out of study mode the key replays the learned code; a new screen shows its name
        a.findViewById(R.id.tb_rtv).performClick();
        // The air-conditioner screen refuses keys until power is pressed, as AirRemoteTest shows,
        // so it is switched on first.
        if (a instanceof ControlAirActivity) a.findViewById(R.id.key_power).performClick();
        before = s.lastSent("app_ir_extra_ctrl");
        Ir.clearToasts();
        a.findViewById(key).performClick();
        JSONObject replay = Ir.sent(s, "app_ir_extra_ctrl", before);
        // The replay must carry ctrl_test false and the func_id learned above.
        assertEquals(false, replay.getBoolean("ctrl_test"));
        assertEquals(4, replay.getIntValue("func_id"));
        Thread.sleep(300);
        Await.idle(100);
        assertEquals(null, Ir.toast()); // the reply was a success
        assertEquals("看球", ((TextView) open(remote).findViewById(key)).getText().toString());
    }

    @Test
    public void reportsWhatTheRobotHeardOrThatLearningFailed() throws Exception {
        onEachScreen(this::learningFailures);
    }

    private void learningFailures() throws Exception {
        // With no new ir_learn record seeded by this check, the first learn must end with 获取学习码失败.
        JSONObject remote = Ir.remote(s, irType, 0, 0);
        Activity a = open(remote);
        studyMode(a);
        learn(a, s.lastSent("app_ir_extra_study"));
        Ir.awaitToast("获取学习码失败");

        // An ir_learn record without a code field must give 学习码为空 instead.
        s.seed("ir_learn", new JSONObject());
        Ir.clearToasts();
        learn(a, s.lastSent("app_ir_extra_study"));
        Ir.awaitToast("学习码为空");

        // With the remote removed, learning fails and the dialog offers 重新配置.
        s.table("devices").remove(remote);
        JSONObject first = learn(a, s.lastSent("app_ir_extra_study"));
        Thread.sleep(600);
        Ir.clickInDialog("重新配置"); // "学习失败，请重新尝试"
        Await.idle(1000);
        // Passing first as before makes this wait for the retry's request. The retry must reuse
        // the func_id of the failed attempt instead of taking a new one.
        assertEquals(first.getIntValue("func_id"), Ir.sent(s, "app_ir_extra_study", first).getIntValue("func_id"));
        assertFalse(a.isFinishing());
        // the retry fails too; its answer would reach the next remote's screen (all take the same tag)
        Await.until("the retry's failure", () -> ShadowDialog.getLatestDialog().isShowing()
                && Ir.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "重新配置") != null);
    }
}
