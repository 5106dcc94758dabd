/*
 * Holds a voice scene entry with a type name and the text to say, which starts with a fixed
 * non-empty default rather than an empty string.
 */
package com.sellavia.hoopeu.bean;

public class SceneVoiceBean {
	public String id = "";
	public String typeName = "";
	public String say = "语音场景类型语音场景类型";
	public String deviceId = "";
}
