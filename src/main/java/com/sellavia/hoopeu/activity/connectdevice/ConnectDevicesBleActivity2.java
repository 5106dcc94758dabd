/*
 * Picks a nearby Hoopeu robot over Bluetooth LE as ConnectDevicesBleActivity does, but with no
 * location-services check: opening the screen goes straight to the permission request, then to
 * enabling the adapter and scanning. Named devices whose names start with HoopeuRobot collect in
 * mBeans. The first two are shown as buttons, and a tap passes that device to the Wi-Fi setup
 * screen. The shared BleManager is configured at creation. The loading view ends after 5000 ms, on
 * a matching result, or when the 15000 ms scan window closes.
 */
package com.sellavia.hoopeu.activity.connectdevice;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.clj.fastble.BleManager;
import com.sellavia.common.utils.IntentUtil;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.WebActivity;
import com.sellavia.hoopeu.bt.BleDev;
import com.sellavia.hoopeu.common.BaseActivity;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.util.ArrayList;
import java.util.List;

//连接设备
public class ConnectDevicesBleActivity2 extends BaseActivity implements View.OnClickListener {

	public static final String TAG = ConnectDevicesBleActivity2.class.getSimpleName();

	private TextView	deviceBt1,
						deviceBt2;
	/**
	 * Matching robots in order of first sighting, unique by name; only indexes 0 and 1 are used.
	 */
	private List<BleDev> mBeans;

	/**
	 * Holds both the 5000 ms hide message and the scan stop task so onDestroy can drop them
	 * together.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0){
				hideLoading();
			}
		}
	};


	private BluetoothAdapter mBleAdapter;
	private Runnable mStopScanRunnable;
	private ScanCallback mScanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			BleDev dev = new BleDev(result.getDevice(), result);
			if (null != dev.dev && !TextUtils.isEmpty(dev.dev.getName())){
				// Any sighting of a matching name hides the loading view, even a repeat of a
				// listed robot.
				if (dev.dev.getName().startsWith("HoopeuRobot")){
					hideLoading();
				}
				// Duplicates are judged by name only, so a second robot with an already listed
				// name is never added.
				if (dev.dev.getName().startsWith("HoopeuRobot") && !hasBTDEvices(dev))
					mBeans.add(dev);
				// Both buttons are refreshed on every named result; a third or later robot stays
				// in the list but is never shown.
				if (mBeans.size() > 0 && !TextUtils.isEmpty(mBeans.get(0).dev.getName())){
					deviceBt1.setText(mBeans.get(0).dev.getName());
					deviceBt1.setVisibility(View.VISIBLE);
				}else{
					deviceBt1.setVisibility(View.GONE);
				}
				if (mBeans.size() > 1 && !TextUtils.isEmpty(mBeans.get(1).dev.getName())){
					deviceBt2.setText(mBeans.get(1).dev.getName());
					deviceBt2.setVisibility(View.VISIBLE);
				}else{
					deviceBt2.setVisibility(View.GONE);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connectdevicesbt);
		setStatusBarLightMode();
		initView();

		// Configures the BleManager singleton after initView: logging on, one reconnect attempt
		// 5000 ms apart, a 20000 ms connect timeout and a 5000 ms operation timeout.
		BleManager.getInstance().init(getApplication());
		BleManager.getInstance()
				.enableLog(true)
				.setReConnectCount(1, 5000)
				.setConnectOverTime(20000)
				.setOperateTimeout(5000);
	}
	
	private void initView(){
		setBack();
		setTopTitle("准备配网");
		deviceBt1 = (TextView) findViewById(R.id.deviceBt1);
		deviceBt2 = (TextView) findViewById(R.id.deviceBt2);
		deviceBt1.setOnClickListener(this);
		deviceBt2.setOnClickListener(this);
		mBeans = new ArrayList<>();
		findViewById(R.id.refreshTV).setOnClickListener(this);
		findViewById(R.id.noHasIV).setOnClickListener(this);
		// Permissions come first here; nothing in this screen checks whether location services are
		// on.
		premissionRequst();
		showLoading();
		handler.sendEmptyMessageDelayed(0, 5000);
	}

	/**
	 * Only a full grant continues to openBt. A denial shows a toast with the refused permissions,
	 * and the loading view stays until its 5000 ms timeout.
	 */
	private void premissionRequst(){
		Acp.getInstance(this).request(new AcpOptions.Builder()
						.setPermissions(Manifest.permission.BLUETOOTH_ADMIN,
								Manifest.permission.BLUETOOTH,
								Manifest.permission.ACCESS_FINE_LOCATION,
								Manifest.permission.ACCESS_COARSE_LOCATION)
						.build(),
				new AcpListener() {
					@Override
					public void onGranted() {
						openBt();
					}
					@Override
					public void onDenied(List<String> permissions) {
						ToastUtils.show(ctx, permissions.toString() + "权限拒绝");
					}
				});
	}

	/**
	 * If the adapter is off, it is switched on directly and the enable prompt is shown, and
	 * scanning waits for request code 10. If it is on, a 120 second discoverability request is
	 * shown and the scan starts without the loading view.
	 */
	private void openBt(){
		mBleAdapter = BluetoothAdapter.getDefaultAdapter();
		if (null == mBleAdapter ){
			Toast.makeText(ctx, "不支持蓝牙", Toast.LENGTH_LONG).show();
			return;
		}
		if (!mBleAdapter.isEnabled()) {
			mBleAdapter.enable();
			startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 10);
		} else {
			Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
			discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 120);
			startActivity(discoverableIntent);
			scanBle(false);
		}
	}

	/**
	 * Each call restarts the scan on the shared callback and replaces any pending stop and loading
	 * hide with one after 15000 ms.
	 */
	private void scanBle(boolean showLoading){
		// 蓝牙不可用或未开启时无法扫描
		if (null == mBleAdapter || null == mBleAdapter.getBluetoothLeScanner()){
			// Nothing is shown or scheduled when there is no scanner, so a refresh while Bluetooth
			// is off has no visible effect.
			return;
		}
		if (showLoading){
			showLoading();
		}
		final BluetoothLeScanner bluetoothLeScanner = mBleAdapter.getBluetoothLeScanner();
		// Skipped on the first scan; later calls cancel the old stop and old scan before starting
		// the same callback again.
		if (null != mStopScanRunnable) {
			handler.removeCallbacks(mStopScanRunnable);
			bluetoothLeScanner.stopScan(mScanCallback);
		}
		bluetoothLeScanner.startScan(mScanCallback);
		mStopScanRunnable = new Runnable() {
			@Override
			public void run() {
				hideLoading();
				bluetoothLeScanner.stopScan(mScanCallback);
			}
		};
		handler.postDelayed(mStopScanRunnable, 15000);
	}





	@Override
	public void onClick(View view){
		Bundle mBundle  = new Bundle();
		switch (view.getId()) {
			case R.id.deviceBt1://设备1
				// Taps before a robot is listed are ignored; otherwise the bean's name, address
				// and device go to the Wi-Fi setup screen.
				if (mBeans.size() == 0) return;
				deviceBt1.setSelected(true);
				deviceBt2.setSelected(false);
				mBundle.putString("BTName", mBeans.get(0).dev.getName());
				mBundle.putString("BTAddress", mBeans.get(0).dev.getAddress());
				mBundle.putParcelable("BDBean", mBeans.get(0).dev);
				IntentUtil.startActivity(ctx, ConnectDevicesBleWifiActivity.class, mBundle);
				break;
			case R.id.deviceBt2://设备2
				if (mBeans.size() < 2) return;
				deviceBt1.setSelected(false);
				deviceBt2.setSelected(true);
				mBundle.putString("BTName", mBeans.get(1).dev.getName());
				mBundle.putString("BTAddress", mBeans.get(1).dev.getAddress());
				mBundle.putParcelable("BDBean", mBeans.get(1).dev);
				IntentUtil.startActivity(ctx, ConnectDevicesBleWifiActivity.class, mBundle);
				break;
			case R.id.noHasIV:
				mBundle.putString("url", "http://www.robot-vendor.example/page/protocol.html?id=5");
				mBundle.putBoolean("showTitle", false);
				IntentUtil.startActivity(ctx, WebActivity.class, mBundle);
				break;
			case R.id.refreshTV:
				// Restarts the scan with the loading view for a fresh 15000 ms window.
				scanBle(true);
				break;
			default:
				break;
		}
	}

	//判断是不是有蓝牙设备
	private boolean hasBTDEvices(BleDev dev){
		boolean hasDev = false;
		for (int i = 0; i < mBeans.size(); i++) {
			if (mBeans.get(i).dev.getName().equals(dev.dev.getName())){
				hasDev = true;
				break;
			}
		}
		return hasDev;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending hide message and any scan stop task before the activity goes away.
		if (null != handler){
			handler.removeCallbacksAndMessages(null);
		}
		handler = null;
		// The scanner may be gone once Bluetooth is off, so stopping the scan is wrapped and any
		// exception is printed.
		try {
			if (null != mBleAdapter) {
				mBleAdapter.getBluetoothLeScanner().stopScan(mScanCallback);
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the Bluetooth enable prompt, code 10, is handled here; after a refusal no scan runs
		// until refresh is tapped.
		if(requestCode == 10){
			if (resultCode == RESULT_OK){
				Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
				discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 120);
				startActivity(discoverableIntent);
				scanBle(false);
			}
		}
	}

}
