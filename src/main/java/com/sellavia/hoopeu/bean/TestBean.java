/*
 * Pairs an int type with a name; the no-arg constructor leaves type at 0.
 */
package com.sellavia.hoopeu.bean;

public class TestBean {
	public int type;
	public String name = "";

	public TestBean(){
	}

	public TestBean(int type,String name){
		this.type = type;
		this.name = name;
	}
}
