/*
 * Shows the screen before network setup, which offers two choices. Tapping hasTV opens
 * ConnectDevicesBleActivity. Tapping noHasIV opens WebActivity on a fixed help page, passing
 * showTitle false. This screen does not finish itself in either case, so Back returns to it.
 */
package com.sellavia.hoopeu.activity.connectdevice;

import android.os.Bundle;
import android.view.View;

import com.sellavia.common.utils.IntentUtil;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.WebActivity;
import com.sellavia.hoopeu.common.BaseActivity;

/**
 * 类 名：准备配网
 */
public class ConnectDevicesNetActivity extends BaseActivity implements View.OnClickListener{
    public static final String TAG = ConnectDevicesNetActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connectdevicesnet);
        setStatusBarLightMode();
        initView();
    }


    /**
     * 初始化视图
     */
    private void initView() {
        setBack();
        setTopTitle("准备配网");

        findViewById(R.id.hasTV).setOnClickListener(this);
        findViewById(R.id.noHasIV).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
       switch (v.getId()) {
           case R.id.hasTV:
               // The next step opens without extras, so it has to get any device or user details
               // from elsewhere.
               IntentUtil.startActivity(ctx, ConnectDevicesBleActivity.class);
               break;
           case R.id.noHasIV:
               Bundle bundle = new Bundle();
               bundle.putString("url", "http://www.vendor.example/page/protocol.html?id=4");
               bundle.putBoolean("showTitle", false);
               IntentUtil.startActivity(ctx, WebActivity.class, bundle);
               break;
       }
    }
}
