/*
 * Holds one scanned Wi-Fi entry as text fields and orders entries by the signal strength parsed
 * from the level text, strongest first, so sorting a list puts the best network at the top.
 */
package com.sellavia.hoopeu.bean;

import java.io.Serializable;

/**
 * 扫描到的 WIFI：名称、状态、加密方式、信号强度(dBm 文本)；按信号从强到弱排序
 */
public class WifiBean implements Serializable, Comparable<WifiBean> {
    private String wifiName;
    private String state;
    private String capabilities;
    private String level;

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(String capabilities) {
        this.capabilities = capabilities;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    /**
     * The arguments are swapped, so higher levels sort first: "-40" comes before "-70", since
     * comparing -70 with -40 gives a negative result.
     */
    @Override
    public int compareTo(WifiBean o) {
        return Integer.compare(parseLevel(o.level), parseLevel(level));
    }

    /**
     * Null or non-numeric text becomes Integer.MIN_VALUE, so such entries sort last and tie with
     * each other.
     */
    private static int parseLevel(String level) {
        try {
            return Integer.parseInt(level);
        } catch (Exception e) {
            return Integer.MIN_VALUE;
        }
    }
}
