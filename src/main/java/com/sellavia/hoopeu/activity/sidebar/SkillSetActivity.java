/*
 * Sets up the skill-settings screen with a light status bar, a back button, a title and two item
 * rows, and routes taps on both rows to onClick.
 */
package com.sellavia.hoopeu.activity.sidebar;

import android.os.Bundle;
import android.view.View;

import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.common.BaseActivity;

/**
 * @desc 技能设置
 */
public class SkillSetActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = SkillSetActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skillset);
        setStatusBarLightMode();
        initView();
    }

    private void initView() {
        setBack();
        setTopTitle("技能设置");
        // Both rows share this activity as their listener, and onClick tells them apart by view
        // id.
        findViewById(R.id.itemll1).setOnClickListener(this);
        findViewById(R.id.itemll2).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.itemll1:

                break;
            case R.id.itemll2:

                break;
        }
    }


}
