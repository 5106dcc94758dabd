/*
 * Shows the settings screen for one device, whose name, id, room, status and online flag arrive as
 * intent extras, and routes each row tap to renaming, room choice, info, network setup, unbinding,
 * factory reset or firmware update. Requests to the device are published as JSON over MQTT through
 * MqttEngine, and the replies come back as EventBus events tagged with the reply type, handled on
 * the main thread by the @Subscriber methods. HTTP calls switch the active device, assign a room
 * and fetch the latest version. The update badge is set by whichever version source answers
 * second, the device or the server. Bluetooth setup shows a loading indicator that a handler
 * message clears, either after five seconds or when the device answers.
 */
package com.sellavia.hoopeu.activity.sidebar.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.sellavia.common.net.HttpUtils;
import com.sellavia.common.utils.ActivityManager;
import com.sellavia.common.utils.IntentUtil;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.MainActivity;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.connectdevice.ConnectDevicesBleActivity;
import com.sellavia.hoopeu.bean.RoomBean;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.dataresult.BaseData;
import com.sellavia.hoopeu.dataresult.BaseDataUtil;
import com.sellavia.hoopeu.dataresult.StringCallbackDefault;
import com.sellavia.hoopeu.engine.MqttEngine;
import com.sellavia.hoopeu.utils.HttpService;
import com.sellavia.hoopeu.utils.JSONUtil;
import com.sellavia.hoopeu.view.dialog.UIDialog;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 *
 * 设备管理
 */
public class DeviceSetActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passed to ActivityManager after a successful device switch, alongside the request to finish
     * the other activities.
     */
    public static final String TAG = DeviceSetActivity.class.getSimpleName();

    private TextView deviceNameTV;

    private String deviceName;
    private String deviceId;

    private TextView roomTV;
    private ArrayList<RoomBean> roomBeans;
    /**
     * roomId has no value until the user picks a room in the action sheet; setDeviceRoom sends it.
     */
    private String roomName,roomId;
    private TextView sumbitTV;
    /**
     * Compared only against "1", which makes the submit button show the in-use label and refuse to
     * switch.
     */
    private String status;
    /**
     * Decides what the submit button does: an online device is switched over HTTP, an offline one
     * starts Bluetooth setup.
     */
    private boolean onLine;
    private TextView netTV,hasUpdateTV;//网络 更新

    /**
     * Reset on each open-Bluetooth request and set after the first successful reply, so repeated
     * replies open the Bluetooth screen only once.
     */
    private boolean isGo = false;//连接蓝牙用的 防止多次跳转

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deviceset);
        setStatusBarLightMode();
        // Registered before the MQTT requests below are published, so their replies have a
        // subscriber to reach.
        EventBus.getDefault().register(this);
        deviceName = getIntentFromBundle("deviceName");
        deviceId = getIntentFromBundle("deviceId");
        roomName = getIntentFromBundle("roomName");
        status = getIntentFromBundle("status");
        // Read as a boolean extra rather than through getIntentFromBundle; a missing extra means
        // false, which takes the offline path.
        onLine = getIntent().getBooleanExtra("online", false);
        initView();
        // Both version sources are requested without waiting on each other; each callback checks
        // whether the other value is already present.
        getDeviceInfo();
        getHttpVersion();
    }

    private void initView() {
        setBack();
        setTopTitle("叮当宝贝");
        deviceNameTV =  (TextView) findViewById(R.id.deviceNameTV);
        roomTV =  (TextView) findViewById(R.id.roomTV);
        netTV =  (TextView) findViewById(R.id.netTV);
        hasUpdateTV =  (TextView) findViewById(R.id.hasUpdateTV);
        sumbitTV =  (TextView) findViewById(R.id.sumbitTV);
        sumbitTV.setOnClickListener(this);
        findViewById(R.id.itemll1).setOnClickListener(this);
        findViewById(R.id.itemll2).setOnClickListener(this);
        findViewById(R.id.itemll3).setOnClickListener(this);
        findViewById(R.id.itemll4).setOnClickListener(this);
        findViewById(R.id.itemll5).setOnClickListener(this);
        findViewById(R.id.itemll6).setOnClickListener(this);
        findViewById(R.id.itemll7).setOnClickListener(this);

        deviceNameTV.setText(deviceName);
        roomTV.setText(roomName);
        // Starts empty so it is never null before the first rooms reply replaces it.
        roomBeans = new ArrayList<>();

        if ( "1".equals( status )) {
            sumbitTV.setText("使用中");
        }else{
            sumbitTV.setText("切换并使用");
        }

    }


    @Override
    public void onClick(View v) {
        // A fresh bundle on every click; only the cases that start a screen fill it.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.itemll1:
                bundle.putString("deviceName",deviceName);
                bundle.putString("deviceId", deviceId);
                // Request code 11 matches onActivityResult, which also requires result code 11
                // before it reads the new name.
                IntentUtil.startActivityForResult(ctx, DChangeNameActivity.class, 11,bundle);
                break;
            case R.id.itemll2:
                // No result returns here; the "getDeviceRooms" string matches the tag of the
                // getDevicesRooms subscriber, which opens the room picker.
                HttpService.getInstance().getDeviceRooms(ctx,"getDeviceRooms",deviceId);
                break;
            case R.id.itemll3:
                bundle.putString("deviceId", deviceId);
                bundle.putString("deviceName",deviceName);
                IntentUtil.startActivity(ctx, DeviceInfoActivity.class,bundle);
                break;
            case R.id.itemll4://网络配置
                //蓝牙配网
                showLoading();
                // Any pending timeout is removed first, so repeated taps leave a single
                // five-second (5*1000 ms) timer whose message 0 hides the loading indicator.
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0,5*1000);
                puslishOrderToOpenBL();//打开蓝牙并进行跳转
                break;
            case R.id.itemll5:
                bundle.putString("deviceId",deviceId);
                IntentUtil.startActivity(ctx, DeviceUnBundleActivity.class,bundle);
                break;
            case R.id.itemll6://出厂设置
                factoryReset();
                break;
            case R.id.itemll7:
                // Checked in order: the device version is missing, the server version is missing,
                // or the two are equal. Only when both are known and differ, for example "1.0.2"
                // against "1.0.3", does the dialog open. The match is exact string equality.
                if(TextUtils.isEmpty(sys_version)){
                    ToastUtils.show(ctx,"系统版本获取失败");
                }else if (TextUtils.isEmpty(sys_versionHttp)){
                    ToastUtils.show(ctx,"版本获取失败");
                }else if(sys_version.equals(sys_versionHttp)){
                    ToastUtils.show(ctx,"已是最新版本");
                }else{
                    showUpdateDialog();
                }
                break;
            case R.id.sumbitTV:

                if ("1".equals(status)) {
                    ToastUtils.show(ctx,"正在使用中");
                }else {
                    // Same Bluetooth path as the network-setup row, used when an offline device
                    // cannot be switched directly.
                    if ( onLine ){
                        //此时如果在线的话进入使用--》需要绑定
                        userDevice(deviceId);
                    }else {//当前不在线的情况下，开启蓝牙进行配网
                        showLoading();
                        handler.removeMessages(0);
                        handler.sendEmptyMessageDelayed(0,5*1000);
                        puslishOrderToOpenBL();//打开蓝牙并进行跳转
                    }

                }
                break;
            default:
                break;
        }

    }


    //替换使用设备
    private void userDevice(final String device_id) {
        //params
        Map<String,String> params = new HashMap<>();
        // The server expects the key devId here, while setDeviceRoom sends deviceId.
        params.put("devId", device_id );
        // header
        String token = App.getInstance().getUserBean().getAuthorization();

        // The user's authorization token from the stored user bean is sent as a header, as in the
        // other HTTP calls.
        PostRequest post = (PostRequest) HttpUtils.postRequest(ctx, "https://www.devicehub.example/app/userDevice").params(params).headers("Authorization",token);
        post.execute(new StringCallbackDefault(ctx) {

            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    BaseData data = BaseDataUtil.getDataNull(s);
                    // Success here is code 0, whereas setDeviceRoom and getHttpVersion use
                    // isBackOK.
                    if (data.code == 0){
                        // The new current device is saved persistently before MainActivity
                        // restarts, so it survives the restart.
                        App.getInstance().getUserBean().deviceId = device_id;
                        App.getInstance().saveCurrentUserBean();
                        // Clears the other activities and then starts MainActivity and finishes
                        // this one, so the user returns to a fresh main screen.
                        ActivityManager.getInstance().finsihOtherActivity(TAG);
                        IntentUtil.startActivity( ctx, MainActivity.class );
                        finish();
                    }else {
                        ToastUtils.show( ctx,data.msg );
                    }
                } catch (Exception e) {
                    // Parse failures are only logged; the user sees no message.
                    e.printStackTrace();
                }
            }
        });
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "getDeviceRooms")
    private void getDevicesRooms(ArrayList<RoomBean> roomBeans) {
        // A null or empty list shows a toast and keeps the previous roomBeans.
        if ( roomBeans == null || roomBeans.size() == 0 ){
            ToastUtils.show(ctx,"暂无房间");
            return;
        }
        // Kept because the picker reports only a position; rooms[i] and roomBeans.get(i) share the
        // same index.
        this.roomBeans = roomBeans;
        final String[] rooms = new String[roomBeans.size()];
        for (int i = 0; i < roomBeans.size(); i++) {
            rooms[i] = roomBeans.get(i).roomName;
        }
        showRoomSelect(rooms);
    }

    private void showRoomSelect(final String[] rooms) {
        final ActionSheetDialog dialog = new ActionSheetDialog(ctx, rooms, null);
        dialog.itemTextColor(ContextCompat.getColor(ctx, R.color.tv_gray51));
        dialog.isTitleShow(false).show();
        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                roomTV.setText(rooms[position]);
                // position indexes the stored roomBeans, which are in the same order as the names
                // array shown.
                roomId = roomBeans.get(position).roomId;
                setDeviceRoom();
            }
        });
    }


    /**
     * 恢复出厂设置
     */
    private void factoryReset() {
        UIDialog.showCenterDialog(ctx, "是否恢复出厂设置？", "确定", new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                // The reset order is published only after the user confirms.
                puslishOrder();
            }
        });
    }

    //请求设备信息
    private void getDeviceInfo() {
        JSONObject object = new JSONObject();
        object.put("token", App.getInstance().getUserBean().getAuthorization() );
        object.put("msg_type", "get_dev_info" );
        object.put("user_id", App.getInstance().getUserBean().getPhone() );
        object.put("device_id",deviceId );
        object.put("app_interface_tag","getDeviceInfo" );
        // Sent on topic "hoopeu_device"; the answer reaches getDeviceInfoBack through the
        // "get_dev_info_re" tag.
        MqttEngine.getInstance(ctx).publish(object.toJSONString(),"hoopeu_device");
    }

    /**
     * These start as "" so TextUtils.isEmpty treats a version as not yet known; updateMessage
     * fills the update dialog.
     */
    private String sys_version="",sys_versionHttp="",updateMessage="";
    @Subscriber(mode = ThreadMode.MAIN, tag = "get_dev_info_re")
    private void getDeviceInfoBack(String content){
        JSONObject json = JSONUtil.parseObject(content, JSONObject.class);
        if(json == null ){ return; }
        JSONObject msg = json.getJSONObject("msg");
        // A reply that fails to parse or has no msg object leaves the stored version unchanged.
        if (msg == null) { return; }
        sys_version = msg.getString("sys_version");
        if(TextUtils.isEmpty(sys_version)){
            return;
        }
        // If the server version has not arrived yet, the getHttpVersion callback sets the badge
        // later.
        if(TextUtils.isEmpty(sys_versionHttp)){
            return;
        }
        // The badge is visible only when the two version strings differ.
        hasUpdateTV.setVisibility(sys_version.equals(sys_versionHttp)?View.GONE:View.VISIBLE);
    }


    //升级
    private void doUpdate() {
        JSONObject object = new JSONObject();
        object.put("token", App.getInstance().getUserBean().getAuthorization() );
        object.put("msg_type", "send_sys_update" );
        object.put("user_id", App.getInstance().getUserBean().getPhone() );
        object.put("device_id",deviceId );
        object.put("app_interface_tag","android" );
        MqttEngine.getInstance(ctx).publish(object.toJSONString(),"hoopeu_device");
    }

    //升级 回复
    @Subscriber(mode = ThreadMode.MAIN, tag = "send_sys_update_re")
    private void doUpdateBack(String content){
        JSONObject json = JSONUtil.parseObject(content, JSONObject.class);
        if(json == null ){ return; }
        // fastjson getIntValue yields 0 when "ret" is absent, so such a reply shows the
        // already-latest toast.
        int ret = json.getIntValue("ret");
        if(ret == 1){
            ToastUtils.show(ctx,"正在更新，请等待。。。");
        }else{
            ToastUtils.show(ctx,"已是最新版本");
        }
    }


    private void puslishOrder() {
        JSONObject object = new JSONObject();
        object.put("token", App.getInstance().getUserBean().getAuthorization() );
        object.put("msg_type", "app_factory_reset" );
        object.put("phone", App.getInstance().getUserBean().getPhone() );
        object.put("device_id",deviceId);
        object.put("app_interface_tag","android");
        // Unlike the other orders, this one goes to topic "api_send" and identifies the user by
        // the key "phone".
        MqttEngine.getInstance(ctx).publish(object.toJSONString(),"api_send");
    }

    //打开小叮当蓝牙，成功后跳转到蓝牙配网页面
    private void puslishOrderToOpenBL() {
        // Cleared so that the reply to this request may open the Bluetooth screen once.
        isGo = false;
        JSONObject object = new JSONObject();
        object.put("token", App.getInstance().getUserBean().getAuthorization() );
        object.put("msg_type", "bt_open" );
        object.put("user_id", App.getInstance().getUserBean().getPhone() );
        object.put("device_id",deviceId);
        object.put("app_interface_tag","androiddeviceset");
        MqttEngine.getInstance(ctx).publish(object.toJSONString(),"hoopeu_device");
    }

    //打开小叮当蓝牙的回调
    @Subscriber(mode = ThreadMode.MAIN, tag = "bt_open_re")
    private void puslishOrderToOpenBLBack(String content){
        JSONObject json = JSONUtil.parseObject(content, JSONObject.class);
        if(json == null ){ return; }
        String app_interface_tag = json.getString("app_interface_tag");
        // Only replies carrying this screen's own tag "androiddeviceset" are handled; others are
        // ignored.
        if(!"androiddeviceset".equals(app_interface_tag)){
            return;
        }
        // Hides the loading indicator as soon as the device answers, success or not, instead of
        // waiting for the timeout.
        handler.sendEmptyMessage(0);
        String ret = json.getString("ret");
        // ret is read as a string and only "1" counts as success.
        if("1".equals(ret)){
            if(!isGo){
                IntentUtil.startActivity(ctx, ConnectDevicesBleActivity.class);//成功则去蓝牙连接页面
            }
            isGo = true;
        }else{
            ToastUtils.show(ctx,"小叮当蓝牙打开失败");
        }
    }

    //恢复出厂 回复
    @Subscriber(mode = ThreadMode.MAIN, tag = "app_factory_reset_re")
    private void puslishOrderBack(String content){
        JSONObject json = JSONUtil.parseObject(content, JSONObject.class);
        if(json == null ){ return; }
        String code = json.getString("code");
        // Shows the server's message whatever the outcome.
        ToastUtils.show(ctx,json.getString("msg"));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The name changes only when the rename screen returns result code 11; other results leave
        // it as it was.
        if ( requestCode == 11 && resultCode == 11 ){
            deviceName = data.getStringExtra("deviceName");
            deviceNameTV.setText(deviceName);
        }
    }

    private void setDeviceRoom() {

        //params
        Map<String,String> params = new HashMap<>();
        params.put("deviceId",deviceId);
        // roomId was set from the picked position just before this call.
        params.put("roomId",roomId);
        // header
         String token = App.getInstance().getUserBean().getAuthorization();

        PostRequest post = (PostRequest) HttpUtils.postRequest(ctx, "https://www.devicehub.example/app/room/insertDeviceRoom").params(params).headers("Authorization",token);
        post.execute(new StringCallbackDefault(ctx) {

            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    BaseData data = BaseDataUtil.getDataNull(s);
                    if (data.isBackOK() ){
                        ToastUtils.show(ctx,"设置成功");
                        // Broadcasts "updateRooms" under the same tag so that subscribed screens
                        // can reload their room lists.
                        EventBus.getDefault().post("updateRooms","updateRooms");
                    }else {
                        ToastUtils.show(ctx,data.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void getHttpVersion() {
        // Sends no parameters; only the authorization header goes with the request.
        HashMap<String, String> params = new HashMap<>();
        String token = App.getInstance().getUserBean().getAuthorization();

        GetRequest get = (GetRequest) HttpUtils.getRequest(ctx, "https://www.devicehub.example/app/appVersion").params(params).headers("Authorization",token);
        get.execute(new StringCallbackDefault(ctx) {

            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    BaseData data = BaseDataUtil.getDataObject(s, JSONObject.class);
                    if (data.isBackOK() ) {
                        // versionName and updateMessage are read from the data object; both are
                        // shown by showUpdateDialog.
                        sys_versionHttp = ((JSONObject) data.data).getString("versionName");
                        updateMessage= ((JSONObject) data.data).getString("updateMessage");
                        // If the device version has not arrived yet, getDeviceInfoBack sets the
                        // badge later.
                        if(TextUtils.isEmpty(sys_version)){
                            return;
                        }
                        hasUpdateTV.setVisibility(sys_version.equals(sys_versionHttp)?View.GONE:View.VISIBLE);
                    } else {
                        ToastUtils.show(ctx, "更新内容获取失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showUpdateDialog() {
        // The text joins the server version and its update notes on two lines; the click listener
        // publishes the update order.
        UIDialog.showCenterDialog(ctx, "版本号：" + sys_versionHttp+"\n"+updateMessage, "取消", "立即更新", new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                doUpdate();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops MQTT replies from reaching the destroyed activity.
        EventBus.getDefault().unregister(this);
        if(handler!=null){
            // Pending timeouts are removed before the handler is cleared, so hideLoading does not
            // run after destroy.
            handler.removeMessages(0);
        }
        handler = null;
    }
    /**
     * Created while the activity is constructed, so its messages run on the main thread; message 0
     * is the loading timeout and the device-reply signal.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0){
                hideLoading();
            }
        }
    };
}
