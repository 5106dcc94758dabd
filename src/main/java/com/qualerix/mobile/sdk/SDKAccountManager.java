/*
 * Exposes account operations to SDK users by forwarding to RKAccountCenter. QualerixMobileSDK
 * creates the single instance after its credentials are verified. Most methods pass their
 * arguments straight through. The two login paths share an isLogin flag that rejects a second
 * attempt while one is pending, and their wrapper callbacks clear that flag before handing the
 * result on, then record the login for analytics and log upload. register and thirdpartyLogin read
 * the credentials that QualerixMobileSDK.init stored in package fields. fetchUserInfo converts the
 * library's user bean into an SDKUserInfo.
 */
package com.qualerix.mobile.sdk;

import android.text.TextUtils;

import com.qualerix.mobile.lib.base.Callback;
import com.qualerix.mobile.lib.base.VoidCallback;
import com.qualerix.mobile.lib.base.json.JSONHelper;
import com.qualerix.mobile.lib.base.util.Logger;
import com.qualerix.mobile.lib.base.util.MD5Utils;
import com.qualerix.mobile.lib.entity.bean.account.ThirdLoginBean;
import com.qualerix.mobile.lib.xbase.account.RKAccountCenter;
import com.qualerix.mobile.lib.xbase.account.bean.UserInfoBean;
import com.qualerix.mobile.lib.xbase.account.callback.IChangePasswordResultCallback;
import com.qualerix.mobile.lib.xbase.account.callback.ICheckScodeResultCallback;
import com.qualerix.mobile.lib.xbase.account.callback.IGetScodeResultCallback;
import com.qualerix.mobile.lib.xbase.account.callback.ILoginResultCallback;
import com.qualerix.mobile.lib.xbase.account.callback.ILogoutResultCallback;
import com.qualerix.mobile.lib.xbase.account.callback.IRegisterResultCallback;
import com.qualerix.mobile.lib.xbase.account.callback.IResetPasswordResultCallback;
import com.qualerix.mobile.lib.xbase.channel.ChannelCenter;
import com.qualerix.mobile.lib.xbase.log.LogCenter;
import com.qualerix.mobile.lib.xbase.log.LogTopic;
import com.qualerix.mobile.sdk.bean.SDKUserInfo;
import com.qualerix.mobile.sdk.callback.SDKFetchUserInfoCallback;
import com.qualerix.mobile.sdk.ut.SDKUTCenter;

import java.util.concurrent.atomic.AtomicBoolean;

public final class SDKAccountManager {

    /**
     * Shared by login and thirdpartyLogin. It turns true when a request is sent and is cleared
     * only in that request's result callbacks, so a pending password login also blocks a
     * third-party login, and the reverse.
     */
    private AtomicBoolean isLogin = new AtomicBoolean(false);

    /**
     * Package-private, so instances come from QualerixMobileSDK.init. A non-empty stored token
     * means a session already exists, so the channel service starts without a new login.
     */
    SDKAccountManager() {
        if (!TextUtils.isEmpty(getToken())) {
            // 已经登录的情况下，连接服务器
            ChannelCenter.getInstance().startService();
        }
    }

    /**
     * 获取验证码 已过时，使用 {getScodeWithRegionCode } 代替
     *
     * @param phone    手机号
     * @param callback 回调
     * @see IGetScodeResultCallback
     */
    @Deprecated
    public void getScode(String phone, IGetScodeResultCallback callback) {
        // The region is fixed to "+86", so getScode(p, cb) behaves the same as
        // getScodeWithRegionCode(p, "+86", cb).
        RKAccountCenter.getInstance().getScode("+86", phone, callback);
    }

    /**
     * 获取验证码
     *
     * @param phone      手机号
     * @param regionCode 由 + 号开始，如：中国 +86
     * @param callback   回调
     */
    public void getScodeWithRegionCode(String phone, String regionCode, IGetScodeResultCallback callback) {
        // This method takes the phone first, but the library takes the region code first, so the
        // arguments are swapped here.
        RKAccountCenter.getInstance().getScode(regionCode, phone, callback);
    }

    /**
     * 验证验证码是否正确
     *
     * @param phone    手机号
     * @param scode    验证码
     * @param callback 回调
     * @see ICheckScodeResultCallback
     */
    public void checkScode(String phone, String scode, ICheckScodeResultCallback callback) {
        RKAccountCenter.getInstance().checkScode(phone, scode, callback);
    }

    /**
     * 注册用户
     *
     * @param phone    手机号
     * @param password 密码
     * @param scode    验证码
     * @param nickname 昵称
     * @param callback 回调
     * @see IRegisterResultCallback
     */
    public void register(String phone, String password, String scode, String nickname, IRegisterResultCallback callback) {
        // Sends the access key stored by init, which is null if init was never called.
        RKAccountCenter.getInstance().register(phone, password, scode, nickname, QualerixMobileSDK.mAccessKey, callback);
    }

    /**
     * 登录
     *
     * @param account  手机号
     * @param password 密码
     * @param callback 回调
     */
    public void login(final String account, String password, final ILoginResultCallback callback) {
        // A second call while one is pending fails at once with ERROR_LOGIN_FAILED and never
        // reaches the library.
        if (isLogin.get()) {
            Logger.d("请勿短时间内多次登录");
            callback.onLoginFailed("ERROR_LOGIN_FAILED", "请勿短时间内多次登录");
            return;
        }

        isLogin.set(true);
        RKAccountCenter.getInstance().login(account, password, new ILoginResultCallback() {
            @Override
            public void onLoginSucceed() {
                // The flag is cleared before the caller's callback runs, so the caller may start
                // another login from inside onLoginSucceed.
                isLogin.set(false);
                callback.onLoginSucceed();
                // Analytics and the log upload run after the caller's callback returns, reading
                // the user id and user that RKAccountCenter holds at that moment.
                SDKUTCenter.accountLogin(RKAccountCenter.getInstance().getUserId());
                LogCenter.Companion.getInstance().upload(
                        LogTopic.ACCOUNT, "login", RKAccountCenter.getInstance().getUser().toJson());
            }

            @Override
            public void onLoginFailed(String errorCode, String message) {
                isLogin.set(false);
                callback.onLoginFailed(errorCode, message);
            }
        });
    }

    /**
     * 修改密码
     *
     * @param oldPasswd 旧密码
     * @param newPasswd 新密码
     * @param callback  回调
     * @see IChangePasswordResultCallback
     */
    public void changePasswd(String oldPasswd, String newPasswd, IChangePasswordResultCallback callback) {
        // Both passwords are passed on unchanged.
        RKAccountCenter.getInstance().changePasswd(oldPasswd, newPasswd, callback);
    }

    /**
     * 重置密码
     *
     * @param phone    手机号
     * @param passwd   密码
     * @param scode    验证码
     * @param callback 回调
     * @see IResetPasswordResultCallback
     */
    public void resetPasswd(String phone, String passwd, String scode, IResetPasswordResultCallback callback) {
        // Of the methods here, only this one hashes the password with MD5 before calling the
        // library. register, login and changePasswd pass theirs through as given.
        RKAccountCenter.getInstance().resetPasswd(phone, MD5Utils.getMD5String(passwd), scode, callback);
    }

    public void thirdpartyLogin(String companyUserId, String token, final ILoginResultCallback callback) {
        // This uses the same isLogin check as login, with the same error code and message.
        if (isLogin.get()) {
            Logger.d("请勿短时间内多次登录");
            callback.onLoginFailed("ERROR_LOGIN_FAILED", "请勿短时间内多次登录");
            return;
        }

        isLogin.set(true);
        // The request is signed with the appKey and appSecret stored by QualerixMobileSDK.init.
        ThirdLoginBean bean = ThirdLoginBean.newBuilder()
                .accessKey(QualerixMobileSDK.mAccessKey)
                .companyUserId(companyUserId)
                .token(token)
                .sign(QualerixMobileSDK.mAppKey, QualerixMobileSDK.mAppSecret)
                .build();
        RKAccountCenter.getInstance().thirdLogin(bean, new ILoginResultCallback() {
            @Override
            public void onLoginSucceed() {
                isLogin.set(false);
                callback.onLoginSucceed();
                // Recorded as a token login for analytics, and uploaded under "login/thirdParty"
                // so it can be told apart from password logins.
                SDKUTCenter.accountTokenLogin(RKAccountCenter.getInstance().getUserId());
                LogCenter.Companion.getInstance().upload(
                        LogTopic.ACCOUNT, "login/thirdParty", RKAccountCenter.getInstance().getUser().toJson());
            }

            @Override
            public void onLoginFailed(String errorCode, String message) {
                isLogin.set(false);
                callback.onLoginFailed(errorCode, message);
            }
        });
    }

    /**
     * 登出操作
     */
    public void logout(ILogoutResultCallback callback) {
        // The user id and user are read right after logout is requested, so what gets recorded
        // depends on whether RKAccountCenter has already cleared them at that point.
        RKAccountCenter.getInstance().logout(callback);
        SDKUTCenter.accountLogout(RKAccountCenter.getInstance().getUserId());
        LogCenter.Companion.getInstance().upload(
                LogTopic.ACCOUNT, "logout", JSONHelper.toJson(RKAccountCenter.getInstance().getUser()));
    }

    /**
     * 获取授权 token
     *
     * @return 授权 token
     */
    public String getToken() {
        return RKAccountCenter.getInstance().getUserToken();
    }

    /**
     * 获取账户ID
     *
     * @return String 账户ID
     */
    public String getUserId() {
        return RKAccountCenter.getInstance().getUserId();
    }

    /**
     * 获取登录用户信息
     *
     * @param callback 回调
     * @see SDKFetchUserInfoCallback
     */
    public void fetchUserInfo(final SDKFetchUserInfoCallback callback) {
        // The library reports through an untyped Callback, so the success value is cast to
        // UserInfoBean and the error values to String. Any other type would throw
        // ClassCastException.
        RKAccountCenter.getInstance().getUserInfo(new Callback() {
            @Override
            public void onSucceed(Object o) {
                notifyUserInfo((UserInfoBean) o);
            }

            @Override
            public void onFailed(Object errorCode, Object errorMessage) {
                notifyFailed((String) errorCode, (String) errorMessage);
            }

            // Only four fields are copied. nick maps to nickname and sex maps to gender, and all
            // other UserInfoBean data is dropped.
            public void notifyUserInfo(UserInfoBean userInfo) {
                SDKUserInfo info = new SDKUserInfo();
                info.setBirthday(userInfo.getBirthday());
                info.setNickname(userInfo.getNick());
                info.setUserId(userInfo.getUserId());
                info.setGender(userInfo.getSex());
                callback.onSucceed(info);
            }

            public void notifyFailed(String errorCode, String message) {
                callback.onFailed(errorCode, message);
            }
        });
    }

    /**
     * 更新用户信息
     *
     * @param key      更新字段
     * @param value    值
     * @param isPublic 是否公开
     * @param callback 回调
     * @see VoidCallback
     */
    public void updateUserInfo(String key, String value, String isPublic, VoidCallback callback) {
        // isPublic is passed on as a String, together with the key and value, without any checks.
        RKAccountCenter.getInstance().updateInfo(key, value, isPublic, callback
        );
    }
}
