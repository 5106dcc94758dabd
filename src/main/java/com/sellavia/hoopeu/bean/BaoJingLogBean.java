/*
 * Data holder for one logged record linked to a device and a user. Every string starts empty, and
 * the URL list starts as an empty list rather than null, so readers can iterate it without a
 * check.
 */
package com.sellavia.hoopeu.bean;

import java.util.ArrayList;

public class BaoJingLogBean {
    public String id = "";
    public String time = "";
    public String deviceId = "";
    public String userId = "";
    public ArrayList<String> url = new ArrayList<>();
    public String dayTime = "";
    public String handle = "";
    public String type = "";
    public String typeName = "";
}
