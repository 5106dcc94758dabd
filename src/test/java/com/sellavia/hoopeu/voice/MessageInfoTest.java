/*
 * Tests the two message detail screens, LiuYanMineInfoActivity for the user's own messages and
 * LiuYanReceiverInfoActivity for received ones, against the StandIn tables. The helpers mine and
 * received open them as the records lists do: first LiuYanRecordActivity, to get PlayService bound
 * into AppCache, then the detail screen with the extras it expects. Voice clips follow the same
 * path everywhere: the first tap downloads from "voice_files", the next plays through PlayService.
 */
package com.sellavia.hoopeu.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.main.liuyan.LiuYanMineInfoActivity;
import com.sellavia.hoopeu.activity.main.liuyan.LiuYanReceiverInfoActivity;
import com.sellavia.hoopeu.activity.main.liuyan.LiuYanRecordActivity;
import com.sellavia.hoopeu.bean.LiuYanBean;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.service.PlayService;
import com.sellavia.hoopeu.standin.StandIn;
import com.sellavia.hoopeu.utils.AppCache;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** One of my messages (edit, delete) and a received message (read, play, delete), as the records open them. */
@RunWith(RobolectricTestRunner.class)
public class MessageInfoTest {
    private StandIn s;
    private BaseActivity a;

    @BeforeClass
    public static void standIn() {
        StandIn.get();
    }

    @Before
    public void setUp() {
        s = Rig.user();
    }

    @After
    public void tearDown() {
        Rig.logout();
    }

    @Test
    public void editMyMessage() {
        // Type 1 is the user's own message; Rig.message sets it to repeat every day at 08:30.
        s.seed("leavemsgs", Rig.message("7", 1, "EVERYDAY", "记得吃药", ""));
        mine("7");
        // The screen loads the message by msgId from the cloud; the text box is filled once the
        // answer arrives.
        Await.until("loaded", () -> "记得吃药".equals(text(R.id.speckET)));
        assertEquals("每天 08:30", text(R.id.timeTV));
        ((EditText) a.findViewById(R.id.speckET)).setText("记得喝水");
        a.findViewById(R.id.sumbitTV).performClick();
        Await.until("edited", () -> "修改成功".equals(Rig.toast()));
        assertEquals("记得喝水", s.where("leavemsgs", "id", "7").get(0).getString("msg"));
        // Editing only the text keeps the stored repeat.
        assertEquals("EVERYDAY", s.where("leavemsgs", "id", "7").get(0).getString("weakTime"));
        Await.idle(600);
        assertTrue(a.isFinishing());
    }

    @Test
    public void deleteMyMessage() {
        s.seed("leavemsgs", Rig.message("7", 1, "EVERYDAY", "记得吃药", ""));
        mine("7");
        Await.until("loaded", () -> "记得吃药".equals(text(R.id.speckET)));
        // tb_rtv asks to delete, and the dialog's confirm button sends the delete.
        a.findViewById(R.id.tb_rtv).performClick();
        Rig.tapDialog("确定");
        Await.until("deleted", () -> "删除成功".equals(Rig.toast()));
        assertTrue(s.table("leavemsgs").isEmpty());
        Await.idle(600);
        assertTrue(a.isFinishing());
    }

    /** My voice message: downloaded on the first tap, played on the next; a failed download can be tried again. */
    @Test
    public void myVoiceMessageDownloadsThenPlays() {
        // ONCE makes Rig.message fill yml, so the time reads "单次" followed by the date and time;
        // no clip "v8" exists yet.
        s.seed("leavemsgs", Rig.message("8", 1, "ONCE", "", "v8"));
        mine("8");
        Await.until("loaded", () -> "单次 2026-12-24 08:30".equals(text(R.id.timeTV)));
        assertEquals("点击下载", text(R.id.sayTV));
        // The download fails because "voice_files" has no "v8"; the label stays "点击下载", so the tap
        // can be repeated.
        a.findViewById(R.id.recorderll).performClick();
        Await.until("the download fails", () -> "下载失败".equals(Rig.toast()));
        assertEquals("点击下载", text(R.id.sayTV));
        s.seed("voice_files", Rig.voiceFile("v8", "#!AMR\n my message"));
        a.findViewById(R.id.recorderll).performClick();
        Await.until("downloaded", () -> "点击播放".equals(text(R.id.sayTV)));
        // The third tap plays; Rig.user set isPlaying to false, so true here comes from this tap.
        a.findViewById(R.id.recorderll).performClick();
        assertTrue(PlayService.isPlaying);
    }

    /** My voice message edited without downloading it first keeps its recording. */
    @Test
    public void myVoiceMessageIsSavedWithoutDownloadingIt() {
        s.seed("leavemsgs", Rig.message("9", 1, "EVERYDAY", "", "v9"));
        mine("9");
        Await.until("loaded", () -> "点击下载".equals(text(R.id.sayTV)));
        // Submitting without downloading sends the existing clip name, so leavemsgName stays "v9".
        a.findViewById(R.id.sumbitTV).performClick();
        Await.until("edited", () -> "修改成功".equals(Rig.toast()));
        assertEquals("v9", s.where("leavemsgs", "id", "9").get(0).getString("leavemsgName"));
    }

    /** A message the cloud does not have: its answer is shown and submitting does nothing. */
    @Test
    public void unknownMessage() {
        // Id "99" was never seeded, so the load is refused.
        mine("99");
        Await.until("refused", () -> "留言不存在".equals(Rig.toast()));
        ((EditText) a.findViewById(R.id.speckET)).setText("你好");
        a.findViewById(R.id.sumbitTV).performClick();
        // After the wait the latest toast is still the refusal.
        Await.idle(600);
        assertEquals("留言不存在", Rig.toast());
    }

    @Test
    public void readPlayAndDeleteAReceivedVoiceMessage() {
        // The row is seeded so that the later delete succeeds; the clip "r21" is available to
        // download.
        s.seed("leavemsgs_received", Rig.received("21", "", "r21"));
        s.seed("voice_files", Rig.voiceFile("r21", "#!AMR\n hello from home"));
        // The screen takes the message from the "bean" extra, so it shows at once without waiting.
        received(Rig.received("21", "", "r21"));
        assertEquals("2026-12-24 08:30:00", text(R.id.timeTV));
        assertEquals("点击下载", text(R.id.sayTV));
        a.findViewById(R.id.recorderll).performClick();
        Await.until("downloaded", () -> "点击播放".equals(text(R.id.sayTV)));
        a.findViewById(R.id.recorderll).performClick();
        assertTrue(PlayService.isPlaying);
        a.findViewById(R.id.tb_rtv).performClick();
        Rig.tapDialog("确定");
        Await.until("deleted", () -> "删除成功".equals(Rig.toast()));
        assertTrue(s.table("leavemsgs_received").isEmpty());
    }

    /** A received text shows its text; deleting one the cloud no longer has says "删除失败" and the screen stays. */
    @Test
    public void receivedTextAndFailedDelete() {
        // Id "22" is not in "leavemsgs_received", so the delete is refused.
        received(Rig.received("22", "晚上好", ""));
        assertEquals("晚上好", text(R.id.speckTV));
        a.findViewById(R.id.tb_rtv).performClick();
        Rig.tapDialog("确定");
        Await.until("refused", () -> "删除失败".equals(Rig.toast()));
        Await.idle(600);
        assertFalse(a.isFinishing());
    }

    /** As the sent list opens it: the message's id under "msgId", the records screen having bound PlayService. */
    private void mine(String id) {
        // The detail screens play through PlayService, which LiuYanRecordActivity binds and
        // AppCache then holds; the wait makes sure it is set before the detail screen starts.
        Rig.start(LiuYanRecordActivity.class, null);
        Await.until("PlayService bound", () -> AppCache.getPlayService() != null);
        Bundle b = new Bundle();
        b.putString("msgId", id);
        a = Rig.start(LiuYanMineInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), LiuYanMineInfoActivity.class)
                .putExtras(b));
    }

    /** As the received list opens it: the whole message under "bean" and its id under "msgId", PlayService bound. */
    private void received(com.alibaba.fastjson.JSONObject row) {
        Rig.start(LiuYanRecordActivity.class, null);
        Await.until("PlayService bound", () -> AppCache.getPlayService() != null);
        // fastjson maps the row's fields onto LiuYanBean, which goes into the Bundle as a
        // Serializable.
        LiuYanBean bean = JSON.toJavaObject(row, LiuYanBean.class);
        Bundle b = new Bundle();
        b.putString("msgId", bean.id);
        b.putSerializable("bean", bean);
        a = Rig.start(LiuYanReceiverInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), LiuYanReceiverInfoActivity.class)
                .putExtras(b));
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
