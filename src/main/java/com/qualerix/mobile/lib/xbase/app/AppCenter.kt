package com.qualerix.mobile.lib.xbase.app

/**
 * The AppInfo of the running SDK; a default one holds the env and log flags until init replaces it.
 */
class AppCenter private constructor() {
    companion object {
        var info: AppInfo = AppInfo.Builder().build()
    }
}
