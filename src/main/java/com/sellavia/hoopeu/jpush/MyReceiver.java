/*
 * Handles broadcasts from the JPush SDK, branching on the intent action. Registration,
 * custom-message, rich-push and connection events are only logged. A received notification that
 * carries extra data has that raw JSON string posted on EventBus under the "hasBaoJing" tag. An
 * opened notification reads type, deviceId and deviceName from the JSON extra. If a task of this
 * app is running, that task is brought to the front and an alarm or message screen is started. If
 * no such task is found, the splash screen is launched with the target screen stacked above it.
 */
package com.sellavia.hoopeu.jpush;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.activity.JpushDeviceActivity;
import com.sellavia.hoopeu.activity.SplashActivity;
import com.sellavia.hoopeu.activity.main.BaoJingLogListActivity;
import com.sellavia.hoopeu.activity.main.liuyan.LiuYanRecordActivity;

import org.simple.eventbus.EventBus;

import java.util.List;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";

    @Override
    public void onReceive(final Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收Registration Id : " + bundle.getString("cn.jpush.android.REGISTRATION_ID"));
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
            int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
            String extra = bundle.getString("cn.jpush.android.EXTRA");
            // An empty or null extra posts nothing; subscribers receive the unparsed JSON text.
            if (TextUtils.isEmpty(extra)) return;
            EventBus.getDefault().post(extra, "hasBaoJing");
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            try {
                String sint = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
                String text = bundle.getString("cn.jpush.android.ALERT");
                String extra = bundle.getString("cn.jpush.android.EXTRA");
                String type = "";
                String deviceId = "";
                String deviceName = "";
                // With no extra, type stays "", so neither the alarm branch nor the message branch
                // matches and only the app itself is shown.
                if (!TextUtils.isEmpty(extra)) {
                    JSONObject json = JSON.parseObject(extra, JSONObject.class);
                    type = json.getString("type");
                    String alarmId = json.getString("alarmId");
                    deviceName = json.getString("deviceName");
                    deviceId = json.getString("deviceId");
                }
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // Checks up to 100 running tasks; the first one whose top activity belongs to this
                // package counts as the app still being alive.
                List<ActivityManager.RunningTaskInfo> appTask = am.getRunningTasks(100);

                for (ActivityManager.RunningTaskInfo task : appTask) {
                    if (task.topActivity.getPackageName().equals(context.getPackageName())) {
                        // The task comes forward before the login check, so a logged-out user
                        // still sees the app, just with no target screen.
                        am.moveTaskToFront(task.id, 0);
                        if (!App.getInstance().isLogin()) return;
                        // These five types are alarms. An alarm from the user's own device opens
                        // the alarm log; an alarm from another device opens the device screen with
                        // type "0", whereas the cold-start path below passes "1".
                        if ("guard".equals(type) || "help".equals(type) || "door".equals(type) ||
                                "gas".equals(type) || "fire".equals(type)) {
                            if (App.getInstance().getUserBean().getDeviceId().equals(deviceId)) {
                                startActivity(context, BaoJingLogListActivity.class, null);
                            } else {
                                Intent intent2 = new Intent(context, JpushDeviceActivity.class);
                                intent2.putExtra("deviceName", deviceName);
                                intent2.putExtra("deviceId", deviceId);
                                intent2.putExtra("type", "0");
                                // A receiver's context is not an activity, so
                                // FLAG_ACTIVITY_NEW_TASK is needed to start one.
                                context.startActivity(intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            }
                        } else if ("leavemsg".equals(type)) {
                            Intent intent2 = new Intent(context, LiuYanRecordActivity.class);
                            intent2.putExtra("type", "2");
                            context.startActivity(intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                        // Returning here keeps the cold-start launch below from also running once
                        // the live task is handled.
                        return;
                    }
                }
                //app已销毁
                Intent intent1 = new Intent(context, SplashActivity.class);
                // Cold start: the splash screen goes at the bottom of the stack, and the same
                // flags let the first intent start from a non-activity context.
                intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                // Login is checked again here; a logged-out user gets only the splash screen.
                if (App.getInstance().isLogin() && ("guard".equals(type) || "help".equals(type) ||
                        "door".equals(type) || "gas".equals(type) || "fire".equals(type))) {
                    if (App.getInstance().getUserBean().getDeviceId().equals(deviceId)) {
                        // startActivities shows the last intent, and Back from it leads to the
                        // splash screen.
                        context.startActivities(new Intent[]{intent1, new Intent(context, BaoJingLogListActivity
                                .class)});
                    } else {
                        Intent intent2 = new Intent(context, JpushDeviceActivity.class);
                        intent2.putExtra("deviceName", deviceName);
                        intent2.putExtra("deviceId", deviceId);
                        intent2.putExtra("type", "1");
                        context.startActivities(new Intent[]{intent1, intent2});
                    }
                } else if (App.getInstance().isLogin() && "leavemsg".equals(type)) {
                    Intent intent2 = new Intent(context, LiuYanRecordActivity.class);
                    intent2.putExtra("type", "2");
                    context.startActivities(new Intent[]{intent1, intent2});
                } else {
                    context.startActivity(intent1);
                }
            } catch (Exception e) {
                // Any failure while parsing the extra or starting screens is only printed, so the
                // broadcast ends with no navigation.
                e.printStackTrace();
            }
        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

        } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * SINGLE_TOP reuses the activity if it is already on top, NEW_TASK allows the start from a
     * receiver context, and the bundle is optional.
     */
    private void startActivity(Context context, Class cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);

    }
}
