/*
 * Holds a three-level place list: a top-level name, its cities and, for each city, a list of area
 * names, all starting as empty lists.
 */
package com.sellavia.hoopeu.bean;

import java.util.ArrayList;

public class WheelCityBean {

	public String name = "";//名称
    public ArrayList<CityBean> city = new ArrayList<>();

	public static class CityBean {
		public String name = "";//名称
		public ArrayList<String> area = new ArrayList<>();
	}

}
