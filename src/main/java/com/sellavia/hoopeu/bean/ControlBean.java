/*
 * Describes an infrared controller by its id and its brand and code-list indexes, and keeps the
 * user-defined entries attached to it.
 */
package com.sellavia.hoopeu.bean;

import java.util.ArrayList;

/**
 * 遥控控制器，红外设备的信息
 */
public class ControlBean {
	//红外id
	public String id = "";
	//品牌列表对应的id
	public int brand = -1;
	//红外码本列表对应的id
	public int code_bark = -1;
	//自定义列表
	public ArrayList<CustomBean> custom = new ArrayList<>();

	/**
	 * 控制器的自定义信息
	 */
	public static class CustomBean {
		//传感器本身的id
		public String sensorId = "";
		//自定义的编号
		public String customNum = "";
		//名称
		public String ctrlName = "";
		public String deviceId = "";
	}
}
