/*
 * Opens IRDManageActivity directly and walks one key through learning, a test send, confirming it
 * responded and naming it. It then checks the intent that the submit button starts. The func_id of
 * the app_other_study request must come back in the app_other_ctrl test send and in the handed-on
 * code. The activity's ctrl_dev_id must also appear in each message and in the intent.
 */
package com.sellavia.hoopeu.ir;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sellavia.common.view.SwipeRecyclerView;
import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.main.irdenfine.IRDManageActivity;
import com.sellavia.hoopeu.standin.StandIn;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** IRDManageActivity (nothing opens it): a key is learned, tested and named, and handed on for naming the remote. */
@RunWith(RobolectricTestRunner.class)
public class IrdManageTest {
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
    public void learnsTestsAndNamesAKey() {
        IRDManageActivity a = Robolectric.buildActivity(IRDManageActivity.class).setup().get();
        // ctrl_dev_id is filled in after the screen opens; every later request must carry it, so
        // the test waits for it before reading it.
        Await.until("controller id", () -> !TextUtils.isEmpty(ReflectionHelpers.getField(a, "ctrl_dev_id")));
        String ctrl = ReflectionHelpers.getField(a, "ctrl_dev_id");
        // Submitting before any key is learned is refused with a toast.
        a.findViewById(R.id.sumbitTV).performClick();
        assertEquals("请添加设备", Ir.toast());

        RecyclerView keys = ((SwipeRecyclerView) a.findViewById(R.id.swipeRefreshLayout)).getRecyclerView();
        // Clicking the first key row opens the dialog that offers 开始学习.
        Ir.clickRow(keys, 0);
        JSONObject before = s.lastSent("app_other_study");
        Ir.clickInDialog("开始学习");
        Await.idle(1000);
        // before is the message seen ahead of the click, so this waits for the new study request
        // and not an older one.
        JSONObject study = Ir.sent(s, "app_other_study", before);
        assertEquals(ctrl, study.getString("ctrl_dev_id"));
        String funcId = study.getString("func_id");

        before = s.lastSent("app_other_ctrl");
        Ir.clickInDialog(R.id.sendTV);
        assertEquals(funcId, Ir.sent(s, "app_other_ctrl", before).getString("func_id"));
        // hasResponTV confirms the test send worked and leads to the naming dialog with nameET.
        Ir.clickInDialog(R.id.hasResponTV);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.nameET)).setText("开灯");
        Ir.clickInDialog(R.id.sumbitTV);

        // The functions extra is a JSON array. Its first entry must hold the typed name, func_type
        // switch_open, and a code joined from ctrl_dev_id and func_id: ctrl 7 and func 3 give
        // other-7-3.
        a.findViewById(R.id.sumbitTV).performClick();
        Intent naming = Ir.next(a);
        assertEquals(ctrl, naming.getStringExtra("ctrl_dev_id"));
        JSONObject key = JSON.parseArray(naming.getStringExtra("functions")).getJSONObject(0);
        assertEquals("开灯", key.getString("func_name"));
        assertEquals("switch_open", key.getString("func_type"));
        assertEquals("other-" + ctrl + "-" + funcId, key.getString("code")); // what the stand-in's robot learned
    }
}
