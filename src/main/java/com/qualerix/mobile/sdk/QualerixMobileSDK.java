/*
 * Sets up the SDK entry point. env() picks the server environment and debug flag. init() stores
 * the three credentials, rejects an empty appKey or appSecret, builds the shared AppInfo and base
 * library, and then asks SDKNetworkUtils.verify to check the credentials. Only a successful
 * verification creates the account, device, binder, vui, skill and media managers, so those fields
 * stay null until then. initBaseLibrary copies the debug flag that env() last set, so env() has to
 * run before init() for that flag to reach the built AppInfo.
 */
package com.qualerix.mobile.sdk;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.qualerix.mobile.lib.BaseLibrary;
import com.qualerix.mobile.lib.base.VoidCallback;
import com.qualerix.mobile.lib.base.util.Logger;
import com.qualerix.mobile.lib.xbase.app.AppCenter;
import com.qualerix.mobile.lib.xbase.app.AppInfo;
import com.qualerix.mobile.lib.xbase.env.RKEnvManager;
import com.qualerix.mobile.lib.xbase.log.LogCenter;
import com.qualerix.mobile.lib.xbase.log.LogTopic;
import com.qualerix.mobile.sdk.callback.SDKInitCompletedCallback;
import com.qualerix.mobile.sdk.internal.SDKNetworkUtils;
import com.qualerix.mobile.sdk.ut.SDKUTCenter;

public class QualerixMobileSDK {
    /**
     * Marked volatile so the double-checked locking in getInstance never hands another thread a
     * partly constructed object.
     */
    private static volatile QualerixMobileSDK mInstance;

    /**
     * These are assigned only inside the verification success callback in init, so callers must
     * wait for onInitSuccess before using them.
     */
    public static SDKAccountManager account;
    public static SDKBinderManager binder;
    public static SDKDeviceManager device;
    public static SDKThirdAuthHelper thirdAuth;
    public static SDKVuiManager vui;
    public static SDKSkillManager skill;
    public static SDKMediaManager media;

    /**
     * Package-private so SDKAccountManager can read the credentials directly when it registers
     * users and signs third-party logins; all three are null until init runs.
     */
    static String mAppKey;
    static String mAppSecret;
    static String mAccessKey;

    private QualerixMobileSDK() {
        Logger.initialize("QualerixMobileSDK");
    }

    /**
     * The unsynchronized null check keeps later calls lock-free, and the second check inside the
     * lock stops two racing threads from each creating an instance.
     */
    public static QualerixMobileSDK getInstance() {
        if (mInstance == null) {
            synchronized (QualerixMobileSDK.class) {
                if (mInstance == null) {
                    mInstance = new QualerixMobileSDK();
                }
            }
        }
        return mInstance;
    }

    public static void env(String env) {
        // Because this is a switch on a String, a null env throws NullPointerException, and any
        // unrecognised value falls through to the release settings.
        switch (env) {
            case "dev":
                RKEnvManager.app().setCurrentEnv("dev");
                AppCenter.Companion.getInfo().setDebug(true);
                break;
            case "pre":
                RKEnvManager.app().setCurrentEnv("pre");
                AppCenter.Companion.getInfo().setDebug(false);
                break;
            case "release":
            default:
                RKEnvManager.app().setCurrentEnv("release");
                AppCenter.Companion.getInfo().setDebug(false);
                break;
        }
        // Runs after whichever branch was taken, so every env() call registers the default HTTP
        // adapter again.
        BaseLibrary.registerDefaultHttpAdapter();
    }

    public static void openLog(boolean isOpen) {
        AppCenter.Companion.getInfo().setOpenLog(isOpen);
    }

    public static void init(Application application,
                            String appKey, String appSecret, String accessKey,
                            final SDKInitCompletedCallback callback) {
        // init is static and can run without getInstance, so it sets up the logger itself.
        Logger.initialize("QualerixMobileSDK");
        mAppKey = appKey;
        mAppSecret = appSecret;
        mAccessKey = accessKey;
        // Both checks run before any library setup, so a missing key returns without touching
        // BaseLibrary. The format width of 1 never truncates, so the message reads "miss argument：
        // appKey". accessKey is not checked and may be empty.
        if (TextUtils.isEmpty(mAppKey)) {
            Logger.e("QualerixMobileSDK init failed appKey is empty");
            callback.onInitFailed(
                    "ERROR_MISS_ARGUMENTS",
                    String.format("miss argument： %1$1s", "appKey"));
            return;
        }

        if (TextUtils.isEmpty(mAppSecret)) {
            callback.onInitFailed(
                    "ERROR_MISS_ARGUMENTS",
                    String.format("miss argument： %1$1s", "appSecret"));
            return;
        }

        // Runs before verification, so the base library stays initialized even when verify later
        // reports failure.
        initBaseLibrary(application);
        SDKNetworkUtils.verify(appKey, appSecret, accessKey, new VoidCallback() {
            @Override
            public void onSucceed() {
                Logger.d("QualerixMobileSDK init success ");
                Logger.d("QualerixMobileSDK account init success ");
                // SDKAccountManager's constructor may start the channel service when a stored
                // token exists, so it runs first, before the other managers.
                account = new SDKAccountManager();
                Logger.d("QualerixMobileSDK device init success ");
                device = new SDKDeviceManager();
                Logger.d("QualerixMobileSDK binder init success ");
                binder = new SDKBinderManager();
                Logger.d("QualerixMobileSDK vui init success ");
                vui = new SDKVuiManager();
                Logger.d("QualerixMobileSDK skill init success ");
                skill = new SDKSkillManager();
                Logger.d("QualerixMobileSDK media init success ");
                media = new SDKMediaManager();
                Logger.d("QualerixMobileSDK thirdAuth init success ");
                new SDKThirdAuthInitializer();

                SDKUTCenter.sdkInit();
                LogCenter.Companion.getInstance().upload(LogTopic.SDK, "init", "sdk init success.");

                // The caller is told of success only after every manager exists and the analytics
                // and log upload calls have been made.
                callback.onInitSuccess();
            }

            @Override
            public void onFailed(Object errorCode, Object errorMessage) {
                // The error values are cast to String, so a non-String value from verify would
                // throw ClassCastException here instead of reaching the callback.
                notifyInitFailed((String) errorCode, (String) errorMessage);
            }

            public void notifyInitFailed(String errorCode, String errorMessage) {
                callback.onInitFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * Replaces the global AppInfo with fixed SDK identity fields plus the keys stored by init.
     * debug is read from the current info, which is the value env() set.
     */
    private static void initBaseLibrary(Application application) {
        AppInfo info = new AppInfo.Builder()
                .appId("com.qualerix.mobile.sdk")
                .flavor("")
                .buildType("release")
                .versionCode(190708001)
                .versionName("1.10.1")
                .appKey(mAppKey)
                .appSecret(mAppSecret)
                .appAccessKey(mAccessKey)
                .debug(AppCenter.Companion.getInfo().getDebug())
                .build();
        AppCenter.Companion.setInfo(info);
        LogCenter.Companion.getInstance().setLogProject("mobile-sdk");
        LogCenter.Companion.getInstance().setLogStore("sdk");
        // Called last, after AppCenter and the log project and store are configured.
        BaseLibrary.initialize(application, true);
    }

    /**
     * Unlike the other accessors this is an instance method, reached through getInstance(), and it
     * delegates to BaseLibrary.
     */
    public Context getContext() {
        return BaseLibrary.getInstance().getContext();
    }

    public static String getAppKey() {
        return mAppKey;
    }

    public static String getAppSecret() {
        return mAppSecret;
    }

    public static String getAccessKey() {
        return mAccessKey;
    }
}
