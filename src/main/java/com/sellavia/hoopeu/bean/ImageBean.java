/*
 * Serializable holder for an image URL plus an int type that stays 0 unless it is set.
 */
package com.sellavia.hoopeu.bean;

import java.io.Serializable;

public class ImageBean implements Serializable {
	public String imgurl = "";
	public int type;

	public ImageBean(){

	}

	public ImageBean(String imgUrl){
		imgurl = imgUrl;
	}
}
