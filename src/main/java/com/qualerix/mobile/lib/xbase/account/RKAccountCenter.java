/*
 * Sends the account requests to the cloud and keeps the session in the qualerix_account
 * preferences. Each public method builds its params, posts them, and uses call to route the reply
 * into the caller's interface. login, thirdLogin and refreshToken store what the reply returns,
 * and logout erases it. Requests on behalf of the user go through post and send, which add the
 * session fields and may retry once.
 */
package com.qualerix.mobile.lib.xbase.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qualerix.mobile.lib.BaseLibrary;
import com.qualerix.mobile.lib.base.Callback;
import com.qualerix.mobile.lib.base.VoidCallback;
import com.qualerix.mobile.lib.base.http.HttpAdapter;
import com.qualerix.mobile.lib.base.http.callback.HttpCallback;
import com.qualerix.mobile.lib.entity.bean.account.ThirdLoginBean;
import com.qualerix.mobile.lib.xbase.account.bean.UserInfoBean;
import com.qualerix.mobile.lib.xbase.account.callback.IChangePasswordResultCallback;
import com.qualerix.mobile.lib.xbase.account.callback.ICheckScodeResultCallback;
import com.qualerix.mobile.lib.xbase.account.callback.IGetScodeResultCallback;
import com.qualerix.mobile.lib.xbase.account.callback.ILoginResultCallback;
import com.qualerix.mobile.lib.xbase.account.callback.ILogoutResultCallback;
import com.qualerix.mobile.lib.xbase.account.callback.IRefreshTokenCallback;
import com.qualerix.mobile.lib.xbase.account.callback.IRegisterResultCallback;
import com.qualerix.mobile.lib.xbase.account.callback.IResetPasswordResultCallback;

/**
 * The Qualerix account: its requests to the account service, and the user id and tokens kept
 * across launches. Calls made for the user carry the token; one the cloud calls expired is sent
 * again after a refresh through RefreshTokenQueue.
 */
public class RKAccountCenter {
    /** Reply code of a request whose token has expired. */
    public static final String TOKEN_EXPIRED = "401";

    private static final RKAccountCenter instance = new RKAccountCenter();

    /**
     * Cached profile; it is null until login, getUserInfo or getUser fills it, and logout sets it
     * back to null.
     */
    private UserInfoBean user;

    public static RKAccountCenter getInstance() {
        return instance;
    }

    /**
     * Needs BaseLibrary.initialize to have run, because the context comes from the application it
     * stores; until then getContext returns null.
     */
    private SharedPreferences prefs() {
        return BaseLibrary.getInstance().getContext().getSharedPreferences("qualerix_account", Context.MODE_PRIVATE);
    }

    /**
     * Returns the empty string, not null, when nobody is logged in.
     */
    public String getUserId() {
        return prefs().getString("userId", "");
    }

    public String getUserToken() {
        return prefs().getString("token", "");
    }

    String getRefreshToken() {
        return prefs().getString("refreshToken", "");
    }

    public UserInfoBean getUser() {
        // Built lazily from the stored id alone, so after a restart only userId is set until
        // getUserInfo fills in the rest.
        if (user == null && !getUserId().isEmpty()) {
            user = new UserInfoBean();
            user.setUserId(getUserId());
        }
        return user;
    }

    private void saveLogin(JSONObject data) {
        // A key missing from the reply is stored as null, which SharedPreferences treats as a
        // removal, so its getter falls back to the empty default.
        prefs().edit().putString("userId", data.getString("userId")).putString("token", data.getString("token"))
                .putString("refreshToken", data.getString("refreshToken")).apply();
        // Maps the whole reply data onto UserInfoBean by field name, so profile fields in the
        // login reply are kept.
        user = data.toJavaObject(UserInfoBean.class);
    }

    public void getScode(String regionCode, String phone, final IGetScodeResultCallback callback) {
        // Sent straight through HttpAdapter without userId or token, so a 401 code here goes to
        // the caller with no refresh.
        HttpAdapter.post("/v1/sdk/account/scode", params("regionCode", regionCode, "phone", phone), call(
                d -> callback.onGetScodeSucceed(), callback::onGetScodeFailed));
    }

    public void checkScode(String phone, String scode, final ICheckScodeResultCallback callback) {
        HttpAdapter.post("/v1/sdk/account/checkScode", params("phone", phone, "scode", scode), call(
                d -> callback.onCheckScodeSucceed(), callback::onCheckScodeFailed));
    }

    public void register(String phone, String password, String scode, String nickname, String accessKey,
                         final IRegisterResultCallback callback) {
        // Unauthenticated like getScode; accessKey is passed on exactly as given.
        HttpAdapter.post("/v1/sdk/account/register", params("phone", phone, "password", password, "scode", scode,
                "nickname", nickname, "accessKey", accessKey), call(
                d -> callback.onRegisterSucceed(), callback::onRegisterFailed));
    }

    public void login(String account, String password, final ILoginResultCallback callback) {
        // The session is saved before onLoginSucceed runs, so the callback can already read
        // getUserId and getUserToken.
        HttpAdapter.post("/v1/sdk/account/login", params("account", account, "password", password), call(d -> {
            saveLogin(d);
            callback.onLoginSucceed();
        }, callback::onLoginFailed));
    }

    public void thirdLogin(ThirdLoginBean bean, final ILoginResultCallback callback) {
        // fastjson reads the bean's getters, giving the keys accessKey, appKey, companyUserId,
        // token, time and sign.
        HttpAdapter.post("/v1/sdk/account/thirdLogin", (JSONObject) JSON.toJSON(bean), call(d -> {
            saveLogin(d);
            callback.onLoginSucceed();
        }, callback::onLoginFailed));
    }

    public void changePasswd(String oldPasswd, String newPasswd, final IChangePasswordResultCallback callback) {
        // Goes through post, so the call carries the session and is retried once after a token
        // refresh.
        post("/v1/sdk/account/changePasswd", params("oldPasswd", oldPasswd, "newPasswd", newPasswd), call(
                d -> callback.onChangePasswordSucceed(), callback::onChangePasswordFailed));
    }

    public void resetPasswd(String phone, String md5Passwd, String scode, final IResetPasswordResultCallback callback) {
        // The caller passes the password already hashed, and it is sent under the key password
        // with no session fields.
        HttpAdapter.post("/v1/sdk/account/resetPasswd", params("phone", phone, "password", md5Passwd, "scode", scode),
                call(d -> callback.onResetPasswordSucceed(), callback::onResetPasswordFailed));
    }

    /**
     * The user id and tokens are cleared once the cloud has ended the session.
     */
    public void logout(final ILogoutResultCallback callback) {
        post("/v1/sdk/account/logout", new JSONObject(), call(d -> {
            // clear removes every key in the qualerix_account file, not only the three session
            // keys; if logout fails, nothing is removed.
            prefs().edit().clear().apply();
            user = null;
            // The callback may be null here, unlike in the other methods.
            if (callback != null) callback.onLogoutSucceed();
        }, (code, msg) -> {
            if (callback != null) callback.onLogoutFailed(code, msg);
        }));
    }

    public void getUserInfo(final Callback callback) {
        post("/v1/sdk/account/userInfo", new JSONObject(), call(d -> {
            // Replaces the cached user with the full profile from the reply.
            user = d.toJavaObject(UserInfoBean.class);
            callback.onSucceed(user);
        }, callback::onFailed));
    }

    public void updateInfo(String key, String value, String isPublic, final VoidCallback callback) {
        post("/v1/sdk/account/updateInfo", params("key", key, "value", value, "isPublic", isPublic), call(
                d -> callback.onSucceed(), callback::onFailed));
    }

    /**
     * The refresh itself; callers wanting one go through RefreshTokenQueue, which runs one at a time.
     */
    public void refreshToken(String refreshToken, final IRefreshTokenCallback callback) {
        // Posted without the session and without send, so a 401 code here fails instead of
        // starting another refresh.
        HttpAdapter.post("/v1/sdk/account/refreshToken", params("refreshToken", refreshToken), call(d -> {
            // Only the two tokens change; userId and the cached user are kept.
            prefs().edit().putString("token", d.getString("token"))
                    .putString("refreshToken", d.getString("refreshToken")).apply();
            callback.onRefreshTokenSucceed();
        }, callback::onRefreshTokenFailed));
    }

    /**
     * Sends a request for the current user (with its user id and token).
     */
    public void post(String path, JSONObject params, HttpCallback<JSONObject> callback) {
        // mayRefresh is true, so one refresh followed by one resend is allowed.
        send(path, params, callback, true);
    }

    private void send(final String path, final JSONObject params, final HttpCallback<JSONObject> callback,
                      final boolean mayRefresh) {
        // These puts write into the caller's params object, so on the resend they overwrite the
        // old token with the refreshed one.
        params.put("userId", getUserId());
        params.put("token", getUserToken());
        // Success goes straight to the caller; only failures are examined.
        HttpAdapter.post(path, params, call(callback::onSucceed, (code, msg) -> {
            // Example: the first attempt gets "401" with mayRefresh true, so a refresh is queued.
            // If the resend also gets "401", mayRefresh is now false, so the caller sees that 401
            // and no further refresh starts.
            if (!mayRefresh || !TOKEN_EXPIRED.equals(code)) {
                callback.onFailed(code, msg);
                return;
            }
            // The refresh token is read when the failure arrives, not when the request began.
            RefreshTokenQueue.getInstance().enqueueRefresh(getRefreshToken(), new IRefreshTokenCallback() {
                @Override
                public void onRefreshTokenSucceed() {
                    send(path, params, callback, false);
                }

                @Override
                public void onRefreshTokenFailed(String errorCode, String message) {
                    // A failed refresh passes on the refresh's own code and message, not the
                    // original 401.
                    callback.onFailed(errorCode, message);
                }
            });
        }));
    }

    /**
     * Reads alternating keys and values: params("a", 1, "b", 2) gives {"a":1,"b":2}. Keys must be
     * Strings and the count must be even, since an odd count throws
     * ArrayIndexOutOfBoundsException. A repeated key keeps its last value.
     */
    public static JSONObject params(Object... keysAndValues) {
        JSONObject params = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    public interface Succeed {
        void run(JSONObject data);
    }

    public interface Failed {
        void run(String code, String message);
    }

    /**
     * Joins two lambdas into one HttpCallback, so each request can send success and failure to
     * differently named methods of its caller.
     */
    public static HttpCallback<JSONObject> call(final Succeed succeed, final Failed failed) {
        return new HttpCallback<JSONObject>() {
            @Override
            public void onSucceed(JSONObject data) {
                succeed.run(data);
            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {
                failed.run(errorCode, errorMsg);
            }
        };
    }
}
