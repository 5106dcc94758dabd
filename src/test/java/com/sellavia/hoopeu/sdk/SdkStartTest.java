/*
 * Checks SDK start-up against the StandIn. App.onCreate sets the release env and calls init with
 * the app's keys, and the StandIn records the /v1/sdk/app/verify call and refuses it with 4001.
 * After the refusal, QualerixMobileSDK.account stays null and QualerixSDKUtil returns defaults
 * instead of failing. A second test shows that an empty app key fails at once, before any check.
 */
package com.sellavia.hoopeu.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.qualerix.mobile.lib.xbase.env.RKEnvManager;
import com.qualerix.mobile.sdk.QualerixMobileSDK;
import com.qualerix.mobile.sdk.callback.SDKInitCompletedCallback;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.standin.StandIn;
import com.sellavia.hoopeu.utils.QualerixSDKUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** App sets the env and starts the SDK; the cloud refuses the placeholder keys and the app goes on without it. */
@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {
    private static StandIn s;

    @BeforeClass
    public static void standIn() {
        s = StandIn.get();
    }

    @Test
    public void refusedKeyCheckLeavesTheSdkOff() {
        // Cleared because other tests install managers through Sdk.managersAsAfterCheck, so the
        // null asserted below comes from this init.
        QualerixMobileSDK.account = null;
        QualerixMobileSDK.device = null;
        // App.onCreate has run: env, then init with the app's keys, which the cloud checks
        assertEquals("release", RKEnvManager.app().getCurrentEnv());
        // getAccessKey returns the device type id given to init.
        assertEquals("YOUR_QUALERIX_KEY", QualerixMobileSDK.getAppKey());
        assertEquals("YOUR_DEVICE_TYPE_ID", QualerixMobileSDK.getAccessKey());
        // The key check runs asynchronously after App.onCreate; this waits until its HTTP call is
        // recorded.
        Await.until("key check", () -> s.lastHttp("/v1/sdk/app/verify") != null);

        final List<String> failed = new ArrayList<>();
        // Calls init again with a callback, so the refusal can be read.
        QualerixMobileSDK.init(App.getInstance(), "YOUR_QUALERIX_KEY", "YOUR_QUALERIX_SECRET", "YOUR_DEVICE_TYPE_ID",
                new SDKInitCompletedCallback() {
                    @Override
                    public void onInitSuccess() {
                        failed.add("success");
                    }

                    @Override
                    public void onInitFailed(String code, String msg) {
                        failed.add(code + " " + msg);
                    }
                });
        Await.until("init answer", () -> !failed.isEmpty());
        // The refusal arrives as code 4001 with its message, and onInitSuccess never runs.
        assertEquals("[4001 appKey not valid]", failed.toString());
        assertNull(QualerixMobileSDK.account);
        // the app goes on: SDK calls are skipped
        QualerixSDKUtil.thirdpartyLogin("13900000001");
        assertNull(QualerixSDKUtil.getLocation("robot-1"));
        assertEquals("", QualerixSDKUtil.getToken());
    }

    @Test
    public void missingKeysFailBeforeAnyCheck() {
        final List<String> failed = new ArrayList<>();
        // An empty app key fails inside init itself: failed is read right after the call with no
        // wait.
        QualerixMobileSDK.init(App.getInstance(), "", "secret", "type", new SDKInitCompletedCallback() {
            @Override
            public void onInitSuccess() {
            }

            @Override
            public void onInitFailed(String code, String msg) {
                failed.add(code);
            }
        });
        assertEquals("[ERROR_MISS_ARGUMENTS]", failed.toString());
    }
}
