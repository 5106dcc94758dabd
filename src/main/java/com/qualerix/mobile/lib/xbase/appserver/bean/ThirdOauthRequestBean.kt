/*
 * Request body with a device type and type fixed at construction, plus skillId and deviceId that
 * can be set later.
 */
package com.qualerix.mobile.lib.xbase.appserver.bean

data class ThirdOauthRequestBean(
        val deviceTypeId: String,
        val type: String
) {
    /**
     * These are declared in the body, so the generated equals, hashCode, toString and copy ignore
     * skillId and deviceId.
     */
    var skillId: String? = null
    var deviceId: String? = null
}
