/*
 * Lists the sensor types that can be added and opens SenseDeviceActivity for the chosen one. Each
 * row puts a type number as a string ("ctrl_dev_type") and a display name ("devName") into a
 * Bundle. The later screens use these values for prompts, hints and the MQTT requests.
 * SenseNamedActivity finishes this screen by TAG once a sensor has been added.
 */
package com.sellavia.hoopeu.activity.main.chuangan;

import android.os.Bundle;
import android.view.View;

import com.sellavia.common.utils.IntentUtil;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.common.BaseActivity;

/**
 * 传感设备选择
 */
public class SenseSelectActivity extends BaseActivity implements View.OnClickListener{
    /**
     * SenseNamedActivity uses this TAG with ActivityManager to close the picker after a successful
     * add.
     */
    public static final String TAG =  SenseSelectActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_senseselect);
        setStatusBarLightMode();
        initView();
    }
    private void initView(){
        setBack();
        setTopTitle("传感设备");
        // Seven rows are wired to the single onClick handler; ids itemll61 and itemll6 are both
        // listed.
        findViewById(R.id.itemll1).setOnClickListener(this);
        findViewById(R.id.itemll2).setOnClickListener(this);
        findViewById(R.id.itemll3).setOnClickListener(this);
        findViewById(R.id.itemll4).setOnClickListener(this);
        findViewById(R.id.itemll5).setOnClickListener(this);
        findViewById(R.id.itemll61).setOnClickListener(this);
        findViewById(R.id.itemll6).setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // Every branch builds the same kind of bundle, and a click from any other view starts
        // nothing.
        Bundle bundle = new Bundle();
        switch (v.getId()){
            case R.id.itemll1://求助设备
                // The type string goes to SenseDeviceActivity as is and is converted to an integer
                // only in the add request.
                bundle.putString("ctrl_dev_type", "1");
                bundle.putString("devName", "求助设备");
                IntentUtil.startActivity(ctx, SenseDeviceActivity.class, bundle);
                break;
            case R.id.itemll2://门磁设备
                // Type "2" is the only value that changes the prompts, the hint and the function
                // count in the later screens.
                bundle.putString("ctrl_dev_type", "2");
                bundle.putString("devName", "门磁设备");
                IntentUtil.startActivity(ctx, SenseDeviceActivity.class, bundle);
                break;
            case R.id.itemll3://防盗设备
                bundle.putString("ctrl_dev_type", "3");
                bundle.putString("devName", "防盗设备");
                IntentUtil.startActivity(ctx, SenseDeviceActivity.class, bundle);
                break;
            case R.id.itemll4://烟雾报警设备
                bundle.putString("ctrl_dev_type", "4");
                bundle.putString("devName", "烟雾报警设备");
                IntentUtil.startActivity(ctx, SenseDeviceActivity.class, bundle);
                break;
            case R.id.itemll5://煤气报警设备
                bundle.putString("ctrl_dev_type", "5");
                bundle.putString("devName", "煤气报警设备");
                IntentUtil.startActivity(ctx, SenseDeviceActivity.class, bundle);
                break;
            case R.id.itemll6://通用传感器
                // Row itemll6 sends type "7" and row itemll61 sends "6". These numbers match the
                // hints in SenseNamedActivity, not the order of the ids.
                bundle.putString("ctrl_dev_type", "7");
                bundle.putString("devName", "通用传感器");
                IntentUtil.startActivity(ctx, SenseDeviceActivity.class, bundle);
                break;
            case R.id.itemll61://水溢传感器
                bundle.putString("ctrl_dev_type", "6");
                bundle.putString("devName", "水溢传感器");
                IntentUtil.startActivity(ctx, SenseDeviceActivity.class, bundle);
                break;
        }
    }

}
