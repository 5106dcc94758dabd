/*
 * Feeds raw reply strings to BaseDataUtil's parsers and records the resetNet and resetLogin events
 * they post on the simple EventBus. The test instance registers itself before each test and
 * unregisters after it, so events holds only what one test's calls posted. Each subscriber
 * prefixes the message with its tag. The first test covers the reply shapes and shows that
 * failures leave data null without posting anything; the second maps codes to events.
 */
package com.sellavia.hoopeu.found;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.alibaba.fastjson.JSONObject;
import com.sellavia.hoopeu.bean.RoomBean;
import com.sellavia.hoopeu.dataresult.BaseData;
import com.sellavia.hoopeu.dataresult.BaseDataUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/** The cloud's reply parsing and the resetNet / resetLogin events. */
@RunWith(RobolectricTestRunner.class)
public class BaseDataUtilTest {
    private final List<String> events = new ArrayList<>();

    /**
     * Delivered on the main thread, which is also the thread the assertions run on.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "resetNet")
    private void resetNet(String msg) {
        events.add("resetNet " + msg);
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "resetLogin")
    private void resetLogin(String msg) {
        events.add("resetLogin " + msg);
    }

    @Before
    public void register() {
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void parsesTheReplyShapes() {
        // With a key, info is that field of data; without one, info is the whole data object as
        // JSON text.
        BaseData s = BaseDataUtil.getDataString("{\"code\":0,\"msg\":\"ok\",\"data\":{\"url\":\"u1\"}}", "url");
        assertEquals("u1", s.info);
        assertTrue(s.isBackOK());
        assertEquals("{\"url\":\"u1\"}", BaseDataUtil.getDataString("{\"code\":0,\"msg\":\"ok\",\"data\":{\"url\":\"u1\"}}").info);

        // code is accepted as the string "0" as well as the number 0.
        BaseData o = BaseDataUtil.getDataObject("{\"code\":\"0\",\"msg\":\"ok\",\"data\":{\"a\":1}}", JSONObject.class);
        assertEquals(1, ((JSONObject) o.data).getIntValue("a"));

        BaseData<ArrayList<RoomBean>> a = BaseDataUtil.getDataArray("{\"code\":0,\"data\":[{},{}]}", RoomBean.class);
        assertEquals(2, a.data.size());
        assertTrue(a.data.get(0) instanceof RoomBean);

        // Input that is not JSON yields code -1 rather than an exception.
        BaseData bad = BaseDataUtil.getDataNull("not json");
        assertEquals(-1, bad.code);
        // A non-zero code drops data even when the reply has it, and keeps msg.
        BaseData failed = BaseDataUtil.getDataObject("{\"code\":5,\"msg\":\"no\",\"data\":{\"a\":1}}", JSONObject.class);
        assertEquals(null, failed.data);
        assertEquals("no", failed.msg);
        assertTrue(events.isEmpty());
    }

    @Test
    public void postsResetNetAndResetLoginForTheirCodes() {
        // Worked mapping: -203 posts resetNet, while -200, -106 and -105 post resetLogin; -104
        // posts nothing, as the expected list shows.
        BaseDataUtil.getDataNull("{\"code\":-203,\"msg\":\"net\"}");
        BaseDataUtil.getDataString("{\"code\":-200,\"msg\":\"a\"}");
        BaseDataUtil.getDataObject("{\"code\":-106,\"msg\":\"b\"}", JSONObject.class);
        BaseDataUtil.getDataArray("{\"code\":-105,\"msg\":\"c\"}", RoomBean.class);
        BaseDataUtil.getDataNull("{\"code\":-104,\"msg\":\"other\"}");
        // the keyed getDataString checks no codes
        BaseDataUtil.getDataString("{\"code\":-203,\"msg\":\"keyed\"}", "url");
        assertEquals("[resetNet net, resetLogin a, resetLogin b, resetLogin c]", events.toString());
    }
}
