/*
 * Checks that a third-party login gets the phone's account from the StandIn and stores its userId
 * and token in RKAccountCenter and QualerixSDKUtil, and that logout clears them there and in the
 * account row.
 */
package com.sellavia.hoopeu.sdk;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.qualerix.mobile.lib.xbase.account.RKAccountCenter;
import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.standin.StandIn;
import com.sellavia.hoopeu.utils.QualerixSDKUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's user logged into and out of the Qualerix account (third-party login). */
@RunWith(RobolectricTestRunner.class)
public class SdkAccountTest {
    /**
     * Set once for the class and used to look up the sdk_accounts row for the phone.
     */
    private static StandIn s;

    @BeforeClass
    public static void standIn() {
        s = StandIn.get();
    }

    @Test
    public void thirdPartyLoginAndLogout() throws Exception {
        // Installs the managers a passed key check would leave; without this, SDK calls are
        // skipped, as SdkStartTest shows.
        Sdk.managersAsAfterCheck();
        RKAccountCenter center = RKAccountCenter.getInstance();
        QualerixSDKUtil.thirdpartyLogin("13900000002");
        Await.until("login", () -> !center.getUserId().isEmpty());
        // The sdk_accounts row for this phone; its userId and token must match what the SDK now
        // holds.
        JSONObject account = s.where("sdk_accounts", "companyUserId", "13900000002").get(0);
        assertEquals(account.getString("userId"), center.getUserId());
        assertEquals(account.getString("token"), center.getUserToken());
        assertEquals(account.getString("token"), QualerixSDKUtil.getToken());

        QualerixSDKUtil.logout();
        Await.until("logout", () -> center.getUserId().isEmpty());
        assertEquals("", center.getUserToken());
        // The same object was fetched before logout, so this passes only if logout cleared the
        // row's token.
        assertEquals("", account.getString("token"));
    }
}
