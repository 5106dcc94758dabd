/*
 * Walks adding an appliance remote across four screens. SelectJiaDianControlListActivity picks the
 * kind, SelectBrandListActivity filters brands, SelectDeviceModelActivity tries code sets, and
 * DeviceNamedActivity names the remote and saves it to a room. Each screen is built from an Intent
 * the previous one produced, so the whole chain runs inside one test. The matching screen is used
 * only after its private ctrl_dev_id is non-empty, which both matching() and the first test await.
 * Expected study codes come from ETIR's tables and are compared with the app_ir_study messages
 * recorded in s, which is reassigned before each test.
 */
package com.sellavia.hoopeu.ir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sellavia.common.view.SwipeRecyclerView;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.main.jiadian.DeviceNamedActivity;
import com.sellavia.hoopeu.activity.main.jiadian.SelectBrandListActivity;
import com.sellavia.hoopeu.activity.main.jiadian.SelectDeviceModelActivity;
import com.sellavia.hoopeu.activity.main.jiadian.SelectJiaDianControlListActivity;
import com.sellavia.hoopeu.control.ir.IR;
import com.sellavia.hoopeu.standin.StandIn;

import et.song.jni.ir.ETIR;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Adding an appliance remote: kind, brand, code-set matching, naming. */
@RunWith(RobolectricTestRunner.class)
public class AddRemoteTest {
    /**
     * An instance field reassigned before each test, unlike the static field in the other test
     * classes.
     */
    private StandIn s;

    @BeforeClass
    public static void standIn() {
        // The result is not kept; the instance the tests use is assigned in signIn.
        StandIn.get();
    }

    @Before
    public void signIn() {
        s = Ir.signIn();
    }

    private static RecyclerView list(android.app.Activity a) {
        return ((SwipeRecyclerView) a.findViewById(R.id.swipeRefreshLayout)).getRecyclerView();
    }

    /**
     * kind, type and brand become the selectJiaDian, mType and brandIndex extras, while the brand
     * name and device name are fixed.
     */
    private SelectDeviceModelActivity matching(int kind, int type, int brand) {
        Intent i = new Intent(App.getInstance(), SelectDeviceModelActivity.class).putExtra("selectJiaDian", kind)
                .putExtra("brandName", "康佳").putExtra("devicesName", "电视").putExtra("mType", type)
                .putExtra("brandIndex", brand);
        SelectDeviceModelActivity m = Robolectric.buildActivity(SelectDeviceModelActivity.class, i).setup().get();
        // Read by reflection because the field is private; every study message checked later must
        // carry this id.
        Await.until("controller id", () -> !"".equals(ReflectionHelpers.getField(m, "ctrl_dev_id")));
        return m;
    }

    @Test
    public void addsATvRemoteFoundByBrandAndCodeSet() throws Exception {
        SelectJiaDianControlListActivity kinds = Robolectric.buildActivity(SelectJiaDianControlListActivity.class).setup().get();
        // Row 1 of the kinds list is the appliance the brand screen receives.
        Ir.clickRow(list(kinds), 1);
        SelectBrandListActivity brands = Robolectric.buildActivity(SelectBrandListActivity.class, Ir.next(kinds)).setup().get();
        Await.until("brands", () -> list(brands).getAdapter().getItemCount() > 0);
        ((EditText) brands.findViewById(R.id.brandET)).setText("康佳");
        assertEquals(1, list(brands).getAdapter().getItemCount());
        Ir.clickRow(list(brands), 0);
        Intent toMatching = Ir.next(brands);
        assertEquals(1, toMatching.getIntExtra("brandIndex", -1));

        SelectDeviceModelActivity m = Robolectric.buildActivity(SelectDeviceModelActivity.class, toMatching).setup().get();
        Await.until("controller id", () -> !"".equals(ReflectionHelpers.getField(m, "ctrl_dev_id")));
        String id = ReflectionHelpers.getField(m, "ctrl_dev_id");
        IR tv = ETIR.Builder(0x2000);
        // Matching starts from the first code set listed for brand 1.
        int codeSet = tv.GetBrandArray(1)[0];
        int[] keys = {0x200B, 0x2005, 0x2009};
        JSONObject fired = s.lastSent("app_ir_study");
        for (int step = 0; step < 3; step++) {
            m.findViewById(R.id.sumbitTV).performClick();
            fired = Ir.sent(s, "app_ir_study", fired);
            assertEquals(id, fired.getString("ir_id"));
            assertEquals("ir_tv", fired.getString("ir_type"));
            // Worked case: code set 0x3289 uses table 0x3288 for steps 1 and 2 and itself for step
            // 0; any other code set uses itself at every step.
            int table = codeSet == 0x3289 && step > 0 ? codeSet - 1 : codeSet;
            assertEquals(Base64.encodeToString(tv.Search(table, keys[step]), Base64.NO_WRAP), fired.getString("study_code"));
            // Confirms each of the three keys; after the third, the naming screen is started.
            m.findViewById(R.id.YesTV).performClick();
        }

        Intent toNaming = Ir.next(m);
        assertEquals(id, toNaming.getStringExtra("ctrl_dev_id"));
        // The naming screen takes its room from App's roomID and roomName, so they are set before
        // it is built.
        App.getInstance().roomID = "61";
        App.getInstance().roomName = "客厅";
        DeviceNamedActivity named = Robolectric.buildActivity(DeviceNamedActivity.class, toNaming).setup().get();
        assertEquals("电视", ((EditText) named.findViewById(R.id.nameET)).getText().toString());
        named.findViewById(R.id.sumbitTV).performClick();
        Ir.awaitToast("添加成功");
        // The saved remote is found in room 61 by the controller id used throughout matching.
        JSONObject added = s.where("devices", "room_id", "61").stream().filter(d -> id.equals(d.getString("id"))).findFirst().get();
        assertEquals("电视", added.getString("ir_name"));
        assertEquals(Ir.ROBOT, added.getString("device_id"));
        assertEquals(Ir.frame(0x2000, 1, 0, 0x200B), added.getJSONArray("functions").getJSONObject(0).getString("func_code"));
        // Saving closes the earlier screens at once, while the naming screen finishes only after a
        // delay, hence the 600 ms idle.
        assertTrue(kinds.isFinishing() && brands.isFinishing() && m.isFinishing());
        Await.idle(600);
        assertTrue(named.isFinishing());
    }

    @Test
    public void matchingStepsThroughTheCodeSetsOfTheBrand() throws Exception {
        SelectDeviceModelActivity m = matching(5, 0xA000, 0);
        JSONObject before = s.lastSent("app_ir_study");
        m.findViewById(R.id.sumbitTV).performClick();
        assertEquals(Ir.frame(0xA000, 0, 0, 0xA001), Ir.sent(s, "app_ir_study", before).getString("study_code")); // 电源开
        TextView set = m.findViewById(R.id.infoTV3);
        int total = ETIR.Builder(0xA000).GetBrandCount(0);
        // The counter shows the current set over the brand's code-set count taken from ETIR.
        assertEquals("第1/" + total + "套方案", set.getText().toString());
        m.findViewById(R.id.preTV).performClick();
        // Going back from the first set only raises a toast.
        assertEquals("已是第一组", Ir.toast());
        // Each NoTV moves one set on, and the loop fires again from the second set onward. With
        // total 3, the sets go 1 to 2 to 3, and the third NoTV leaves the counter at 3 and toasts.
        for (int i = 1; i <= total; i++) {
            if (i > 1) m.findViewById(R.id.sumbitTV).performClick();
            m.findViewById(R.id.NoTV).performClick();
        }
        assertEquals("已是最后一组", Ir.toast());
        assertEquals("第" + total + "/" + total + "套方案", set.getText().toString());
        // Changing sets keeps the step at 1 of 3.
        assertEquals("步骤1/3：发射 电源开 键", ((TextView) m.findViewById(R.id.infoTV2)).getText().toString());
    }

    @Test
    public void namingNeedsARoomAndReportsARefusedAdd() {
        // ctrl_dev_id is empty and App's room is cleared, so the first submit stops at the room
        // check.
        Intent i = new Intent(App.getInstance(), DeviceNamedActivity.class).putExtra("selectJiaDian", 6)
                .putExtra("mType", 0x8000).putExtra("ctrl_dev_id", "").putExtra("ir_type", "ir_fan");
        App.getInstance().roomID = "";
        App.getInstance().roomName = "";
        DeviceNamedActivity named = Robolectric.buildActivity(DeviceNamedActivity.class, i).setup().get();
        named.findViewById(R.id.sumbitTV).performClick();
        assertEquals("请选择房间", Ir.toast());

        named.findViewById(R.id.selectTV).performClick();
        // No room exists yet for this robot, so choosing one shows a toast instead of a list.
        Ir.awaitToast("暂无房间");
        JSONObject room = new JSONObject();
        room.put("roomId", "62");
        room.put("roomName", "卧室");
        room.put("deviceId", Ir.ROBOT);
        // Seeding a room for the robot makes the next tap list it.
        s.seed("rooms", room);
        named.findViewById(R.id.selectTV).performClick();
        Ir.clickInDialog("卧室");
        assertEquals("卧室", ((TextView) named.findViewById(R.id.roomTV)).getText().toString());

        // no controller id was given to this remote: the cloud refuses it
        named.findViewById(R.id.sumbitTV).performClick();
        Ir.awaitToast("添加失败");
        // The refused add was still sent, carrying the chosen room 62 as a number.
        assertEquals(62, s.lastSent("app_ir_add").getIntValue("room_id"));
    }
}
