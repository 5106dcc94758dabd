/*
 * Basic scene record with an id, type, name and device id; it is a separate class from the nested
 * SceneBean types in the scene classes.
 */
package com.sellavia.hoopeu.bean;

public class SceneBean {
	public String id = "";
	public String type = "";
	public String name = "";
	public String deviceId = "";
}
