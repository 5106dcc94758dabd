/*
 * Stand-in for EasyMqtt (com.zs.easy.mqtt, not served by a registry): an MQTT client service built with a
 * Builder, handing on to the Paho async client (org.eclipse.paho.client.mqttv3). Written from its caller
 * engine.MqttEngine: publish takes (msg, topic, qos, retained); connect() without a callback reconnects with the
 * callback given last.
 */
package com.zs.easy.mqtt;

import android.content.Context;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;

public class EasyMqttService {

    private final MqttConnectOptions options = new MqttConnectOptions();
    private MqttAsyncClient client;
    private IEasyMqttCallBack callBack;

    private EasyMqttService(Builder b) {
        options.setAutomaticReconnect(b.autoReconnect);
        options.setCleanSession(b.cleanSession);
        options.setKeepAliveInterval(b.keepAliveInterval);
        if (b.userName != null) options.setUserName(b.userName);
        if (b.passWord != null) options.setPassword(b.passWord.toCharArray());
        try {
            client = new MqttAsyncClient(b.serverUrl, b.clientId, new MemoryPersistence());
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    public static class Builder {
        private boolean autoReconnect, cleanSession;
        private String userName, passWord, clientId, serverUrl;
        private int keepAliveInterval = 60;

        public Builder autoReconnect(boolean autoReconnect) {
            this.autoReconnect = autoReconnect;
            return this;
        }

        public Builder cleanSession(boolean cleanSession) {
            this.cleanSession = cleanSession;
            return this;
        }

        public Builder userName(String userName) {
            this.userName = userName;
            return this;
        }

        public Builder passWord(String passWord) {
            this.passWord = passWord;
            return this;
        }

        public Builder clientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder serverUrl(String serverUrl) {
            this.serverUrl = serverUrl;
            return this;
        }

        public Builder keepAliveInterval(int keepAliveInterval) {
            this.keepAliveInterval = keepAliveInterval;
            return this;
        }

        /**
         * The context is ignored in this stub, which builds a plain Paho MqttAsyncClient with
         * in-memory persistence, unlike EasyMqtt, which hands the context to the Paho Android
         * client it wraps.
         */
        public EasyMqttService bulid(Context context) {
            return new EasyMqttService(this);
        }
    }

    /** Connects, handing the client's events to callBack; does nothing while connected or connecting. */
    public void connect(final IEasyMqttCallBack callBack) {
        this.callBack = callBack;
        if (client == null || client.isConnected()) {
            return;
        }
        client.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                if (callBack != null) callBack.connectionLost(cause);
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                if (callBack != null) {
                    callBack.messageArrived(topic, new String(message.getPayload(), StandardCharsets.UTF_8), message.getQos());
                }
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                if (callBack != null) callBack.deliveryComplete(token);
            }
        });
        try {
            client.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    if (callBack != null) callBack.connectSuccess(token);
                }

                @Override
                public void onFailure(IMqttToken token, Throwable exception) {
                    if (callBack != null) callBack.connectFailed(token, exception);
                }
            });
        } catch (MqttException e) {
            if (e.getReasonCode() != MqttException.REASON_CODE_CONNECT_IN_PROGRESS && callBack != null) {
                callBack.connectFailed(null, e);
            }
        }
    }

    public void connect() {
        connect(callBack);
    }

    public void disconnect() {
        try {
            if (client != null && client.isConnected()) client.disconnect();
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    public void close() {
        try {
            if (client != null) {
                if (client.isConnected()) client.disconnectForcibly();
                client.close();
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    public void subscribe(String[] topics, int[] qos) {
        try {
            if (client != null && client.isConnected()) client.subscribe(topics, qos);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    public void unSubscribe(String topic) {
        try {
            if (client != null && client.isConnected()) client.unsubscribe(topic);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    public void publish(String msg, String topic, int qos, boolean retained) {
        try {
            if (client != null && client.isConnected()) {
                client.publish(topic, msg.getBytes(StandardCharsets.UTF_8), qos, retained);
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    public boolean isConnected() {
        return client != null && client.isConnected();
    }
}
