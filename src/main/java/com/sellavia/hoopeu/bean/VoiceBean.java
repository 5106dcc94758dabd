/*
 * Serializable record of a voice entry with a path, a length in seconds and a time. path and msg
 * start null, unlike urlpath, which starts empty.
 */
package com.sellavia.hoopeu.bean;

import java.io.Serializable;

public class VoiceBean implements Serializable {
	public String path;
	public int second;
	public long time;
	public String msg;
	public String urlpath = "";
}
