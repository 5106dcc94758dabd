/*
 * Describes one robot linked to a user and a device, with the room it is in and its status fields;
 * isDefault is a string, while online is a boolean that starts false.
 */
package com.sellavia.hoopeu.bean;

public class RobotBean {
	public String userId = "";
	public String image = "";
	public String deviceId = "";
	public String deviceName = "";
	public String isDefault = "";
	public String id = "";
	//机器人所在房间的id
	public String roomId = "";
	//机器人所在房间的名称
	public String roomName = "";
	public int status = 0;
	//是否在线
	public boolean online;
}
