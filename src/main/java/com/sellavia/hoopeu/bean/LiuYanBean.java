/*
 * Serializable record of a scheduled message, holding its text, its schedule type and that type's
 * name, and its timing fields. The underscored and camelCase pairs (day_time and dayTime,
 * weak_time and weakTime, user_define_times and userDefineTimes) are separate fields, and nothing
 * here keeps them in step.
 */
package com.sellavia.hoopeu.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class LiuYanBean implements Serializable {
	public String leavemsgId = "";
	public String createTime = "";
	public String msgName = "";
	public String tts = "";
	public String msg = "";
	public String id = "";
	public String day_time = "";
	public String weak_time = "";
	//调度类型
	public String leavemsgType = "";
	//调度类型对应的字符串
	public String leavemsgName = "";
	/**
	 * Starts at 1, not at the int default of 0.
	 */
	public int type = 1;
	public String loop = "";
	public String yml = "";
	public ArrayList<String> user_define_times = new ArrayList<>();
	public String dayTime = "";
	public String state = "";
	public String weakTime = "";
	public ArrayList<String> userDefineTimes = new ArrayList<>();
}
