package com.sellavia.hoopeu.webkit;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.qualerix.mobile.sdk.demo.webkit.DemoWebChromeClient;
import com.qualerix.mobile.sdk.webkit.SDKWebview;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.common.BaseActivity;

/**
 * Shows the page of the "url" extra under the "title" extra in the SDK's WebView, whose bridge lets
 * the page bind third-party accounts (e.g. KuGou) to the Qualerix user.
 */
public class DemoWebviewActivity extends BaseActivity {

    protected SDKWebview webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demowebview);
        setBack();
        setTopTitle(getIntentFromBundle("title"));
        webView = new SDKWebview(this) {
        };
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new DemoWebChromeClient(webView.getWebBridge()));
        ((FrameLayout) findViewById(R.id.webFL)).addView(webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.loadUrl(getIntentFromBundle("url"));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
