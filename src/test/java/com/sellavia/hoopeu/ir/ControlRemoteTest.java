/*
 * Runs one scenario across seven remote screens, one row of SCREENS each. keyAndDelete seeds a
 * remote, opens its screen and checks the app_ir_ctrl message one key sends. It then removes the
 * remote from the StandIn's devices table and checks that keys and delete are refused. Once the
 * remote is restored, delete must succeed and finish the screen. A second test opens a screen
 * whose remote is already absent and checks that its key sends nothing.
 */
package com.sellavia.hoopeu.ir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.main.jiadian.ControlAirActivity;
import com.sellavia.hoopeu.activity.main.jiadian.ControlAudioActivity;
import com.sellavia.hoopeu.activity.main.jiadian.ControlFanActivity;
import com.sellavia.hoopeu.activity.main.jiadian.ControlIPTVActivity;
import com.sellavia.hoopeu.activity.main.jiadian.ControlPJTActivity;
import com.sellavia.hoopeu.activity.main.jiadian.ControlSTBActivity;
import com.sellavia.hoopeu.activity.main.jiadian.ControlTVActivity;
import com.sellavia.hoopeu.standin.StandIn;

import et.song.jni.ir.ETIR;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Each of the seven remotes: a key sends its code, the remote is deleted, a refused key is reported. */
@RunWith(RobolectricTestRunner.class)
public class ControlRemoteTest {
    /**
     * Columns in order: the screen class, the type passed to ETIR.Builder, the ir_type stored on
     * the remote, the view id of the key pressed, and the ETIR key code whose frame that press
     * must send.
     */
    private static final Object[][] SCREENS = {
            {ControlAirActivity.class, 0xC000, "ir_air", R.id.key_power, 0xC001},
            {ControlTVActivity.class, 0x2000, "ir_tv", R.id.key_mute, 0x200D},
            {ControlSTBActivity.class, 0x4000, "ir_stb", R.id.key_menu, 0x402D},
            {ControlIPTVActivity.class, 0x2100, "ir_iptv", R.id.key_ok, 0x2111},
            {ControlAudioActivity.class, 0x2900, "ir_sound", R.id.key_play, 0x2915},
            {ControlPJTActivity.class, 0xA000, "ir_proj", R.id.key_power_on, 0xA001},
            {ControlFanActivity.class, 0x8000, "ir_fan", R.id.key_shake_head, 0x8005}};

    private StandIn s;

    @BeforeClass
    public static void standIn() {
        StandIn.get();
    }

    @Before
    public void signIn() {
        s = Ir.signIn();
    }

    @Test
    public void aKeySendsItsCodeAndTheRemoteCanBeDeleted() throws Exception {
        for (Object[] screen : SCREENS) {
            // The casts depend on the column order of SCREENS; a row in another order fails with a
            // ClassCastException.
            keyAndDelete((Class<? extends Activity>) screen[0], (int) screen[1], (String) screen[2], (int) screen[3], (int) screen[4]);
        }
    }

    private void keyAndDelete(Class<? extends Activity> screen, int type, String irType, int key, int code) throws Exception {
        // Picks the last code set of brand 1 rather than index 0, so the screen must pass the
        // stored code_bark through to Search; for example, a brand with 5 code sets gives 4.
        int codeBark = ETIR.Builder(type).GetBrandArray(1).length - 1;
        JSONObject remote = Ir.remote(s, irType, 1, codeBark);
        Activity a = Robolectric.buildActivity(screen, Ir.control(screen, remote, "客厅的遥控器")).setup().get();
        // The title bar must show the name passed in the intent's devicesName extra.
        assertEquals("客厅的遥控器", ((TextView) a.findViewById(R.id.tb_ctv)).getText().toString());
        Await.until("remote loaded", () -> ReflectionHelpers.getField(a, "mControlBean") != null);

        JSONObject before = s.lastSent("app_ir_ctrl");
        a.findViewById(key).performClick();
        JSONObject sent = Ir.sent(s, "app_ir_ctrl", before);
        assertEquals(remote.getString("id"), sent.getString("ir_id"));
        assertEquals(irType, sent.getString("ir_type"));
        assertEquals(Ir.frame(type, 1, codeBark, code), sent.getString("study_code"));

        // the remote is gone from the cloud (deleted on another phone): keys and delete are refused
        s.table("devices").remove(remote);
        Thread.sleep(600);
        // Toasts are cleared after the pause so awaitToast sees only the result of this press.
        Ir.clearToasts();
        a.findViewById(key).performClick();
        Ir.awaitToast("操作失败");
        delete(a);
        Ir.awaitToast("操作失败");

        // The same JSONObject goes back into the table under its original id, so the next delete
        // finds the remote.
        s.table("devices").add(remote);
        Thread.sleep(600);
        delete(a);
        Ir.awaitToast("删除成功");
        // A successful delete must also remove the row from the devices table, and the screen then
        // finishes itself.
        assertTrue(s.where("devices", "id", remote.getString("id")).isEmpty());
        Await.idle(600);
        assertTrue(a.isFinishing());
    }

    @Test
    public void aRemoteTheCloudDoesNotKnowIsReportedAndItsKeysStayInert() throws Exception {
        // The remote is seeded and removed before its screen opens, so the screen's lookup fails
        // and reports 遥控器不存在.
        JSONObject gone = Ir.remote(s, "ir_tv", 0, 0);
        s.table("devices").remove(gone);
        Activity a = Robolectric.buildActivity(ControlTVActivity.class, Ir.control(ControlTVActivity.class, gone, "电视")).setup().get();
        Ir.awaitToast("遥控器不存在");
        JSONObject before = s.lastSent("app_ir_ctrl");
        a.findViewById(R.id.key_power).performClick();
        Thread.sleep(300);
        // This is a reference comparison. The last app_ir_ctrl message must be the very object
        // seen before the click, or both null, so the key sent nothing within 300 ms.
        assertTrue(before == s.lastSent("app_ir_ctrl"));
    }

    /**
     * Clears toasts first so the caller's awaitToast sees only this attempt. It then opens the
     * title bar menu, picks its second item and confirms with 确定.
     */
    private static void delete(Activity a) {
        Ir.clearToasts();
        a.findViewById(R.id.tb_rightiv).performClick();
        Ir.clickInDialog(R.id.itemTV2);
        Ir.clickInDialog("确定");
    }
}
