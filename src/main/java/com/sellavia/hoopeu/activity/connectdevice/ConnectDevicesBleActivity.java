/*
 * Lets the user pick a nearby Hoopeu robot over Bluetooth LE and hands the chosen device to the
 * Wi-Fi setup screen. Start-up runs a chain. On Android 6.0 and above a dialog first asks for
 * location to be turned on, then runtime permissions are requested, then the adapter is enabled if
 * needed and a scan begins. Request codes 10 and 100 resume the chain in onActivityResult. Scan
 * results fill mBeans, which feeds both the two device buttons and the click handler. The loading
 * view is hidden by whichever comes first: a 5000 ms message, a matching scan result, or the
 * scan's 15000 ms stop task.
 */
package com.sellavia.hoopeu.activity.connectdevice;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.flyco.animation.ZoomEnter.ZoomInEnter;
import com.flyco.animation.ZoomExit.ZoomOutExit;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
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
public class ConnectDevicesBleActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = ConnectDevicesBleActivity.class.getSimpleName();

	private TextView	deviceBt1,
						deviceBt2;
	/**
	 * Robots found so far, in order of first sighting and at most one per name; only the first two
	 * are ever shown or selectable.
	 */
	private List<BleDev> mBeans;

	/**
	 * Created with the activity on the main thread; it carries message 0 (the 5000 ms timeout
	 * posted in initView) and the scan stop task, so onDestroy can clear both at once.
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
			// Called for each advertisement seen; devices without a name are dropped before
			// anything else.
			BleDev dev = new BleDev(result.getDevice(), result);
			if (null != dev.dev && !TextUtils.isEmpty(dev.dev.getName())){
				// Hides the loading view on any matching sighting, including repeats of a robot
				// already listed.
				if (dev.dev.getName().startsWith("HoopeuRobot")){
					hideLoading();
				}
				// Only names starting with the prefix are kept, and a device whose name is already
				// listed is skipped even if its address differs.
				if (dev.dev.getName().startsWith("HoopeuRobot") && !hasBTDEvices(dev))
					mBeans.add(dev);
				// The buttons are redrawn on every named result, even one that was not added. With
				// robots A, B and C seen in that order, deviceBt1 shows A, deviceBt2 shows B, and
				// C stays in the list but is never shown.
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
		// Starts the location, permission, Bluetooth and scan chain; the loading view is shown
		// right after and given a 5000 ms limit however the chain proceeds.
		showDialogGPS();
		showLoading();
		handler.sendEmptyMessageDelayed(0, 5000);

	}

	/**
	 * Asks for Bluetooth and location permissions through Acp. Only a full grant continues to
	 * openBt; any denial shows a toast listing the refused permissions, and no scan starts.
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
	 * A null default adapter means the phone has no Bluetooth. If the adapter is off, it is
	 * switched on directly and the system enable prompt is also shown, and scanning then waits for
	 * request code 10. If it is on, a 120 second discoverability request is shown and the scan
	 * starts at once without the loading view.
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
	 * Each call restarts the scan on the shared callback and replaces any pending stop with one
	 * after 15000 ms, which also hides the loading view.
	 */
	private void scanBle(boolean showLoading){
		// 蓝牙不可用或未开启时无法扫描
		if (null == mBleAdapter || null == mBleAdapter.getBluetoothLeScanner()){
			// Returning here shows no loading view and schedules no stop, so a refresh tap while
			// Bluetooth is off does nothing visible.
			return;
		}
		if (showLoading){
			showLoading();
		}
		final BluetoothLeScanner bluetoothLeScanner = mBleAdapter.getBluetoothLeScanner();
		// A stop task exists only after an earlier scan, so the first call skips this. Later calls
		// cancel the old timeout and stop the old scan before the same callback is started again.
		if (null != mStopScanRunnable) {
			handler.removeCallbacks(mStopScanRunnable);
			bluetoothLeScanner.stopScan(mScanCallback);
		}
		bluetoothLeScanner.startScan(mScanCallback);
		mStopScanRunnable = new Runnable() {
			@Override
			public void run() {
				hideLoading();
				// Any exception from stopping is printed and not rethrown, so the delayed task
				// cannot break the handler.
				try {
					bluetoothLeScanner.stopScan(mScanCallback);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
		handler.postDelayed(mStopScanRunnable, 15000);
	}

	//检测GPS是否打开
	private boolean checkGPSIsOpen() {
		boolean isOpen;
		LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		if(locationManager == null)
			return false;
		// Only the GPS provider is checked; network location alone still counts as closed here.
		isOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		return isOpen;
	}

	private void showDialogGPS(){
		// Below API 23 the location check is skipped and permissions are requested straight away.
		if (Build.VERSION.SDK_INT >= 23) {
			if (!checkGPSIsOpen()) {
				final NormalDialog dialog = new NormalDialog(ctx);
				dialog.isTitleShow(false)
						.content("当前手机扫描蓝牙需要打开定位功能")
						.contentGravity(Gravity.CENTER)
						.showAnim(new ZoomInEnter())
						.dismissAnim(new ZoomOutExit())
						.contentTextSize(16f)
						.btnText("取消", "去开启")
						.btnTextColor(ContextCompat.getColor(ctx, R.color.black),ContextCompat.getColor(ctx, R.color.tv_blue))
						.widthScale(0.8f)
						.show();
				// The dialog can be left only through its buttons, so the flow either closes the
				// screen or goes to settings.
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.setOnBtnClickL(
						new OnBtnClickL() {
							@Override
							public void onBtnClick() {
								dialog.dismiss();
								// Declining ends the flow: the screen closes after 500 ms without
								// requesting permissions or scanning.
								postDelayFinish(500);
							}
						}
						,
						new OnBtnClickL() {
							@Override
							public void onBtnClick() {
								dialog.dismiss();
								Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								// Request code 100 resumes the chain in onActivityResult whatever
								// the user changed in settings.
								startActivityForResult(intent,100);
							}
						}
				);
			}else {
				premissionRequst();
			}
		}else {
			premissionRequst();
		}
	}


	@Override
	public void onClick(View view){
		Bundle mBundle  = new Bundle();
		switch (view.getId()) {
			case R.id.deviceBt1://设备1
				// Taps before any robot is listed are ignored; otherwise the bean's name, address
				// and device object are passed to the Wi-Fi setup screen.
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
				// A manual refresh shows the loading view and restarts the 15000 ms scan window.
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
		// Drops the pending hide message and delayed scan stops so they cannot run after destruction.
		if (null != handler){
			handler.removeCallbacksAndMessages(null);
		}
		handler = null;
		// The scanner may be unavailable once Bluetooth is off, so stopping is wrapped and any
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
		// Code 10 is the Bluetooth enable prompt. Only a confirmed enable continues to
		// discoverability and the scan; after a refusal no scan runs until refresh is tapped.
		if(requestCode == 10){
			if (resultCode == RESULT_OK){
				Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
				discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 120);
				startActivity(discoverableIntent);
				scanBle(false);
			}
		}

		// Code 100 is the return from location settings. Permissions are requested even if
		// location is still off, with a toast warning that devices may not be found.
		if (requestCode == 100){
			premissionRequst();
			if (!checkGPSIsOpen()){
				ToastUtils.show(ctx, "定位未开启，可能扫描不到设备");
			}
		}
	}

}
