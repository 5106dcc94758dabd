/*
 * Checks HttpUtils requests against two routes registered on the StandIn once for the class:
 * /found/echo answers with the method and two params, and /found/slow sleeps 500 ms before an ok
 * reply. recorder() returns a StringCallback that appends every callback to a shared list and tags
 * any call made off the main looper, so one string shows both order and thread. The first test
 * covers a success and a 404; the second shows that destroying the screen cancels its pending
 * request.
 */
package com.sellavia.hoopeu.found;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Looper;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.sellavia.common.net.HttpUtils;
import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.standin.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/** HttpUtils sends to the hoopeu.server address; callbacks in OkGo's order on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
    @BeforeClass
    public static void standIn() {
        // Replies with the method, then the q and name params.
        StandIn.get().http("/found/echo", r -> r.method + " " + r.param("q") + " " + r.param("name"));
        StandIn.get().http("/found/slow", r -> {
            Thread.sleep(500);
            return StandIn.ok(null);
        });
    }

    private static StringCallback recorder(final List<String> calls) {
        return new StringCallback() {
            private String main() {
                // Empty on the main looper, so a passing run reads as plain callback names.
                return Looper.myLooper() == Looper.getMainLooper() ? "" : " (not main)";
            }

            @Override
            public void onBefore(BaseRequest request) {
                calls.add("before" + main());
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                calls.add(s + main());
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // response is null when no HTTP reply arrived, and that case is recorded as -.
                calls.add("error " + (response == null ? "-" : response.code()) + main());
            }

            @Override
            public void onAfter(String s, Exception e) {
                // Records only whether a body and an exception were present.
                calls.add("after " + (s != null) + " " + (e != null) + main());
            }
        };
    }

    @Test
    public void sendsToTheServerWithTheUrlsPathAndQuery() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // Synchronized because callbacks that run off the main looper would add to the list from
        // other threads.
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        Map<String, String> params = new HashMap<>();
        params.put("name", "x");
        // q travels in the URL query and name in params; the echo shows them as 1 and x.
        HttpUtils.postRequest(a, "http://203.0.113.10:8080/found/echo?q=1").params(params).execute(recorder(calls));
        // Three entries are expected: before, then success or error, then after.
        Await.until("post answered", () -> calls.size() == 3);
        assertEquals("[before, POST 1 x, after true false]", calls.toString());

        calls.clear();
        HttpUtils.getRequest(a, "http://api.robot.example/found/nothing").execute(recorder(calls));
        Await.until("get answered", () -> calls.size() == 3);
        // An unregistered path fails with status 404, and onAfter sees an exception but no body.
        assertEquals("[before, error 404, after false true]", calls.toString());
    }

    @Test
    public void closingTheScreenCancelsItsRequests() {
        ActivityController<BaseActivityTest.Screen> screen = Robolectric.buildActivity(BaseActivityTest.Screen.class).setup();
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        HttpUtils.getRequest(screen.get(), "http://api.robot.example/found/slow").execute(recorder(calls));
        // The screen is destroyed right after sending, while the slow route is still sleeping.
        screen.pause().stop().destroy();
        // 1200 ms outlasts the 500 ms delay, so any success, error or after callback would have
        // arrived by then.
        long end = System.currentTimeMillis() + 1200;
        while (System.currentTimeMillis() < end) Await.idle(50);
        // Only onBefore ran; the cancelled request delivered no success, error or after callback.
        assertEquals("[before]", calls.toString());
    }
}
