/*
 * Pairs a Bluetooth LE device with a WiFi network and then binds the device to the user's account
 * on the server. The screen connects to the device passed in the launching intent and discovers a
 * notify characteristic and a write characteristic. The connect button's label doubles as the
 * connection state. When the user submits a network name and password, a JSON pairing message goes
 * to the device while the password is also posted to the server. A notification from the device
 * triggers a read, the reply is parsed for a device id, and that id is bound on the server before
 * the app opens a warranty or main screen.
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
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The GATT connection lives as long as this activity: initView opens it, retries and button taps
 * reopen it, and onDestroy closes it. The launching intent must carry the device as the parcelable
 * extra BDBean, plus the BTName and BTAddress strings.
 */
public class ConnectDevicesBleWifiActivity2 extends BaseActivity implements View.OnClickListener {
    public static final String TAG = ConnectDevicesBleWifiActivity2.class.getSimpleName();

    /**
     * Only write() looks this service up. The characteristics used by bleWrite and BleRead are
     * found by UUID in whichever discovered service holds them.
     */
    public final static UUID UUID_SERVICE = UUID.fromString("0000ffe7-0000-1000-8000-00805f9b34fb");
    /**
     * Notifications on this characteristic signal that the device has replied, and reading it
     * returns the JSON answer to the pairing message.
     */
    public final static UUID UUID_CHAR_READ_NOTIFY = UUID.fromString("00002a05-0000-1000-8000-00805f9b34fb");
    /**
     * onServicesDiscovered writes ENABLE_NOTIFICATION_VALUE to this descriptor. If the read
     * characteristic lacks it, notifications are enabled only on the phone's side.
     */
    public final static UUID UUID_DESC_NOTITY = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    /**
     * The pairing JSON is written to this characteristic by both bleWrite and write().
     */
    public final static UUID UUID_CHAR_WRITE = UUID.fromString("0000ffe3-0000-1000-8000-00805f9b34fb");

    /**
     * Device address, sent as the mac field inside the pairing message.
     */
    private String BTAddress;
    private String BTName;

    /**
     * Every connectGatt call in this class goes through this device, and it is dereferenced
     * without a null check, so the intent must supply it.
     */
    private BluetoothDevice BDBean;
    /**
     * Set true on a successful connect and set false only in the final else branch of
     * onConnectionStateChange. The submit path and getGattService refuse to send while it is
     * false.
     */
    private boolean isConnected;
    /**
     * Both automatic retry branches share this counter, and it is only ever incremented. So at
     * most five automatic reconnects happen per activity instance; reconnects from the button are
     * not counted.
     */
    private int connectRetryTimes = 0;//失败重试次数
    private EditText wifiNameTV;
    private EditText wifiPwdET;
    private ImageView pwdswitchIV;
    private TextView connectTV;
    /**
     * Current GATT client. Each connectGatt call replaces it after closeConn has released the
     * previous one.
     */
    private BluetoothGatt mBluetoothGatt;

    /**
     * Passed to every connectGatt call. Its methods run on a Binder thread, which is why UI
     * updates and the follow-up read are posted with runOnUiThread.
     */
    public BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Three outcomes: success with STATE_CONNECTED starts setup; status 133 or a clean
            // disconnect retries with a fresh client; any other combination is treated as a final
            // disconnect.
            BluetoothDevice device = gatt.getDevice();
            Log.i(TAG, String.format("onConnectionStateChange:%s,%s,%s,%s", device.getName(), device.getAddress(), status, newState));
            //  连接成功
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                isConnected = true;
                // If the device accepts an MTU of 196, one write can carry up to 193 bytes of
                // value (the MTU minus the 3-byte ATT header).
                mBluetoothGatt.requestMtu(196);
                // The result arrives in onServicesDiscovered, which picks out the read and write
                // characteristics.
                gatt.discoverServices();
            } else if (status == 133) {//连接失败，重试
                // Example: the first 133 failure raises the counter to 1, closes the old client
                // and connects again. After five retries this branch does nothing, and the UI
                // block below leaves the button reading 重新连接 for a manual retry.
                if (connectRetryTimes < 5) {
                    connectRetryTimes++;
                    // Closing first releases the failed client, so only one GATT client is held at
                    // a time.
                    closeConn();
                    mBluetoothGatt = BDBean.connectGatt(ctx, false, mBluetoothGattCallback);
                }
            } else if ((status == BluetoothGatt.GATT_SUCCESS) && (newState == BluetoothProfile.STATE_DISCONNECTED)) {//连接断开
                // Shares the counter with the 133 branch, so any mix of failures and clean
                // disconnects also stops after five retries.
                if (connectRetryTimes < 5) {
                    connectRetryTimes++;
                    closeConn();
                    mBluetoothGatt = BDBean.connectGatt(ctx, false, mBluetoothGattCallback);
                }
            } else {
                //  连接断开
                isConnected = false;
                // Releases the client; from here only the 重新连接 button reconnects.
                closeConn();
            }
            // Every branch leaves the button enabled as 重新连接. Only a successful connect shows the
            // success toast, and only newState 0 (STATE_DISCONNECTED) shows the disconnect toast.
            // onServicesDiscovered later relabels the button 连接, which makes a tap submit WiFi
            // details instead of reconnecting.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                        ToastUtils.show(ctx, "蓝牙连接成功");
                        connectTV.setText("重新连接");
                        connectTV.setEnabled(true);
                    } else if (newState == 0) {
                        ToastUtils.show(ctx, "连接断开");
                        connectTV.setText("重新连接");
                        connectTV.setEnabled(true);
                    } else {
                        connectTV.setText("重新连接");
                        connectTV.setEnabled(true);
                    }
                }
            });

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.i(TAG, String.format("onServicesDiscovered:%s,%s,%s", gatt.getDevice().getName(), gatt.getDevice().getAddress(), status));
            // A failed discovery leaves both characteristics unset, so bleWrite then writes
            // nothing and BleRead reads nothing.
            if (status != BluetoothGatt.GATT_SUCCESS) return;

            // Every service is scanned, not just UUID_SERVICE, and a match in any service is
            // accepted. If several services hold the same UUID, the last one scanned wins.
            for (BluetoothGattService service : gatt.getServices()) {
                StringBuilder sb = new StringBuilder("UUIDs={\nS=" + service.getUuid().toString());
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    if (characteristic.getUuid().equals(UUID_CHAR_READ_NOTIFY)) {
                        mReadCharaceristic = characteristic;
                        // Enabling notification locally lets the stack deliver
                        // onCharacteristicChanged; the descriptor write below asks the device to
                        // start sending.
                        mBluetoothGatt.setCharacteristicNotification(mReadCharaceristic, true);
                        BluetoothGattDescriptor descriptor = mReadCharaceristic.getDescriptor(UUID_DESC_NOTITY);
                        if (descriptor != null) {
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            mBluetoothGatt.writeDescriptor(descriptor);
                        }
                        // Relabelling to 连接 switches the button from reconnecting to submitting
                        // the WiFi form. This happens only when the read characteristic is found.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                connectTV.setText("连接");
                                connectTV.setEnabled(true);
                            }
                        });
                    }//订阅读特征的通知

                    if (characteristic.getUuid().equals(UUID_CHAR_WRITE)) {
                        mWriteCharaceristic = characteristic;
                    }//写数据给设备

                }
                sb.append("}");
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            final UUID uuid = characteristic.getUuid();
            // Decodes the bytes with the platform default charset. A success reply looks like
            // {"msg_type":"bt_pair_re","ret":"1","device_id":"D1"}.
            final String value = new String(characteristic.getValue());
            Log.i(TAG, String.format("onCharacteristicRead:%s,%s,%s,%s,%s", gatt.getDevice().getName(), gatt.getDevice().getAddress(), uuid, value, status));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // getBackMsg touches views and starts network calls, so it runs on the main
                    // thread.
                    getBackMsg(value);
                }
            });

        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            final UUID uuid = characteristic.getUuid();
            // 写入的内容含WIFI密码，不记录到日志
            Log.i(TAG, String.format("onCharacteristicWrite:%s,%s,%s,%s", gatt.getDevice().getName(), gatt.getDevice().getAddress(), uuid, status));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            final UUID uuid = characteristic.getUuid();
            // The notified value is only logged; the reply itself comes from the read that BleRead
            // issues. Each notification therefore produces one read and one getBackMsg call.
            final String value = new String(characteristic.getValue());
            Log.i(TAG, String.format("onCharacteristicChanged:%s,%s,%s,%s", gatt.getDevice().getName(), gatt.getDevice().getAddress(), uuid, value));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BleRead();
                }
            });
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            final UUID uuid = descriptor.getUuid();
            final String value = Arrays.toString(descriptor.getValue());
            Log.i(TAG, String.format("onDescriptorRead:%s,%s,%s,%s,%s", gatt.getDevice().getName(), gatt.getDevice().getAddress(), uuid, value, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            final UUID uuid = descriptor.getUuid();
            // After notifications are enabled, this logs the descriptor value as [1, 0].
            final String value = Arrays.toString(descriptor.getValue());
            Log.i(TAG, String.format("onDescriptorWrite:%s,%s,%s,%s,%s", gatt.getDevice().getName(), gatt.getDevice().getAddress(), uuid, value, status));
        }
    };
    /**
     * Set in onServicesDiscovered; bleWrite sends nothing while it is null.
     */
    private BluetoothGattCharacteristic mWriteCharaceristic;
    /**
     * Set in onServicesDiscovered and read by BleRead.
     */
    private BluetoothGattCharacteristic mReadCharaceristic;
    /**
     * Last network picked in the chooser; only its name is used.
     */
    private WifiBean mWifiBean;

    /**
     * Returns null with a toast when not connected. When connected but the service is absent, it
     * toasts and still returns null, so callers must null-check.
     */
    private BluetoothGattService getGattService(UUID serviceUUID) {
        if (!isConnected) {
            ToastUtils.show(ctx, "没有连接");
            return null;
        }
        BluetoothGattService service = mBluetoothGatt.getService(serviceUUID);
        if (service == null) {
            ToastUtils.show(ctx, "没有找到服务UUID=" + serviceUUID);

        }
        return service;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_connectdeviceswifi);
        setStatusBarLightMode();
        // BTName and BTAddress come from getIntentFromBundle, and BDBean from a parcelable extra;
        // the launcher must set all three.
        this.BTName = getIntentFromBundle("BTName");
        this.BTAddress = getIntentFromBundle("BTAddress");
        this.BDBean = getIntent().getParcelableExtra("BDBean");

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

        // The button starts disabled as 未连接 until the first connection callback enables it.
        connectTV.setText("未连接");
        connectTV.setEnabled(false);
        // Releases any client left from before; on first creation mBluetoothGatt is null, so
        // nothing happens.
        closeConn();
        // Connects 300 ms later through a main-thread Handler. autoConnect false makes this a
        // direct connection attempt.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mBluetoothGatt = BDBean.connectGatt(ctx, false, mBluetoothGattCallback);
            }
        }, 300);

    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();

        // For connectTV, the button's label picks the action: 重新连接 or 服务连接中 reconnects, and any
        // other label, such as 连接, validates and submits the WiFi form.
        switch (v.getId()) {

            case R.id.selectTV:
                // onActivityResult handles request code 10 together with result code 10.
                IntentUtil.startActivityForResult(ctx, ConnectDevicesChooseWifiActivity.class, 10, bundle);
                break;
            case R.id.pwdswitchIV:
                // Selected means the password is shown as plain text.
                pwdswitchIV.setSelected(!pwdswitchIV.isSelected());

                // The cursor position is saved because swapping the transformation method moves
                // the cursor; it is restored below.
                int index = wifiPwdET.getSelectionStart();

                if (pwdswitchIV.isSelected()) {
                    wifiPwdET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    wifiPwdET.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

                wifiPwdET.setSelection(index);

                break;
            case R.id.connectTV:
                if (connectTV.getText().equals("重新连接")) {
                    // Drops the current client before opening a new one, so repeated taps do not
                    // leave two clients open.
                    closeConn();
                    mBluetoothGatt = BDBean.connectGatt(ctx, false, mBluetoothGattCallback);
                } else if (connectTV.getText().equals("服务连接中")) {
                    closeConn();
                    mBluetoothGatt = BDBean.connectGatt(ctx, false, mBluetoothGattCallback);
                } else {
                    String wifiName = wifiNameTV.getText().toString();
                    if (TextUtils.isEmpty(wifiName)) {
                        ToastUtils.show(ctx, "请选择WIFI名称");
                        return;
                    }
                    String pwd = wifiPwdET.getText().toString();
                    if (TextUtils.isEmpty(pwd)) {
                        ToastUtils.show(ctx, "WIFI密码不能为空");
                        return;
                    }
                    // Eight characters is the WPA passphrase minimum. For example, a 7-character
                    // password stops here with a toast and nothing is sent.
                    if (pwd.length() < 8) {
                        ToastUtils.show(ctx, "WIFI密码不能少于8位");
                        return;
                    }
                    // Only isConnected is checked. If discovery never found the write
                    // characteristic, bleWrite shows loading but writes nothing.
                    if (isConnected) {
                        // The password goes to the device and also to the server under the network
                        // name; getWifiPwd later fetches it by that same name to prefill the
                        // field.
                        bleWrite(generateWifiJsonstr(wifiName, pwd));
                        saveWifiPwd(wifiName, pwd);

                    } else {
                        ToastUtils.show(ctx, "蓝牙未连接");
                    }
                }

                break;
            case R.id.errorIV:
                // Opens the help page in WebActivity with its title bar hidden.
                bundle.putString("url", "http://www.device.example/page/protocol.html?id=6");
                bundle.putBoolean("showTitle", false);
                IntentUtil.startActivity(ctx, WebActivity.class, bundle);

                break;
        }
    }

    /**
     * 给设备发送字符串
     */
    public void write(String values) {

        // Unlike bleWrite, this resolves the characteristic from UUID_SERVICE on every call and
        // shows no loading indicator. Values are encoded with the platform default charset.
        BluetoothGattService mGattService = getGattService(UUID_SERVICE);
        if (mGattService != null) {
            BluetoothGattCharacteristic mBluetoothGattCharacteristic = mGattService.getCharacteristic(UUID_CHAR_WRITE);
            mBluetoothGattCharacteristic.setValue(values.getBytes());
            mBluetoothGatt.writeCharacteristic(mBluetoothGattCharacteristic);

        }
    }

    /**
     * 读取设备字符串内容
     */
    public void BleRead() {
        // The result arrives asynchronously in onCharacteristicRead, which hands it to getBackMsg.
        if (mReadCharaceristic != null)
            mBluetoothGatt.readCharacteristic(mReadCharaceristic);
    }

    private void closeConn() {
        if (mBluetoothGatt != null) {
            // close releases the client. The field keeps pointing at the closed object until the
            // next connectGatt replaces it.
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
        }
    }

    public void bleWrite(String values) {
        // getBackMsg hides this loading indicator when it parses the device's reply.
        showLoadingAutoDismiss();
        if (mWriteCharaceristic != null) {
            mWriteCharaceristic.setValue(values.getBytes());
            mBluetoothGatt.writeCharacteristic(mWriteCharaceristic);
        }
    }

    private void getBackMsg(String value) {
        // A null parse result is replaced by an empty object, which fails the check below and
        // shows the failure toast.
        com.alibaba.fastjson.JSONObject mJson = JSONUtil.parseObject(value, com.alibaba.fastjson.JSONObject.class);
        if (mJson == null) mJson = new com.alibaba.fastjson.JSONObject();
        String msg_type = mJson.getString("msg_type");
        String ret = mJson.getString("ret");
        // Loading is hidden on both success and failure.
        hideLoading();
        // Success needs both msg_type bt_pair_re and ret "1". For example,
        // {"msg_type":"bt_pair_re","ret":"0"} shows the failure toast.
        if ("bt_pair_re".equals(msg_type) && "1".equals(ret)) {
            String device_id = mJson.getString("device_id");
            // The device id is stored locally before the server bind, and userDevice stores it
            // again on success.
            App.getInstance().getUserBean().deviceId = device_id;
            App.getInstance().saveCurrentUserBean();

            userDevice(device_id);
        } else {
            ToastUtils.show(ctx, "蓝牙配网失败");
        }
    }

    /**
     * Example: name Home and password 12345678 give
     * {"msg_type":"bt_pair","user_id":<phone>,"msg":{"ssid":"Home","password":"12345678","mac":<BTAddress>}}.
     * Key order in the output may differ.
     */
    private String generateWifiJsonstr(String wifiName, String pwd) {
        com.alibaba.fastjson.JSONObject mJson = new com.alibaba.fastjson.JSONObject();
        mJson.put("msg_type", "bt_pair");
        mJson.put("user_id", App.getInstance().getUserBean().getPhone());
        com.alibaba.fastjson.JSONObject mSjson = new com.alibaba.fastjson.JSONObject();
        mSjson.put("ssid", wifiName);
        mSjson.put("password", pwd);
        mSjson.put("mac", BTAddress);
        mJson.put("msg", mSjson);
        return mJson.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the chooser launched with request code 10 that returns result code 10 is handled.
        // data must then carry a WifiBean under wifiBean.
        if (requestCode == 10 && resultCode == 10) {

            mWifiBean = (WifiBean) data.getSerializableExtra("wifiBean");
            wifiNameTV.setText(mWifiBean.getWifiName());
            wifiNameTV.setSelection(wifiNameTV.getText().length());
            // Prefills the password the server holds for this network name, if it has one.
            getWifiPwd(mWifiBean.getWifiName());
        }
    }

    /**
     * 绑定设备
     */
    private void userDevice(final String device_id) {
        // devId is the id the device reported in its bt_pair_re reply.
        Map<String, String> params = new HashMap<>();
        params.put("devId", device_id);
        String authorization = App.getInstance().getUserBean().getAuthorization();

        HttpUtils.postRequest(ctx, "http://www.device.example/app/userDevice")
                .params(params)
                .headers("Authorization", authorization)
                .execute(new StringCallbackDefault(ctx) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            com.sellavia.hoopeu.dataresult.BaseData data = BaseDataUtil.getDataNull(s);
                            // Code 0 means the bind succeeded. Any other code shows the server's
                            // msg and leaves this screen open.
                            if (data.code == 0) {
                                ToastUtils.show(ctx, "配网成功");
                                App.getInstance().getUserBean().deviceId = device_id;
                                App.getInstance().saveCurrentUserBean();
                                // Asks ActivityManager to finish the other activities, passing
                                // this TAG, before moving on.
                                ActivityManager.getInstance().finsihOtherActivity(TAG);
                                // isPerfect picks the next screen and finishes this one.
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

    private void isPerfect() {
        // The request carries only the Authorization header; params is empty.
        Map<String, String> params = new HashMap<>();
        String authorization = App.getInstance().getUserBean().getAuthorization();

        HttpUtils.postRequest(ctx, "http://www.device.example/app/user/isPerfect")
                .params(params)
                .headers("Authorization", authorization)
                .execute(new StringCallbackDefault(ctx) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            com.sellavia.hoopeu.dataresult.BaseData<com.alibaba.fastjson.JSONObject> data = BaseDataUtil.getDataObject(s, com.alibaba.fastjson.JSONObject.class);
                            // Missing data counts as not perfect. For example, code 0 with
                            // {"isPerfect":false} or with no data opens WarrantyActivity with type
                            // "0". Code 0 with true, or any non-zero code, opens MainActivity.
                            boolean isPerfect = data.data != null && data.data.getBooleanValue("isPerfect");
                            if (data.code == 0 && !isPerfect) {
                                Bundle bundle = new Bundle();
                                bundle.putString("type", "0");
                                IntentUtil.startActivity(ctx, WarrantyActivity.class, bundle);
                            } else {
                                IntentUtil.startActivity(ctx, MainActivity.class);
                            }
                            // Finishes in both branches, but not when parsing throws.
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void getWifiPwd(final String wifiName) {
        Map<String, String> params = new HashMap<>();
        // The network name is sent under the key mac, matching how saveWifiPwd stores it.
        params.put("mac", wifiName);
        params.put("phone", App.getInstance().getUserBean().getPhone());
        String authorization = App.getInstance().getUserBean().getAuthorization();

        HttpUtils.getRequest(ctx, "http://www.device.example/app/appWifi")
                .params(params)
                .headers("Authorization", authorization)
                .execute(new StringCallbackDefault(ctx, false) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            com.sellavia.hoopeu.dataresult.BaseData<com.alibaba.fastjson.JSONObject> data = BaseDataUtil.getDataObject(s, com.alibaba.fastjson.JSONObject.class);
                            // On code 0, the saved password replaces the field and the cursor
                            // moves to its end; other codes leave the field unchanged.
                            if (data.code == 0) {
                                String mac = data.data.getString("mac");
                                String password = data.data.getString("password");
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
     * Stores the password on the server, keyed by the network name that arrives here as mac.
     */
    private void saveWifiPwd(final String mac, final String pwd) {
        Map<String, String> params = new HashMap<>();
        params.put("mac", mac);
        params.put("password", pwd);
        params.put("phone", App.getInstance().getUserBean().getPhone());
        String authorization = App.getInstance().getUserBean().getAuthorization();

        HttpUtils.postRequest(ctx, "http://www.device.example/app/appWifi")
                .params(params)
                .headers("Authorization", authorization)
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
        // Releases the GATT client when the screen is destroyed.
        closeConn();
    }
}
