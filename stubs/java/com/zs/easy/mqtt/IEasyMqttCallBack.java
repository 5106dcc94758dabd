/*
 * Stand-in for EasyMqtt (com.zs.easy.mqtt, not served by a registry): the callback that EasyMqttService hands
 * the Paho client's events to. Written from its callers (engine.MqttEngine, App).
 */
package com.zs.easy.mqtt;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;

public interface IEasyMqttCallBack {

    void messageArrived(String topic, String message, int qos);

    void connectionLost(Throwable arg0);

    void deliveryComplete(IMqttDeliveryToken arg0);

    void connectSuccess(IMqttToken arg0);

    void connectFailed(IMqttToken arg0, Throwable arg1);
}
