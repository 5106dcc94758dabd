/*
 * Deprecated Bluetooth discovery screen for picking a nearby device before Wi-Fi setup. initView
 * registers a broadcast receiver, then requests Bluetooth and location permissions; once they are
 * granted, openBt powers the adapter or starts discovery. Each found device whose name carries the
 * expected prefix is added to mBeans once per name, and the first two entries fill the two device
 * buttons. Tapping a button cancels discovery and passes that device's name, address and object to
 * ConnectDevicesWifiActivity. The receiver is unregistered in onDestroy.
 */
package com.sellavia.hoopeu.activity.connectdevice;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sellavia.common.utils.IntentUtil;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.WebActivity;
import com.sellavia.hoopeu.common.BaseActivity;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次连接wifi-准备智能设备-蓝牙发现
 * Deprecated
 */
@Deprecated
public class ConnectDevicesBTActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = ConnectDevicesBTActivity.class.getSimpleName();

    /**
     * Set only in onGranted. The device buttons act only after discovery has filled mBeans, which
     * needs this adapter.
     */
    private BluetoothAdapter BTAdapter;
    /**
     * Found devices in discovery order, unique by name. Only indices 0 and 1 are shown.
     */
    private List<BluetoothDevice> mBeans;
    private TextView deviceBt1, deviceBt2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connectdevicesbt);
        setStatusBarLightMode();
        initView();
    }

    private void initView() {
        setBack();
        setTopTitle("准备配网");
        deviceBt1 = findViewById(R.id.deviceBt1);
        deviceBt2 = findViewById(R.id.deviceBt2);
        deviceBt1.setOnClickListener(this);
        deviceBt2.setOnClickListener(this);
        mBeans = new ArrayList<>();
        findViewById(R.id.refreshTV).setOnClickListener(this);
        findViewById(R.id.noHasIV).setOnClickListener(this);
        // The receiver is registered before the permission request so that the STATE_ON broadcast
        // from enabling the adapter is caught.
        register();
        premissionRequst();
    }

    private void premissionRequst() {
        // Location permissions are included because Android withholds Bluetooth discovery results
        // without them. Refresh repeats this whole request.
        Acp.getInstance(this).request(new AcpOptions.Builder()
                        .setPermissions(Manifest.permission.BLUETOOTH_ADMIN,
                                Manifest.permission.BLUETOOTH,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                        )
                        .build(),
                new AcpListener() {
                    @Override
                    public void onGranted() {
                        BTAdapter = BluetoothAdapter.getDefaultAdapter();
                        openBt();
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        ToastUtils.show(ctx, permissions.toString() + "权限拒绝");
                    }
                });

    }

    private void openBt() {
        // When the adapter is off, the system enable prompt is shown and enable() is also called
        // directly.
        if (!BTAdapter.isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivity(intent);
            // Discovery starts from the receiver once the adapter reports STATE_ON.
            if (BTAdapter.enable()) return;
        }
        // Reached when the adapter was already on or enable() returned false. If it is still off,
        // the user is told to check the Bluetooth permission.
        if (!BTAdapter.isEnabled()) {
            Toast.makeText(ctx, "打开蓝牙失败，请检查是否禁用了蓝牙权限", Toast.LENGTH_LONG).show();
            return;
        }
        BTAdapter.startDiscovery();
        showLoading();
        // Asks for 60 seconds of discoverability, and the system shows its own confirmation.
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 60);//蓝牙可认回持续时间
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // A fresh bundle is built per click and filled only by the branches that launch a screen.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.refreshTV:
                premissionRequst();
                break;
            case R.id.deviceBt1:
                // Ignores taps before any matching device has been found.
                if (mBeans.size() == 0) return;
                deviceBt1.setSelected(true);
                deviceBt2.setSelected(false);
                BTAdapter.cancelDiscovery();
                bundle.putString("BTName", mBeans.get(0).getName());
                bundle.putString("BTAddress", mBeans.get(0).getAddress());
                bundle.putParcelable("BDBean", mBeans.get(0));
                IntentUtil.startActivity(ctx, ConnectDevicesWifiActivity.class, bundle);
                break;
            case R.id.deviceBt2:
                if (mBeans.size() < 1) return;
                BTAdapter.cancelDiscovery();
                deviceBt1.setSelected(false);
                deviceBt2.setSelected(true);
                bundle.putString("BTName", mBeans.get(1).getName());
                bundle.putString("BTAddress", mBeans.get(1).getAddress());
                bundle.putParcelable("BDBean", mBeans.get(1));
                IntentUtil.startActivity(ctx, ConnectDevicesWifiActivity.class, bundle);
                break;
            case R.id.noHasIV:
                bundle.putString("url", "http://www.vendor.example/page/protocol.html?id=5");
                bundle.putBoolean("showTitle", false);
                IntentUtil.startActivity(ctx, WebActivity.class, bundle);
                break;
        }
    }

    /**
     * 注册广播InteRecevicer
     */
    private void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);// 用BroadcastReceiver来取得搜索结果
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mReceiver, filter);
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, action);
            // Each of the three broadcasts hides the loading indicator that openBt shows.
            hideLoading();
            if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // 未命名的设备 getName() 返回 null
                if (device.getName() != null && device.getName().startsWith("HoopeuRobot") && !hasBTDEvices(device))
                    mBeans.add(device);
                // Both buttons are refreshed on every found device, so a button is visible exactly
                // when its slot holds a named device. For example, with one match, button 1 shows
                // that name and button 2 is hidden.
                if (mBeans.size() > 0 && !TextUtils.isEmpty(mBeans.get(0).getName())) {
                    deviceBt1.setText(mBeans.get(0).getName());
                    deviceBt1.setVisibility(View.VISIBLE);
                } else deviceBt1.setVisibility(View.GONE);
                if (mBeans.size() > 1 && !TextUtils.isEmpty(mBeans.get(1).getName())) {
                    deviceBt2.setText(mBeans.get(1).getName());
                    deviceBt2.setVisibility(View.VISIBLE);
                } else deviceBt2.setVisibility(View.GONE);
            }
            // Handles the adapter finishing power-up by resuming openBt. EXTRA_STATE defaults to
            // ERROR, so a missing extra never matches STATE_ON.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action) && BTAdapter != null
                    && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
                openBt();
            }
        }
    };

    /**
     * Linear search by name that stops at the first hit. Two devices sharing a name but with
     * different addresses count as one.
     */
    private boolean hasBTDEvices(BluetoothDevice device) {
        boolean has = false;
        for (int i = 0; i < mBeans.size(); i++) {
            if (mBeans.get(i).getName().equals(device.getName())) {
                has = true;
                break;
            }
        }
        return has;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with register() in initView so the receiver does not outlive the activity.
        unregisterReceiver(mReceiver);
    }
}
