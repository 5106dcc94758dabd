/*
 * Tests LiuYanRecordActivity, whose pages are fragments told apart by a "type" argument: "0" sent,
 * "1" received, "2" the robot's recordings. open reaches the screen through LiuYanActivity's
 * records button, and list finds a page's RecyclerView by that argument. The tests seed StandIn's
 * tables, then check rows, playing, the screens a tap opens and deletes by long press, including
 * deletes of rows the cloud no longer has.
 */
package com.sellavia.hoopeu.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sellavia.common.view.SwipeRecyclerView;
import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.main.liuyan.LiuYanActivity;
import com.sellavia.hoopeu.activity.main.liuyan.LiuYanMineInfoActivity;
import com.sellavia.hoopeu.activity.main.liuyan.LiuYanReceiverInfoActivity;
import com.sellavia.hoopeu.activity.main.liuyan.LiuYanRecordActivity;
import com.sellavia.hoopeu.bean.LiuYanBean;
import com.sellavia.hoopeu.service.PlayService;
import com.sellavia.hoopeu.standin.StandIn;
import com.sellavia.hoopeu.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The message records (sent, recorded, received), playing a voice message, deleting by long press. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    private StandIn s;
    private LiuYanRecordActivity a;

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
    public void browseTheThreeListsAndPlayARecording() {
        // Type 1 rows are listed on the sent page and type 2 on the recordings page; "rec2" has
        // its clip on the voice server.
        s.seed("leavemsgs", Rig.message("1", 1, "EVERYDAY", "记得吃药", ""));
        s.seed("leavemsgs", Rig.message("2", 2, "ONCE", "", "rec2"));
        s.seed("voice_files", Rig.voiceFile("rec2", "#!AMR\n the robot's recording"));
        s.seed("leavemsgs_received", Rig.received("3", "晚上好", ""));
        open();
        assertEquals("每天 08:30", rowText(list("0"), 0, R.id.dateTV));
        assertEquals("记得吃药", rowText(list("0"), 0, R.id.nameTV));

        // voiceLiuYan shows the recordings page, which loads its rows on its own.
        a.findViewById(R.id.voiceLiuYan).performClick();
        Await.until("the recordings", () -> list("2").getAdapter().getItemCount() == 1);
        assertEquals("单次 2026-12-24 08:30", rowText(list("2"), 0, R.id.dateTV));
        // Playing downloads the clip to the voice folder as "rec2.amr", with the same length as
        // the seeded content, and then plays it.
        Rig.row(list("2"), 0).findViewById(R.id.playIV).performClick();
        File clip = new File(FileUtils.getVoiceDir(), "rec2.amr");
        Await.until("the recording plays", () -> PlayService.isPlaying);
        assertEquals("#!AMR\n the robot's recording".length(), clip.length());

        // receiveLiuYan shows the received page and marks its tab selected.
        a.findViewById(R.id.receiveLiuYan).performClick();
        assertTrue(a.findViewById(R.id.receiveLiuYan).isSelected());
        Await.until("the received messages", () -> list("1").getAdapter().getItemCount() == 1);
        assertEquals("晚上好", rowText(list("1"), 0, R.id.nameTV));
        assertEquals("2026-12-24 08:30:00", rowText(list("1"), 0, R.id.dateTV));
    }

    /** Opened by a leave-message push (type "2", see PushTest): the received page, with its tab highlighted. */
    @Test
    public void aPushOpensTheReceivedPage() {
        // The push's "type" extra of "2" opens the received tab instead of the sent one.
        a = Rig.start(LiuYanRecordActivity.class, new Intent().putExtra("type", "2"));
        assertTrue(a.findViewById(R.id.receiveLiuYan).isSelected());
        assertFalse(a.findViewById(R.id.sendLiuYan).isSelected());
    }

    /** A tap opens my message by its id, and a received one with the whole message. */
    @Test
    public void rowsOpenTheirScreens() {
        s.seed("leavemsgs", Rig.message("1", 1, "EVERYDAY", "记得吃药", ""));
        s.seed("leavemsgs_received", Rig.received("3", "晚上好", ""));
        open();
        // My message opens by its id alone, passed under "msgId".
        Rig.row(list("0"), 0).performClick();
        Intent mine = shadowOf(a).getNextStartedActivity();
        assertEquals(LiuYanMineInfoActivity.class.getName(), mine.getComponent().getClassName());
        assertEquals("1", mine.getStringExtra("msgId"));
        a.findViewById(R.id.receiveLiuYan).performClick();
        Await.until("the received messages", () -> list("1").getAdapter().getItemCount() == 1);
        Rig.row(list("1"), 0).performClick();
        Intent received = shadowOf(a).getNextStartedActivity();
        assertEquals(LiuYanReceiverInfoActivity.class.getName(), received.getComponent().getClassName());
        // A received message travels whole as the "bean" extra; its tts holds the text.
        assertEquals("晚上好", ((LiuYanBean) received.getSerializableExtra("bean")).tts);
    }

    @Test
    public void longPressDeletes() {
        s.seed("leavemsgs", Rig.message("1", 1, "EVERYDAY", "记得吃药", ""));
        s.seed("leavemsgs", Rig.message("4", 1, "WEEKEND", "去公园", ""));
        s.seed("leavemsgs_received", Rig.received("3", "晚上好", ""));
        open();
        // Row 0 is message "1", so after the delete only "4" is left, both on screen and in the
        // table.
        Rig.row(list("0"), 0).performLongClick();
        Rig.tapDialog("确定");
        Await.until("deleted", () -> "删除成功".equals(Rig.toast()));
        assertEquals(1, list("0").getAdapter().getItemCount());
        assertEquals("4", s.where("leavemsgs", "deviceId", Rig.ROBOT).get(0).getString("id"));

        a.findViewById(R.id.receiveLiuYan).performClick();
        Await.until("the received messages", () -> list("1").getAdapter().getItemCount() == 1);
        Rig.row(list("1"), 0).performLongClick();
        Rig.tapDialog("确定");
        // Waits for the row to go, then checks the toast shown with it.
        Await.until("deleted", () -> list("1").getAdapter().getItemCount() == 0);
        assertEquals("删除成功", Rig.toast());
        assertTrue(s.table("leavemsgs_received").isEmpty());
    }

    /** A message the cloud no longer has: my message shows the cloud's answer, a received one "删除失败"; rows stay. */
    @Test
    public void deletingWhatIsGoneFails() {
        s.seed("leavemsgs", Rig.message("1", 1, "EVERYDAY", "记得吃药", ""));
        s.seed("leavemsgs_received", Rig.received("3", "晚上好", ""));
        open();
        a.findViewById(R.id.receiveLiuYan).performClick();
        Await.until("the received messages", () -> list("1").getAdapter().getItemCount() == 1);
        // Cleared after both lists loaded, so the rows stay on screen while the cloud no longer
        // has them.
        s.table("leavemsgs").clear();
        s.table("leavemsgs_received").clear();
        Rig.row(list("0"), 0).performLongClick();
        Rig.tapDialog("确定");
        // For my message the cloud's own answer is shown; for a received message the screen shows
        // its fixed "删除失败".
        Await.until("refused", () -> "留言不存在".equals(Rig.toast()));
        Rig.row(list("1"), 0).performLongClick();
        Rig.tapDialog("确定");
        Await.until("refused", () -> "删除失败".equals(Rig.toast()));
        assertEquals(1, list("0").getAdapter().getItemCount());
        assertEquals(1, list("1").getAdapter().getItemCount());
    }

    /** Opens the records as the message screen's 记录 does, with the sent list loaded. */
    private void open() {
        // tb_rtv on LiuYanActivity starts the records, and that started intent is reused to open
        // them.
        LiuYanActivity liuYan = Rig.start(LiuYanActivity.class, null);
        liuYan.findViewById(R.id.tb_rtv).performClick();
        a = Rig.start(LiuYanRecordActivity.class, shadowOf(liuYan).getNextStartedActivity());
        assertTrue(a.findViewById(R.id.sendLiuYan).isSelected());
        // The sent page shows only type 1 messages, so the wait compares its rows with the type 1
        // rows in "leavemsgs".
        Await.until("the sent messages", () -> list("0").getAdapter().getItemCount() == s.where("leavemsgs", "type", 1).size());
    }

    /**
     * Looks through the attached fragments for the page whose "type" argument matches and fails
     * the test if none does.
     */
    private RecyclerView list(String type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.equals(f.getArguments().getString("type"))) {
                return ((SwipeRecyclerView) f.getView().findViewById(R.id.swipeRefreshLayout)).getRecyclerView();
            }
        }
        throw new AssertionError("no page " + type);
    }

    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) Rig.row(list, position).findViewById(id)).getText().toString();
    }
}
