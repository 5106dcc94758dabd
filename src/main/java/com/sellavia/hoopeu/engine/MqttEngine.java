/*
 * Keeps one process-wide MQTT client behind a lazily created singleton. buildEasyMqttService must
 * run first to create the static client, after which connect, subscribe, publish and isConnected
 * act on it. While it is null, every method using it except connect returns quietly, isConnected
 * gives false, and connect's exception is only printed. publish and publishLimit send only when
 * the device has a network and the client is connected, and they post each sent message to
 * EventBus tagged initMQTTTest.
 */
package com.sellavia.hoopeu.engine;

import android.content.Context;

import com.sellavia.common.utils.AppUtil;
import com.sellavia.common.utils.NetUtils;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.hoopeu.App;
import com.zs.easy.mqtt.EasyMqttService;
import com.zs.easy.mqtt.IEasyMqttCallBack;

import org.simple.eventbus.EventBus;

/**
 * 文件描述：mqtt封装类
 */
public class MqttEngine {
    private static final String TAG = "MqttEngine";
    private static MqttEngine mqttEngine;
    private static EasyMqttService mqttService;
    private String lastMsg = "";
    private long curMis;

    /**
     * Created on first call; close resets it, so the next call makes a new instance.
     */
    public static MqttEngine getInstance(Context context) {
        if (mqttEngine == null) {
            mqttEngine = new MqttEngine();
        }
        return mqttEngine;
    }

    /**
     * Each call builds a fresh client and replaces the static one. Auto-reconnect is off, so
     * reconnection happens only when publish finds the client down. The server URL comes from the
     * hoopeu.mqtt system property, with a built-in default.
     */
    public EasyMqttService buildEasyMqttService(Context context) {
        mqttService = new EasyMqttService.Builder()
                .autoReconnect(false)//关闭自动重连
                .cleanSession(true)//cleanSession设置为true
                .userName("MQTT_USERNAME")//用户名可在java中配置
                .passWord("MQTT_PASSWORD")//密码可在java中配置
                .clientId(AppUtil.getDeviceIdMd5(context))//clientId推荐使用设备的唯一标识来保证其唯一性
                .serverUrl(System.getProperty("hoopeu.mqtt", "tcp://203.0.113.10:61613"))//服务器端地址，hoopeu.mqtt可改
                .keepAliveInterval(20)//keepalive设置为20
                .bulid(context.getApplicationContext());
        return mqttService;
    }

    /**
     * 带回调的connect
     */
    public void connect(IEasyMqttCallBack callBack) {
        try {
            mqttService.connect(callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void disconnect() {
        if (mqttService != null) {
            mqttService.disconnect();
        }
    }

    public void close() {
        if (mqttService != null) {
            mqttService.close();
        }
        // mqttService is static and not cleared here, so a new instance from getInstance still
        // holds the closed client until buildEasyMqttService runs again.
        mqttEngine = null;
    }

    /**
     * 订阅单个主题
     *
     * @param topic
     */
    public void subscribe(String topic) {
        if (mqttService == null) {
            return;
        }
        String[] topics = new String[]{"hoopeu_app"};
        int[] qos = new int[]{2};
        mqttService.subscribe(new String[]{topic}, new int[]{2});

    }


    /**
     * 同时订阅多个topic
     *
     * @param topics
     * @param qos
     */
    public void subscribe(String[] topics, int[] qos) {
        if (mqttService == null) {
            return;
        }
        mqttService.subscribe(topics, qos);
    }

    /**
     * 取消订阅
     */
    public void unSubscribe(String userNoStr) {
        if (mqttService == null) {
            return;
        }
        mqttService.unSubscribe(userNoStr);
    }

    /**
     * 发布一条消息
     *
     * @param topic
     * @param msg
     * @param qos
     * @param retained
     */
    public void publish(String topic, String msg, int qos, boolean retained) {
        if (mqttService == null) {
            return;
        }
        mqttService.publish(topic, msg, qos, retained);
    }


    public void publish(String topic, String msg) {
        if (mqttService == null) {
            return;
        }
        if (NetUtils.isConnected(App.getInstance())) {
            if (mqttService.isConnected()) {
                EventBus.getDefault().post(msg, "initMQTTTest");
                mqttService.publish(topic, msg, 0, false);
            } else {
                // The message is not sent on this path; it only starts a connect, so the caller
                // must publish again once it succeeds.
                mqttService.connect();
            }
        } else {
            ToastUtils.show(App.getInstance(), "暂无网络");
        }

    }

    /**
     * 同一主题500ms内只发一条
     */
    public void publishLimit(String topic, String msg) {
        if (mqttService == null) {
            return;
        }
        // Drops a call if the same topic was sent under 500 ms ago, comparing only the topic and
        // not msg. For example, topic A at 1000 ms passes, A at 1300 ms is dropped with the stamp
        // left at 1000, and A at 1600 ms passes.
        if (System.currentTimeMillis() - curMis < 500 && lastMsg.equals(topic)) {
            return;
        }
        // The stamp is taken before the network check, so a call made while offline still blocks
        // that topic for 500 ms.
        curMis = System.currentTimeMillis();
        lastMsg = topic;
        if (NetUtils.isConnected(App.getInstance())) {
            if (mqttService.isConnected()) {
                EventBus.getDefault().post(msg, "initMQTTTest");
                mqttService.publish(topic, msg, 0, false);
            } else {
                mqttService.connect();
            }
        } else {
            ToastUtils.show(App.getInstance(), "暂无网络");
        }

    }


    /**
     * 判断目前的连接状态
     *
     * @return
     */
    public boolean isConnected() {
        if (mqttService == null) {
            return false;
        }
        return mqttService.isConnected();
    }

}
