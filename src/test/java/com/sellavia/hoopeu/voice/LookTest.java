/*
 * Tests PlayActivity and VideoAlbumActivity against StandIn. The live screen is checked for
 * playback, the screenshot upload into the "gallery" table and the idle-viewer prompt, with
 * Await.idle moving the clock forward in large steps. picture seeds gallery rows whose URLs
 * StandIn serves, so the album can list, preview, delete and save them, and tests can then clear
 * the table to make deletes fail.
 */
package com.sellavia.hoopeu.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dueeeke.videoplayer.player.IjkVideoView;
import com.sellavia.common.view.SwipeRecyclerView;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.ImagePreviewActivity;
import com.sellavia.hoopeu.activity.main.look.PlayActivity;
import com.sellavia.hoopeu.activity.main.look.VideoAlbumActivity;
import com.sellavia.hoopeu.standin.StandIn;
import com.sellavia.hoopeu.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;

/** Live video with a screenshot into the album, and the album (browse, delete, save). */
@RunWith(RobolectricTestRunner.class)
public class LookTest {
    private StandIn s;

    @BeforeClass
    public static void standIn() {
        StandIn.get();
    }

    @Before
    public void setUp() {
        s = Rig.user();
        // Storage access is needed for the stream snapshot file and for saving a picture.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Opened as the look tab opens it once the robot started its stream (no extras). */
    @After
    public void tearDown() {
        Rig.logout();
    }

    @Test
    public void liveVideoScreenshotGoesToTheAlbum() {
        // isJump is set before start and must read false afterwards, so the screen resets it while
        // starting.
        App.getInstance().isJump = true;
        PlayActivity a = Rig.start(PlayActivity.class, null);
        IjkVideoView player = a.findViewById(R.id.player);
        // With no extras the player starts at once on the robot's stream, whose URL ends in the
        // robot's deviceId.
        assertTrue(player.isPlaying());
        assertEquals("rtmp://live.robot-vendor.example/video-camera/" + Rig.ROBOT, ReflectionHelpers.getField(player, "mUrl"));
        assertFalse(App.getInstance().isJump);
        // jietull takes a screenshot and uploads it, which adds a gallery row whose url is under
        // httpBase + "/qiniu/".
        a.findViewById(R.id.jietull).performClick();
        Await.until("uploaded", () -> "上传成功".equals(Rig.toast()));
        JSONObject shot = s.where("gallery", "deviceId", Rig.ROBOT).get(0);
        assertTrue(shot.getString("url").startsWith(s.httpBase() + "/qiniu/"));
        // tukull opens the album screen.
        a.findViewById(R.id.tukull).performClick();
        assertEquals(VideoAlbumActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** While playing it keeps a picture of the stream; after a minute it asks whether to go on, unanswered it closes. */
    @Test
    public void idleViewerIsAskedThenLeaves() {
        PlayActivity a = Rig.start(PlayActivity.class, null);
        // After 5100 ms a snapshot named after the robot exists in the download folder.
        Await.idle(5100);
        assertTrue(new File(FileUtils.getDownLoadPath(), Rig.ROBOT + ".jpg").exists());
        // 55000 ms more makes 60100 ms in all, past the one-minute mark, so the prompt is showing.
        Await.idle(55000);
        Dialog asked = ShadowDialog.getLatestDialog();
        assertTrue(asked.isShowing());
        Rig.tapDialog("继续观看");
        assertFalse(asked.isShowing());
        // After the answer the minute starts again, so the prompt returns; left unanswered for a
        // further 60600 ms, the screen closes.
        Await.idle(60000);
        assertTrue(asked.isShowing());
        Await.idle(60600);
        assertTrue(a.isFinishing());
    }

    @Test
    public void albumBrowseDeleteSave() {
        picture("1");
        picture("2");
        VideoAlbumActivity a = Rig.start(VideoAlbumActivity.class, null);
        RecyclerView list = ((SwipeRecyclerView) a.findViewById(R.id.swipeRefreshLayout)).getRecyclerView();
        // The list loads asynchronously; waits until both seeded pictures are rows.
        Await.until("the pictures", () -> list.getAdapter().getItemCount() == 2);
        // createTime from Rig.created comes back formatted with seconds.
        assertEquals("2026-12-24 08:30:00", ((TextView) Rig.row(list, 0).findViewById(R.id.timeTV)).getText().toString());

        // The preview is opened with the tapped row's position as "index".
        Rig.row(list, 1).performClick();
        Intent preview = shadowOf(a).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(1, preview.getIntExtra("index", -1));

        // Long-pressing row 0 and deleting leaves id "2", so row 0 held picture 1.
        Rig.row(list, 0).performLongClick();
        Rig.tapDialog("删除");
        Await.until("deleted", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("2", s.where("gallery", "deviceId", Rig.ROBOT).get(0).getString("id"));

        Rig.row(list, 0).performLongClick();
        Rig.tapDialog("保存到本地SD卡");
        // The toast is "保存至" followed by the saved file's path; substring(3) drops that
        // three-character prefix, and the file holds the 9 bytes of "picture 2".
        Await.until("saved", () -> Rig.toast() != null && Rig.toast().startsWith("保存至"));
        assertEquals("picture 2".length(), new File(Rig.toast().substring(3)).length());
    }

    /** Deleting a picture the cloud no longer has shows its answer and keeps the row. */
    @Test
    public void deletingAGonePictureFails() {
        picture("1");
        VideoAlbumActivity a = Rig.start(VideoAlbumActivity.class, null);
        RecyclerView list = ((SwipeRecyclerView) a.findViewById(R.id.swipeRefreshLayout)).getRecyclerView();
        Await.until("the pictures", () -> list.getAdapter().getItemCount() == 1);
        // Cleared after the list loaded, so the row is still on screen but the cloud no longer has
        // it.
        s.table("gallery").clear();
        Rig.row(list, 0).performLongClick();
        Rig.tapDialog("删除");
        Await.until("refused", () -> "图片不存在".equals(Rig.toast()));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** A picture in the robot's gallery, served by the stand-in. */
    private void picture(String id) {
        final byte[] data = ("picture " + id).getBytes(StandardCharsets.US_ASCII);
        // StandIn answers requests on this path with the picture's bytes, which the album
        // downloads when saving.
        s.http("/gallery/" + id + ".jpg", r -> data);
        JSONObject g = new JSONObject();
        g.put("id", id);
        g.put("deviceId", Rig.ROBOT);
        g.put("createTime", Rig.created());
        // The url points at the path registered above, so the row and its served bytes match.
        g.put("url", s.httpBase() + "/gallery/" + id + ".jpg");
        s.seed("gallery", g);
    }
}
