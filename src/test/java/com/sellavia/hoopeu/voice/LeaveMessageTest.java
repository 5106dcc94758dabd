/*
 * Drives LiuYanActivity through Robolectric against StandIn and checks the rows it leaves in the
 * "leavemsgs" and "voice_files" tables and the toasts it shows. Each test begins with Rig.user,
 * which clears those tables, seeds the account and waits for MQTT, then opens a fresh
 * LiuYanActivity; Rig.logout closes every started screen afterwards. The helpers replay the user's
 * steps: setTime runs SetTimeActivity and hands its result back, and record holds the record
 * button while writing the bytes the recorder will read.
 */
package com.sellavia.hoopeu.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.contrarywind.view.WheelView;
import com.sellavia.common.utils.CheckDoubleClick;
import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.main.liuyan.LiuYanActivity;
import com.sellavia.hoopeu.activity.main.liuyan.SetTimeActivity;
import com.sellavia.hoopeu.standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Leaving a text or voice message for the robot with a schedule, and the checks before it is sent. */
@RunWith(RobolectricTestRunner.class)
public class LeaveMessageTest {
    /**
     * The StandIn that Rig.user returns; tests read and change its tables directly.
     */
    private StandIn s;
    private LiuYanActivity a;

    @BeforeClass
    public static void standIn() {
        StandIn.get();
    }

    @Before
    public void setUp() {
        s = Rig.user();
        // Granted before Rig.start, so the screen already holds storage and microphone access when
        // it is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // A null intent makes Rig.start build the screen without one, as when it is opened with no
        // extras.
        a = Rig.start(LiuYanActivity.class, null);
    }

    @After
    public void tearDown() {
        Rig.logout();
    }

    @Test
    public void textMessageWithDailyTime() {
        // The hour and minute come back zero-padded: 8 and 30 show as "08:30" after the chosen
        // repeat.
        setTime(8, 30, "每天");
        assertEquals("每天 08:30", text(R.id.timeTV));
        ((EditText) a.findViewById(R.id.speckET)).setText("记得吃药");
        // The counter shows the length of the typed text over 200; the four characters typed give
        // "4/200".
        assertEquals("4/200", text(R.id.speckTV));
        a.findViewById(R.id.sumbitTV).performClick();
        Await.until("the message is left", () -> "留言成功".equals(Rig.toast()));
        // Rig.user emptied "leavemsgs", so the first row for the robot is the one just left.
        JSONObject m = s.where("leavemsgs", "deviceId", Rig.ROBOT).get(0);
        assertEquals("记得吃药", m.getString("msg"));
        assertEquals("TEXT", m.getString("leavemsgType"));
        // The repeat chosen in the dialog is stored as a code in weakTime and the clock time in
        // dayTime.
        assertEquals("EVERYDAY", m.getString("weakTime"));
        assertEquals("08:30", m.getString("dayTime"));
        assertEquals("1", m.getString("loop"));
        // Waits out the delay before the screen closes itself after success; asserting earlier
        // would fail.
        Await.idle(600);
        assertTrue(a.isFinishing());
    }

    @Test
    public void voiceMessageIsUploadedThenLeft() {
        // voiceIV switches to voice mode, which shows the sayll recording area.
        a.findViewById(R.id.voiceIV).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.sayll).getVisibility());
        setTime(20, 5, "工作日");
        // Tapping swichIV turns the repeat off, which the stored loop "0" below confirms.
        a.findViewById(R.id.swichIV).performClick();
        byte[] voice = "#!AMR\n recorded voice".getBytes(StandardCharsets.US_ASCII);
        // A 3-second hold produces the label "点击播放 3秒".
        record(3, voice);
        assertEquals("点击播放 3秒", text(R.id.sayTV));
        a.findViewById(R.id.sumbitTV).performClick();
        Await.until("the message is left", () -> "留言成功".equals(Rig.toast()));
        JSONObject m = s.where("leavemsgs", "deviceId", Rig.ROBOT).get(0);
        assertEquals("AUDIO", m.getString("leavemsgType"));
        // A voice message leaves msg empty; its content is the uploaded clip.
        assertEquals("", m.getString("msg"));
        assertEquals("WEEKDAY", m.getString("weakTime"));
        assertEquals("0", m.getString("loop"));
        // leavemsgName links the message to the clip uploaded to "voice_files" under the robot's
        // boardId, byte for byte the recorded data.
        JSONObject file = s.where("voice_files", "fileName", m.getString("leavemsgName")).get(0);
        assertEquals(Rig.ROBOT, file.getString("boardId"));
        assertTrue(Arrays.equals(voice, file.getBytes("data")));
    }

    /** Nothing is sent without a time, with a blank text, in voice mode without a recording; bad recordings are not kept. */
    @Test
    public void inputChecks() {
        ((EditText) a.findViewById(R.id.speckET)).setText("你好");
        // Text is present but no time has been chosen, so the time check refuses.
        submit("时间不能为空");
        setTime(9, 0, "周末");
        assertEquals("周末 09:00", text(R.id.timeTV));
        ((EditText) a.findViewById(R.id.speckET)).setText("   ");
        submit("输入内容不能为空");
        // Voice mode without a recording asks the user to hold the button.
        a.findViewById(R.id.voiceIV).performClick();
        submit("请按住录音");
        // 1 second is under the 2–60 s range and 61 is over it; both are rejected with the same
        // toast.
        record(1, "#!AMR\n short".getBytes(StandardCharsets.US_ASCII));
        assertEquals("录音时间在2-60s", Rig.toast());
        record(61, "#!AMR\n long".getBytes(StandardCharsets.US_ASCII));
        assertEquals("录音时间在2-60s", Rig.toast());
        // An empty recording file of a valid length is reported as a recording error.
        record(5, new byte[0]);
        assertEquals("录音异常", Rig.toast());
        // After every rejected recording the label is back at "按住说话" and submit still asks for
        // one, so none was kept.
        assertEquals("按住说话", text(R.id.sayTV));
        submit("请按住录音");
        // No add request reached the cloud at any point in these checks.
        assertNull(s.lastSent("app_leavemsg_add"));
    }

    /** The cloud refuses a message for a user without a robot: the loading ends and the screen stays. */
    @Test
    public void refusedMessageKeepsTheScreen() {
        // With the account row gone, the cloud refuses the message.
        s.table("users").removeAll(s.where("users", "phone", Rig.PHONE));
        setTime(7, 0, "每天");
        ((EditText) a.findViewById(R.id.speckET)).setText("早上好");
        a.findViewById(R.id.sumbitTV).performClick();
        // The progress HUD is read by reflection; it shows as soon as submit is tapped and hides
        // when the refusal arrives.
        SVProgressHUD hud = ReflectionHelpers.getField(a, "mSVProgressHUD");
        assertTrue(hud.isShowing());
        Await.until("the refusal", () -> !hud.isShowing());
        Await.idle(600);
        // Same wait as after a success, but here the screen stays open.
        assertFalse(a.isFinishing());
        assertTrue(s.table("leavemsgs").isEmpty());
    }

    /** Taps submit as a user does, not within the double-tap filter's time of the last tap. */
    private void submit(String toast) {
        // Zeroing CheckDoubleClick's last tap time makes the filter accept this tap; otherwise a
        // second submit in quick succession would be dropped and the toast asserted would still be
        // the previous one.
        ReflectionHelpers.setStaticField(CheckDoubleClick.class, "lastClickTime", 0L);
        a.findViewById(R.id.sumbitTV).performClick();
        assertEquals(toast, Rig.toast());
    }

    /** Sets the time as the user does in SetTimeActivity, which returns it to the message screen. */
    private void setTime(int hour, int minute, String repeat) {
        a.findViewById(R.id.timell).performClick();
        // The time row starts SetTimeActivity for a result with request code 10.
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(10, request.requestCode);
        // Started with the intent the screen sent, so it receives the same extras.
        SetTimeActivity t = Rig.start(SetTimeActivity.class, request.intent);
        ((WheelView) t.findViewById(R.id.hourWV)).setCurrentItem(hour);
        ((WheelView) t.findViewById(R.id.minWV)).setCurrentItem(minute);
        // itemll1 opens the repeat dialog, and tapDialog picks the option by its text.
        t.findViewById(R.id.itemll1).performClick();
        Rig.tapDialog(repeat);
        assertEquals(repeat, ((TextView) t.findViewById(R.id.itemTV11)).getText().toString());
        t.findViewById(R.id.sumbitTV).performClick();
        // Submit sets the result and finishes SetTimeActivity.
        assertTrue(t.isFinishing());
        // Hands the result code and intent back to LiuYanActivity as Android would when the child
        // finishes; this is what fills timeTV.
        shadowOf(a).receiveResult(request.intent, shadowOf(t).getResultCode(), shadowOf(t).getResultIntent());
    }

    /** Holds the record button for that long while the microphone (here: the test) writes the recording. */
    private void record(int seconds, byte[] sound) {
        View button = a.findViewById(R.id.recorderll);
        // Pressing down starts the recording; only after this is the recorder's mFile the file it
        // writes to.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The test overwrites the recorder's file with the given bytes, in place of sound from a
        // microphone.
        File file = ReflectionHelpers.getField(a.findViewById(R.id.voice_recorder), "mFile");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(sound);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Lets the clock pass the full length plus 100 ms: 3 seconds idles 3100 ms before the
        // release.
        Await.idle(seconds * 1000L + 100);
        // The up event's time is seconds × 1000 after the down at 0, e.g. 3000 for 3 seconds,
        // matching the length shown in the label.
        button.dispatchTouchEvent(MotionEvent.obtain(0, seconds * 1000L, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
