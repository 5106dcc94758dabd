/*
 * Builds one JSON record from the shared logProject and logStore, the topic's enum name, the
 * action and the content, then posts it. Success is ignored, and a failure only logs a warning,
 * with no retry.
 */
package com.qualerix.mobile.lib.xbase.log

import com.alibaba.fastjson.JSONObject
import com.qualerix.mobile.lib.base.http.HttpAdapter
import com.qualerix.mobile.lib.base.http.callback.HttpCallback
import com.qualerix.mobile.lib.base.util.Logger

/**
 * Uploads log lines to the SDK's log project and store; fire and forget.
 */
class LogCenter private constructor() {
    companion object {
        @JvmStatic
        val instance = LogCenter()
    }

    /**
     * Empty until a caller sets it; upload sends whatever value is current when it is called.
     */
    var logProject = ""
    var logStore = ""

    fun upload(topic: LogTopic, action: String, content: String?) {
        val log = JSONObject()
        log["project"] = logProject
        log["store"] = logStore
        log["topic"] = topic.name
        log["action"] = action
        log["content"] = content
        HttpAdapter.post("/v1/sdk/log/upload", log, object : HttpCallback<JSONObject> {
            override fun onSucceed(data: JSONObject) {}

            override fun onFailed(errorCode: String, errorMsg: String) {
                Logger.w("log upload failed: $errorCode $errorMsg")
            }
        })
    }
}
