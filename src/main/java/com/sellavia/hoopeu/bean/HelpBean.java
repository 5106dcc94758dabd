/*
 * Holds one help entry: an id, a title and the URL of its content.
 */
package com.sellavia.hoopeu.bean;

public class HelpBean {
	public String id = "";
	public String title = "";
	public String url = "";
}
