/*
 * Drives the alarm log list and its snapshot screen under Robolectric against rows seeded into
 * StandIn's alarm_logs table. The tests check what the rows show, which screen a tap opens, what
 * the app sends and how the stored rows change. Before each test setUp clears that table and logs
 * in through Screens, and tearDown logs out after it, so no test sees another's rows. log seeds
 * one row and returns it, so a test can later read fields the app has changed. Replies from the
 * robot are pushed with s.toApp to reach the failure toasts.
 */
package com.sellavia.hoopeu.alarm;

import static com.sellavia.hoopeu.alarm.Screens.awaitToast;
import static com.sellavia.hoopeu.alarm.Screens.clickInDialog;
import static com.sellavia.hoopeu.alarm.Screens.row;
import static com.sellavia.hoopeu.alarm.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sellavia.common.view.SwipeRecyclerView;
import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.ImagePreviewActivity;
import com.sellavia.hoopeu.activity.main.BaoJingLogListActivity;
import com.sellavia.hoopeu.activity.main.BaoJingLogListInfoActivity;
import com.sellavia.hoopeu.bean.ImageBean;
import com.sellavia.hoopeu.standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Alarm log and alarm snapshots. */
@RunWith(RobolectricTestRunner.class)
public class AlarmLogTest {
    private StandIn s;

    @BeforeClass
    public static void standIn() {
        StandIn.get();
    }

    @Before
    public void setUp() {
        s = StandIn.get();
        // With the table cleared, a test lists only the rows it seeds, so counts such as 1 and 2
        // below are exact.
        s.table("alarm_logs").clear();
        // Login sets the user and waits until the app's MQTT link delivers a message, so a screen
        // started in a test can query at once.
        Screens.login();
    }

    @After
    public void tearDown() throws InterruptedException {
        Screens.logout();
    }

    /**
     * Seeds one alarm_logs row for Screens.ROBOT and returns what seed returns. Tests keep that
     * object and poll its handle, expecting it to reflect the app's update. By the tests' use,
     * handle "0" is unhandled and shows handleTV, and "1" is handled and hides it.
     */
    private static JSONObject log(String id, String type, String typeName, String handle, String... urls) {
        JSONObject j = new JSONObject();
        j.put("id", id);
        j.put("deviceId", Screens.ROBOT);
        // The id becomes the day of the month, so the one-digit ids used here give distinct times;
        // id "4" gives day 04, which the snapshot test reads back.
        j.put("time", "2026-12-0" + id + " 08:30:00");
        j.put("type", type);
        j.put("typeName", typeName);
        j.put("handle", handle);
        // The urls varargs become the url array, which is empty when no urls are given.
        j.put("url", new JSONArray(new ArrayList<Object>(java.util.Arrays.asList((Object[]) urls))));
        return s().seed("alarm_logs", j);
    }

    /**
     * log is static and cannot read the instance field s, so it fetches StandIn again here.
     */
    private static StandIn s() {
        return StandIn.get();
    }

    private static RecyclerView list(BaoJingLogListActivity a) {
        return ((SwipeRecyclerView) a.findViewById(R.id.swipeRefreshLayout)).getRecyclerView();
    }

    private static int count(RecyclerView rv) {
        // Yields 0 while no adapter is set, so an Await condition can poll before the first load
        // without a NullPointerException.
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    @Test
    public void listsTheAlarmsAndRefreshesOnPull() {
        log("1", "help", "求助", "0");
        BaoJingLogListActivity a = Screens.start(BaoJingLogListActivity.class, (Bundle) null);
        RecyclerView rv = list(a);
        Await.until("the log listed", () -> count(rv) == 1);
        View r = row(rv, 0);
        // The row title joins the log's time with its typeName in full-width brackets.
        assertEquals("2026-12-01 08:30:00（求助）", text(r, R.id.nameTV));
        assertEquals(View.VISIBLE, r.findViewById(R.id.handleTV).getVisibility());

        log("2", "fire", "火警", "1");
        // The second log is seeded after the first load, so it is listed only if the pull starts a
        // fresh query.
        Screens.pullToRefresh((SwipeRecyclerView) a.findViewById(R.id.swipeRefreshLayout));
        Await.until("the new log listed", () -> count(rv) == 2);
        assertEquals(View.GONE, row(rv, 1).findViewById(R.id.handleTV).getVisibility());
    }

    @Test
    public void tappingAnUnhandledAlarmMarksItHandled() {
        JSONObject help = log("1", "help", "求助", "0");
        BaoJingLogListActivity a = Screens.start(BaoJingLogListActivity.class, (Bundle) null);
        RecyclerView rv = list(a);
        Await.until("the log listed", () -> count(rv) == 1);
        // A help alarm has no snapshots, so the tap stays on this screen. The wait needs both the
        // seeded handle to turn "1" and the reloaded row to hide handleTV.
        row(rv, 0).performClick();
        Await.until("handled and listed again", () -> "1".equals(help.getString("handle"))
                && row(rv, 0).findViewById(R.id.handleTV).getVisibility() != View.VISIBLE);
    }

    @Test
    public void tappingAGuardAlarmOpensItsSnapshotsAndMarksItHandled() {
        JSONObject guard = log("3", "guard", "防盗", "0", "http://127.0.0.1:1/a.jpg");
        BaoJingLogListActivity a = Screens.start(BaoJingLogListActivity.class, (Bundle) null);
        RecyclerView rv = list(a);
        Await.until("the log listed", () -> count(rv) == 1);
        // A guard alarm with urls opens the snapshot screen instead, passing the log id as the
        // extra "id".
        row(rv, 0).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BaoJingLogListInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("id"));
        // The handle change lands after the click returns, so it is polled rather than asserted at
        // once.
        Await.until("handled", () -> "1".equals(guard.getString("handle")));
    }

    @Test
    public void longPressDeletesAnAlarm() {
        log("1", "help", "求助", "1");
        log("2", "gas", "煤气", "1");
        BaoJingLogListActivity a = Screens.start(BaoJingLogListActivity.class, (Bundle) null);
        RecyclerView rv = list(a);
        Await.until("the logs listed", () -> count(rv) == 2);
        row(rv, 0).performLongClick();
        clickInDialog("确定");
        awaitToast("删除成功");
        assertEquals(1, count(rv));
        // This is the table lookup overload of Screens.row, not the list one; null means no stored
        // row has id "1", so row 0 was that log.
        assertNull(Screens.row("alarm_logs", "id", "1"));
    }

    @Test
    public void releasesTheRobotsAlarm() {
        // Nothing is seeded, because the release acts on the logged-in user's robot, as the
        // device_id check shows.
        BaoJingLogListActivity a = Screens.start(BaoJingLogListActivity.class, (Bundle) null);
        a.findViewById(R.id.tb_rtv).performClick();
        clickInDialog("去处理");
        awaitToast("报警解除成功");
        assertEquals(Screens.ROBOT, s.lastSent("cancel_alarm").getString("device_id"));
    }

    @Test
    public void aRefusedReleaseIsReported() {
        Screens.start(BaoJingLogListActivity.class, (Bundle) null);
        // A cancel_alarm_re reply with ret "0" is sent to the app with no release asked for, which
        // exercises only the failure toast.
        JSONObject re = new JSONObject();
        re.put("msg_type", "cancel_alarm_re");
        re.put("ret", "0");
        s.toApp(re);
        awaitToast("报警解除失败");
    }

    @Test
    public void snapshotsAreShownPreviewedAndDeleted() {
        // Two urls make two snapshot rows: the second is previewed and the first is deleted.
        JSONObject guard = log("4", "guard", "防盗", "1", "http://127.0.0.1:1/a.jpg", "http://127.0.0.1:1/b.jpg");
        Bundle b = new Bundle();
        b.putString("id", "4");
        BaoJingLogListInfoActivity a = Screens.start(BaoJingLogListInfoActivity.class, b);
        RecyclerView rv = ((SwipeRecyclerView) a.findViewById(R.id.swipeRefreshLayout)).getRecyclerView();
        Await.until("the snapshots shown", () -> count(rv) == 2);
        assertEquals("2026-12-04 08:30:00", text(row(rv, 1), R.id.timeTV));

        row(rv, 1).performClick();
        Intent preview = shadowOf(a).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview gets the tapped position as index and the whole snapshot list as imgs, so
        // index 1 matches the second url.
        assertEquals(1, preview.getIntExtra("index", -1));
        assertEquals("http://127.0.0.1:1/b.jpg", ((ArrayList<ImageBean>) preview.getSerializableExtra("imgs")).get(1).imgurl);

        row(rv, 0).performLongClick();
        clickInDialog("确定");
        awaitToast("删除成功");
        assertEquals(1, count(rv));
        // Deleting row 0 removes the first url from the stored row and leaves only the second.
        assertEquals(1, guard.getJSONArray("url").size());
        assertTrue(guard.getJSONArray("url").contains("http://127.0.0.1:1/b.jpg"));
    }

    @Test
    public void anUnknownAlarmShowsTheCloudsMessage() {
        Bundle b = new Bundle();
        // No log has id "99" after setUp clears the table, so the cloud's not-found message shows
        // as a toast.
        b.putString("id", "99");
        Screens.start(BaoJingLogListInfoActivity.class, b);
        awaitToast("报警日志不存在");
    }
}
