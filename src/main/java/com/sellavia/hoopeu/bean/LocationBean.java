/*
 * Holds a location: coordinates, accuracy, administrative areas, street details, an address and a
 * time stamp. Accuracy, latitude, longitude and city start with fixed non-empty values, so readers
 * get usable strings before any location is stored.
 */
package com.sellavia.hoopeu.bean;

public class LocationBean {
    public String accuracy = "50";
    public String adCode = "";

    public String cityid = "";
    public String cityCode = "";
    public String country = "";
    public String district = "";
    public String latitude = "31.29956";
    public String longitude = "121.51";
    public String poiName = "";
    public String province = "";
    public String street = "";
    public String streetNum = "";
    /**
     * Has no initializer, so it starts at 0.
     */
    public long time;
    /**
     * 城市
     */
    public String city = "上海市";
    /**
     * 完整的地址
     */
    public String address = "";
}
