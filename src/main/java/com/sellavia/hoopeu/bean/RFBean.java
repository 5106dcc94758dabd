/*
 * Holds a name, a function id and a data string with an int device type. The constructors let
 * callers set the type alone, or the type with the function id, and leave the remaining fields
 * empty or 0.
 */
package com.sellavia.hoopeu.bean;

public class RFBean {
	public String name = "";
	public String func_id = "";
	public String data = "";
	public int deviceType = 0;

	public RFBean(){

	}

	public RFBean(int deviceType){
		this.deviceType = deviceType;
	}

	public RFBean(int deviceType,String func_id){
		this.deviceType = deviceType;
		this.func_id = func_id;
	}
}
