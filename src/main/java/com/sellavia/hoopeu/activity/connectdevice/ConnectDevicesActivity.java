/*
 * Instruction screen for preparing the device before network setup. The confirm text moves on to
 * ConnectDevicesNetActivity, while the other control opens WebActivity on a help page with its
 * title bar hidden.
 */
package com.sellavia.hoopeu.activity.connectdevice;

import android.os.Bundle;
import android.view.View;

import com.sellavia.common.utils.IntentUtil;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.WebActivity;
import com.sellavia.hoopeu.common.BaseActivity;

/**
 * 首次连接wifi-准备智能设备
 */
public class ConnectDevicesActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = ConnectDevicesActivity.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connectdevices);
        setStatusBarLightMode();
        initView();
    }

    private void initView() {
        setBack();
        setTopTitle("轻按电源键");
        findViewById(R.id.hasTV).setOnClickListener(this);
        findViewById(R.id.noHasIV).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hasTV:
                IntentUtil.startActivity(ctx, ConnectDevicesNetActivity.class);
                break;
            case R.id.noHasIV:
                Bundle bundle = new Bundle();
                // The url and showTitle values travel in the bundle to WebActivity; false asks it
                // to open the page without its title.
                bundle.putString("url", "http://www.vendor.example/page/protocol.html?id=3");
                bundle.putBoolean("showTitle", false);
                IntentUtil.startActivity(ctx, WebActivity.class, bundle);
                break;
        }
    }


}
