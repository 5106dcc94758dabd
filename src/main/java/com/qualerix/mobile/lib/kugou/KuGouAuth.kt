/*
 * Wraps two KGMusicSDK calls, requesting a phone verification code and logging in with that code,
 * and reports each outcome through a callback. Each call first checks two values read through
 * a_2.e(). If either is empty, it asks ThirdAuthHelper.initKuGou to fetch them and then calls
 * itself again. Failures are reported with string codes: "-2" when that fetch fails, "-3" when the
 * server answers with a status other than 1, and "-1" for SDK transport errors or exceptions.
 */
package com.qualerix.mobile.lib.kugou

import android.text.TextUtils
import com.kugou.common.a_2
import com.kugou.kgmusicsdk.IKGMusicHttpResp
import com.kugou.kgmusicsdk.KGMusicSDK
import com.qualerix.mobile.lib.base.Callback
import com.qualerix.mobile.lib.base.VoidCallback
import com.qualerix.mobile.lib.base.util.Logger
import com.qualerix.mobile.lib.xbase.appserver.ThirdAuthHelper
import org.json.JSONObject

object KuGouAuth {
    /**
     * Sent for failures reported by onFail and for exceptions thrown while reading a response.
     */
    const val errorCodeUnknown = "-1"
    const val emptyCode = ""
    const val emptyValue = ""

    @JvmStatic
    fun getErrorMessage(errorCode: Int) = errorCode.toErrorMessage()

    /**
     * TextUtils.isEmpty counts both null and "" as empty, so either value missing triggers the
     * fetch.
     */
    private fun isKuGouCredentialMissing(): Boolean {
        return TextUtils.isEmpty(a_2.e().a())
                || TextUtils.isEmpty(a_2.e().b())
    }

    @JvmStatic
    fun sendVerificationCode(phoneNum: String, callback: VoidCallback) {
        // After initKuGou succeeds, the recursive call repeats this check with the newly fetched
        // values before any request is made.
        if (isKuGouCredentialMissing()) {
            // Fetch the KuGou app credentials first, then retry
            ThirdAuthHelper.getInstance().initKuGou(object : VoidCallback {
                override fun onSucceed() {
                    sendVerificationCode(phoneNum, callback)
                }

                override fun onFailed(errorCode: String, errorMessage: String) {
                    Logger.e("kuGouVerificationCode onFailed: $errorCode $errorMessage")
                    // The fetch's own code and message are only logged; the caller always receives
                    // "-2".
                    callback.onFailed("-2", "fetch appId and appSecret fail")
                }
            })
        } else {
            KGMusicSDK.sharedInstance().requestVerifyCode(phoneNum, object : IKGMusicHttpResp() {
                override fun onSuccess(jsonObject: JSONObject) {
                    Logger.e("kuGouVerificationCode onSuccess: $jsonObject")
                    try {
                        // optInt returns 0 for a missing or non-numeric key, so a response without
                        // status is treated as a failure. A missing error_code becomes 0, which
                        // maps to an empty message.
                        val status = jsonObject.optInt("status")
                        val errorCode = jsonObject.optInt("error_code")
                        if (1 == status) {
                            callback.onSucceed()
                        } else {
                            // Example: status 0 with error_code 100104 reaches the caller as "-3"
                            // plus the rate-limit text from toErrorMessage.
                            callback.onFailed("-3", getErrorMessage(errorCode))
                        }
                    } catch (e: Exception) {
                        Logger.e("kuGouVerificationCode onSuccess exception: $e")
                        callback.onFailed(errorCodeUnknown, "fetch kugou scode fail")
                    }
                }

                override fun onFail(error: String) {
                    Logger.e("kuGouVerificationCode onFail: $error")
                    // The SDK's error text is passed through unchanged, with the generic "-1"
                    // code.
                    callback.onFailed(errorCodeUnknown, error)
                }
            })
        }
    }

    @JvmStatic
    fun loginWithPhone(phoneNum: String, verificationCode: String, callback: Callback<String>) {
        // Same credential check and retry as sendVerificationCode, so the two methods share the
        // "-2" failure path.
        if (isKuGouCredentialMissing()) {
            // Fetch the KuGou app credentials first, then retry
            ThirdAuthHelper.getInstance().initKuGou(object : VoidCallback {
                override fun onSucceed() {
                    loginWithPhone(phoneNum, verificationCode, callback)
                }

                override fun onFailed(errorCode: String, errorMessage: String) {
                    Logger.e("kuGouVerificationCode onFailed: $errorCode $errorMessage")
                    callback.onFailed("-2", "fetch appId and appSecret fail")
                }
            })
        } else {
            KGMusicSDK.sharedInstance().loginWithMobile(null,
                    phoneNum, verificationCode, object : IKGMusicHttpResp() {
                override fun onSuccess(jsonObject: JSONObject) {
                    Logger.e("login onSuccess: $jsonObject")
                    try {
                        val status = jsonObject.optInt("status")
                        val errorCode = jsonObject.optInt("error_code")
                        if (1 == status) {
                            // optString yields "" when data is missing, which the next check
                            // reports as a failure even though status was 1.
                            val data = jsonObject.optString("data")
                            if (TextUtils.isEmpty(data)) {
                                callback.onFailed(errorCodeUnknown, "kuGouLogin loginWithMobile data is empty")
                            } else {
                                // The data field is handed over as a raw string, without being
                                // parsed here.
                                callback.onSucceed(data)
                            }
                        } else {
                            callback.onFailed("-3", getErrorMessage(errorCode))
                        }
                    } catch (e: Exception) {
                        // Unlike sendVerificationCode, an exception here is neither logged nor
                        // described; the message is empty.
                        callback.onFailed(errorCodeUnknown, "")
                    }
                }

                override fun onFail(error: String) {
                    Logger.e("login onFail: $error")
                    callback.onFailed(errorCodeUnknown, error)
                }
            })
        }
    }

    /**
     * Known codes map to user-facing Chinese text. 100001, 100103, 101168 and 101169 return an
     * empty string, exactly like any unknown code, so callers cannot tell those cases apart.
     */
    private fun Int.toErrorMessage(): String {
        return when (this) {
            100001 ->
                ""
            100104 ->
                "频率超过限制，请稍后再试"
            100106 -> "失败次数过多，建议稍后再试"
            100108 -> "登录超时，请稍后再试"
            100103, 101169 -> ""
            101056 -> "登录次数过多，请稍后再试"
            101077 -> "短信发送失败，请更换手机号"
            101163 -> "获取次数已达上限，请明日再试"
            101168 -> ""
            else -> ""
        }
    }
}
