/*
 * Holds a room with its id, room id, name and device, plus a status that starts at "0".
 */
package com.sellavia.hoopeu.bean;

public class RoomBean {
    public String id = "";
    public String deviceId = "";
    public String roomId = "";
    public String roomName = "";
    public String status = "0";

	public RoomBean(){

	}

	/**
	 * Sets only id and roomName; roomId stays empty, so code that reads roomId gets "" for rooms
	 * built here.
	 */
	public RoomBean(String id,String roomName){
		this.id = id;
		this.roomName = roomName;
	}
}
