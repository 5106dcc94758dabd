/*
 * Asks whether the device already has a network connection and routes to a setup path. noNetTV
 * opens ConnectDevicesActivity. hasNetTV first publishes a "bt_open" command over MQTT and then
 * opens ConnectDevicesBleActivity. Both paths finish this screen, so Back skips it.
 */
package com.sellavia.hoopeu.activity.connectdevice;

import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.sellavia.common.utils.IntentUtil;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.engine.MqttEngine;

/**
 * 类 名：连接机器判断
 */
public class ConnectJudgeActivity extends BaseActivity implements View.OnClickListener{
    public static final String TAG = ConnectJudgeActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connectjudge);
        setStatusBarLightMode();
        initView();
    }


    /**
     * 初始化视图
     */
    private void initView() {
        setBack();
        setTopTitle("手机配网");

        findViewById(R.id.noNetTV).setOnClickListener(this);
        findViewById(R.id.hasNetTV).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.noNetTV:
                IntentUtil.startActivity(ctx, ConnectDevicesActivity.class);
                finish();
                break;
            case R.id.hasNetTV:
                // The command is published without waiting for any reply, so the Bluetooth screen
                // opens whether or not the device has acted on it.
                puslishOrderToOpenBL();
                IntentUtil.startActivity(ctx, ConnectDevicesBleActivity.class);
                finish();
                break;
        }
    }

    /**
     * Builds a JSON message with the auth token, msg_type "bt_open", the user's phone as user_id,
     * the stored device id and this screen's tag. It publishes the message through MqttEngine to
     * the topic given as the second argument.
     */
    private void puslishOrderToOpenBL() {
        JSONObject obj = new JSONObject();
        obj.put("token", App.getInstance().getUserBean().getAuthorization());
        obj.put("msg_type", "bt_open");
        obj.put("user_id", App.getInstance().getUserBean().getPhone());

        String deviceId = App.getInstance().getUserBean().getDeviceId();
        obj.put("device_id", deviceId);
        obj.put("app_interface_tag", "ConnectJudgeActivity");

        MqttEngine.getInstance(ctx).publish(obj.toJSONString(), "hoopeu_device");
    }




}
