/*
 * Holds one message's content and time, plus a role string.
 */
package com.sellavia.hoopeu.bean;

public class MsgBean {
	/**内容*/
	public String content = "";
	public String time = "";
	public String role = "";
}
