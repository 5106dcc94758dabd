package com.qualerix.mobile.lib.base.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.qualerix.mobile.lib.BaseLibrary;

public class SystemUtils {

    /**
     * The phone's IMEI; the Android id when the IMEI may not be read; never null.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI() {
        Context context = BaseLibrary.getInstance().getContext();
        if (context == null) return "";
        String id = null;
        try {
            id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            // no permission, or not a phone
        }
        if (id == null) id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
