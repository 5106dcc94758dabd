/*
 * A diagnostic screen for the MQTT link. Five buttons read the connection state, publish a
 * query_online message, clear the log, reconnect and disconnect. Every button action and every
 * EventBus event received under a subscribed tag appends a line to one shared StringBuilder, which
 * is then set back on contentTV as a running log. The activity registers with EventBus in onCreate
 * and unregisters in onDestroy, so the subscribers fire only while it is alive.
 */
package com.sellavia.hoopeu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.config.ChangePwdActivity;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.engine.MqttEngine;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class MqttActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = ChangePwdActivity.class.getSimpleName();

    private TextView contentTV;

    /**
     * The log buffer shared by all handlers; it grows with each action or event and is emptied
     * only by the testTV3 button.
     */
    private StringBuilder stringBuilder = new StringBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mqtttest);
        // Registration happens before the buttons are wired, so no subscribed event is missed
        // while the screen is up.
        EventBus.getDefault().register(this);
        setStatusBarLightMode();
        setBack();
        contentTV = findViewById(R.id.contentTV);
        findViewById(R.id.testTV1).setOnClickListener(this);
        findViewById(R.id.testTV2).setOnClickListener(this);
        findViewById(R.id.testTV3).setOnClickListener(this);
        findViewById(R.id.testTV4).setOnClickListener(this);
        findViewById(R.id.testTV5).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.testTV1:
                // Logs the connection state as it is at the moment of the click; the state is not
                // watched afterward.
                stringBuilder.append("Mqtt连接状态:").append(MqttEngine.getInstance(ctx).isConnected()).append("\n");
                contentTV.setText(stringBuilder);
                break;
            case R.id.testTV2:
                MQTTTest();
                break;
            case R.id.testTV3:
                // setLength(0) empties the buffer in place, so the other handlers keep appending
                // to the same object.
                stringBuilder.setLength(0);
                contentTV.setText(stringBuilder);
                break;
            case R.id.testTV4:
                // The result of connect is not waited for; this line only records that a reconnect
                // was requested.
                App.getInstance().connect();
                stringBuilder.append("Mqtt正在重连:").append("\n");
                contentTV.setText(stringBuilder);
                break;
            case R.id.testTV5:
                App.getInstance().disconnect();
                stringBuilder.append("Mqtt正在断开:").append("\n");
                contentTV.setText(stringBuilder);
                break;
        }
    }

    /**
     * Builds a query_online JSON message with the current device id and phone, publishes it with
     * "hoopeu_device", and logs the exact payload sent; any reply posted under the query_online_re
     * tag is shown by MQTTTestBack.
     */
    private void MQTTTest() {
        JSONObject json = new JSONObject();
        json.put("msg_type", "query_online");
        json.put("app_interface_tag", "MqttTest");
        json.put("device_id", App.getInstance().getUserBean().getDeviceId());
        json.put("user_id", App.getInstance().getUserBean().getPhone());
        MqttEngine.getInstance(ctx).publish(json.toJSONString(), "hoopeu_device");
        stringBuilder.append("Mqtt发布:").append(json.toJSONString()).append("\n");
        contentTV.setText(stringBuilder);

    }

    /**
     * MAIN mode delivers the event on the UI thread, which is what allows the direct TextView
     * update.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "query_online_re")
    private void MQTTTestBack(String message) {
        stringBuilder.append("Mqtt接收:").append(message).append("\n");
        contentTV.setText(stringBuilder);
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "get_switches_state")
    private void MQTTTestBack2(String message) {
        stringBuilder.append("Mqtt接收:").append(message).append("\n");
        contentTV.setText(stringBuilder);
    }

    /**
     * The payload is ignored, and a fixed failure text is logged instead.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "connectFailed")
    private void mqttConnectFailed(String message) {
        stringBuilder.append("Mqtt接收:").append("MQTT连接失败").append("\n");
        contentTV.setText(stringBuilder);
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "connectSuccess")
    private void mqttConnectSuccess(String message) {
        stringBuilder.append("Mqtt接收:").append("connectSuccess").append("\n");
        contentTV.setText(stringBuilder);
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "connectionLost")
    private void mqttConnectionLost(String message) {
        // The payload is appended right after the label with no separator between them.
        stringBuilder.append("Mqtt接收:").append("connectionLost").append(message).append("\n");
        contentTV.setText(stringBuilder);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering ensures the destroyed activity stops receiving events.
        EventBus.getDefault().unregister(this);
    }
}
