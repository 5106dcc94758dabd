/*
 * Shows a web page from the "url" extra, with an optional "title" and a "showTitle" switch; an
 * empty url shows a toast and closes before any view is set up. The chrome client drives a top
 * progress bar: below 80 it follows page progress, and at 80 or above it runs to 100 and then
 * fades out. A load error hides the page, runs the bar slowly to full, and then shows a
 * bad-network text that reloads when tapped. Back and the top back icon step through page history
 * before closing.
 */
package com.sellavia.hoopeu.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sellavia.common.net.HttpUtils;
import com.sellavia.common.utils.NetUtils;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.common.view.HProgressBarLoading;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.common.BaseActivity;

public class WebActivity extends BaseActivity {

    protected WebView webView;
    private HProgressBarLoading mTopProgress;
    private TextView mTvCenterBadnet;
    /**
     * True while the run to 100 is in progress, so repeated progress callbacks at 80 or above
     * don't restart it; reset when the run ends.
     */
    private boolean isContinue = false;
    /**
     * Defaults to true when the extra is absent.
     */
    private boolean showTitle = true;
    private String LoadURL = "";
    private String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        if (getIntent().hasExtra("url")) {
            LoadURL = getIntent().getStringExtra("url");
        }
        if (getIntent().hasExtra("title")) {
            title = getIntent().getStringExtra("title");
        }
        if (getIntent().hasExtra("showTitle")) {
            showTitle = getIntent().getBooleanExtra("showTitle", true);
        }
        // isEmpty covers both null and "", and the return skips findView and initWebSetting, so
        // the views are never touched on this path.
        if (TextUtils.isEmpty(LoadURL)) {
            ToastUtils.show(ctx, "网页链接为空");
            finish();
            return;
        }
        // Must run before initWebSetting, which uses webView and mTopProgress.
        findView();
        setStatusBarLightMode();
        initWebSetting();
    }

    private void initWebSetting() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(false); // 关闭默认dom缓存
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // While offline, progress updates leave the bar as it is; load failures go through
                // onReceivedError instead.
                if (!NetUtils.isConnected(ctx)) {
                    return;
                }
                if (View.INVISIBLE == mTopProgress.getVisibility()) {
                    mTopProgress.setVisibility(View.VISIBLE);
                }
                // For example, progress 50 sets the bar to 50; progress 85 starts the run to 100,
                // and later calls at 90 or 100 return early while isContinue is true.
                if (newProgress >= 80) {
                    if (isContinue)
                        return;

                    mTopProgress.setCurProgress(100, 300, new HProgressBarLoading.OnEndListener() {
                        @Override
                        public void onEnd() {
                            //此处可判断是否检查到页面内容不为空，调用finishOperation(boolean)的结束方法，参数为true则不会显示加载失败
                            finishOperation(true);
                            // Cleared after the run so that a later load, such as a retry reload,
                            // can trigger it again.
                            isContinue = false;
                        }
                    });
                    // Set right after starting the run, so further callbacks in the same load
                    // return early.
                    isContinue = true;

                } else {
                    mTopProgress.setNormalProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page's own title is used only when titles are shown and no "title" extra was
                // given, so an explicit title always wins.
                if (showTitle && TextUtils.isEmpty(WebActivity.this.title)) {
                    setTopTitle(title);
                }
            }

        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                //证书无效时不继续加载
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error starts the failure display and does not retry automatically.
                errorOperation();
            }

        });
        // Pages come from the server set in hoopeu.server when there is one.
        webView.loadUrl(HttpUtils.address(LoadURL));
        // Downloads are handed to another app through an ACTION_VIEW intent for the download URL.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String s, String s1, String s2, String s3, long l) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
                startActivity(intent);
            }
        });
    }

    /**
     * The failure path hides the page, then runs the bar to 80 and to 100 with 3500 passed as the
     * duration each time, and finally calls finishOperation(false) so the bad-network text
     * appears.
     */
    private void errorOperation() {
        webView.setVisibility(View.INVISIBLE);
        if (View.INVISIBLE == mTopProgress.getVisibility()) {
            mTopProgress.setVisibility(View.VISIBLE);
        }
        mTopProgress.setCurProgress(80, 3500, new HProgressBarLoading.OnEndListener() {
            @Override
            public void onEnd() {
                mTopProgress.setCurProgress(100, 3500, new HProgressBarLoading.OnEndListener() {
                    @Override
                    public void onEnd() {
                        finishOperation(false);
                    }
                });
            }
        });
    }

    /**
     * 进度条加载结束后的操作，isFinishedData传进来标志后台是否返回数据，出差错为false。
     *
     * @param isFinishedData
     */
    private void finishOperation(boolean isFinishedData) {
        // Forces the bar to full before it fades out, including when this is reached from the
        // error path.
        mTopProgress.setNormalProgress(100);
        // true hides the bad-network text (data loaded) and false shows it (load failed).
        mTvCenterBadnet.setVisibility(isFinishedData ? View.INVISIBLE : View.VISIBLE);
        // The retry hides the text, shows the page again (errorOperation hid it) and reloads; each
        // call installs a new listener in place of the old one.
        mTvCenterBadnet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTvCenterBadnet.setVisibility(View.INVISIBLE);
                webView.setVisibility(View.VISIBLE);
                webView.reload();
            }
        });
        //动画
        hideProgressWithAnim();
    }

    /**
     * An alpha animation doesn't change visibility by itself, so the bar is set INVISIBLE at the
     * end; without that it would snap back to full opacity.
     */
    private void hideProgressWithAnim() {
        AnimationSet dismissAnim = getDismissAnim(ctx);

        dismissAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mTopProgress.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mTopProgress.startAnimation(dismissAnim);
    }

    /**
     * Builds a one-second fade from fully opaque to fully transparent.
     */
    private AnimationSet getDismissAnim(Context context) {
        AnimationSet animationSet = new AnimationSet(context, null);
        AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
        long duration = 1000;
        alphaAnim.setDuration(duration);
        animationSet.addAnimation(alphaAnim);
        return animationSet;
    }

    private void findView() {
        webView = (WebView) findViewById(R.id.webView);
        mTopProgress = (HProgressBarLoading) findViewById(R.id.top_progress);
        mTvCenterBadnet = (TextView) findViewById(R.id.tv_center_badnet);
        // The top back icon first steps back through web history and closes the screen only when
        // there is no history left.
        View view = findViewById(R.id.topbackIV);
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        // The title extra is shown at once; when it is empty, onReceivedTitle fills it in later
        // from the page.
        if (showTitle) {
            setTopTitle(title);
        }
    }

    @Override
    public void onBackPressed() {
        // Same rule as the top back icon: web history comes first, and the default Back handling
        // runs only when there is none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
