/*
 * Sets up the HTTP client and an SDK in onCreate. It counts started activities and posts
 * "comeForeground" or "comeBackground" when the count leaves or returns to zero. The user is
 * loaded lazily from UserLocalData and cached in userBean, and setUserBean, saveCurrentUserBean
 * and clearUser update both the cache and the storage. MQTT work goes through MqttEngine with this
 * class as its callback: each successful connection subscribes to two topics, and every callback
 * is reposted on EventBus under a fixed or message-derived tag.
 */
package com.sellavia.hoopeu;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.OkGo;
import com.sellavia.hoopeu.bean.UserBean;
import com.sellavia.hoopeu.common.URLManage;
import com.sellavia.hoopeu.engine.MqttEngine;
import com.sellavia.hoopeu.utils.QualerixSDKUtil;
import com.sellavia.hoopeu.utils.UserLocalData;
import com.zs.easy.mqtt.IEasyMqttCallBack;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.simple.eventbus.EventBus;

/**
 * The application: keeps the current user, owns the MQTT connection and turns what arrives on it
 * into EventBus events, and tells MainActivity when the app comes to the foreground or goes back.
 */
public class App extends Application implements IEasyMqttCallBack {

    /**
     * Assigned in onCreate, so getInstance returns null before the application object exists.
     */
    private static App instance;

    private UserBean userBean;
    private int softKeybardHeight;
    /**
     * Started minus stopped activities; when one activity opens another, the new one starts before
     * the old one stops, so the count stays above zero and no background event is posted.
     */
    private int startedActivities;

    /** The room chosen on the main tab. */
    public String roomID, roomName;
    /** Set while the live-video screen is being opened, so it opens only once. */
    public boolean isJump;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        OkGo.init(this);
        // The embedded Qualerix SDK: the env first, then init with the app's keys (checked by the Qualerix cloud).
        QualerixSDKUtil.env("release");
        QualerixSDKUtil.init(this, "YOUR_QUALERIX_KEY", "YOUR_QUALERIX_SECRET", "YOUR_DEVICE_TYPE_ID");
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // The post-increment compares the old value, so only the step from 0 to 1 posts.
                if (startedActivities++ == 0) {
                    EventBus.getDefault().post("comeForeground", "lifecycleCallbacks");
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The pre-decrement compares the new value, so only the step from 1 to 0 posts.
                if (--startedActivities == 0) {
                    EventBus.getDefault().post("comeBackground", "lifecycleCallbacks");
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * 当前用户，未登录时为空的UserBean；改动后调用saveCurrentUserBean保存
     */
    public UserBean getUserBean() {
        if (userBean == null) {
            userBean = UserLocalData.getUser(this);
        }
        return userBean;
    }

    public void setUserBean(UserBean bean) {
        userBean = bean;
        saveCurrentUserBean();
    }

    public void saveCurrentUserBean() {
        UserLocalData.putUser(this, getUserBean());
    }

    public void clearUser() {
        UserLocalData.clearUser(this);
        // Replaces the cache with an empty bean rather than null, so getUserBean returns it
        // without reading storage again.
        userBean = new UserBean();
    }

    /** Logged in while a token is kept. */
    public boolean isLogin() {
        return !getUserBean().getAuthorization().isEmpty();
    }

    public int getSoftKeybardHeight() {
        return softKeybardHeight;
    }

    public void setSoftKeybardHeight(int softKeybardHeight) {
        this.softKeybardHeight = softKeybardHeight;
    }

    public void initMQTT() {
        // Builds the client service with this object as the callback, then connects; connect and
        // disconnect reach the same engine through getInstance.
        MqttEngine.getInstance(this).buildEasyMqttService(this);
        connect();
    }

    public void connect() {
        MqttEngine.getInstance(this).connect(this);
    }

    public void disconnect() {
        MqttEngine.getInstance(this).disconnect();
    }

    public boolean isConnected() {
        return MqttEngine.getInstance(this).isConnected();
    }

    /**
     * 收到的消息按其msg_type作为tag发出，回复的msg_type为请求的msg_type加"_re"
     */
    @Override
    public void messageArrived(String topic, String message, int qos) {
        try {
            // The message is parsed before anything is posted, so unparseable text throws before
            // either post and only a stack trace is printed; otherwise the same text goes out
            // twice, under its msg_type tag and under "initMQTTTestGetBack".
            EventBus.getDefault().post(message, JSON.parseObject(message).getString("msg_type"));
            EventBus.getDefault().post(message, "initMQTTTestGetBack");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void connectionLost(Throwable arg0) {
        // The cause goes out as its string, which is "null" when there is none.
        EventBus.getDefault().post(String.valueOf(arg0), "connectionLost");
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken arg0) {
    }

    @Override
    public void connectSuccess(IMqttToken arg0) {
        // Subscribes to both topics at QoS 2 after every successful connect, then tells
        // subscribers through the "connectSuccess" tag.
        MqttEngine.getInstance(this).subscribe(new String[]{URLManage.MQTTSUB2, URLManage.MQTTSUB1}, new int[]{2, 2});
        EventBus.getDefault().post("connectSuccess", "connectSuccess");
    }

    @Override
    public void connectFailed(IMqttToken arg0, Throwable arg1) {
        EventBus.getDefault().post(String.valueOf(arg1), "connectFailed");
    }
}
