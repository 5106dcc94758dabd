/*
 * Stand-in for the update-app library (com.vector.update_app, not served by a registry): its helper that tells
 * whether this app's process is in the foreground.
 */
package com.vector.update_app.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class AppUpdateUtils {

    public static boolean isAppOnForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) return false;
        for (ActivityManager.RunningAppProcessInfo p : processes) {
            if (p.processName.equals(context.getPackageName())
                    && p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
