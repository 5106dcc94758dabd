/*
 * Settings of the host app held for the SDK: ids, version, credentials, and the debug and log
 * flags. The Builder fills one instance and build returns it unchanged. openLog has no builder
 * step and changes only through setOpenLog, while debug has both. Logger reads both flags through
 * AppCenter on every debug or info call, so changing them takes effect at once.
 */
package com.qualerix.mobile.lib.xbase.app;

public class AppInfo {
    private String appId;
    private String flavor;
    private String buildType;
    private int versionCode;
    private String versionName;
    private String appKey;
    private String appSecret;
    /**
     * ThirdAuthHelper sends this as the device type id, with null sent as an empty string.
     */
    private String appAccessKey;
    private boolean debug;
    private boolean openLog;

    public String getAppId() {
        return appId;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getAppAccessKey() {
        return appAccessKey;
    }

    public boolean getDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean getOpenLog() {
        return openLog;
    }

    public void setOpenLog(boolean openLog) {
        this.openLog = openLog;
    }

    public static class Builder {
        /**
         * Each builder step writes into this instance; fields never set keep the Java defaults of
         * null, 0 and false.
         */
        private final AppInfo info = new AppInfo();

        public Builder appId(String appId) {
            info.appId = appId;
            return this;
        }

        public Builder flavor(String flavor) {
            info.flavor = flavor;
            return this;
        }

        public Builder buildType(String buildType) {
            info.buildType = buildType;
            return this;
        }

        public Builder versionCode(int versionCode) {
            info.versionCode = versionCode;
            return this;
        }

        public Builder versionName(String versionName) {
            info.versionName = versionName;
            return this;
        }

        public Builder appKey(String appKey) {
            info.appKey = appKey;
            return this;
        }

        public Builder appSecret(String appSecret) {
            info.appSecret = appSecret;
            return this;
        }

        public Builder appAccessKey(String appAccessKey) {
            info.appAccessKey = appAccessKey;
            return this;
        }

        public Builder debug(boolean debug) {
            info.debug = debug;
            return this;
        }

        public AppInfo build() {
            return info;
        }
    }
}
