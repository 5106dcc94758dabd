/*
 * Exposes one shared PhoneInfo, created once when the companion object initializes.
 */
package com.qualerix.mobile.lib.xbase.phone

class PhoneCenter private constructor() {
    companion object {
        val info = PhoneInfo()
    }
}
