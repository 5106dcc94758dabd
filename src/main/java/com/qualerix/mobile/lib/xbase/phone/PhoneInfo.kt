/*
 * Captures device details into read-only fields at construction: the IMEI from SystemUtils and the
 * rest from android.os.Build.
 */
package com.qualerix.mobile.lib.xbase.phone

import android.os.Build

import com.qualerix.mobile.lib.base.util.SystemUtils
import com.qualerix.mobile.lib.entity.BaseBean

class PhoneInfo : BaseBean() {
    /**
     * Every field is set once here, so an instance keeps the values read when it was created.
     */
    val imei: String = SystemUtils.getIMEI()
    /**
     * This field's type is inferred as Int from SDK_INT; the others are declared String.
     */
    val sdkInt = Build.VERSION.SDK_INT
    val release: String = Build.VERSION.RELEASE
    val model: String = Build.MODEL
    val brand: String = Build.BRAND
    val board: String = Build.BOARD
    val product: String = Build.PRODUCT
    val bootLoader: String = Build.BOOTLOADER
    val device: String = Build.DEVICE
    val buildDisplay: String = Build.DISPLAY
    val fingerprint: String = Build.FINGERPRINT
    val hardware: String = Build.HARDWARE
    val buildId: String = Build.ID
    val buildHost: String = Build.HOST
    val manufacturer: String = Build.MANUFACTURER
}
