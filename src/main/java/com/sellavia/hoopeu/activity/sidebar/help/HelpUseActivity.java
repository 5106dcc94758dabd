/*
 * Shows a help menu of six rows, each opening a page. Four rows open ProblemsActivity with a title
 * and a list endpoint, and two open WebActivity directly with its title bar turned off. All clicks
 * go to the single onClick, which picks the target by view id.
 */
package com.sellavia.hoopeu.activity.sidebar.help;

import android.os.Bundle;
import android.view.View;

import com.sellavia.common.utils.IntentUtil;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.WebActivity;
import com.sellavia.hoopeu.common.BaseActivity;

public class HelpUseActivity extends BaseActivity implements View.OnClickListener {


    public static final String TAG = HelpUseActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because the findViewById calls there only find
        // views in the inflated content.
        setContentView(R.layout.activity_helpuse);
        setStatusBarLightMode();
        initView();
    }


    private void initView() {
        setBack();
        setTopTitle("使用帮助");


        // The activity itself listens to all six rows, so onClick must have a case for each id
        // registered here; an id with no case does nothing when tapped.
        findViewById(R.id.itemll1).setOnClickListener(this);
        findViewById(R.id.itemll2).setOnClickListener(this);
        findViewById(R.id.itemll3).setOnClickListener(this);
        findViewById(R.id.itemll21).setOnClickListener(this);
        findViewById(R.id.itemll22).setOnClickListener(this);
        findViewById(R.id.itemll23).setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        // A fresh bundle per click carries the extras; "title" and "url" are the keys
        // ProblemsActivity reads back, and "showTitle" is handed to WebActivity.
        Bundle bundle=new Bundle();
        switch (v.getId()) {
            // itemll1 and itemll2 open the first pair of help lists and itemll21 and itemll22 the
            // second; each pair shares titles and differs only in its endpoint.
            case R.id.itemll1:
                bundle.putString("title", "使用说明");
                bundle.putString("url", "http://www.service.example/app/help/hoopeu/instructions");
                IntentUtil.startActivity(ctx, ProblemsActivity.class, bundle);
                break;
            case R.id.itemll2:
                bundle.putString("title", "常见问题");
                bundle.putString("url", "http://www.service.example/app/help/hoopeu/question");
                IntentUtil.startActivity(ctx, ProblemsActivity.class, bundle);
                break;

            case R.id.itemll21:
                bundle.putString("title", "使用说明");
                bundle.putString("url", "http://www.service.example/app/help/product/instructions");
                IntentUtil.startActivity(ctx, ProblemsActivity.class, bundle);
                break;
            case R.id.itemll22:
                bundle.putString("title", "常见问题");
                bundle.putString("url", "http://www.service.example/app/help/product/question");
                IntentUtil.startActivity(ctx, ProblemsActivity.class, bundle);
                break;

            // These two rows skip the list screen and load a single page directly, with no title
            // in the bundle and the title bar turned off.
            case R.id.itemll23:
                bundle.putString("url", "http://www.service.example/page/protocol.html?id=8");
                bundle.putBoolean("showTitle", false);
                IntentUtil.startActivity(ctx, WebActivity.class, bundle);
                break;
            case R.id.itemll3:
                bundle.putString("url", "http://www.service.example/page/protocol.html?id=7");
                bundle.putBoolean("showTitle", false);
                IntentUtil.startActivity(ctx, WebActivity.class, bundle);
                break;
        }
    }


}
