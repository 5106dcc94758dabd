/*
 * Drives the chat tab of MainActivity against the StandIn. Typed text goes out as app_send_tts, or
 * as app_send_order after the bottom toggle. update_chat pushes add lines only for this robot.
 * History comes in pages, and quick orders and long-press copying also work. setUp signs in
 * through Main and empties this phone's chat rows and all orders. Each test starts with open and
 * must seed exactly the number of lines it passes.
 */
package com.sellavia.hoopeu.mainscreen;

import static com.sellavia.hoopeu.alarm.Screens.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.sellavia.common.view.SwipeRecyclerView;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.MainActivity;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.alarm.Screens;
import com.sellavia.hoopeu.fragment.Tab_Message;
import com.sellavia.hoopeu.standin.StandIn;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Making the robot speak or act, the chat history (paged), quick orders and copying a message. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private StandIn s;
    private View tab;

    @BeforeClass
    public static void standIn() {
        StandIn.get();
    }

    @Before
    public void setUp() {
        s = StandIn.get();
        Main.login();
        // Removes earlier tests' lines for this phone so the counts open waits for are exact, and
        // clears orders so the panel shows only what a test seeds.
        s.table("chat").removeAll(s.where("chat", "phone", Main.PHONE));
        s.table("orders").clear();
    }

    @After
    public void tearDown() throws InterruptedException {
        Main.stop();
    }

    /** Opens the chat tab; its first page is shown once the history holds that many lines and no load is pending. */
    private MainActivity main;

    private void open(int lines) {
        main = Main.start();
        ((View) Screens.find(main.getWindow().getDecorView(), "玩转叮当").getParent()).performClick();
        Await.until("the chat tab", () -> Main.tab(Tab_Message.TAG) != null && Main.tab(Tab_Message.TAG).getView() != null);
        tab = Main.tab(Tab_Message.TAG).getView();
        // both history loads (the tab's own and the one its showing asks for) must have landed: a late one
        // replaces the list, and with it a line added after it was asked for
        Await.until(lines + " lines", () -> Await.httpIdle() && list().getAdapter().getItemCount() == lines);
    }

    private RecyclerView list() {
        return ((SwipeRecyclerView) tab.findViewById(R.id.swipeRefreshLayout)).getRecyclerView();
    }

    /**
     * Scrolls first so row n is laid out before its msgIV text is read.
     */
    private String line(int n) {
        list().scrollToPosition(n);
        return Screens.text(Screens.row(list(), n), R.id.msgIV);
    }

    /** The line n above the last one ("" for none). */
    private String last(int n) {
        // For example, with 3 rows and n = 1 this reads row 1; with 1 row it returns "" instead of
        // asking for row -1.
        int count = list().getAdapter().getItemCount();
        return count > n ? line(count - 1 - n) : "";
    }

    private void say(String text) {
        Await.until("connected", () -> App.getInstance().isConnected()); // the app drops what it sends while reconnecting
        ((EditText) tab.findViewById(R.id.contentET)).setText(text);
        tab.findViewById(R.id.sendTV).performClick();
    }

    @Test
    public void theRobotSaysOrDoesWhatIsTyped() {
        open(0);
        // Whitespace-only text is refused with a toast, and nothing is awaited from the robot.
        say("  ");
        awaitToast("发送内容不能为空");
        say("你好");
        // The last line must become 你好, and the text must have gone out as app_send_tts, after
        // which the input is emptied.
        Await.until("the robot's answer", () -> last(0).equals("你好"));
        assertEquals("你好", s.lastSent("app_send_tts").getString("tts"));
        assertEquals("", ((EditText) tab.findViewById(R.id.contentET)).getText().toString());
        // bottomIV switches the input to order mode, which the changed hint shows; the next text
        // goes out as app_send_order.
        tab.findViewById(R.id.bottomIV).performClick();
        assertEquals("请输入您想让叮当宝贝做的事情", ((EditText) tab.findViewById(R.id.contentET)).getHint().toString());
        say("跳个舞");
        Await.until("the robot's answer", () -> last(0).equals("跳个舞"));
        assertEquals("跳个舞", s.lastSent("app_send_order").getString("order"));
        // what is said to the robot itself comes as update_chat; another robot's is not shown
        s.toApp(new JSONObject().fluentPut("msg_type", "update_chat").fluentPut("device_id", "R0")
                .fluentPut("msg", new JSONObject().fluentPut("user_content", "x").fluentPut("device_content", "y")));
        // The push for R0 goes first, so if it were shown its device_content y would sit two lines
        // above the last one; the final assert checks that spot.
        s.toApp(new JSONObject().fluentPut("msg_type", "update_chat").fluentPut("device_id", Main.ROBOT)
                .fluentPut("msg", new JSONObject().fluentPut("user_content", "几点了").fluentPut("device_content", "十点")));
        Await.until("the robot's chat", () -> last(0).equals("十点"));
        assertEquals("几点了", last(1));
        assertTrue(!"y".equals(last(2)));
    }

    @Test
    public void historyLoadsInPagesOfTwentyOlderOnAPull() {
        // Seeds 25 lines whose times rise by 100 per line and whose role alternates: odd i gets
        // role 0 and even i gets role 1. For example, i = 3 gives 第3句 with time 1700000300.
        for (int i = 1; i <= 25; i++) {
            s.seed("chat", new JSONObject().fluentPut("phone", Main.PHONE).fluentPut("content", "第" + i + "句")
                    .fluentPut("time", String.valueOf(1700000000 + i * 100)).fluentPut("role", i % 2 == 0 ? "1" : "0"));
        }
        // The first page is the 20 newest lines, 第6句 to 第25句, with the newest at the bottom.
        open(20);
        assertEquals("第25句", line(19));
        assertEquals("第6句", line(0)); // the list at its top, where a pull loads more
        // A pull at the top loads the 5 older lines in front of the list, bringing it to 25.
        Screens.pullToRefresh(tab.findViewById(R.id.swipeRefreshLayout));
        Await.until("the older page", () -> list().getAdapter().getItemCount() == 25);
        assertEquals("第1句", line(0));
        assertEquals("第6句", line(5));
    }

    @Test
    public void quickOrdersAreSentFromThePanelAndAMessageIsCopied() {
        // One order and one chat line are seeded, so open waits for exactly 1 line.
        s.seed("orders", new JSONObject().fluentPut("id", "1").fluentPut("name", "唱首歌").fluentPut("type", "1"));
        s.seed("chat", new JSONObject().fluentPut("phone", Main.PHONE).fluentPut("content", "早上好")
                .fluentPut("time", "1700000000").fluentPut("role", "0"));
        open(1);
        // sendMoreIV shows the bottomll panel; clicking an order sends it as app_send_order and
        // hides the panel again.
        tab.findViewById(R.id.sendMoreIV).performClick();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.bottomll).getVisibility());
        TagFlowLayout orders = tab.findViewById(R.id.orderFlowLayout);
        Await.until("the quick orders", () -> orders.getChildCount() == 1);
        orders.getChildAt(0).performClick();
        Await.until("the order sent", () -> s.lastSent("app_send_order") != null
                && "唱首歌".equals(s.lastSent("app_send_order").getString("order")));
        assertEquals(View.GONE, tab.findViewById(R.id.bottomll).getVisibility());

        // A long press on the row puts its text into the input and copies it to the clipboard.
        Screens.row(list(), 0).performLongClick();
        assertEquals("早上好", ((EditText) tab.findViewById(R.id.contentET)).getText().toString());
        ClipboardManager clip = (ClipboardManager) App.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().contains("早上好"));

        tab.findViewById(R.id.msgIV).performClick(); // the leave messages and their records (voice area's tests)
        com.sellavia.hoopeu.account.Acc.sent(main, com.sellavia.hoopeu.activity.main.liuyan.LiuYanActivity.class);
    }
}
