package com.qualerix.mobile.lib.xbase.env;

/**
 * The env ("dev", "pre" or "release") the app's requests go to.
 */
public class RKEnvManager {
    private static final RKEnvManager app = new RKEnvManager();

    private volatile String currentEnv = "release";

    public static RKEnvManager app() {
        return app;
    }

    public String getCurrentEnv() {
        return currentEnv;
    }

    public void setCurrentEnv(String env) {
        currentEnv = env;
    }
}
