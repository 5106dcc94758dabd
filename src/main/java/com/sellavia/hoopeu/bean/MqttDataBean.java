/*
 * Carries one message with its topic and an int qos that starts at 0.
 */
package com.sellavia.hoopeu.bean;

public class MqttDataBean {
	/**
	 * 主题订阅地址
	 */
	public String topic = "";
	public String message = "";
	public int qos;
}
