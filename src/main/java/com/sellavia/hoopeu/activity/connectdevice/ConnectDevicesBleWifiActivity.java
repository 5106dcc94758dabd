/*
 * Hands WIFI credentials to a device over Bluetooth LE and then registers that device with the
 * server. onCreate reads the device from the intent, and initView schedules a GATT connection.
 * mBluetoothGattCallback tracks the connection, finds the notify and write characteristics, and
 * sets the connect button's label, which onClick reads to decide whether to reconnect or send. The
 * credentials go out as JSON on the write characteristic. A notification then triggers a read,
 * whose value getBackMsg parses; on success, userDevice and isPerfect chain two HTTP posts that
 * choose the next screen. mBluetoothGatt is replaced on every reconnect and released through
 * closeConn, including in onDestroy.
 */
package com.sellavia.hoopeu.activity.connectdevice;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.dataresult.BaseData;
import com.sellavia.hoopeu.dataresult.BaseDataUtil;
import com.sellavia.hoopeu.dataresult.StringCallbackDefault;
import com.sellavia.hoopeu.utils.JSONUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 连接蓝牙WIFI界面
 */
public class ConnectDevicesBleWifiActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = ConnectDevicesBleWifiActivity.class.getSimpleName();
    private String BTName;
    private String BTAddress;
    /**
     * Device parcelled by the caller under "BDBean"; every connectGatt call in this class goes
     * through it, so the intent must carry it.
     */
    private BluetoothDevice BDBean;
    /**
     * Current GATT client, reassigned on every connect attempt. The callback uses this field
     * rather than its gatt argument for requestMtu and notification setup.
     */
    private BluetoothGatt mBluetoothGatt;
    /**
     * Filled by onServicesDiscovered when a characteristic matches UUID_CHAR_WRITE; until then
     * bleWrite sends nothing.
     */
    private BluetoothGattCharacteristic mWriteCharaceristic;
    /**
     * Filled by onServicesDiscovered when a characteristic matches UUID_CHAR_READ_NOTIFY; until
     * then BleRead does nothing.
     */
    private BluetoothGattCharacteristic mReadCharaceristic;

    /**
     * Set true on a successful connect and false in the callback's fallback branch; the two retry
     * branches leave it unchanged. Checked by onClick and getGattService before any write.
     */
    private boolean isConnected;
    /**
     * Last network returned by the chooser screen in onActivityResult.
     */
    private WifiBean mWifiBean;

    private EditText wifiNameTV;
    private EditText wifiPwdET;
    private ImageView pwdswitchIV;
    private TextView connectTV;
    /**
     * Shared by both retry branches and never reset here, so at most five automatic reconnects
     * happen over the activity's lifetime.
     */
    private int connectRetryTimes = 0;
    /**
     * Holds the delayed connect posted in initView; onDestroy clears it.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connectdeviceswifi);
        setStatusBarLightMode();
        BTName = getIntentFromBundle("BTName");
        // Sent as the "mac" field of the pairing JSON built by generateWifiJsonstr.
        BTAddress = getIntentFromBundle("BTAddress");
        BDBean = getIntent().getParcelableExtra("BDBean");
        Log.i(TAG, "----onCreate----");
        initView();
    }

    private void initView() {
        setBack();
        setTopTitle("连接WIFI");
        wifiNameTV = findViewById(R.id.wifiNameTV);
        wifiPwdET = findViewById(R.id.wifiPwdET);
        pwdswitchIV = findViewById(R.id.pwdswitchIV);
        pwdswitchIV.setOnClickListener(this);
        findViewById(R.id.selectTV).setOnClickListener(this);
        connectTV = findViewById(R.id.connectTV);
        connectTV.setOnClickListener(this);
        findViewById(R.id.errorIV).setOnClickListener(this);
        // The button starts disabled until the callback reports a connection result and enables
        // it.
        connectTV.setText("未连接");
        connectTV.setEnabled(false);
        closeConn();


        // The first connect waits 300 ms; autoConnect is false, so this is a direct attempt whose
        // outcome arrives in mBluetoothGattCallback.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mBluetoothGatt = BDBean.connectGatt(ctx, false, mBluetoothGattCallback);
            }
        }, 300);
    }

    @Override
    public void onClick(View v) {
        // One bundle serves every branch: it stays empty for the chooser and gets the page url for
        // WebActivity.
        final Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.selectTV:
                // Request code 10 is matched in onActivityResult, which also requires result code
                // 10.
                IntentUtil.startActivityForResult(ctx, ConnectDevicesChooseWifiActivity.class, 10, bundle);
                break;
            case R.id.connectTV:
                // The label acts as the connection state. A successful connect sets "重新连接", so a
                // click before discovery finishes reconnects. Once discovery finds the notify
                // characteristic, the label becomes "连接" and falls to the send branch below. Both
                // reconnect labels close the current client before opening a new one.
                if (connectTV.getText().equals("重新连接")) {
                    closeConn();
                    mBluetoothGatt = BDBean.connectGatt(ctx, false, mBluetoothGattCallback);
                } else if (connectTV.getText().equals("服务连接中")) {
                    closeConn();
                    mBluetoothGatt = BDBean.connectGatt(ctx, false, mBluetoothGattCallback);
                } else {
                    // Checks run in order: name empty, password empty, password shorter than 8,
                    // not connected; the first failure toasts and returns. For example, "abc1234"
                    // has 7 characters and stops at the length check.
                    String wifiName = wifiNameTV.getText().toString();
                    if (TextUtils.isEmpty(wifiName)) {
                        ToastUtils.show(ctx, "请选择WIFI名称");
                        return;
                    }
                    String WifiPwd = wifiPwdET.getText().toString();
                    if (TextUtils.isEmpty(WifiPwd)) {
                        ToastUtils.show(ctx, "WIFI密码不能为空");
                        return;
                    }
                    if (WifiPwd.length() < 8) {
                        ToastUtils.show(ctx, "WIFI密码不能少于8位");
                        return;
                    }
                    if (!isConnected) {
                        ToastUtils.show(ctx, "蓝牙未连接");
                        return;
                    }
                    String jsonstr = generateWifiJsonstr(wifiName, WifiPwd);
                    bleWrite(jsonstr);
                    // The password is stored under the network name that was sent, the same key
                    // getWifiPwd reads to prefill it.
                    saveWifiPwd(wifiName, WifiPwd);
                }
                break;
            case R.id.errorIV:
                bundle.putString("url", "http://www.vendor.example/page/protocol.html?id=6");
                bundle.putBoolean("showTitle", false);
                IntentUtil.startActivity(ctx, WebActivity.class, bundle);
                break;
            case R.id.pwdswitchIV:
                // Selected means the password is shown in plain text; unselected masks it.
                pwdswitchIV.setSelected(!pwdswitchIV.isSelected());
                // The caret position is saved here and restored after the transformation changes,
                // so the caret stays where the user left it.
                int pos = wifiPwdET.getSelectionStart();
                if (pwdswitchIV.isSelected()) {
                    wifiPwdET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());// 显示密码
                } else {
                    wifiPwdET.setTransformationMethod(PasswordTransformationMethod.getInstance());// 隐藏密码
                }
                wifiPwdET.setSelection(pos);
                break;
        }
    }

    /**
     * Only write uses this service, looking it up through getGattService.
     */
    public static final UUID UUID_SERVICE = UUID.fromString("0000ffe7-0000-1000-8000-00805f9b34fb");

    /**
     * Matched in onServicesDiscovered; notifications are enabled on it, and BleRead reads it after
     * each notification.
     */
    public static final UUID UUID_CHAR_READ_NOTIFY = UUID.fromString("00002a05-0000-1000-8000-00805f9b34fb");
    /**
     * Looked up on the notify characteristic. If it is absent, notifications are enabled only
     * locally and no descriptor write is sent.
     */
    public static final UUID UUID_DESC_NOTITY = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");

    /**
     * Matched in onServicesDiscovered and cached in mWriteCharaceristic for bleWrite.
     */
    public static final UUID UUID_CHAR_WRITE = UUID.fromString("0000ffe3-0000-1000-8000-00805f9b34fb");

    /**
     * These callbacks arrive on a Bluetooth binder thread, so every view or toast change is posted
     * with runOnUiThread.
     */
    public BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            BluetoothDevice device = gatt.getDevice();
            Log.i(TAG, String.format("onConnectionStateChange:%s,%s,%s,%s", device.getName(), device.getAddress(), status, newState));

            // On a successful connect, an MTU of 196 is requested before service discovery starts.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                isConnected = true;
                mBluetoothGatt.requestMtu(196);
                gatt.discoverServices();
            } else if (status == 133) {
                if (connectRetryTimes < 5) {
                    connectRetryTimes++;
                    closeConn();
                    mBluetoothGatt = BDBean.connectGatt(ctx, false, mBluetoothGattCallback);
                }

            } else if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (connectRetryTimes < 5) {
                    connectRetryTimes++;
                    closeConn();
                    mBluetoothGatt = BDBean.connectGatt(ctx, false, mBluetoothGattCallback);
                }
            } else {
                isConnected = false;
                closeConn();
            }

            // The UI branch depends only on the captured status and newState, not on which branch
            // ran above. So a disconnect that was retried still shows "连接断开" and enables the
            // reconnect label.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                        ToastUtils.show(ctx, "蓝牙连接成功");
                        connectTV.setText("重新连接");
                        connectTV.setEnabled(true);
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        ToastUtils.show(ctx, "连接断开");
                        connectTV.setText("重新连接");
                        connectTV.setEnabled(true);
                    } else {
                        connectTV.setText("连接");
                        connectTV.setEnabled(true);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.i(TAG, String.format("onServicesDiscovered:%s,%s,%s", gatt.getDevice().getName(), gatt.getDevice().getAddress(), status));

            // Every characteristic of every service is scanned. If a UUID appears in several
            // services, the last match overwrites the cached characteristic.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                List<BluetoothGattService> services = gatt.getServices();
                for (BluetoothGattService service : services) {
                    final StringBuilder sb = new StringBuilder();
                    sb.append("UUIDs={\nS=" + service.getUuid().toString());
                    List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                    for (BluetoothGattCharacteristic characteristic : characteristics) {
                        //寻找notify和write两个特征
                        if (characteristic.getUuid().equals(UUID_CHAR_READ_NOTIFY)) {
                            mReadCharaceristic = characteristic;
                            // Enabling notification needs both the local flag and the
                            // ENABLE_NOTIFICATION_VALUE descriptor write, so that the device
                            // actually sends notifications.
                            mBluetoothGatt.setCharacteristicNotification(mReadCharaceristic, true);
                            BluetoothGattDescriptor descriptor = mReadCharaceristic.getDescriptor(UUID_DESC_NOTITY);
                            if (descriptor != null) {
                                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                mBluetoothGatt.writeDescriptor(descriptor);
                            }
                            // Switching the label to "连接" makes the next click send the
                            // credentials instead of reconnecting.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    connectTV.setText("连接");
                                    connectTV.setEnabled(true);
                                }
                            });
                        }
                        if (characteristic.getUuid().equals(UUID_CHAR_WRITE)) {
                            mWriteCharaceristic = characteristic;
                        }
                    }
                    sb.append("}");
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, final BluetoothGattCharacteristic
                characteristic, int status) {
            UUID uuid = characteristic.getUuid();
            // The value is decoded with the platform default charset.
            final String valueStr = new String(characteristic.getValue());
            Log.i(TAG, String.format("onCharacteristicRead:%s,%s,%s,%s,%s",
                    gatt.getDevice().getName(), gatt.getDevice().getAddress(), uuid, valueStr, status));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Parsing runs on the UI thread because getBackMsg hides the loading dialog,
                    // shows toasts and starts requests.
                    getBackMsg(valueStr);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic
                characteristic, int status) {
            UUID uuid = characteristic.getUuid();
            // the written value holds the WIFI password, so it is not logged
            Log.i(TAG, String.format("onCharacteristicWrite:%s,%s,%s,%s",
                    gatt.getDevice().getName(), gatt.getDevice().getAddress(), uuid, status));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic
                characteristic) {
            UUID uuid = characteristic.getUuid();
            // The notified value is only logged. It triggers BleRead, and the reply parsed by
            // getBackMsg comes from the read that follows in onCharacteristicRead.
            String valueStr = new String(characteristic.getValue());
            Log.i(TAG, String.format("onCharacteristicChanged:%s,%s,%s,%s",
                    gatt.getDevice().getName(), gatt.getDevice().getAddress(), uuid, valueStr));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BleRead();
                }
            });
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor
                descriptor, int status) {
            UUID uuid = descriptor.getUuid();
            // Descriptor bytes are logged as array text, for example [1, 0].
            String valueStr = Arrays.toString(descriptor.getValue());
            Log.i(TAG, String.format("onDescriptorRead:%s,%s,%s,%s,%s",
                    gatt.getDevice().getName(), gatt.getDevice().getAddress(), uuid, valueStr, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            UUID uuid = descriptor.getUuid();
            String valueStr = Arrays.toString(descriptor.getValue());
            Log.i(TAG, String.format("onDescriptorWrite:%s,%s,%s,%s,%s",
                    gatt.getDevice().getName(), gatt.getDevice().getAddress(), uuid, valueStr, status));
        }
    };

    /**
     * Returns null with a toast when not connected or when the device lacks the service; callers
     * must check for null.
     */
    private BluetoothGattService getGattService(UUID uuid) {
        if (!isConnected) {
            ToastUtils.show(ctx, "没有连接");
            return null;
        }

        BluetoothGattService service = mBluetoothGatt.getService(uuid);
        if (service == null) {
            ToastUtils.show(ctx, "没有找到服务UUID=" + uuid);
        }
        return service;
    }


    /**
     * Unlike bleWrite, this looks up the characteristic through UUID_SERVICE on each call and
     * shows no loading dialog.
     */
    public void write(String string) {
        BluetoothGattService service = getGattService(UUID_SERVICE);
        if (service != null) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID_CHAR_WRITE);
            characteristic.setValue(string.getBytes());
            mBluetoothGatt.writeCharacteristic(characteristic);
        }
    }

    /**
     * The value read arrives in onCharacteristicRead.
     */
    public void BleRead() {
        if (mReadCharaceristic != null) {
            mBluetoothGatt.readCharacteristic(mReadCharaceristic);
        }
    }

    /**
     * disconnect drops the link and close releases the client. Reconnecting callers assign a fresh
     * client right after this returns.
     */
    private void closeConn() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
        }
    }

    public void bleWrite(String string) {
        // the payload holds the WIFI password, so it is not logged
        Log.i(TAG, "----writeCharacteristic----");
        // The loading dialog lasts up to 30 * 1000 = 30000 ms unless getBackMsg hides it on reply.
        // It is shown even when no write characteristic was found.
        showLoadingAutoDismiss(30 * 1000);
        if (mWriteCharaceristic != null) {
            // The JSON is encoded with the platform default charset and sent in a single
            // writeCharacteristic call.
            mWriteCharaceristic.setValue(string.getBytes());
            mBluetoothGatt.writeCharacteristic(mWriteCharaceristic);
        }
    }

    /**
     * 处理服务端返回的数据
     *
     * @param response 返回的数据
     */
    private void getBackMsg(String response) {
        Log.i(TAG, "----getBackMsg-response---" + response);
        // A reply that does not parse becomes an empty object, so its fields read as null and the
        // reply lands in the failure branch.
        JSONObject object = JSONUtil.parseObject(response, JSONObject.class);
        if (object == null) object = new JSONObject();
        String msgType = object.getString("msg_type");
        String ret = object.getString("ret");
        // The dialog is hidden before branching, so both outcomes dismiss it.
        hideLoading();
        // Success needs both fields. For example, msg_type "bt_pair_re" with ret "1" registers the
        // device, while ret "0" shows the failure toast.
        if ("bt_pair_re".equals(msgType) && "1".equals(ret)) {//配网成功
            String device_id = object.getString("device_id");
            // The device id is stored locally before the server confirms it, and stored again in
            // userDevice on code 0.
            App.getInstance().getUserBean().deviceId = device_id;
            App.getInstance().saveCurrentUserBean();
            userDevice(device_id);
        } else {
            ToastUtils.show(ctx, "蓝牙配网失败");
        }
    }

    /**
     * 生成的WIFI json字符串
     *
     * @param wifiName wifi名称
     * @param wifiPwd  wifi密码
     * @return json字符串
     */
    private String generateWifiJsonstr(String wifiName, String wifiPwd) {
        // Produces
        // {"msg_type":"bt_pair","user_id":phone,"msg":{"ssid":name,"password":pwd,"mac":BTAddress}}.
        JSONObject object = new JSONObject();
        object.put("msg_type", "bt_pair");
        object.put("user_id", App.getInstance().getUserBean().getPhone());

        JSONObject msgJson = new JSONObject();
        msgJson.put("ssid", wifiName);
        msgJson.put("password", wifiPwd);
        msgJson.put("mac", BTAddress);

        object.put("msg", msgJson);
        String jsonstr = object.toString();
        return jsonstr;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 10, which means the chooser returned a network; data is then read
        // without a null check.
        if (requestCode == 10 && resultCode == 10) {//请求code：10 返回code：10
            mWifiBean = (WifiBean) data.getSerializableExtra("wifiBean");
            wifiNameTV.setText(mWifiBean.getWifiName());
            wifiNameTV.setSelection(wifiNameTV.getText().length());
            // After filling the name, asks the server for a saved password for that network.
            getWifiPwd(mWifiBean.getWifiName());
        }
    }

    /**
     * Posts the device id with the user's Authorization header. On code 0 it stores the id, calls
     * finsihOtherActivity with TAG, then runs isPerfect; any other code shows the server's msg.
     * Exceptions are only printed.
     */
    private void userDevice(final String device_id) {
        Map<String, String> params = new HashMap<>();
        params.put("devId", device_id);
        String Authorization = App.getInstance().getUserBean().getAuthorization();

        HttpUtils.postRequest(ctx, "https://www.vendor.example/app/userDevice")
                .params(params)
                .headers("Authorization", Authorization)
                .execute(new StringCallbackDefault(ctx) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            BaseData data = BaseDataUtil.getDataNull(s);
                            if (data.code == 0) {
                                ToastUtils.show(ctx, "配网成功");
                                App.getInstance().getUserBean().deviceId = device_id;
                                App.getInstance().saveCurrentUserBean();
                                ActivityManager.getInstance().finsihOtherActivity(TAG);
                                isPerfect();
                            } else {
                                ToastUtils.show(ctx, data.msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Sends no parameters, only the Authorization header; the response data is cast to JSONObject.
     */
    private void isPerfect() {
        Map<String, String> params = new HashMap<>();
        String Authorization = App.getInstance().getUserBean().getAuthorization();
        HttpUtils.postRequest(ctx, "https://www.vendor.example/app/user/isPerfect")
                .params(params)
                .headers("Authorization", Authorization)
                .execute(new StringCallbackDefault(ctx) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            BaseData data = BaseDataUtil.getDataObject(s, JSONObject.class);

                            JSONObject data1 = (JSONObject) data.data;
                            // A null data object counts as not perfect, so code 0 with no data
                            // still opens WarrantyActivity.
                            boolean isPerfect = data1 != null && data1.getBooleanValue("isPerfect");

                            // Code 0 with isPerfect false (no profile yet) opens WarrantyActivity with type "0", and
                            // any other result opens MainActivity. In both cases this screen
                            // finishes. If parsing throws, the exception is caught and the screen
                            // stays open.
                            if (data.code == 0 && !isPerfect) {
                                Bundle bundle = new Bundle();
                                bundle.putString("type", "0");
                                IntentUtil.startActivity(ctx, WarrantyActivity.class, bundle);
                            } else {
                                IntentUtil.startActivity(ctx, MainActivity.class);
                            }
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 获取WIFi密码
     *
     * @param wifiName wifi名称
     */
    private void getWifiPwd(String wifiName) {
        // The network name is sent as "mac" together with the phone. On code 0 the stored password
        // fills the field, with the caret moved to the end.
        Map<String, String> params = new HashMap<>();
        params.put("mac", wifiName);
        params.put("phone", App.getInstance().getUserBean().getPhone());

        String Authorization = App.getInstance().getUserBean().getAuthorization();

        HttpUtils.getRequest(ctx, "https://www.vendor.example/app/appWifi")
                .params(params)
                .headers("Authorization", Authorization)
                .execute(new StringCallbackDefault(ctx, false) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            BaseData data = BaseDataUtil.getDataObject(s, JSONObject.class);
                            if (data.code == 0) {
                                ((JSONObject) data.data).getString("mac");
                                String password = ((JSONObject) data.data).getString("password");
                                wifiPwdET.setText(password);
                                wifiPwdET.setSelection(wifiPwdET.getText().length());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 保存WIFi密码
     *
     * @param wifiName wifi名称
     * @param wifiPwd  wifi密码
     */
    private void saveWifiPwd(String wifiName, String wifiPwd) {
        // Called right after bleWrite, before the device replies, so the password is saved even if
        // pairing later fails.
        Map<String, String> params = new HashMap<>();
        params.put("mac", wifiName);
        params.put("password", wifiPwd);
        params.put("phone", App.getInstance().getUserBean().getPhone());

        String Authorization = App.getInstance().getUserBean().getAuthorization();

        HttpUtils.postRequest(ctx, "https://www.vendor.example/app/appWifi")
                .params(params)
                .headers("Authorization", Authorization)
                .execute(new StringCallbackDefault(ctx, false) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            int code = BaseDataUtil.getDataNull(s).code;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending callbacks are removed first so the delayed connect cannot open a client after
        // destruction; then the current client is closed.
        mHandler.removeCallbacksAndMessages(null);
        closeConn();
    }
}
