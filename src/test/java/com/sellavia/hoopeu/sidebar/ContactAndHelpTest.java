/*
 * Seeds StandIn tables, opens the contact and help screens, clicks their entries and checks which
 * WebActivity each click starts and which URL its WebView loaded. All tests in the class share one
 * StandIn, fetched once before any test runs. Each click is followed by Side.next, which builds
 * the screen from the intent the clicked screen last started, so every click must be matched by
 * one next call before the following click.
 */
package com.sellavia.hoopeu.sidebar;

import static com.sellavia.hoopeu.sidebar.Side.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.sellavia.common.view.SwipeRecyclerView;
import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.WebActivity;
import com.sellavia.hoopeu.activity.sidebar.ContactUsActivity;
import com.sellavia.hoopeu.activity.sidebar.help.HelpUseActivity;
import com.sellavia.hoopeu.activity.sidebar.help.ProblemsActivity;
import com.sellavia.hoopeu.standin.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Contact us (the about text, the agreements) and help lists, each entry opening its page. */
@RunWith(RobolectricTestRunner.class)
public class ContactAndHelpTest {
    /**
     * Set once in standIn and read by every test; seeded rows are kept in this shared object.
     */
    private static StandIn s;

    @BeforeClass
    public static void standIn() {
        s = StandIn.get();
    }

    /**
     * Reads the URL that Robolectric's WebView shadow recorded as last loaded, or null if the page
     * loaded nothing.
     */
    private static String loaded(WebActivity page) {
        return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void contactShowsTheAboutTextAndOpensTheAgreements() {
        // The website, qq and phone values are the texts asserted in itemTV1, itemTV2 and itemTV3;
        // subscription is left empty.
        s.seed("about", row("subscription", "", "website", "www.hoopeu.example", "qq", "800012345", "phone", "400-800-1234"));
        s.seed("pages", row("id", "1", "html", "<html><body>用户协议</body></html>"));
        ContactUsActivity a = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        // The about text arrives asynchronously, so the first field is polled for and the other
        // two are then read directly.
        Await.until("about text", () -> "www.hoopeu.example".equals(Side.text(a, R.id.itemTV1)));
        assertEquals("800012345", Side.text(a, R.id.itemTV2));
        assertEquals("400-800-1234", Side.text(a, R.id.itemTV3));

        a.findViewById(R.id.yhxyll).performClick();
        WebActivity user = Side.next(a, WebActivity.class).get();
        assertEquals("用户协议", Side.text(user, R.id.tb_ctv));
        // The expected URL is built on s.httpBase(), the StandIn HTTP address, with agreement id 1
        // in the query.
        assertEquals(s.httpBase() + "/page/protocol.html?id=1", loaded(user));
        // Side.next has taken the first started intent off the queue, so the next call below sees
        // the second agreement's intent, with id 2.
        a.findViewById(R.id.ysxyll).performClick();
        WebActivity privacy = Side.next(a, WebActivity.class).get();
        assertEquals("隐私协议", Side.text(privacy, R.id.tb_ctv));
        assertEquals(s.httpBase() + "/page/protocol.html?id=2", loaded(privacy));
    }

    @Test
    public void helpListsOpenTheirPages() {
        // Two rows are listed under hoopeu/instructions and one under product/question; the usage
        // list later counts 2 and the problem list 1, so the list key decides which screen shows a
        // row.
        s.seed("help", row("list", "hoopeu/instructions", "id", "1", "title", "如何配网", "url", s.httpBase() + "/page/protocol.html?id=11"));
        s.seed("help", row("list", "hoopeu/instructions", "id", "2", "title", "如何添加遥控", "url", s.httpBase() + "/page/protocol.html?id=12"));
        s.seed("help", row("list", "product/question", "id", "3", "title", "机器人不说话", "url", s.httpBase() + "/page/protocol.html?id=13"));
        HelpUseActivity help = Robolectric.buildActivity(HelpUseActivity.class).setup().get();

        help.findViewById(R.id.itemll1).performClick();
        ProblemsActivity usage = Side.next(help, ProblemsActivity.class).get();
        assertEquals("使用说明", Side.text(usage, R.id.tb_ctv));
        RecyclerView rv = ((SwipeRecyclerView) usage.findViewById(R.id.swipeRefreshLayout)).getRecyclerView();
        // Position 1 is the second instruction row, id 2, whose url ends in id=12, the URL
        // asserted after its click.
        Await.until("usage list", () -> rv.getAdapter().getItemCount() == 2);
        assertEquals("如何添加遥控", ((TextView) Side.item(rv, 1).findViewById(R.id.nameTV)).getText().toString());
        Side.item(rv, 1).performClick();
        WebActivity page = Side.next(usage, WebActivity.class).get();
        assertEquals(s.httpBase() + "/page/protocol.html?id=12", loaded(page));
        // The default passed here is true, so the assertion holds only if the help page's intent
        // carries showTitle set to false.
        assertFalse(page.getIntent().getBooleanExtra("showTitle", true));

        help.findViewById(R.id.itemll22).performClick();
        ProblemsActivity problems = Side.next(help, ProblemsActivity.class).get();
        assertEquals("常见问题", Side.text(problems, R.id.tb_ctv));
        RecyclerView rv2 = ((SwipeRecyclerView) problems.findViewById(R.id.swipeRefreshLayout)).getRecyclerView();
        Await.until("problem list", () -> rv2.getAdapter().getItemCount() == 1);
        Side.item(rv2, 0).performClick();
        assertEquals(s.httpBase() + "/page/protocol.html?id=13", loaded(Side.next(problems, WebActivity.class).get()));

        // No seeded help row has a url ending in id=7, so the URL this entry opens does not come
        // from the help list.
        help.findViewById(R.id.itemll3).performClick();
        assertEquals(s.httpBase() + "/page/protocol.html?id=7", loaded(Side.next(help, WebActivity.class).get()));
    }
}
