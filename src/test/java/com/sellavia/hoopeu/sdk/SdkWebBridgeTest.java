/*
 * Drives the OAuth bridge of an SDKWebview hosted by DemoWebviewActivity, in the way the page's
 * script would. call() posts a bridgeReq with a new method_serial through the QualerixWebBridge
 * JavaScript interface. It then waits for the nativeToJS script carrying that serial, which
 * ShadowWebView records as the last evaluated JavaScript, and returns its params. The test walks
 * kugouScode, kugouBind, commonToken and commonUnbind in order, and the StandIn's sdk_kugou_app
 * table decides whether a code can be sent.
 */
package com.sellavia.hoopeu.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.kugou.common.a_2;
import com.kugou.kgmusicsdk.KGMusicSDK;
import com.qualerix.mobile.sdk.webkit.SDKWebview;
import com.qualerix.mobile.webview.lib.RKWebBridge;
import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.standin.StandIn;
import com.sellavia.hoopeu.webkit.DemoWebviewActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** A page's bridge calls reach the OAuth module and are answered through nativeToJS; KuGou bind. */
@RunWith(RobolectricTestRunner.class)
public class SdkWebBridgeTest {
    private static StandIn s;
    /**
     * Increased on each call, so every request has a fresh method_serial that its answer can be
     * matched by.
     */
    private int serial;

    @BeforeClass
    public static void standIn() {
        s = StandIn.get();
    }

    /** Sends a page's bridgeReq as the injected script does and returns the params of the answer. */
    private JSONObject call(ShadowWebView web, String method, JSONObject params) {
        final String sn = String.valueOf(++serial);
        JSONObject req = new JSONObject();
        req.put("type", "request");
        req.put("module", "OAuth");
        req.put("method", method);
        req.put("method_serial", sn);
        req.put("params", params);
        ((RKWebBridge) web.getJavascriptInterface("QualerixWebBridge")).postMessage(req.toJSONString());
        String head = "window.internal_bridge.nativeToJS(";
        // Waits until the last evaluated script is a nativeToJS call with this serial, so an older
        // answer is never taken for this one.
        Await.until(method + " answer", () -> String.valueOf(web.getLastEvaluatedJavascript()).startsWith(head)
                && JSONObject.parseObject(answer(web, head)).getString("method_serial").equals(sn));
        return JSONObject.parseObject(answer(web, head)).getJSONObject("params");
    }

    private static String answer(ShadowWebView web, String head) {
        String js = web.getLastEvaluatedJavascript();
        // Drops the head and the last two characters, leaving the JSON argument of nativeToJS.
        return js.substring(head.length(), js.length() - 2);
    }

    private static JSONObject p(String... kv) {
        JSONObject o = new JSONObject();
        // Pairs the arguments as key then value; an odd count would throw on the last key.
        for (int i = 0; i < kv.length; i += 2) o.put(kv[i], kv[i + 1]);
        return o;
    }

    @Test
    public void pageBindsKuGouThroughTheBridge() throws Exception {
        Sdk.managersAsAfterCheck();
        Sdk.login("13900000005");
        Intent intent = new Intent().putExtra("url", "https://example.org/kugou").putExtra("title", "酷狗音乐");
        DemoWebviewActivity activity = Robolectric.buildActivity(DemoWebviewActivity.class, intent).setup().get();
        // The SDKWebview is the first child of webFL.
        SDKWebview view = (SDKWebview) ((FrameLayout) activity.findViewById(R.id.webFL)).getChildAt(0);
        ShadowWebView web = shadowOf(view);

        // the page gets the bridge script once it loads
        web.getWebChromeClient().onProgressChanged(view, 30);
        assertTrue(web.getLastEvaluatedJavascript().contains("taro.OAuth = {"));

        // without KuGou app credentials from the cloud the code is not sent
        a_2.set("", "");
        // The sdk_kugou_app table is emptied, so kugouScode has no app credentials to send with.
        s.table("sdk_kugou_app").clear();
        JSONObject error = call(web, "kugouScode", p("phoneNumber", "13900000005")).getJSONObject("error");
        assertEquals("ERROR_OAUTH_SCODE_FAILED", error.getString("code"));
        assertEquals("fetch appId and appSecret fail", error.getString("message"));

        s.seed("sdk_kugou_app", p("appId", "kg-app", "appSecret", "kg-secret"));
        // The first code for a number succeeds; a second request for the same number is refused as
        // too frequent.
        assertEquals("success", call(web, "kugouScode", p("phoneNumber", "13900000005")).getString("result"));
        assertEquals("频率超过限制，请稍后再试", call(web, "kugouScode", p("phoneNumber", "13900000005"))
                .getJSONObject("error").getString("message"));
        // A wrong scode fails the bind, and a missing scode is refused as invalid params.
        assertEquals("ERROR_OAUTH_BIND_FAILED", call(web, "kugouBind", p("phoneNumber", "13900000005", "scode", "000000"))
                .getJSONObject("error").getString("code"));
        assertEquals("ERROR_INVALID_PARAMS", call(web, "kugouBind", p("phoneNumber", "13900000005"))
                .getJSONObject("error").getString("code"));

        // A new number gets its own code, outside the earlier limit; KGMusicSDK.CODE is the scode
        // that binds.
        call(web, "kugouScode", p("phoneNumber", "13900000006"));
        assertEquals("success", call(web, "kugouBind", p("phoneNumber", "13900000006", "scode", KGMusicSDK.CODE))
                .getString("result"));
        String token = call(web, "commonToken", p("authType", "KUGOU")).getString("result");
        // The token returned for KUGOU carries the bound number.
        assertTrue(token.contains("kgtoken-13900000006"));

        // After unbind, asking for the KUGOU token fails with ERROR_OAUTH_INFO_INVAILD.
        assertEquals("success", call(web, "commonUnbind", p("authType", "KUGOU")).getString("result"));
        assertEquals("ERROR_OAUTH_INFO_INVAILD", call(web, "commonToken", p("authType", "KUGOU"))
                .getJSONObject("error").getString("code"));
    }
}
