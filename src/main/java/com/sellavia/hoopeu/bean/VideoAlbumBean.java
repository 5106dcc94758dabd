/*
 * Holds one video entry: its id, user and device, URL and creation time.
 */
package com.sellavia.hoopeu.bean;

public class VideoAlbumBean {
	public String id = "";
	public String userId = "";
	public String deviceId = "";
	public String url = "";
	public String createTime = "";
}
