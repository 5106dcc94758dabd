/*
 * Draws a remote-control screen for an IPTV device and sends its key presses as JSON messages over
 * MQTT. getData loads the device's settings into mControlBean. A tapped key then sends either a
 * predefined IR code built by the ETIR library or a learned code stored under a custom function
 * id. Study mode, switched on from the title bar, makes a tap start learning instead: pick a
 * function id, publish a study request, and wait for the reply. The user then tests the learned
 * code or names it and saves it over HTTP. Replies arrive as EventBus events whose tags are the
 * sent msg_type with "_re" appended, so the activity stays registered from onCreate to onDestroy.
 */
package com.sellavia.hoopeu.activity.main.jiadian;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.sellavia.common.listener.OnItemClickListener;
import com.sellavia.common.net.HttpUtils;
import com.sellavia.common.utils.StringUtils;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.bean.ControlBean;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.control.ir.IPTV;
import com.sellavia.hoopeu.dataresult.BaseData;
import com.sellavia.hoopeu.dataresult.BaseDataUtil;
import com.sellavia.hoopeu.dataresult.StringCallbackDefault;
import com.sellavia.hoopeu.engine.MqttEngine;
import com.sellavia.hoopeu.utils.JSONUtil;
import com.sellavia.hoopeu.view.dialog.ControlSetDialog;
import com.sellavia.hoopeu.view.dialog.IRNameDialog;
import com.sellavia.hoopeu.view.dialog.RFReceiveDialog;
import com.sellavia.hoopeu.view.dialog.UIDialog;
import com.sellavia.hoopeu.view.dialog.WaitingReceiveDialog;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import et.song.jni.ir.ETIR;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class ControlIPTVActivity extends BaseActivity implements View.OnClickListener{
	public static final String TAG = ControlIPTVActivity.class.getSimpleName();
	private TextView rightTV;
	private ImageView rightIV;
	private String deviceId, devicesName, room_id;
	/**
	 * Built in onCreate and used only by getKeyValue to look up predefined codes by brand and key
	 * code.
	 */
	private IPTV mIR = null;
	/**
	 * When true, key taps start learning a code for that key instead of sending one.
	 */
	private boolean studyMode = false;
	/**
	 * Maps each key name such as "iptv_power" to its view; used to read a key's label and, in
	 * updateUI, to relabel learned keys.
	 */
	private Map<String, TextView> keyMap;
	/**
	 * Null until getData's reply succeeds, and every key tap is ignored until then; its custom
	 * list holds the learned keys.
	 */
	private ControlBean mControlBean;
	/**
	 * Key name being learned in study mode; set by doControl and read later by addDinfine and
	 * getControlIndex when the name is saved.
	 */
	private String custom_num = "";
	private String sensor_id = "";
	private String ir_type = "ir_iptv";
	/**
	 * Label of the last tapped key, offered as the default name when a learned key is saved.
	 */
	private String keyName = "";
	private LinearLayout tipll;
	private WaitingReceiveDialog mWaitingReceiveDialog;
	private NormalDialog faileDailog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_controliptv2);
		setStatusBarLightMode();
		// Registered before any message is published, so that every reply tagged "..._re" reaches
		// the subscriber methods below.
		EventBus.getDefault().register(this);
		deviceId = getIntentFromBundle("deviceId");
		devicesName = getIntentFromBundle("devicesName");
		room_id = getIntentFromBundle("room_id");

		// initView must run first because updateUI, called when getData's reply arrives, looks
		// keys up in keyMap.
		initView();
		getData();
		mIR = (IPTV) ETIR.Builder(8448);
	}

	/**
	 * The title bar starts with the settings icon shown and the done text hidden; study mode swaps
	 * the two and shows the tip bar.
	 */
	private void initView() {
		setBack();
		setTopTitle(devicesName);
		rightIV = (ImageView) findViewById(R.id.tb_rightiv);
		rightIV.setImageResource(R.mipmap.controlset_icon);
		rightIV.setOnClickListener(this);
		rightIV.setVisibility(View.VISIBLE);
		rightTV = (TextView) findViewById(R.id.tb_rtv);
		rightTV.setText("完成");
		rightTV.setVisibility(View.GONE);
		rightTV.setOnClickListener(this);

		tipll = (LinearLayout) findViewById(R.id.tipll);

		keyMap = new HashMap<String, TextView>();

		// Each key name registered here must match the name onClick passes to doControl, because
		// both getDefineId and updateUI look keys up by it.
		findViewIDAndSetClick(R.id.key_power, "iptv_power");
		findViewIDAndSetClick(R.id.key_home, "iptv_home");
		findViewIDAndSetClick(R.id.key_play_pause, "iptv_play_pause");
		findViewIDAndSetClick(R.id.key_1, "iptv_key1");
		findViewIDAndSetClick(R.id.key_2, "iptv_key2");
		findViewIDAndSetClick(R.id.key_3, "iptv_key3");
		findViewIDAndSetClick(R.id.key_4, "iptv_key4");
		findViewIDAndSetClick(R.id.key_5, "iptv_key5");
		findViewIDAndSetClick(R.id.key_6, "iptv_key6");
		findViewIDAndSetClick(R.id.key_7, "iptv_key7");
		findViewIDAndSetClick(R.id.key_8, "iptv_key8");
		findViewIDAndSetClick(R.id.key_9, "iptv_key9");
		findViewIDAndSetClick(R.id.key_0, "iptv_key0");
		findViewIDAndSetClick(R.id.key_back, "iptv_back");
		findViewIDAndSetClick(R.id.key_mute, "iptv_mute");
		findViewIDAndSetClick(R.id.key_volume_out, "iptv_volume_out");
		findViewIDAndSetClick(R.id.key_volume_in, "iptv_volume_in");
		findViewIDAndSetClick(R.id.key_channel_out, "iptv_channel_out");
		findViewIDAndSetClick(R.id.key_channel_in, "iptv_channel_in");
		findViewIDAndSetClick(R.id.key_up, "iptv_up");
		findViewIDAndSetClick(R.id.key_down, "iptv_down");
		findViewIDAndSetClick(R.id.key_left, "iptv_left");
		findViewIDAndSetClick(R.id.key_right, "iptv_right");
		findViewIDAndSetClick(R.id.key_ok, "iptv_ok");
	}

	/**
	 * The view is cast to TextView, so each id passed here must belong to a TextView in the
	 * layout.
	 */
	private void findViewIDAndSetClick(int ID, String keyCode){
		TextView textView = ((TextView) findViewById(ID));
		textView.setOnClickListener(this);
		keyMap.put(keyCode, textView);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.tb_rightiv:
				// Position 0 of the settings dialog enters study mode; any other position asks
				// before deleting this remote.
				new ControlSetDialog(ctx, new OnItemClickListener<String>() {
					@Override
					public void onItemClick(int group, int position, String item) {
						if (position == 0) {
							studyMode = true;
							rightIV.setVisibility(View.GONE);
							rightTV.setVisibility(View.VISIBLE);
							tipll.setVisibility(View.VISIBLE);
						} else {
							deleteControlDialog();
						}
					}
				}).show();
				break;
			// The done text leaves study mode and restores the settings icon.
			case R.id.tb_rtv:
				studyMode = false;
				rightIV.setVisibility(View.VISIBLE);
				rightTV.setVisibility(View.GONE);
				tipll.setVisibility(View.GONE);
				break;
			case R.id.key_power:
				// The second argument to doControl is the key code that getKeyValue passes to the
				// IR library when no learned code exists for that key.
				if (mControlBean == null) break;
				doControl("iptv_power", 8449);
				break;
			case R.id.key_home:
				if (mControlBean == null) break;
				doControl("iptv_home", 73985);
				break;
			case R.id.key_play_pause:
				if (mControlBean == null) break;
				doControl("iptv_play_pause", 8471);
				break;
			case R.id.key_1:
				if (mControlBean == null) break;
				doControl("iptv_key1", 8473);
				break;
			case R.id.key_2:
				if (mControlBean == null) break;
				doControl("iptv_key2", 8475);
				break;
			case R.id.key_3:
				if (mControlBean == null) break;
				doControl("iptv_key3", 8477);
				break;
			case R.id.key_4:
				if (mControlBean == null) break;
				doControl("iptv_key4", 8479);
				break;
			case R.id.key_5:
				if (mControlBean == null) break;
				doControl("iptv_key5", 8481);
				break;
			case R.id.key_6:
				if (mControlBean == null) break;
				doControl("iptv_key6", 8483);
				break;
			case R.id.key_7:
				if (mControlBean == null) break;
				doControl("iptv_key7", 8485);
				break;
			case R.id.key_8:
				if (mControlBean == null) break;
				doControl("iptv_key8", 8487);
				break;
			case R.id.key_9:
				if (mControlBean == null) break;
				doControl("iptv_key9", 8489);
				break;
			case R.id.key_0:
				if (mControlBean == null) break;
				doControl("iptv_key0", 8491);
				break;
			case R.id.key_back:
				if (mControlBean == null) break;
				doControl("iptv_back", 8493);
				break;
			case R.id.key_mute:
				if (mControlBean == null) break;
				doControl("iptv_mute", 8451);
				break;
			case R.id.key_volume_out:
				if (mControlBean == null) break;
				doControl("iptv_volume_out", 8455);
				break;
			case R.id.key_volume_in:
				if (mControlBean == null) break;
				doControl("iptv_volume_in", 8453);
				break;
			case R.id.key_channel_out:
				if (mControlBean == null) break;
				doControl("iptv_channel_out", 8459);
				break;
			case R.id.key_channel_in:
				if (mControlBean == null) break;
				doControl("iptv_channel_in", 8457);
				break;
			case R.id.key_up:
				if (mControlBean == null) break;
				doControl("iptv_up", 8461);
				break;
			case R.id.key_down:
				if (mControlBean == null) break;
				doControl("iptv_down", 8469);
				break;
			case R.id.key_left:
				if (mControlBean == null) break;
				doControl("iptv_left", 8463);
				break;
			case R.id.key_right:
				if (mControlBean == null) break;
				doControl("iptv_right", 8467);
				break;
			case R.id.key_ok:
				if (mControlBean == null) break;
				doControl("iptv_ok", 8465);
				break;
		}
	}


	/**
	 * Vibrates, then records the tapped key's current label, which may be a custom name set by
	 * updateUI. In study mode it stores the key name and starts learning. Otherwise a learned
	 * sensor id is sent if one exists; if not, a predefined code is built from the bean's brand
	 * and code_bark.
	 */
	private void doControl(String custom_num, int keyCode){
		setVibrator();
		if (keyMap.containsKey(custom_num)) {
			keyName = keyMap.get(custom_num).getText().toString();
		}
		if(studyMode) {  //学习模式
			this.custom_num = custom_num;
			getHomeCtrlId();
		} else {
			sensor_id = getDefineId(custom_num);
			// "-1" is getDefineId's marker for a key with no learned code, so the predefined IR
			// table is used.
			if ("-1".equals(sensor_id)) {  //预定义
				byte[] keyValue = getKeyValue(mControlBean.brand, mControlBean.code_bark, keyCode);
				if (keyValue != null) {
					// NO_WRAP keeps the Base64 text free of line breaks inside the JSON string.
					sendDefultKey(Base64.encodeToString(keyValue, Base64.NO_WRAP));
				} else {
					ToastUtils.show(ctx, "操作失败");
				}
			} else {    //自定义
				sendDenfineKey(sensor_id);
			}
		}
	}

	/**
	 * Scans custom in order and returns the first match. For example, with custom [{customNum
	 * "iptv_ok", sensorId "5"}], "iptv_ok" gives "5" and "iptv_up" gives "-1".
	 */
	private String getDefineId(String customNum) { //通过customNum 获取对应 sensor_id,-1代表不存在
		for (int i = 0; i < mControlBean.custom.size(); i++) {
			if (customNum.equals(mControlBean.custom.get(i).customNum)) {
				return mControlBean.custom.get(i).sensorId;
			}
		}
		return "-1";
	}

	/**
	 * Publishes an app_ir_ctrl message carrying the Base64 IR code; ir_id is deviceId converted by
	 * string2Int.
	 */
	private void sendDefultKey(String study_code) { //发送预定义
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("token", App.getInstance().getUserBean().getAuthorization());
		jsonObject.put("msg_type", "app_ir_ctrl");
		jsonObject.put("app_interface_tag", "android");
		jsonObject.put("phone", App.getInstance().getUserBean().getPhone());
		jsonObject.put("ir_id",  StringUtils.string2Int(deviceId));
		jsonObject.put("ir_type", ir_type);
		jsonObject.put("study_code", study_code);
		MqttEngine.getInstance(ctx).publishLimit(jsonObject.toJSONString(),"api_send");
	}

	/**
	 * Any reply whose code is not "0" shows a failure toast; a reply that does not parse is
	 * ignored.
	 */
	@Subscriber(mode = ThreadMode.MAIN, tag = "app_ir_ctrl_re")
	private void sendDefultKeyBack(String value){
		JSONObject jsonObject = JSONUtil.parseObject(value, JSONObject.class);
		if (jsonObject == null) return;
		if(!"0".equals(jsonObject.getString("code"))){
			ToastUtils.show(ctx,"操作失败");
		}
	}

	/**
	 * Sends only the learned function id, with ctrl_test false and an empty code. sendOrderControl
	 * instead sends the newly learned code with ctrl_test true.
	 */
	private void sendDenfineKey(String sensor_id) { // 发送自定义
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("token", App.getInstance().getUserBean().getAuthorization());
		jsonObject.put("msg_type", "app_ir_extra_ctrl");
		jsonObject.put("app_interface_tag", "android");
		jsonObject.put("phone", App.getInstance().getUserBean().getPhone());
		jsonObject.put("ir_id",  StringUtils.string2Int(deviceId));
		jsonObject.put("ir_type", ir_type);
		jsonObject.put("func_id", StringUtils.string2Int(sensor_id));
		jsonObject.put("ctrl_test", false);
		jsonObject.put("code","");
		MqttEngine.getInstance(ctx).publishLimit(jsonObject.toJSONString(),"api_send");
	}

	@Subscriber(mode = ThreadMode.MAIN, tag = "app_ir_extra_ctrl_re")
	private void sendDenfineKeyBack(String value){
		JSONObject jsonObject = JSONUtil.parseObject(value, JSONObject.class);
		if (jsonObject == null) return;
		if(!"0".equals(jsonObject.getString("code"))){
			ToastUtils.show(ctx,"操作失败");
		}
	}

	/**
	 * A key_code of 0 returns null at once. Otherwise code_bark indexes the array the library
	 * returns for the brand. An index out of range or a library exception is caught, leaving null,
	 * which doControl reports with a failure toast.
	 */
	private byte[] getKeyValue(int brand, int code_bark, int key_code) {
		byte[] buffer = null;
		if (key_code == 0)
			return buffer;
		try {
			int[] codes = mIR.GetBrandArray(brand);
			int code = codes[code_bark];
			buffer = mIR.Search(code, key_code);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buffer;
	}

	/**
	 * Nothing is sent unless the user confirms in the dialog.
	 */
	private void deleteControlDialog() {  //删除遥控器
		UIDialog.showCenterDialog(ctx, "确定要删除此遥控器？", "确定", new OnBtnClickL() {
			@Override
			public void onBtnClick() {
				deleteIR();
			}
		});
	}
	

	/**
	 * On confirm it shows the waiting dialog at once and publishes the study request one second
	 * later. func_id must already be set, as getHomeCtrlId does before calling this.
	 */
	final void showAddStydy(){ // 发送自定义学习码
		UIDialog.showCenterDialog(ctx, "将遥控器对准叮当宝!\n点击“开始学习”",
				"开始学习", new OnBtnClickL() {
					@Override
					public void onBtnClick() {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								sendOrderStudy();
							}
						}, 1000);
						waitingReceiveDialog();
					}
				});
	}

	/**
	 * Reads the func_id field rather than a parameter, so the retry in receiveFaileDialog resends
	 * the same id.
	 */
	private void sendOrderStudy(){
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("token", App.getInstance().getUserBean().getAuthorization());
		jsonObject.put("msg_type", "app_ir_extra_study");
		jsonObject.put("app_interface_tag", "android");
		jsonObject.put("phone", App.getInstance().getUserBean().getPhone());
		jsonObject.put("ir_id",  StringUtils.string2Int(deviceId));
		jsonObject.put("ir_type", ir_type);
		jsonObject.put("func_id", StringUtils.string2Int(func_id));
		MqttEngine.getInstance(ctx).publishLimit(jsonObject.toJSONString(),"api_send");
	}

	/**
	 * Any parseable reply closes the waiting dialog. Code "0" with ret 1 and a non-empty learned
	 * code opens the success dialog. ret 0 shows a toast, and other ret values do nothing. A code
	 * other than "0" opens the retry dialog.
	 */
	@Subscriber(mode = ThreadMode.MAIN, tag = "app_ir_extra_study_re")
	private void sendOrderStudyBack(String value){
		JSONObject jsonObject = JSONUtil.parseObject(value, JSONObject.class);
		if (jsonObject == null) return;
		String code = jsonObject.getString("code");
		if(mWaitingReceiveDialog != null && mWaitingReceiveDialog.isShowing()){
			mWaitingReceiveDialog.dismiss();
		}
		if("0".equals(code)){
			JSONObject data = jsonObject.getJSONObject("data");
			String ir_id = data.getString("ir_id");
			String func_id = data.getString("func_id");
			String code1 = data.getString("code");
			int ret = data.getIntValue("ret");
			if(ret == 1){
				if(TextUtils.isEmpty(code1)) {
					ToastUtils.show(ctx, "学习码为空");
				} else {
					receiveSucessDialog(ir_id, func_id, code1);
				}
			}else if(ret == 0){
				ToastUtils.show(ctx, "获取学习码失败");
			}
		}else{
			receiveFaileDialog();
		}

	}


	/**
	 * Each call replaces mWaitingReceiveDialog; the dialog's item callback routes to the failure
	 * dialog.
	 */
	private void waitingReceiveDialog(){   //等待接受数据
		mWaitingReceiveDialog = new WaitingReceiveDialog(ctx, "单击遥控器按键\n请勿长按", new OnItemClickListener<String>() {
			@Override
			public void onItemClick(int group, int position, String item) {
				receiveFaileDialog();
			}
		});
		mWaitingReceiveDialog.show();
	}

	/**
	 * Any failure dialog still showing is dismissed first, so repeated failures never stack
	 * dialogs. Retry repeats the one-second delayed study request and shows a new waiting dialog.
	 */
	private void receiveFaileDialog(){
		if(faileDailog != null && faileDailog.isShowing()){
			faileDailog.dismiss();
		}
		faileDailog = UIDialog.showCenterDialog2(ctx, "学习失败，请重新尝试",
				"重新配置", new OnBtnClickL() {
					@Override
					public void onBtnClick() {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								sendOrderStudy();
							}
						}, 1000);
						waitingReceiveDialog();
					}
				});
	}

	/**
	 * Position 0 does nothing. Position 1 asks for a name and saves the key, and position 2 sends
	 * the learned code once as a test.
	 */
	private void receiveSucessDialog(final String ir_id, final String func_id, final String code){  //接收数据成功
		new RFReceiveDialog(ctx, new OnItemClickListener<String>() {
			@Override
			public void onItemClick(int group, int position, String item) {
				if(position != 0){
					if(position == 1){
						showDialogOk(ir_id, func_id);
					}else if(position == 2){
						sendOrderControl(ir_id, func_id, code);
					}
				}
			}
		}).show();
	}


	private void sendOrderControl(String ir_id, String func_id,String code){ //控制自定义
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("token", App.getInstance().getUserBean().getAuthorization());
		jsonObject.put("msg_type", "app_ir_extra_ctrl");
		jsonObject.put("app_interface_tag", "android");
		jsonObject.put("phone", App.getInstance().getUserBean().getPhone());
		jsonObject.put("ir_id",  StringUtils.string2Int(ir_id));
		jsonObject.put("ir_type", ir_type);
		jsonObject.put("func_id", StringUtils.string2Int(func_id));
		jsonObject.put("ctrl_test", true);
		jsonObject.put("code",code);
		MqttEngine.getInstance(ctx).publishLimit(jsonObject.toJSONString(),"api_send");
	}

	/**
	 * The name field is prefilled with keyName; the entered text becomes custom_name in
	 * addDinfine.
	 */
	private void showDialogOk(final String ir_id, final String func_id){
		new IRNameDialog(ctx, keyName, new OnItemClickListener<String>() {
			@Override
			public void onItemClick(int group, int position, String item) {
				addDinfine(ir_id, func_id, item);
			}
		}).show();
	}

	/**
	 * Relabels each key that has a learned entry. A name of exactly four characters is split into
	 * two lines, so "ABCD" shows as "AB\nCD". Entries whose customNum has no matching key are
	 * skipped.
	 */
	private void updateUI() {
		if (mControlBean == null) return;
		for (int i = 0; i < mControlBean.custom.size(); i++) {
			TextView textView = keyMap.get(mControlBean.custom.get(i).customNum);
			if (textView != null) {
				if (mControlBean.custom.get(i).ctrlName.length() == 4) {
					textView.setText(mControlBean.custom.get(i).ctrlName.substring(0, 2) + "\n" + mControlBean.custom.get(i).ctrlName.substring(2, 4));
				} else {
					textView.setText(mControlBean.custom.get(i).ctrlName);
				}
			}

		}
	}

	/**
	 * GET with id=deviceId and the user's Authorization header. A success stores the bean and
	 * relabels keys, a server error shows its msg, and parse exceptions are only printed.
	 */
	private void getData() {
		Map<String, String> map = new HashMap<>();
		map.put("id", deviceId);
		String authorization = App.getInstance().getUserBean().getAuthorization();
		((GetRequest) HttpUtils.getRequest(ctx, "https://www.smarthome.example/app/homeCtrl/ir")
				.params(map).headers("Authorization", authorization))
				.execute(new StringCallbackDefault(ctx) {
					@Override
					public void onSuccess(String s, Call call, Response response) {
						try {
							BaseData data = BaseDataUtil.getDataObject(s, ControlBean.class);
							if (data.isBackOK()) {
								mControlBean = (ControlBean) data.data;
								updateUI();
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
	 * Package-private so that ControlIPTVFuncIdCallback can set it before calling showAddStydy.
	 */
	String func_id;
	/**
	 * Publishes app_ir_del for this device; the result arrives in deleteIRBack.
	 */
	private void deleteIR(){   //删除遥控器
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("token", App.getInstance().getUserBean().getAuthorization());
		jsonObject.put("msg_type", "app_ir_del");
		jsonObject.put("app_interface_tag", "android");
		jsonObject.put("phone", App.getInstance().getUserBean().getPhone());
		jsonObject.put("ir_id", StringUtils.string2Int(deviceId));
		MqttEngine.getInstance(ctx).publishLimit(jsonObject.toJSONString(),"api_send");
	}

	/**
	 * On success it posts "delDevideRefresh" with room, device and type so that other subscribers
	 * can drop the device. It then closes this screen after 500 ms.
	 */
	@Subscriber(mode = ThreadMode.MAIN, tag = "app_ir_del_re")
	private void deleteIRBack(String value){
		JSONObject jsonObject = JSONUtil.parseObject(value, JSONObject.class);
		if (jsonObject == null) return;
		if(!"0".equals(jsonObject.getString("code"))){
			ToastUtils.show(ctx,"操作失败");
		}else{
			ToastUtils.show(ctx,"删除成功");
			JSONObject o = new JSONObject();
			o.put("roomId", room_id);
			o.put("deviceId", deviceId);
			o.put("deviceType", "ir_iptv");
			EventBus.getDefault().post(o, "delDevideRefresh");
			postDelayFinish(500);
		}
	}

	/**
	 * Returns one more than the largest sensorId, and never less than 4 because the count starts
	 * at 3. For example, ids "5" and "9" give "10", and an empty list gives "4".
	 */
	private String getMaxFunid(){    // 自定义Id 取已有最大值加1，至少为4
		int maxId = 3;
		for( int i=0; i<mControlBean.custom.size(); i++){
			if(maxId <StringUtils.string2Int(mControlBean.custom.get(i).sensorId)){
				maxId = StringUtils.string2Int(mControlBean.custom.get(i).sensorId);
			}
		}
		maxId += 1;
		return "" + maxId;
	}

	/**
	 * The id is computed locally from mControlBean, with no server round trip, before the learning
	 * prompt opens.
	 */
	private void getHomeCtrlId() { // 获取func_Id
		func_id = getMaxFunid();
		showAddStydy();
	}

	/**
	 * Posts the new key to the server. On success it updates the local custom list: the entry
	 * whose customNum equals the custom_num field is replaced, or else a new entry is appended.
	 * Keys are then relabelled without reloading.
	 */
	private void addDinfine(String ir_id, final String func_id, final String custom_name) { //增加自定义按键名称
		Map<String, String> map = new HashMap<>();
		map.put("id", ir_id);
		map.put("custom_id", func_id);
		map.put("custom_num", custom_num);
		map.put("custom_name", custom_name);
		String authorization = App.getInstance().getUserBean().getAuthorization();
		((PostRequest) HttpUtils.postRequest(ctx, "https://www.smarthome.example/app/homeCtrl/ir/addCustom")
				.params(map).headers("Authorization", authorization))
				.execute(new StringCallbackDefault(ctx) {
					@Override
					public void onSuccess(String s, Call call, Response response) {
						try {
							BaseData data = BaseDataUtil.getDataString(s);
							if (data.isBackOK()) {
								ToastUtils.show(ctx, "添加成功");
								// Matches on the custom_num field as it stands when the reply
								// arrives, not as it was when the request was sent.
								int index = getControlIndex();
								if (index == -1) {
									ControlBean.CustomBean customBean = new ControlBean.CustomBean();
									customBean.sensorId = func_id;
									customBean.customNum = custom_num;
									customBean.ctrlName = custom_name;
									mControlBean.custom.add(customBean);
								} else {
									mControlBean.custom.get(index).sensorId = func_id;
									mControlBean.custom.get(index).customNum = custom_num;
									mControlBean.custom.get(index).ctrlName = custom_name;
								}
								updateUI();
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
	 * Returns the index of the first entry whose customNum equals custom_num, or -1 if there is
	 * none.
	 */
	private int getControlIndex() {
		for (int i = 0; i < mControlBean.custom.size(); i++) {
			if (custom_num.equals(mControlBean.custom.get(i).customNum)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops later MQTT replies from reaching a destroyed activity.
		EventBus.getDefault().unregister(this);
	}
}
