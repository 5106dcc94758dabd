/*
 * Starts WebActivity with bundles like those the agreement and help screens send, then checks its
 * title bar and the URL it loaded. When a title is given it is shown. With no title and showTitle
 * left at its default, the title the page reports through the WebChromeClient is shown. With
 * showTitle false the title view is not visible.
 */
package com.sellavia.hoopeu.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.WebActivity;
import com.sellavia.hoopeu.standin.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The web page screen as the agreement and help screens start it. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @BeforeClass
    public static void startStandIn() {
        // Started so the loaded URL can be compared against its httpBase.
        StandIn.get();
    }

    private static WebActivity start(Bundle extras) {
        // Only the extras are set; buildActivity gives the intent its component.
        Intent intent = new Intent().putExtras(extras);
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    @Test
    public void agreementShowsItsTitleAndLoadsThePageFromTheServer() {
        Bundle bundle = new Bundle();
        // The host given here differs from httpBase, yet the loaded URL is expected on httpBase
        // with the same path and query.
        bundle.putString("url", "http://www.appserver.example/page/protocol.html?id=1");
        bundle.putString("title", "用户协议");
        WebActivity activity = start(bundle);

        TextView title = activity.findViewById(R.id.tb_ctv);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals("用户协议", title.getText().toString());
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals(StandIn.get().httpBase() + "/page/protocol.html?id=1", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void pageTitleIsUsedOnlyWhenNoneIsGivenAndTitlesAreShown() {
        Bundle help = new Bundle();
        help.putString("url", "http://www.service.example/page/protocol.html?id=8");
        help.putBoolean("showTitle", false);
        WebActivity helpPage = start(help);
        WebView webView = helpPage.findViewById(R.id.webView);
        // Calls the chrome client's onReceivedTitle directly, as a loaded page would.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "使用帮助");
        // Any visibility other than VISIBLE passes, whether GONE or INVISIBLE.
        assertTrue(helpPage.findViewById(R.id.tb_ctv).getVisibility() != View.VISIBLE);

        Bundle untitled = new Bundle();
        untitled.putString("url", "http://www.service.example/page/protocol.html?id=7");
        // No title and no showTitle extra, so the title comes from the page.
        WebActivity page = start(untitled);
        webView = page.findViewById(R.id.webView);
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "常见问题");
        assertEquals("常见问题", ((TextView) page.findViewById(R.id.tb_ctv)).getText().toString());
    }
}
