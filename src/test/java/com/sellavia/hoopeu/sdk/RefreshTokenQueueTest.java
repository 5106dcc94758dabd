package com.sellavia.hoopeu.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.qualerix.mobile.lib.xbase.account.RKAccountCenter;
import com.qualerix.mobile.lib.xbase.account.RefreshTokenQueue;
import com.qualerix.mobile.lib.xbase.account.callback.IRefreshTokenCallback;
import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.standin.StandIn;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The account's refresh queue: one refresh answers every waiting caller; a full queue refuses at once. */
@RunWith(RobolectricTestRunner.class)
public class RefreshTokenQueueTest {
    private static StandIn s;
    private final List<String> answers = Collections.synchronizedList(new ArrayList<String>());
    private Object queue;
    private Method enqueue;

    @BeforeClass
    public static void standIn() {
        s = StandIn.get();
    }

    @Before
    public void queue() throws Exception {
        queue = RefreshTokenQueue.getInstance();
        enqueue = RefreshTokenQueue.class.getDeclaredMethod("enqueueRefresh", String.class, IRefreshTokenCallback.class);
        enqueue.setAccessible(true);
        Sdk.managersAsAfterCheck();
        Sdk.login("13900000007");
    }

    private void enqueue() throws Exception {
        String refreshToken = s.where("sdk_accounts", "userId", RKAccountCenter.getInstance().getUserId()).get(0)
                .getString("refreshToken");
        enqueue.invoke(queue, refreshToken, new IRefreshTokenCallback() {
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

    private int refreshes() {
        int n = 0;
        synchronized (s.received) {
            for (com.alibaba.fastjson.JSONObject r : s.received) {
                if ("/v1/sdk/account/refreshToken".equals(r.getString("path"))) n++;
            }
        }
        return n;
    }

    @Test
    public void oneRefreshAnswersEveryWaitingCaller() throws Exception {
        String token = RKAccountCenter.getInstance().getUserToken();
        int before = refreshes();
        enqueue();
        enqueue();
        enqueue();
        Await.until("three answers", () -> answers.size() == 3);
        assertEquals("[ok, ok, ok]", answers.toString());
        assertEquals(1, refreshes() - before);
        assertNotEquals(token, RKAccountCenter.getInstance().getUserToken());
    }

    @Test
    public void fullQueueRefusesAtOnce() throws Exception {
        for (int i = 0; i < 101; i++) enqueue();
        // one refresh in flight, 100 waiting: the next caller is refused without waiting
        enqueue();
        assertEquals("[-1 REFRESH_FAILED]", answers.toString());
        Await.until("the waiting callers answered", () -> answers.size() == 102);
    }
}
