/*
 * Drives the air-conditioner remote screen under Robolectric against the StandIn. It checks that a
 * key is refused until power is pressed. It then checks that each app_ir_ctrl message carries the
 * frame that a separately built AIR, brought to the same state, produces. signIn runs before each
 * test and returns the StandIn whose last sent messages press reads.
 */
package com.sellavia.hoopeu.ir;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.main.jiadian.ControlAirActivity;
import com.sellavia.hoopeu.control.ir.AIR;
import com.sellavia.hoopeu.standin.StandIn;

import et.song.jni.ir.ETIR;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The air conditioner's remote: power first, and the code sent follows the air conditioner's state. */
@RunWith(RobolectricTestRunner.class)
public class AirRemoteTest {
    private StandIn s;

    @BeforeClass
    public static void standIn() {
        StandIn.get();
    }

    @Before
    public void signIn() {
        s = Ir.signIn();
    }

    /**
     * Captures the last app_ir_ctrl message before the click, so Ir.sent waits for a different
     * object rather than returning what an earlier press left.
     */
    private JSONObject press(ControlAirActivity a, int key) {
        JSONObject before = s.lastSent("app_ir_ctrl");
        a.findViewById(key).performClick();
        return Ir.sent(s, "app_ir_ctrl", before);
    }

    @Test
    public void keysWaitForPowerAndSendTheStateShown() throws Exception {
        JSONObject remote = Ir.remote(s, "ir_air", 2, 0);
        ControlAirActivity a = Robolectric.buildActivity(ControlAirActivity.class,
                Ir.control(ControlAirActivity.class, remote, "空调")).setup().get();
        // Keys act only once the screen has loaded its remote into mControlBean, so the test waits
        // for that before the first click.
        Await.until("remote loaded", () -> ReflectionHelpers.getField(a, "mControlBean") != null);
        a.findViewById(R.id.key_temp_add).performClick();
        assertEquals("请先按电源键", Ir.toast());

        AIR air = (AIR) ETIR.Builder(0xC000); // the same presses on an air conditioner of its own
        // The expected frame uses brand 2 and code set 0, the same values the remote was seeded
        // with, and key code 0xC001 for the power press.
        assertEquals(Ir.frame(air, 2, 0, 0xC001), press(a, R.id.key_power).getString("study_code"));
        // The setters bring the reference AIR to the state the heat press should leave on screen,
        // before its frame is computed. The screen must then show 30℃ and the heat mode text.
        air.SetTemp((byte) 30);
        air.SetWindRate((byte) 1);
        air.SetWindDir((byte) 3);
        air.SetAutoWindDir((byte) 1);
        air.SetPower((byte) 0);
        air.SetMode((byte) 5);
        assertEquals(Ir.frame(air, 2, 0, 0xC001), press(a, R.id.key_hot).getString("study_code"));
        assertEquals("30℃", ((TextView) a.findViewById(R.id.showTV)).getText().toString());
        assertEquals("模式：制热", ((TextView) a.findViewById(R.id.modeTV)).getText().toString());
        // The reference AIR keeps the state set above, and the frame for key 0xC00D is taken from
        // it. After the press the screen must show one degree less: 30 becomes 29.
        assertEquals(Ir.frame(air, 2, 0, 0xC00D), press(a, R.id.key_temp_minus).getString("study_code"));
        assertEquals("29℃", ((TextView) a.findViewById(R.id.showTV)).getText().toString());
    }
}
