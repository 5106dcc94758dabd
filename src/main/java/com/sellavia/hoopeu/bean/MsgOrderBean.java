/*
 * Holds an id, name and type; the one-argument constructor sets only the name and leaves id and
 * type empty.
 */
package com.sellavia.hoopeu.bean;

public class MsgOrderBean {
	public String id = "";
	public String name = "";
	public String type = "";

	public MsgOrderBean(){

	}

	public MsgOrderBean(String name){
		this.name = name;
	}
}
