/*
 * Models a voice scene as one scene record, the phrases in scene_say and the actions in scene_do,
 * each list starting empty. Unlike the condition-scene class, none of these types implement
 * Serializable.
 */
package com.sellavia.hoopeu.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音场景的详细信息
 */
public class VoiceSceneBean {
	/**
	 * Refers to the nested SceneBean below, which shadows the package-level class of the same
	 * name.
	 */
	public SceneBean scene = new SceneBean();
	public List<SceneSayBean> scene_say = new ArrayList<>();
	public List<SceneDoBean> scene_do = new ArrayList<>();

	/**
	 * 场景内容
	 */
	public static class SceneDoBean {
		public String id = "";
		public String sceneId = "";
		public String type = "";
		public String cmd = "";
		public String time = "";
	}

	public static class SceneSayBean {
		public String id = "";
		public String sceneId = "";
		public String content = "";
	}

	/**
	 * 场景对象
	 */
	public static class SceneBean {
		public String id = "";
		//场景类型
		public String type = "";
		public String name = "";
		public String deviceId = "";
	}
}
