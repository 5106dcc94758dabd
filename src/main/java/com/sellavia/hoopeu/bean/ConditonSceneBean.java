/*
 * Models a condition scene as one scene record, the devices listed in scene_condition, the actions
 * in scene_do and a list of custom period times. The outer class and all three nested types
 * implement Serializable, because Java serialization of this object also writes each field's
 * contents, and an ArrayList serializes only if its elements do.
 */
package com.sellavia.hoopeu.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ConditonSceneBean implements Serializable {
	/**
	 * Inside this class, SceneBean means the nested type below, which shadows the package-level
	 * SceneBean of the same name.
	 */
	public SceneBean scene = new SceneBean();
	public ArrayList<SceneConditionBean> scene_condition = new ArrayList<>();
	public ArrayList<SceneDoBean> scene_do = new ArrayList<>();
	//自定义的周期时间
	public ArrayList<String> userDefineTimesArray = new ArrayList<>();

	/**
	 * 场景内容
	 */
	public static class SceneDoBean implements Serializable {
		public String id = "";
		public String sceneId = "";
		public String type = "";
		public String cmd = "";
		public String time = "";
	}

	/**
	 *  场景设备，条件场景专用
	 */
	public static class SceneConditionBean implements Serializable {
		//设备id
		public String id = "";
		public String sceneId = "";
		public String ctrlId = "";
		public String name = "";
		public String room_id = "";
		public String room_name = "";
	}

	/**
	 * 场景对象
	 */
	public static class SceneBean implements Serializable {
		public String id = "";
		//场景类型
		public String type = "";
		public String name = "";
		public String deviceId = "";
		public String dayOfYear = "";
		public String dayTime = "";
		public String weekTime = "";
	}
}
