package com.qualerix.mobile.lib;

import android.app.Application;
import android.content.Context;

import com.qualerix.mobile.lib.base.http.HttpAdapter;
import com.qualerix.mobile.lib.xbase.env.RKEnvManager;

/**
 * Holds the application the SDK was started with and the default HTTP adapter of the current env.
 */
public class BaseLibrary {
    private static final BaseLibrary instance = new BaseLibrary();

    private Application application;

    public static BaseLibrary getInstance() {
        return instance;
    }

    public static void initialize(Application application, boolean sdkMode) {
        instance.application = application;
        registerDefaultHttpAdapter();
    }

    /**
     * Points the HTTP adapter at the cloud of the env chosen in RKEnvManager.
     */
    public static void registerDefaultHttpAdapter() {
        switch (RKEnvManager.app().getCurrentEnv()) {
            case "dev":
                HttpAdapter.setBaseUrl("https://apigwrest-dev.open.qualerix.com");
                break;
            case "pre":
                HttpAdapter.setBaseUrl("https://apigwrest-pre.open.qualerix.com");
                break;
            default:
                HttpAdapter.setBaseUrl("https://apigwrest.open.qualerix.com");
                break;
        }
    }

    public Context getContext() {
        return application;
    }
}
