/*
 * Checks that the account refresh queue, once full, refuses one more caller at once instead of
 * making it wait. Before each test an SDK user is logged in. enqueue reads that user's refresh
 * token from the StandIn's sdk_accounts rows and queues a refresh whose callback records "ok" or
 * "code message" in a shared list.
 */
package com.qualerix.mobile.lib.xbase.account;

import static org.junit.Assert.assertEquals;

import com.qualerix.mobile.lib.xbase.account.callback.IRefreshTokenCallback;
import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.sdk.Sdk;
import com.sellavia.hoopeu.standin.StandIn;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The account's refresh queue: a full queue refuses at once. */
@RunWith(RobolectricTestRunner.class)
public class RefreshTokenQueueTest {
    private static StandIn s;
    /**
     * Synchronized because the callbacks may run on threads other than the test's; the assertions
     * read its string form and its size.
     */
    private final List<String> answers = Collections.synchronizedList(new ArrayList<String>());

    @BeforeClass
    public static void standIn() {
        s = StandIn.get();
    }

    @Before
    public void login() throws Exception {
        Sdk.managersAsAfterCheck();
        Sdk.login("13900000007");
    }

    private void enqueue() {
        // Needs the login from the @Before step: getUserId selects the row, and get(0) fails if no
        // account row matches.
        String refreshToken = s.where("sdk_accounts", "userId", RKAccountCenter.getInstance().getUserId()).get(0)
                .getString("refreshToken");
        RefreshTokenQueue.getInstance().enqueueRefresh(refreshToken, new IRefreshTokenCallback() {
            @Override
            public void onRefreshTokenSucceed() {
                answers.add("ok");
            }

            @Override
            public void onRefreshTokenFailed(String errorCode, String message) {
                answers.add(errorCode + " " + message);
            }
        });
    }

    @Test
    public void fullQueueRefusesAtOnce() {
        for (int i = 0; i < 101; i++) enqueue();
        // one refresh in flight, 100 waiting: the next caller is refused without waiting
        enqueue();
        // So far only the refused 102nd call has answered, synchronously and with code -1; none of
        // the 101 earlier refreshes has called back yet.
        assertEquals("[-1 REFRESH_FAILED]", answers.toString());
        // The 101 queued callbacks plus the one refusal make 102 answers.
        Await.until("the waiting callers answered", () -> answers.size() == 102);
    }
}
