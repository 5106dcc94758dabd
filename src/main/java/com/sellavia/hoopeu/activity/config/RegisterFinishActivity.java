/*
 * Shows a seconds countdown and closes itself when it reaches zero. run is posted once a second
 * through the handler: TIME goes 3→2→1→0, showing "2S", "1S", "0S", and at zero the screen
 * finishes instead of reposting. onDestroy removes any pending run so the countdown cannot
 * continue afterwards.
 */
package com.sellavia.hoopeu.activity.config;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.common.BaseActivity;

public class RegisterFinishActivity extends BaseActivity implements View.OnClickListener, Runnable {
    public static final String TAG = RegisterFinishActivity.class.getSimpleName();

    private TextView finishTV;
    private Handler handler;
    private int TIME = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registerfinish);
        setStatusBarLightMode();
        initView();
    }

    private void initView() {
        finishTV = (TextView) findViewById(R.id.finishTV);
        handler = new Handler();
        // The first tick comes one second after creation, so "3S" is never set by this code.
        handler.postDelayed(this, 1000);
    }

    @Override
    public void run() {
        TIME--;
        finishTV.setText(TIME+"S");
        if(TIME<=0){
            finish();
        }else {
            handler.postDelayed(this, 1000);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(this);
        handler = null;
    }

    @Override
    public void onClick(View v) {

    }
}
