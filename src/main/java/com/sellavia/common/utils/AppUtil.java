/*
 * Reads the app's own version name and version code from the PackageManager, falling back to an
 * empty string or 0 when the lookup fails. It also hashes the device's ANDROID_ID into an MD5 hex
 * string.
 */
package com.sellavia.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.sellavia.common.utils.aes.MD5Util;

public class AppUtil {

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /** MD5 of the device's ANDROID_ID (the device's unique id), used as the MQTT client id. */
    public static String getDeviceIdMd5(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID is hashed as an empty string rather than failing.
        return MD5Util.GetMD5Code(id == null ? "" : id);
    }

    /**
     * Any lookup error is printed and turned into null, which the two version getters then map to
     * their fallbacks.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
