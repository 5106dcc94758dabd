/*
 * Sends a Wi-Fi name and password to the device over a Bluetooth link managed by BtClient, then
 * registers the returned device id with the server. onCreate reads the Bluetooth address and the
 * BluetoothDevice from the intent and registers for EventBus. initView then connects unless the
 * link is already up. Bluetooth events arrive under the tags blConnectOk, blConnectFail,
 * blshowToast and blgetData. They enable or disable the connect button, or pass the device's reply
 * to getBackMsg. A successful "bt_pair_re" reply stores the device id locally and posts it to the
 * server. A server code of 0 then clears the other screens and opens MainActivity.
 */
package com.sellavia.hoopeu.activity.connectdevice;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sellavia.common.net.HttpUtils;
import com.sellavia.common.utils.ActivityManager;
import com.sellavia.common.utils.IntentUtil;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.MainActivity;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.WebActivity;
import com.sellavia.hoopeu.bean.WifiBean;
import com.sellavia.hoopeu.bt.BtClient;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.dataresult.BaseData;
import com.sellavia.hoopeu.dataresult.BaseDataUtil;
import com.sellavia.hoopeu.dataresult.StringCallbackDefault;
import com.sellavia.hoopeu.utils.JSONUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 类 名：连接WIFI页面
 */
@Deprecated
public class ConnectDevicesWifiActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = ConnectDevicesWifiActivity.class.getSimpleName();

    private EditText wifiNameTV;
    private EditText wifiPwdET;


    /**
     * Comes from the "BDBean" extra and is the device that every isConnected and connect call
     * refers to.
     */
    private BluetoothDevice BDBean;
    private TextView connectTV;
    private String BTName;
    /**
     * Sent to the device as the "mac" field of the pairing payload.
     */
    private String BTAddress;
    /**
     * Set from the Wi-Fi chooser's result; only its name is copied into the name field.
     */
    private WifiBean mWifiBean;
    private BtClient mClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connectdeviceswifi);
        setStatusBarLightMode();
        // Registration must come before initView starts a connection, so the connect result events
        // are not missed; onDestroy unregisters.
        EventBus.getDefault().register(this);

        BTName = getIntentFromBundle("BTName");
        BTAddress = getIntentFromBundle("BTAddress");
        BDBean = getIntent().getParcelableExtra("BDBean");
        initView();
    }



    /**
     * 初始化视图
     */
    private void initView() {
        setBack();
        setTopTitle("连接WIFI");
        wifiNameTV = (EditText) findViewById(R.id.wifiNameTV);
        wifiPwdET = (EditText) findViewById(R.id.wifiPwdET);

        findViewById(R.id.selectTV).setOnClickListener(this);
        connectTV = (TextView) findViewById(R.id.connectTV);
        connectTV.setOnClickListener(this);
        findViewById(R.id.errorIV).setOnClickListener(this);

        // A new client is created on every onCreate and is released in onDestroy.
        mClient = new BtClient(null);
        boolean connected = mClient.isConnected(BDBean);
        if(connected) {
            ToastUtils.show(ctx,"蓝牙已连接");
        }else {
            mClient.connect(BDBean);
        }
        // Enabled at once if the link is already up; otherwise it stays disabled until a
        // blConnectOk event enables it.
        connectTV.setText(connected ? "连接" : "未连接");
        connectTV.setEnabled(connected);
    }

    @Override
    public void onClick(View v) {
        // Stays empty when passed to the chooser; it carries the help page extras for errorIV.
        Bundle bundle = new Bundle();
       switch (v.getId()) {
           case R.id.selectTV:
               // Request code 10 is what onActivityResult checks for.
               IntentUtil.startActivityForResult(ctx, ConnectDevicesChooseWifiActivity.class, 10, bundle);
               break;
           case R.id.connectTV:
               String WifiName = wifiNameTV.getText().toString();
               if(TextUtils.isEmpty(WifiName)) {
                   ToastUtils.show(ctx, "请选择WIFI名称");
               } else {
                   String pad = wifiPwdET.getText().toString();
                   if(TextUtils.isEmpty(pad)) {
                       ToastUtils.show(ctx, "WIFI密码不能为空");
                   } else {
                       // The link is checked again at send time because it can drop after the
                       // button was enabled.
                       if (mClient.isConnected(BDBean)) {
                           // For name "Home" and password "pw" the payload is
                           // {"msg_type":"bt_pair","user_id":<phone>,"msg":{"ssid":"Home","password":"pw","mac":<BTAddress>}}.
                           mClient.sendMsg(generateWifiJsonstr(WifiName, pad));
                       } else {
                           ToastUtils.show(ctx, "蓝牙未连接");
                       }
                   }
               }
               break;
           case R.id.errorIV:
               bundle.putString("url", "http://www.vendor.example/page/protocol.html?id=6");
               bundle.putBoolean("showTitle", false);
               IntentUtil.startActivity(ctx, WebActivity.class, bundle);
               break;
       }
    }

    private void getBackMsg(String backdata) {
        JSONObject obj = JSONUtil.parseObject(backdata, JSONObject.class);
        // An unparseable reply becomes an empty object, so both fields read null and the failure
        // toast is shown.
        if (obj == null) obj = new JSONObject();
        String msg_type = obj.getString("msg_type");
        String ret = obj.getString("ret");
       // Only a reply that has msg_type "bt_pair_re" and ret "1" counts as success; any other
       // message from the device, of any type, shows the failure toast.
       if("bt_pair_re".equals(msg_type) && "1".equals(ret)) {
           String device_id = obj.getString("device_id");
           App.getInstance().getUserBean().deviceId = device_id;
           // The device id is saved before the server call, so it stays stored even if
           // registration then fails.
           App.getInstance().saveCurrentUserBean();
           userDevice(device_id);
       } else {
           ToastUtils.show(ctx, "蓝牙配网失败");
       }
    }



    private String generateWifiJsonstr(String WifiName,String wifiPwd) {
        JSONObject obj = new JSONObject();
        obj.put("msg_type", "bt_pair");
        obj.put("user_id", App.getInstance().getUserBean().getPhone());

        JSONObject wifiObj = new JSONObject();
        wifiObj.put("ssid",WifiName);
        wifiObj.put("password",wifiPwd);
        wifiObj.put("mac", BTAddress);
        obj.put("msg", wifiObj);

        return obj.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 10; the chooser always sets result code 10 together with an intent,
        // so data is present on this path.
        if(requestCode==10&&resultCode==10) {
            mWifiBean = (WifiBean) data.getSerializableExtra("wifiBean");
            wifiNameTV.setText(mWifiBean.getWifiName());
        }
    }

    /**
     * 发送设备ID进行配网
     */
    private void userDevice(String devid) {
        Map<String,String> params = new HashMap<>();
        params.put("devId",devid);

        String token = App.getInstance().getUserBean().getAuthorization();
        // The request is authorised with the token stored in the current user bean.
        HttpUtils.postRequest(ctx, "https://www.vendor.example/app/userDevice").params(params)
                .headers("Authorization", token)
                .execute(new StringCallbackDefault(ctx) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            BaseData bd = BaseDataUtil.getDataNull(s);
                            // Code 0 means success; for any other code the server's msg is shown.
                            // An exception while handling the response shows a generic failure
                            // toast.
                            if (bd.code==0) {
                                ToastUtils.show(ctx, "配网成功");
                                // ActivityManager.finsihOtherActivity is given this class's TAG
                                // before MainActivity starts; this screen then finishes itself.
                                ActivityManager.getInstance().finsihOtherActivity(TAG);
                                IntentUtil.startActivity(ctx, MainActivity.class);
                                finish();
                            } else {
                                ToastUtils.show(ctx, bd.msg);
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.show(ctx, "配网失败");
                        }
                    }
                });
    }



    /************************************************
     * 蓝牙操作
     ********************************************************/
    @Subscriber(mode = ThreadMode.MAIN,tag = "blshowToast")
    private void shotToast(String msg) {
        ToastUtils.show(ctx,msg);
    }


    /**
     * This is the only place that enables the button when the link was not up at startup.
     */
    @Subscriber(mode = ThreadMode.MAIN,tag = "blConnectOk")
    private void connectOk(String msg) {
        ToastUtils.show(ctx,msg);
        connectTV.setText("连接");
        connectTV.setEnabled(true);
    }

    /**
     * Disables the button so no payload can be sent until a later blConnectOk event.
     */
    @Subscriber(mode = ThreadMode.MAIN,tag = "blConnectFail")
    private void connectFail(String msg) {
        ToastUtils.show(ctx,msg);
        connectTV.setText("已断开");
        connectTV.setEnabled(false);
    }

    /**
     * Receives the raw text sent back by the device and passes it straight to getBackMsg.
     */
    @Subscriber(mode = ThreadMode.MAIN,tag = "blgetData")
    private void blGetata(String backdata) {
      getBackMsg(backdata);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is removed before the client is closed; EventBus is unregistered last.
        mClient.unListener();
        mClient.close();
        EventBus.getDefault().unregister(this);
    }






}
