/*
 * Holds a brand name and the letter string used to group it, and derives a grouping key from that
 * string.
 */
package com.sellavia.hoopeu.bean;

import android.text.TextUtils;

public class BrandBean {
	public String name = "";
	/**
	 * Has no initializer, so it stays null after the no-arg constructor.
	 */
	public String letters;//拼音用于分类
	public int headType = 0;
	public int index = -1;

	public BrandBean(){

	}

	public BrandBean(String name,String letters,int headType){
		this.name = name;
		this.letters = letters;
		this.headType = headType;
	}

    public String getLetters() {
		return letters;
	}

	/**
	 * For header rows (headType not 0) returns letters whole; for ordinary rows returns only its
	 * first character, e.g. letters "abc" gives "a", and returns "" when letters is null or empty.
	 */
	public String getFirstLetters() {
		if (headType != 0) {
			return letters;
		}else {
			if(TextUtils.isEmpty(letters)) {
				return "";
			}else {
				return letters.substring(0,1);
			}
		}
	}
}
