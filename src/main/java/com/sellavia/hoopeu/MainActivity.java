/*
 * Runs the app's main screen: a navigation drawer of settings links over three bottom tabs, plus
 * the upkeep of the MQTT link to the user's device. One main-thread Handler works as a timer hub.
 * onCreate posts delayed messages for the push alias, update check and device query, and
 * foreground or background events start or stop a 30-second reconnect loop and a 2-minute device
 * liveness check. Replies and app-wide signals arrive through tagged EventBus subscribers that set
 * boolean flags, and later Handler messages read those flags to decide whether to warn the user. A
 * firmware update runs as a chain: device info query, server version lookup, string comparison,
 * confirm dialog, update command.
 */
package com.sellavia.hoopeu;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.flyco.animation.ZoomEnter.ZoomInEnter;
import com.flyco.animation.ZoomExit.ZoomOutExit;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.sellavia.common.utils.ActivityManager;
import com.sellavia.common.utils.AppUtil;
import com.sellavia.common.utils.IntentUtil;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.common.view.tabview.TabView;
import com.sellavia.common.view.tabview.TabViewChild;
import com.sellavia.hoopeu.activity.MqttActivity;
import com.sellavia.hoopeu.activity.WebActivity;
import com.sellavia.hoopeu.activity.config.LoginActivity;
import com.sellavia.hoopeu.activity.connectdevice.ConnectJudgeActivity;
import com.sellavia.hoopeu.activity.connectdevice.DeviceChangeActivity;
import com.sellavia.hoopeu.activity.connectdevice.WarrantyActivity;
import com.sellavia.hoopeu.activity.main.BaoJingLogListActivity;
import com.sellavia.hoopeu.activity.sidebar.ContactUsActivity;
import com.sellavia.hoopeu.activity.sidebar.PersonalActivity;
import com.sellavia.hoopeu.activity.sidebar.RoomManageActivity;
import com.sellavia.hoopeu.activity.sidebar.device.DevicesListActivity;
import com.sellavia.hoopeu.activity.sidebar.help.HelpUseActivity;
import com.sellavia.hoopeu.activity.sidebar.smartscene.SceneManageActivity;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.engine.MqttEngine;
import com.sellavia.hoopeu.fragment.Tab_Look;
import com.sellavia.hoopeu.fragment.Tab_Main;
import com.sellavia.hoopeu.fragment.Tab_Message;
import com.sellavia.hoopeu.utils.HttpService;
import com.sellavia.hoopeu.utils.JSONUtil;
import com.sellavia.hoopeu.utils.QualerixSDKUtil;
import com.sellavia.hoopeu.view.dialog.UIDialog;
import com.sunchen.netbus.NetStatusBus;
import com.sunchen.netbus.annotation.NetSubscribe;
import com.sunchen.netbus.type.Mode;
import com.vector.update_app.utils.AppUpdateUtils;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * Acts as the click listener for every drawer header item wired in findViewID.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Passed to ActivityManager on forced logout so other activities are finished while this one
     * finishes itself.
     */
    public static final String TAG = MainActivity.class.getSimpleName();
    private NavigationView mNavigationView;

    private TabView mTabView;
    public DrawerLayout mDrewerLayout;

    /**
     * Holds the "isRefresh" intent extra; only the exact string "true" schedules the early online
     * probe in onCreate.
     */
    private String isRefresh;
    private long timeT = 30 * 1000L;
    /**
     * Deadline of 10 seconds that initMQTTTest gives the device to answer before message 0 reports
     * a network problem.
     */
    private long timeLong = 10 * 1000L;
    /**
     * Created with no Looper argument, so it binds to the thread that builds the activity (the
     * main thread), and every case below runs on the UI thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Codes 0, 100, 101 and 120 probe the device; 121 and 1001 reconnect; 1000 and 2000
            // are one-shot startup tasks; 501, 502 and 503 release the re-entry guards of the
            // event subscribers.
            switch (msg.what) {
                case 0:
                    // no reply from the device within timeLong
                    if (!hasBack) {
                        ToastUtils.show(ctx, "当前网络异常，操作可能失效！");
                        // Disconnecting and then reconnecting through code 121 one second later
                        // forces a fresh connection instead of reusing a stalled one.
                        App.getInstance().disconnect();
                        handler.sendEmptyMessageDelayed(121, 1000);

                    }
                    break;
                // Posted 10 seconds after code 101 sends an online query, to judge whether the
                // device answered.
                case 100:

                    // A reply through initMQTTTestGetBack in the last 10 seconds counts as proof
                    // of a live device, so no dialog shows even if the query reply is missing. For
                    // example, recentlyBack at t=0 and this message at t=8 s makes it return
                    // early.
                    if ((System.currentTimeMillis() - recentlyBack) < (10 * 1000L)) {
                        return;
                    }

                    // mqttHasBack is cleared by MQTTTest and set again only by MQTTTestBack, for a
                    // reply tagged androidMain.
                    if (!mqttHasBack) {
                        // A finishing activity can no longer host a dialog window, so the warning
                        // is skipped in that case.
                        if (!ctx.isFinishing()) {
                            UIDialog.showCenterDialog(ctx, "该设备网络异常", "去配网", new OnBtnClickL() {
                                @Override
                                public void onBtnClick() {
                                    IntentUtil.startActivity(ctx, ConnectJudgeActivity.class);
                                }
                            });
                        }
                    }
                    break;
                case 101:

                    // Sends the query first and then schedules the code-100 check, so the check
                    // always sees a flag that was reset for this probe.
                    MQTTTest();
                    handler.sendEmptyMessageDelayed(100, 10 * 1000L);
                    break;
                // Repeats every two minutes only while the app is in the foreground; once it is in
                // the background the chain stops because nothing reschedules it, and
                // lifecycleCallbacks restarts it.
                case 120:
                    if (AppUpdateUtils.isAppOnForeground(ctx)) {
                        if (!mqttDevHasBack) {
                            showMqttNetDialog();
                        }
                        // Cleared after each check, so every two-minute window needs its own reply
                        // from initMQTTTestGetBack to avoid the dialog.
                        mqttDevHasBack = false;
                        handler.sendEmptyMessageDelayed(120, 2 * 60 * 1000);
                        MQTTTest();

                    }
                    break;

                case 1000:

                    // This runs 5 s after onCreate. The update check, the device-info query and
                    // the Qualerix binding all wait until then.
                    new com.sellavia.hoopeu.utils.AppUpdateUtils(ctx, ctx, true).updateVersion(false);
                    // Starts the firmware-version chain that continues in getDeviceInfoBack.
                    getDeviceInfo();

                    QualerixSDKUtil.bindMaster(ctx);
                    break;
                case 1001:

                    // Reconnect watchdog. It checks the connection every 30 seconds while in the
                    // foreground and calls connect only if the link is down.
                    if (AppUpdateUtils.isAppOnForeground(ctx)) {

                        if (!App.getInstance().isConnected()) {
                            App.getInstance().connect();
                        }
                        handler.sendEmptyMessageDelayed(1001, 30 * 1000);
                    }
                    break;
                case 121:

                    App.getInstance().connect();
                    break;
                case 2000:

                    System.out.println("-----JPushInterface.setAlias---------" + App.getInstance().getUserBean().alias);
                    // Runs 2 seconds after onCreate and registers the user's alias with the push
                    // service, using sequence number 1.
                    JPushInterface.setAlias(MainActivity.this.ctx, 1, App.getInstance().getUserBean().alias);
                    break;
                // Codes 501, 502 and 503 arrive one second after their subscriber ran. Until then,
                // repeats of the same event are dropped.
                case 501:

                    resetNet = false;
                    break;
                case 503:

                    device_start = false;
                    break;
                case 502:

                    resetLogin = false;
                    break;
                default:

                    break;
            }
        }
    };

    /**
     * Re-entry guards for the resetLogin, resetNet and device_start subscribers; each is set on
     * first handling and cleared by its handler code.
     */
    private boolean resetLogin = false;
    private boolean resetNet = false;
    private boolean device_start = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Read before anything is scheduled, because the check below depends on it.
        isRefresh = getIntentFromBundle("isRefresh");
        setStatusBarLightMode(true, R.color.transparent, 0, true);

        // Both buses are registered before the isPerfect request at the end, so its reply can
        // reach the subscriber. initNavigationView runs first so warrabtyTV exists when that reply
        // arrives.
        EventBus.getDefault().register(this);
        NetStatusBus.getInstance().register(this);

        initNavigationView();
        initMainView();

        if ("true".equals(isRefresh)) {

            // Optional early probe: online query at 3 s, result checked at 13 s.
            handler.sendEmptyMessageDelayed(101, 3 * 1000L);
        }

        handler.sendEmptyMessageDelayed(1000, 5 * 1000);
        handler.sendEmptyMessageDelayed(2000, 2 * 1000);
        HttpService.getInstance().isPerfect(ctx, "isPerfect");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


        // Unregistering first stops subscribers from posting to the handler after it is set to
        // null below.
        EventBus.getDefault().unregister(this);
        NetStatusBus.getInstance().unregister(this);

        if (handler != null) {
            handler.removeMessages(0);
            handler.removeMessages(100);
            handler.removeMessages(101);
            handler.removeMessages(120);
            handler.removeMessages(501);
            handler.removeMessages(502);
            handler.removeMessages(503);
            handler.removeMessages(1000);
            handler.removeMessages(1001);
            handler.removeMessages(2000);
            // Clears every pending message and callback on this handler, including any code not
            // listed above.
            handler.removeCallbacksAndMessages(null);
        }
        // Only lifecycleCallbacks checks for null; the other subscribers can no longer be reached
        // once both buses are unregistered.
        handler = null;


        // These dialogs are attached to whatever activity was on top when they were shown, so they
        // are dismissed here explicitly.
        if (baojingDialog != null && baojingDialog.isShowing()) {
            baojingDialog.dismiss();
        }

        if (qiehuanbaojingDialog != null && qiehuanbaojingDialog.isShowing()) {
            qiehuanbaojingDialog.dismiss();
        }
    }

    private TextView mobileTV, hasUpdateTV;

    private void initNavigationView() {

        mNavigationView = (NavigationView) findViewById(R.id.nav_view);
        mDrewerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Passing 0 for both description resources gives the toggle no accessibility strings;
        // syncState aligns the indicator with the drawer's current open state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrewerLayout, 0, 0);
        mDrewerLayout.addDrawerListener(toggle);
        toggle.syncState();

        // All drawer entries live in header view 0 rather than in a menu, so each one is wired by
        // hand in findViewID.
        View headerView = mNavigationView.getHeaderView(0);
        findViewID(headerView);
    }

    private TextView warrabtyTV;

    private void findViewID(View headerView) {

        headerView.findViewById(R.id.headll).setOnClickListener(this);
        headerView.findViewById(R.id.itemTV1).setOnClickListener(this);
        headerView.findViewById(R.id.itemTV2).setOnClickListener(this);
        headerView.findViewById(R.id.itemTV3).setOnClickListener(this);
        headerView.findViewById(R.id.itemTV4).setOnClickListener(this);
        headerView.findViewById(R.id.itemTV5).setOnClickListener(this);
        headerView.findViewById(R.id.itemTV6).setOnClickListener(this);
        headerView.findViewById(R.id.itemTV7).setOnClickListener(this);
        headerView.findViewById(R.id.itemll2).setOnClickListener(this);
        headerView.findViewById(R.id.itemll1).setOnClickListener(this);

        mobileTV = (TextView) headerView.findViewById(R.id.mobileTV);
        hasUpdateTV = (TextView) headerView.findViewById(R.id.hasUpdateTV);
        warrabtyTV = (TextView) headerView.findViewById(R.id.warrabtyTV);

        TextView versionTV = (TextView) headerView.findViewById(R.id.versonTV);
        versionTV.setText("V" + AppUtil.getVersionName(ctx));

        mobileTV.setText(App.getInstance().getUserBean().getPhone());

        // itemTV7 keeps its click listener but is hidden, so its MqttActivity entry cannot be
        // reached from the drawer.
        headerView.findViewById(R.id.itemTV7).setVisibility(View.GONE);
    }

    /**
     * Tab order sets the indexes used elsewhere: 0 is Tab_Main, 1 is Tab_Message and 2 is
     * Tab_Look. The position check below and the setMainTab subscriber both depend on it.
     */
    private void initMainView() {
        mTabView = (TabView) findViewById(R.id.tabView);

        List<TabViewChild> tabViewChildList = new ArrayList<>();
        TabViewChild tabViewChild_main = new TabViewChild(R.mipmap.tab1_main, R.mipmap.tab1_unmain, "智慧家居", Tab_Main.newInstance(ctx));
        TabViewChild tabViewChild_msg = new TabViewChild(R.mipmap.tab2_msg, R.mipmap.tab2_unmsg, "玩转叮当", Tab_Message.newInstance(ctx));
        TabViewChild tabViewChild_look = new TabViewChild(R.mipmap.tab3_look, R.mipmap.tab3_unlook, "爱心看护", Tab_Look.newInstance(ctx));

        tabViewChildList.add(tabViewChild_main);
        tabViewChildList.add(tabViewChild_msg);
        tabViewChildList.add(tabViewChild_look);

        // The default position is set before the children are attached, so tab 0 is the first one
        // shown.
        mTabView.setTabViewDefaultPosition(0);
        mTabView.setTabViewChild(tabViewChildList, getSupportFragmentManager());

        mTabView.setOnTabChildClickListener(new TabView.OnTabChildClickListener() {
            @Override
            public void onTabChildClick(int position, ImageView tabIamgeView, TextView tabText) {

                if (position == 1) {

                    // Each click on the second tab posts an empty string to subscribers of the
                    // "Tab_Message" tag.
                    EventBus.getDefault().post("", "Tab_Message");
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        // A new bundle is built for each click, but only itemTV2 and itemll2 put extras in it.
        Bundle bundle = new Bundle();
        switch (v.getId()) {

            case R.id.headll:
                IntentUtil.startActivity(ctx, PersonalActivity.class);
                break;
            case R.id.itemTV1:
                IntentUtil.startActivity(ctx, DevicesListActivity.class);
                break;
            case R.id.itemTV2:

                bundle.putString("url", "http://vendor.example/skill_details/index.html");
                bundle.putString("title", "技能说明");
                bundle.putBoolean("showTitle", true);

                IntentUtil.startActivity(ctx, WebActivity.class, bundle);
                break;
            case R.id.itemTV3:
                IntentUtil.startActivity(ctx, SceneManageActivity.class);
                break;
            case R.id.itemTV4:
                IntentUtil.startActivity(ctx, RoomManageActivity.class);
                break;
            case R.id.itemTV5:
                IntentUtil.startActivity(ctx, HelpUseActivity.class);
                break;
            case R.id.itemTV6:
                IntentUtil.startActivity(ctx, ContactUsActivity.class);
                break;
            case R.id.itemTV7:
                IntentUtil.startActivity(ctx, MqttActivity.class);
                break;
            case R.id.itemll1:
                // The same version check that handler code 1000 runs after startup, but with the
                // argument true instead of false.
                new com.sellavia.hoopeu.utils.AppUpdateUtils(ctx, ctx, true).updateVersion(true);
                break;
            case R.id.itemll2:
                bundle.putString("type", "1");
                IntentUtil.startActivity(ctx, WarrantyActivity.class, bundle);
                break;

            default:
                break;
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "resetNet")
    private void updateMain(String msg) {
        // Example: two resetNet events 200 ms apart. The first opens ConnectJudgeActivity and sets
        // the guard, the second returns here, and code 501 clears the guard at 1000 ms.
        if (resetNet) return;

        resetNet = true;
        IntentUtil.startActivity(ctx, ConnectJudgeActivity.class);

        handler.sendEmptyMessageDelayed(501, 1000L);
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "device_start")
    private void deviceStartBack(String msg) {
        if (device_start) return;

        device_start = true;
        // Posts the event again under a second tag, at most once per second because of the guard.
        EventBus.getDefault().post("device_start", "device_startMain");

        handler.sendEmptyMessageDelayed(503, 1000L);
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "resetLogin")
    private void resetLogin(String msg) {
        if (resetLogin) return;

        resetLogin = true;
        System.out.println("------resetLogin-------" + msg);
        ToastUtils.show(ctx, "请重新登录");

        App.getInstance().clearUser();
        ActivityManager.getInstance().finsihOtherActivity(TAG);
        IntentUtil.startActivity(ctx, LoginActivity.class);
        finish();

        handler.sendEmptyMessageDelayed(502, 1000L);
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "setMainTab")
    private void setMainTab(int tabIndex) {
        mTabView.setSelectTab(tabIndex);
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "isPerfect")
    private void isPerfect(String msg) {

        // Only "0" shows the warranty entry; any other value, including null, hides it.
        warrabtyTV.setVisibility("0".equals(msg) ? View.VISIBLE : View.GONE);
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "hasBaoJing")
    private void getBaoJingNotification(String msg) {

        // The payload must be a JSON object string; the stored device id is compared with the
        // alarm's deviceId to choose the dialog.
        JSONObject jsonObject = JSON.parseObject(msg, JSONObject.class);
        jsonObject.getString("type");
        jsonObject.getString("alarmId");
        String deviceName = jsonObject.getString("deviceName");
        final String deviceId = jsonObject.getString("deviceId");

        // An alarm for the selected device asks the user to handle it. An alarm for any other
        // device, or one with no deviceId, offers to switch to that device.
        if (App.getInstance().getUserBean().getDeviceId().equals(deviceId)) {
            showBaoJIngDialog();
        } else {
            showBaoJIngQieHuanDialog(deviceName, deviceId);
        }

    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "lifecycleCallbacks")
    private void lifecycleCallbacks(String msg) {


        // Pending 120 and 1001 messages are removed before new ones are posted, so repeated
        // foreground events never run two copies of either loop. The watchdog runs at once and the
        // device check after 3 seconds.
        if ("comeForeground".equals(msg)) {

            if (handler != null) {
                handler.removeMessages(120);
                handler.removeMessages(1001);

                handler.sendEmptyMessage(1001);
                handler.sendEmptyMessageDelayed(120, 3000);
            }
        } else if ("comeBackground".equals(msg)) {

            if (handler != null) {
                handler.removeMessages(120);
                handler.removeMessages(1001);
            }
        }
    }

    private void MQTTTest() {
        // Cleared before publishing, so only a reply that arrives after this probe starts can set
        // it again.
        mqttHasBack = false;

        JSONObject param = new JSONObject();
        param.put("msg_type", "query_online");
        param.put("app_interface_tag", "androidMain");
        param.put("device_id", App.getInstance().getUserBean().getDeviceId());
        param.put("user_id", App.getInstance().getUserBean().getPhone());

        MqttEngine.getInstance(ctx).publish(param.toJSONString(), "hoopeu_device");
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "query_online_re")
    private void MQTTTestBack(String msg) {
        JSONObject obj = JSONUtil.parseObject(msg, JSONObject.class);
        if (obj == null) return;

        String retTag = obj.getString("app_interface_tag");
        // Other screens send the same query, so replies carrying another interface tag are ignored
        // here.
        if (!"androidMain".equals(retTag)) return;

        mqttHasBack = true;
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "connectFailed")
    private void mqttConnectFailed(String msg) {
        ToastUtils.show(ctx, "网络连接断开");
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "app_login")
    private void mqttAppLogin(String msg) {
        JSONObject obj = JSONUtil.parseObject(msg, JSONObject.class);
        if (obj == null) return;

        obj.getString("device_id");
        // A missing or empty msg is ignored. Any other value is compared with the token, and a
        // mismatch logs the user out.
        String content = obj.getString("msg");
        if (TextUtils.isEmpty(content)) return;

        // Example: the stored token is "abc" and the message carries "xyz", so the user is told
        // the account was used elsewhere and is logged out the same way as resetLogin.
        if (!content.equals(App.getInstance().getUserBean().getAuthorization())) {

            ToastUtils.show(ctx, "账号在其他设备登录");
            App.getInstance().clearUser();
            ActivityManager.getInstance().finsihOtherActivity(TAG);
            IntentUtil.startActivity(ctx, LoginActivity.class);
            finish();
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "initMQTTTest")
    private void initMQTTTest(String msg) {
        // Each call restarts the 10-second deadline. Calls at t=0 and t=4 s put the single check
        // at t=14 s, because the earlier message is removed.
        hasBack = false;

        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, timeLong);
    }

    /**
     * mqttDevHasBack is read by code 120, hasBack by code 0, and mqttHasBack and recentlyBack by
     * code 100.
     */
    private boolean mqttDevHasBack;
    private boolean hasBack;
    private boolean mqttHasBack;
    private long recentlyBack;

    @Subscriber(mode = ThreadMode.MAIN, tag = "initMQTTTestGetBack")
    private void initMQTTTestBack(String msg) {

        // A single device reply satisfies all three checks and opens the 10-second window that
        // code 100 respects.
        recentlyBack = System.currentTimeMillis();
        hasBack = true;
        mqttDevHasBack = true;
    }

    private NormalDialog baojingDialog;

    @Subscriber(mode = ThreadMode.MAIN, tag = "showBaoJIngDialog")
    private void showBaoJIngDialog(String msg) {

        if (baojingDialog != null) {
            if (baojingDialog.isShowing()) {
                baojingDialog.dismiss();
            }
        }
    }

    private NormalDialog normalDialog;

    @Subscriber(mode = ThreadMode.MAIN, tag = "deviceDataBack")
    private void deviceDataBack(String msg) {

        if (normalDialog != null) {
            if (normalDialog.isShowing()) {
                normalDialog.dismiss();
            }
        }
    }

    private long exitTime = 0;

    @Override
    public void onBackPressed() {

        // Reads the bottom-bar state through the instance that Tab_Message.newInstance returns.
        Tab_Message tab_message = Tab_Message.newInstance(ctx);
        if (tab_message.bottomllIsVisible()) {

            tab_message.goneBottomll();
            return;
        }

        if (mDrewerLayout.isDrawerOpen(Gravity.START)) {
            mDrewerLayout.closeDrawer(Gravity.START);
        } else {

            if ((System.currentTimeMillis() - exitTime) > 2000) {
                ToastUtils.show(ctx, "再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {

                // Topics are unsubscribed and the connection closed before every activity is
                // finished.
                MqttEngine.getInstance(ctx).unSubscribe("api_receive");
                MqttEngine.getInstance(ctx).unSubscribe("hoopeu_app");
                App.getInstance().disconnect();

                ActivityManager.getInstance().finishAll();
            }


        }
    }

    /**
     * Shows at most one alarm dialog at a time. It attaches to the activity currently on top, so
     * it appears over any screen, not just this one.
     */
    private void showBaoJIngDialog() {
        if (baojingDialog != null) {
            if (baojingDialog.isShowing()) {
                return;
            }
        }

        if (!App.getInstance().isLogin()) return;

        Activity activity = ActivityManager.getInstance().getCurrentActivity();
        baojingDialog = UIDialog.showCenterSingleDialog(activity, "有新的报警信息，请先去处理", "去处理", new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                // Login is checked again on click because the session may have been cleared while
                // the dialog was open.
                if (!App.getInstance().isLogin()) return;

                Activity activity1 = ActivityManager.getInstance().getCurrentActivity();
                IntentUtil.startActivity(activity1, BaoJingLogListActivity.class);
            }
        });
    }

    private NormalDialog qiehuanbaojingDialog;

    /**
     * deviceId is final because the click listener captures it and passes it on to
     * DeviceChangeActivity.
     */
    private void showBaoJIngQieHuanDialog(String deviceName, final String deviceId) {
        if (qiehuanbaojingDialog != null) {
            if (qiehuanbaojingDialog.isShowing()) {
                return;
            }
        }

        if (!App.getInstance().isLogin()) return;

        Activity activity = ActivityManager.getInstance().getCurrentActivity();
        qiehuanbaojingDialog = UIDialog.showCenterDialog2(activity, deviceName + "收到报警信息，是否切换设备？", "确定", new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                if (!App.getInstance().isLogin()) return;

                Bundle bundle = new Bundle();
                bundle.putString("deviceId", deviceId);
                IntentUtil.startActivityNoAnim(ctx, DeviceChangeActivity.class, bundle);
            }
        });
    }

    /**
     * Reuses an open dialog instead of stacking a new one. The dialog is built and then shown
     * explicitly on the activity currently on top.
     */
    private void showMqttNetDialog() {

        if (normalDialog != null) {
            if (normalDialog.isShowing()) {
                return;
            }
        }

        Activity currentActivity = ActivityManager.getInstance().getCurrentActivity();
        normalDialog = UIDialog.showCenterDialogBuild(currentActivity, "叮当宝贝网络异常", "我知道了");
        normalDialog.show();
    }

    private void getDeviceInfo() {

        JSONObject param = new JSONObject();
        param.put("token", App.getInstance().getUserBean().getAuthorization());
        param.put("msg_type", "get_dev_info");
        param.put("user_id", App.getInstance().getUserBean().getPhone());
        param.put("device_id", App.getInstance().getUserBean().getDeviceId());
        // This tag must match the filter in getDeviceInfoBack, or the reply is dropped.
        param.put("app_interface_tag", "MaingetDeviceInfo");

        MqttEngine.getInstance(ctx).publish(param.toJSONString(), "hoopeu_device");
    }

    /**
     * The device's firmware version; it is empty until getDeviceInfoBack stores a reply and is
     * compared with the server version.
     */
    private String sys_version = "";

    @Subscriber(mode = ThreadMode.MAIN, tag = "get_dev_info_re")
    private void getDeviceInfoBack(String msg) {
        JSONObject obj = JSONUtil.parseObject(msg, JSONObject.class);
        if (obj == null) return;

        String retTag = obj.getString("app_interface_tag");
        if (!"MaingetDeviceInfo".equals(retTag)) return;

        // The version sits inside the nested "msg" object. A missing object or an empty version
        // stops the chain before the server is asked.
        JSONObject jsonObject = obj.getJSONObject("msg");
        if (jsonObject == null) return;

        sys_version = jsonObject.getString("sys_version");

        if (TextUtils.isEmpty(sys_version)) return;

        HttpService.getInstance().getHoopeuHttpVersion(ctx, "getHoopeuHttpVersion");
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "getHoopeuHttpVersion")
    private void getHoopeuHttpVersionBack(JSONObject msg) {
        // Compares the strings for equality only, so any difference, older or newer, offers an
        // update. Example: device "1.2" and server "1.3" show the dialog.
        if (msg == null) return;

        String versionName = msg.getString("versionName");
        String updateMessage = msg.getString("updateMessage");

        if (TextUtils.isEmpty(versionName)) return;

        if (!sys_version.equals(versionName)) {

            showUpdateDialog(versionName, updateMessage);
        }
    }

    /**
     * The dialog cannot be cancelled by touching outside it or by pressing back, so only its two
     * buttons close it; the right button sends the update command.
     */
    private void showUpdateDialog(String versionName, String updateMessage) {
        String str = "版本号：" + versionName + "\n";

        final NormalDialog dialog = new NormalDialog(ctx);
        dialog
                .isTitleShow(true)
                .title("固件更新")
                .content(str + updateMessage)
                .contentGravity(Gravity.CENTER)
                .showAnim(new ZoomInEnter())
                .dismissAnim(new ZoomOutExit())
                .contentTextSize(16)
                .btnText("取消", "立即更新")
                .btnTextColor(ContextCompat.getColor(ctx, R.color.black), ContextCompat.getColor(ctx, R.color.tv_blue))
                .widthScale(0.8f)
                .show();

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        dialog.setOnBtnClickL(
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                    }
                },
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                        doUpdate();
                    }
                });
    }

    private void doUpdate() {
        JSONObject param = new JSONObject();
        param.put("token", App.getInstance().getUserBean().getAuthorization());
        param.put("msg_type", "send_sys_update");
        param.put("user_id", App.getInstance().getUserBean().getPhone());
        param.put("device_id", App.getInstance().getUserBean().getDeviceId());
        // The tag "mainandroid" is what doUpdateBack filters on.
        param.put("app_interface_tag", "mainandroid");

        MqttEngine.getInstance(ctx).publish(param.toJSONString(), "hoopeu_device");
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "send_sys_update_re")
    private void doUpdateBack(String msg) {

        JSONObject obj = JSONUtil.parseObject(msg, JSONObject.class);
        if (obj == null) return;

        String retTag = obj.getString("app_interface_tag");
        if (!"mainandroid".equals(retTag)) return;

        // getIntValue returns 0 for a missing field, so any value except 1, including none, gives
        // the already-latest toast.
        int ret = obj.getIntValue("ret");
        if (ret == 1) {//1：设备已收到更新指令

            ToastUtils.show(ctx, "正在更新，请等待。。。");
        } else {
            ToastUtils.show(ctx, "已是最新版本");
        }
    }

    /**
     * Connecting over either Wi-Fi or mobile data triggers a reconnect; losing the network only
     * logs.
     */
    @NetSubscribe(mode = Mode.WIFI_CONNECT)
    public void mobileChange() {
        System.out.println("---- WIFI 连接----");

        App.getInstance().connect();
    }

    @NetSubscribe(mode = Mode.MOBILE_CONNECT)
    public void wifiChange() {
        System.out.println("----移动网络 连接----");

        App.getInstance().connect();
    }

    @NetSubscribe(mode = Mode.NONE)
    public void noneNet() {
        System.out.println("----无网络----");
    }

}
