/*
 * Minimal id and name pair.
 */
package com.sellavia.hoopeu.bean;

public class InfoBean {
	public String id = "";
	public String name = "";
}
