/*
 * Wraps WifiManager, taken from the application context, to check and turn on Wi-Fi, read the last
 * scan results and reduce them to one entry per network name.
 */
package com.sellavia.hoopeu.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Wi-Fi开关与扫描结果
 */
public class WifiSupport {

    private static WifiManager wifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static boolean isOpenWifi(Context context) {
        return wifiManager(context).isWifiEnabled();
    }

    public static void openWifi(Context context) {
        wifiManager(context).setWifiEnabled(true);
    }

    public static List<ScanResult> getWifiScanResult(Context context) {
        List<ScanResult> results = wifiManager(context).getScanResults();
        // A null list from WifiManager becomes an empty one, so callers can iterate without a
        // check.
        return results != null ? results : new ArrayList<ScanResult>();
    }

    /**
     * 去掉同名和无名的Wi-Fi，同名的留信号最强的一个
     */
    public static List<ScanResult> noSameName(List<ScanResult> results) {
        // The map keeps insertion order: a stronger duplicate replaces the value but keeps the
        // name's first position, so [A -70, B -50, A -40] gives [A -40, B -50].
        Map<String, ScanResult> byName = new LinkedHashMap<>();
        for (ScanResult result : results) {
            // Entries with a null or empty SSID are dropped.
            if (TextUtils.isEmpty(result.SSID)) {
                continue;
            }
            ScanResult kept = byName.get(result.SSID);
            if (kept == null || kept.level < result.level) {
                byName.put(result.SSID, result);
            }
        }
        return new ArrayList<>(byName.values());
    }
}
