/*
 * Shows a titled screen with a back button and two rows, itemll1 and itemll2, whose clicks are
 * routed to this activity's onClick. It makes no network calls and keeps no state of its own.
 */
package com.sellavia.hoopeu.activity.sidebar;

import android.os.Bundle;
import android.view.View;

import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.common.BaseActivity;

public class KuGouChooseVoiceActivity extends BaseActivity implements View.OnClickListener{

    public static final String TAG = KuGouChooseVoiceActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kugouchoosevoice);
        setStatusBarLightMode();
        initView();
    }

    private void initView() {
        setBack();
        setTopTitle("切换音源");

        findViewById(R.id.itemll1).setOnClickListener(this);
        findViewById(R.id.itemll2).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.itemll1:
                break;
        }
    }
}
