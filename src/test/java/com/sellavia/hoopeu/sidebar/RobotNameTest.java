/*
 * Tests DChangeNameActivity against StandIn. A valid rename updates the seeded robot row, returns
 * result code 11 with the new name and closes the screen. A blank name is refused on the phone,
 * and a name for a robot StandIn does not hold is refused by the server while the screen stays
 * open. tearDown drops the MQTT connection each test opened through Side.user.
 */
package com.sellavia.hoopeu.sidebar;

import static com.sellavia.hoopeu.sidebar.Side.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.sidebar.device.DChangeNameActivity;
import com.sellavia.hoopeu.standin.StandIn;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Renaming the robot; the new name goes back to the robot's settings screen. */
@RunWith(RobolectricTestRunner.class)
public class RobotNameTest {
    private static StandIn s;

    @BeforeClass
    public static void standIn() {
        s = StandIn.get();
    }

    @After
    public void tearDown() {
        App.getInstance().disconnect();
    }

    /** Opened as the robot's settings screen opens it (for result 11, with its name and id). */
    private static DChangeNameActivity open(String deviceId, String deviceName) {
        // The name extra pre-fills nameET, as the first test asserts; the id is what the rename
        // request carries.
        Intent intent = new Intent().putExtra("deviceName", deviceName).putExtra("deviceId", deviceId);
        return Robolectric.buildActivity(DChangeNameActivity.class, intent).setup().get();
    }

    @Test
    public void renamesTheRobotAndReturnsTheNewName() {
        Side.user(s, "13700000011", "name-robot-1");
        // The returned row is read again after the rename to check the stored deviceName.
        JSONObject robot = s.seed("robots", row("deviceId", "name-robot-1", "deviceName", "叮当", "phone", "13700000011"));
        DChangeNameActivity a = open("name-robot-1", "叮当");
        EditText name = a.findViewById(R.id.nameET);
        assertEquals("叮当", name.getText().toString());

        name.setText("小叮当");
        a.findViewById(R.id.sumbitTV).performClick();
        Await.until("renamed", () -> "修改成功".equals(Side.toast()));
        assertEquals("小叮当", robot.getString("deviceName"));
        assertEquals(11, shadowOf(a).getResultCode());
        assertEquals("小叮当", shadowOf(a).getResultIntent().getStringExtra("deviceName"));
        // Finishing is checked only after Await.idle(500) has let the screen's pending work run.
        Await.idle(500);
        assertTrue(a.isFinishing());
    }

    @Test
    public void emptyNameIsRefusedAndAnUnknownRobotKeepsTheScreenOpen() {
        // No robots row is seeded for name-robot-2; that missing row is the server's refusal
        // below.
        Side.user(s, "13700000012", "name-robot-2");
        DChangeNameActivity a = open("name-robot-2", "叮当");
        ((EditText) a.findViewById(R.id.nameET)).setText("   ");
        // Whitespace-only input counts as empty; the toast is read right after the click, with no
        // wait.
        a.findViewById(R.id.sumbitTV).performClick();
        assertEquals("名字不能为空", Side.toast());

        ((EditText) a.findViewById(R.id.nameET)).setText("书房宝贝");
        a.findViewById(R.id.sumbitTV).performClick();
        Await.until("refused", () -> "设备不存在".equals(Side.toast()));
        assertFalse(a.isFinishing());
        // Counts the rename requests for this robot; exactly one means the blank name sent nothing
        // and the valid name was sent once.
        int sent = 0;
        // The list is locked while it is iterated, because StandIn adds requests to it as they
        // arrive.
        synchronized (s.received) {
            for (JSONObject r : s.received) {
                if ("/app/device/rename".equals(r.getString("path"))
                        && "name-robot-2".equals(r.getJSONObject("params").getString("deviceId"))) sent++;
            }
        }
        assertEquals(1, sent);
    }
}
