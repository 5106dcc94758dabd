// Stand-in for NetStatusBus (com.sunchen.netbus, not served on Maven Central): listens to the system's
// connectivity broadcasts and calls the @NetSubscribe methods of the registered objects whose mode
// matches the new state (Wi-Fi, mobile or none), on the main thread.
package com.sunchen.netbus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sunchen.netbus.annotation.NetSubscribe;
import com.sunchen.netbus.type.Mode;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class NetStatusBus {
    private static final NetStatusBus INSTANCE = new NetStatusBus();
    private final List<Object> mSubscribers = new ArrayList<>();
    private boolean mListening;

    public static NetStatusBus getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Object subscriber) {
        if (!mListening && subscriber instanceof Context) {
            mListening = true;
            ((Context) subscriber).getApplicationContext().registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    post(currentMode(context));
                }
            }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        if (!mSubscribers.contains(subscriber)) mSubscribers.add(subscriber);
    }

    public synchronized void unregister(Object subscriber) {
        mSubscribers.remove(subscriber);
    }

    private static Mode currentMode(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return Mode.NONE;
        return info.getType() == ConnectivityManager.TYPE_WIFI ? Mode.WIFI_CONNECT : Mode.MOBILE_CONNECT;
    }

    private void post(Mode mode) {
        Object[] subscribers;
        synchronized (this) {
            subscribers = mSubscribers.toArray();
        }
        for (Object subscriber : subscribers) {
            for (Method method : subscriber.getClass().getMethods()) {
                NetSubscribe subscribe = method.getAnnotation(NetSubscribe.class);
                if (subscribe == null || method.getParameterTypes().length != 0) continue;
                if (subscribe.mode() == mode || subscribe.mode() == Mode.AUTO) {
                    try {
                        method.invoke(subscriber);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
