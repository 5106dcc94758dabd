/*
 * Reads and writes the device's night-light settings over MQTT: a light-sensor switch, a motion
 * switch and an off delay in minutes. getLightSet sends a query when the screen opens, and
 * lightSet sends the new values on submit. Both pass the device id and the user's phone to
 * publishLimit with "hoopeu_device". Replies come back through EventBus tags on the main thread,
 * so registration in onCreate must come before the query, and unregistration happens in onDestroy.
 */
package com.sellavia.hoopeu.activity.main;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sellavia.common.listener.OnItemClickListener;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.engine.MqttEngine;
import com.sellavia.hoopeu.utils.JSONUtil;
import com.sellavia.hoopeu.view.dialog.SelectMinuteDialog;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 夜灯设置
 */
public class LightSetActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = LightSetActivity.class.getSimpleName();
    private ImageView swichIV, swichIV2;
    private TextView timeTV;
    /**
     * Off delay in minutes, sent as off_delay. It is 1 until the query reply or the minute dialog
     * replaces it.
     */
    private int min = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lightset);
        setStatusBarLightMode();
        EventBus.getDefault().register(this);
        initView();

        getLightSet();
    }

    private void initView() {
        setBack();
        setTopTitle("夜灯设置");
        timeTV = (TextView) findViewById(R.id.timeTV);
        swichIV = (ImageView) findViewById(R.id.swichIV);
        swichIV2 = (ImageView) findViewById(R.id.swichIV2);
        findViewById(R.id.itemrl1).setOnClickListener(this);
        findViewById(R.id.itemrl2).setOnClickListener(this);
        findViewById(R.id.itemrl3).setOnClickListener(this);
        findViewById(R.id.sumbitTV).setOnClickListener(this);
        // The light switch starts on and the motion switch off, and they stay that way until the
        // query reply overwrites them.
        swichIV.setSelected(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.itemrl1:
                setVibrator();
                swichIV.setSelected(!swichIV.isSelected());
                break;
            case R.id.itemrl2:
                setVibrator();
                swichIV2.setSelected(!swichIV2.isSelected());
                break;
            case R.id.itemrl3:
                // The dialog starts at position min - 1. The chosen position is stored as min and
                // shown with the minutes unit.
                new SelectMinuteDialog(ctx,min-1,new OnItemClickListener<String>() {
                    @Override
                    public void onItemClick(int position, int keyNum, String keyStr) {
                        min = position;
                        timeTV.setText(min + "分钟");
                    }
                }).show();
                break;
            case R.id.sumbitTV:
                lightSet();
                break;
        }
    }

    private void lightSet() {
        boolean isLightTri = swichIV.isSelected();
        boolean isBodyTri = swichIV2.isSelected();

        // Motion on with the light sensor off is refused before anything is sent. The other three
        // combinations go through.
        if(!isLightTri&&isBodyTri){
            ToastUtils.show(ctx, "光感关，人体开，这种状态设置不允许");
            return;
        }

        JSONObject sendObject = new JSONObject();
        sendObject.put("msg_type", "ni_light_setting");
        sendObject.put("app_interface_tag", "android");
        sendObject.put("device_id", App.getInstance().getUserBean().getDeviceId());
        sendObject.put("user_id", App.getInstance().getUserBean().getPhone());
        // Payload shape: msg holds off_delay and a tri_type object with both switch states, for
        // example {"off_delay":5,"tri_type":{"light_tri":true,"body_tri":false}}.
        JSONObject msgObject = new JSONObject();
        msgObject.put("off_delay", min);
        JSONObject typeObject = new JSONObject();
        typeObject.put("light_tri", isLightTri);
        typeObject.put("body_tri", isBodyTri);
        msgObject.put("tri_type", typeObject);
        sendObject.put("msg", msgObject);
        MqttEngine.getInstance(ctx).publishLimit(sendObject.toJSONString(), "hoopeu_device");
    }

    private void getLightSet() {
        JSONObject sendObject = new JSONObject();
        sendObject.put("msg_type", "ni_light_setting_query");
        sendObject.put("app_interface_tag", "android");
        sendObject.put("device_id", App.getInstance().getUserBean().getDeviceId());
        sendObject.put("user_id", App.getInstance().getUserBean().getPhone());
        MqttEngine.getInstance(ctx).publishLimit(sendObject.toJSONString(), "hoopeu_device");
    }

    /**
     * Reply to lightSet. A ret of "1" toasts success and closes the screen after 500 ms. Any other
     * value, including a missing ret, only toasts failure, and an unparsable message is ignored.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "ni_light_setting_re")
    private void getLightBack(String msg) {
        JSONObject jsonObject = JSONUtil.parseObject(msg, JSONObject.class);
        if (jsonObject == null) {
            return;
        }
        String ret = jsonObject.getString("ret");
        if ("1".equals(ret)) {
            ToastUtils.show(ctx, "设置成功");
            postDelayFinish(500);
        } else {
            ToastUtils.show(ctx, "设置失败");
        }
    }
    /**
     * Reply to getLightSet, which fills the delay and both switches from the values the device
     * reports.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "ni_light_setting_query_re")
    private void getLightInfoBack(String msg) {
        JSONObject jsonObject = JSONUtil.parseObject(msg, JSONObject.class);
        if (jsonObject == null) {
            return;
        }
        String ret = jsonObject.getString("ret");
        if ("1".equals(ret)) {
            // The delay is applied even if tri_type is missing below.
            min = jsonObject.getIntValue("off_delay");
            timeTV.setText(min + "分钟");
            JSONObject tri_type = jsonObject.getJSONObject("tri_type");
            if (tri_type == null) {
                return;
            }
            swichIV.setSelected(tri_type.getBooleanValue("light_tri"));
            boolean body_tri = tri_type.getBooleanValue("body_tri");
            swichIV2.setSelected(body_tri);
        } else {
            ToastUtils.show(ctx, "查询数据失败");
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
