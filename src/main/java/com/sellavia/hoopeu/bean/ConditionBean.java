/*
 * Describes one selectable sensor for a condition, together with its room and a flag that records
 * whether it has already been picked.
 */
package com.sellavia.hoopeu.bean;

public class ConditionBean {
	//传感器名称
	public String sensorName = "";
	public String roomId = "";
	public String roomName = "";
	public String sensorId = "";
	//是否已经被选中了
	public boolean isSelect = false;
}
