/*
 * Remote-control screen for an infrared air conditioner. In onCreate it registers with EventBus,
 * loads the device's ControlBean over HTTP and builds an AIR state object from ETIR, whose
 * temperature, wind and mode values feed the status labels. A key press does one of two things
 * when no function has been learned for that key: it generates a code from the bean's brand and
 * code_bark and sends it. When a function has been learned, it sends that function's sensor id
 * instead. Both are published over MQTT to "api_send", and replies return through the tagged
 * @Subscriber methods. In study mode a key press instead picks a new function id and asks the hub
 * to learn a code. The user can then test the code or save it under a name, which updates
 * mControlBean.custom and the key labels.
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
import com.sellavia.hoopeu.control.ir.AIR;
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

/**
 * The activity itself is the click listener for every key and toolbar button, so onClick
 * dispatches on the view id. Its EventBus subscribers stay live between the register call in
 * onCreate and the unregister call in onDestroy.
 */
public class ControlAirActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = ControlAirActivity.class.getSimpleName();

    //recieve
    private String deviceId, room_id, devicesName;

    private TextView  key_wind_auto, key_mode;

    private TextView rightTV;
    private ImageView rightIV;

    /**
     * Stays null until getData succeeds, and every key case returns early while it is null, so
     * keys do nothing before the device data loads. Its custom list links each key name
     * (customNum) to a learned function id (sensorId) and a label (ctrlName).
     */
    private ControlBean mControlBean;

    private TextView key_temp_minus, key_temp_add;
    private TextView key_wind_speed, key_wind_strong, key_cool, key_hot, key_hand;

    private TextView key_updown, key_leftright;

    private TextView key_sleep, key_mute, key_power;

    private TextView showTV, directTV, speedTV, modeTV;


    private LinearLayout tipll;
    /**
     * Set by option 0 of the settings dialog and cleared by the "完成" toolbar text. While it is
     * true, key presses start learning instead of sending.
     */
    private boolean studyMode = false;
    /**
     * custom_num is the key chosen for learning. addDinfine and getControlIndex read it only after
     * asynchronous replies, so it must still name the same key when they run. keyName holds the
     * label of the last key routed through doControl and becomes the default name offered in
     * IRNameDialog.
     */
    private String custom_num = "", keyName = "";//以及选中的键值
    /**
     * Set by the first power press and never cleared here. Until then, outside study mode, onClick
     * rejects every key except power and the toolbar buttons.
     */
    private boolean pressPower = false;

    /**
     * Maps the server-side key names such as "air_power" to their buttons. getDefineId, doControl
     * and updateUI all rely on these exact strings.
     */
    private Map<String, TextView> keyMap;//按键map

    /**
     * The function id found for the key being sent; "-1" means none was learned.
     */
    private String sensor_id = "";
    private WaitingReceiveDialog mWaitingReceiveDialog;
    private NormalDialog faileDailog;

    /**
     * Holds the air-conditioner state (temperature, wind, mode, power) that both showData and
     * getKeyValue read.
     */
    private AIR mIR = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_controlair2);
        setStatusBarLightMode();
        EventBus.getDefault().register(this);
        deviceId = getIntentFromBundle("deviceId");
        devicesName = getIntentFromBundle("devicesName");
        room_id = getIntentFromBundle("room_id");
        initView();
        getData();
        // Must run before showData, and before any key press, because both read mIR. getData only
        // starts an asynchronous request, so mIR is already set when its reply arrives.
        mIR = (AIR) ETIR.Builder(49152);
        showData();
    }

    /**
     * Writes the current AIR values into the four status labels. The temperature is cast to an int
     * before "℃" is appended, and any value not matched by a branch leaves that label's previous
     * text in place.
     */
    private void showData() {
        showTV.setText((int) mIR.GetTemp() + "℃");

        // An automatic-direction flag of 1 overrides the direction byte, so the direction byte is
        // shown only when the flag is off.
        if (mIR.GetAutoWindDir() == 1) {
            directTV.setText("风向：自动    ");
        } else {
            byte direct = mIR.GetWindDir();
            if (direct == 1) {
                directTV.setText("风向：上    ");
            } else if (direct == 2) {
                directTV.setText("风向：中    ");
            } else if (direct == 3) {
                directTV.setText("风向：下    ");
            }
        }

        byte speed = mIR.GetWindRate();
        if (speed == 1) {
            speedTV.setText("风速：自动    ");
        } else if (speed == 2) {
            speedTV.setText("风速：低    ");
        } else if (speed == 3) {
            speedTV.setText("风速：中    ");
        } else if (speed == 4) {
            speedTV.setText("风速：高    ");
        }

        byte mode = mIR.GetMode();
        if (mode == 1) {
            modeTV.setText("模式：自动");
        } else if (mode == 2) {
            modeTV.setText("模式：制冷");
        } else if (mode == 3) {
            modeTV.setText("模式：除湿");
        } else if (mode == 4) {
            modeTV.setText("模式：通风");
        } else if (mode == 5) {
            modeTV.setText("模式：制热");
        }
    }

    /**
     * Binds every key, sets this activity as their listener and fills keyMap. The settings icon is
     * shown and the "完成" text and tip bar are hidden, which is the normal, non-study layout.
     */
    private void initView() {
        setBack();
        setTopTitle(devicesName);
        keyMap = new HashMap<>();
        rightIV = (ImageView) findViewById(R.id.tb_rightiv);
        rightIV.setImageResource(R.mipmap.controlset_icon);
        rightIV.setOnClickListener(this);
        rightIV.setVisibility(View.VISIBLE);
        rightTV = (TextView) findViewById(R.id.tb_rtv);
        rightTV.setText("完成");
        rightTV.setVisibility(View.GONE);
        rightTV.setOnClickListener(this);
        tipll = (LinearLayout) findViewById(R.id.tipll);
        tipll.setVisibility(View.GONE);
        showTV = (TextView) findViewById(R.id.showTV);
        directTV = (TextView) findViewById(R.id.directTV);
        speedTV = (TextView) findViewById(R.id.speedTV);
        modeTV = (TextView) findViewById(R.id.modeTV);

        key_temp_minus = (TextView) findViewById(R.id.key_temp_minus);
        key_temp_minus.setOnClickListener(this);
        key_temp_add = (TextView) findViewById(R.id.key_temp_add);
        key_temp_add.setOnClickListener(this);
        key_mode = (TextView) findViewById(R.id.key_mode);
        key_mode.setOnClickListener(this);
        key_power = (TextView) findViewById(R.id.key_power);
        key_power.setOnClickListener(this);

        key_wind_speed = (TextView) findViewById(R.id.key_wind_speed);
        key_wind_speed.setOnClickListener(this);
        key_wind_strong = (TextView) findViewById(R.id.key_wind_strong);
        key_wind_strong.setOnClickListener(this);

        key_sleep = (TextView) findViewById(R.id.key_sleep);
        key_sleep.setOnClickListener(this);
        key_mute = (TextView) findViewById(R.id.key_mute);
        key_mute.setOnClickListener(this);
        key_cool = (TextView) findViewById(R.id.key_cool);
        key_cool.setOnClickListener(this);
        key_hand = (TextView) findViewById(R.id.key_hand);
        key_hand.setOnClickListener(this);

        key_updown = (TextView) findViewById(R.id.key_updown);
        key_updown.setOnClickListener(this);
        key_hot = (TextView) findViewById(R.id.key_hot);
        key_hot.setOnClickListener(this);
        key_wind_auto = (TextView) findViewById(R.id.key_wind_auto);
        key_wind_auto.setOnClickListener(this);
        key_leftright = (TextView) findViewById(R.id.key_leftright);
        key_leftright.setOnClickListener(this);

        // These keys must match the customNum values stored for the device, because learned
        // functions and custom labels are found only through these strings.
        keyMap.put("air_temp_minus", key_temp_minus);
        keyMap.put("air_temp_add", key_temp_add);
        keyMap.put("air_mode", key_mode);
        keyMap.put("air_power", key_power);

        keyMap.put("air_speed", key_wind_speed);
        keyMap.put("air_strong", key_wind_strong);

        keyMap.put("air_sleep", key_sleep);
        keyMap.put("air_mute", key_mute);
        keyMap.put("air_cold", key_cool);
        keyMap.put("air_hand", key_hand);

        keyMap.put("air_updown", key_updown);
        keyMap.put("air_hot", key_hot);
        keyMap.put("air_auto_wind", key_wind_auto);
        keyMap.put("air_leftright", key_leftright);
    }

    @Override
    public void onClick(View view) {
        // The gate lets power and both toolbar buttons through in every state. For example,
        // pressing the mode key before power outside study mode only shows the toast, while in
        // study mode the same press goes on to learning.
        if (!studyMode && !pressPower && view.getId() != R.id.tb_rightiv && view.getId() != R.id.tb_rtv && view.getId() != R.id.key_power) {
            ToastUtils.show(ctx, "请先按电源键");
            return;
        }

        switch (view.getId()) {
            case R.id.tb_rightiv:
                new ControlSetDialog(ctx, new OnItemClickListener<String>() {

                    @Override
                    public void onItemClick(int position, int index, String str) {
                        // Option 0 switches the toolbar to the "完成" text and shows the tip bar for
                        // learning; any other option asks whether to delete this remote.
                        if (index == 0) {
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

            case R.id.tb_rtv:
                // Leaving study mode restores the normal toolbar and hides the tip bar; no
                // learning in progress is cancelled.
                studyMode = false;
                rightIV.setVisibility(View.VISIBLE);
                rightTV.setVisibility(View.GONE);
                tipll.setVisibility(View.GONE);
                break;

            case R.id.key_power:
                // Power is sent without a showData refresh, and pressPower is set before the send,
                // so later keys unlock even if the send fails.
                if (mControlBean == null) return;
                pressPower = true;
                doControl("air_power", 49153);
                break;

            case R.id.key_temp_minus:
                if (mControlBean == null) return;
                doControl("air_temp_minus", 49165);
                // Labels are refreshed from mIR right after the send; this refresh does not depend
                // on the hub's reply.
                showData();
                break;

            case R.id.key_temp_add:
                if (mControlBean == null) return;
                doControl("air_temp_add", 49163);
                showData();
                break;

            case R.id.key_mode:
                if (mControlBean == null) return;
                doControl("air_mode", 49155);
                showData();
                break;

            // Unlike the doControl keys, this preset key does not update keyName. In study mode it
            // breaks before showData, so labels are not refreshed.
            case R.id.key_wind_strong:
                if (mControlBean == null) return;
                setVibrator();
                if (studyMode) {
                    custom_num = "air_strong";
                    getHomeCtrlId();
                    break;
                } else {
                    // With no learned function, mIR is set to a fixed preset first: temperature
                    // 21, rate 4, direction 1, auto direction 0, power 0, mode 2. The code
                    // generated for key code 49153 and the refreshed labels therefore both reflect
                    // that preset.
                    sensor_id = getDefineId("air_strong");
                    if ("-1".equals(sensor_id)) {
                        mIR.SetTemp((byte) 21);
                        mIR.SetWindRate((byte) 4);
                        mIR.SetWindDir((byte) 1);
                        mIR.SetAutoWindDir((byte) 0);
                        mIR.SetPower((byte) 0);
                        mIR.SetMode((byte) 2);
                        sendDefultKey(getKeyValue(mControlBean.brand, mControlBean.code_bark, 49153));
                    } else {
                        sendDenfineKey(sensor_id);
                    }
                }
                showData();
                break;


            case R.id.key_wind_speed:
                if (mControlBean == null) return;
                doControl("air_speed", 49157);
                showData();
                break;

            case R.id.key_sleep:
                if (mControlBean == null) return;
                setVibrator();
                if (studyMode) {
                    custom_num = "air_sleep";
                    getHomeCtrlId();
                    break;
                } else {
                    // Same pattern as the strong-wind key, with a preset of temperature 26, rate 1
                    // and power 1, and key code 49161 for the generated code.
                    sensor_id = getDefineId("air_sleep");
                    if ("-1".equals(sensor_id)) {
                        mIR.SetTemp((byte) 26);
                        mIR.SetWindRate((byte) 1);
                        mIR.SetWindDir((byte) 1);
                        mIR.SetAutoWindDir((byte) 0);
                        mIR.SetPower((byte) 1);
                        mIR.SetMode((byte) 2);
                        sendDefultKey(getKeyValue(mControlBean.brand, mControlBean.code_bark, 49161));
                    } else {
                        sendDenfineKey(sensor_id);
                    }
                }
                showData();
                break;

            case R.id.key_mute:
                if (mControlBean == null) return;
                setVibrator();
                if (studyMode) {
                    custom_num = "air_mute";
                    getHomeCtrlId();
                    break;
                } else {
                    // Preset of temperature 26, rate 2 and power 1, sent with key code 49163 when
                    // no learned function exists.
                    sensor_id = getDefineId("air_mute");
                    if ("-1".equals(sensor_id)) {
                        mIR.SetTemp((byte) 26);
                        mIR.SetWindRate((byte) 2);
                        mIR.SetWindDir((byte) 1);
                        mIR.SetAutoWindDir((byte) 0);
                        mIR.SetPower((byte) 1);
                        mIR.SetMode((byte) 2);
                        sendDefultKey(getKeyValue(mControlBean.brand, mControlBean.code_bark, 49163));
                    } else {
                        sendDenfineKey(sensor_id);
                    }
                }
                showData();
                break;

            case R.id.key_cool:
                if (mControlBean == null) return;
                setVibrator();
                if (studyMode) {
                    custom_num = "air_cold";
                    getHomeCtrlId();
                    break;
                } else {
                    // Preset of temperature 25, rate 1, auto direction 1 and mode 2, sent with key
                    // code 49153.
                    sensor_id = getDefineId("air_cold");
                    if ("-1".equals(sensor_id)) {
                        mIR.SetTemp((byte) 25);
                        mIR.SetWindRate((byte) 1);
                        mIR.SetWindDir((byte) 1);
                        mIR.SetAutoWindDir((byte) 1);
                        mIR.SetPower((byte) 0);
                        mIR.SetMode((byte) 2);
                        sendDefultKey(getKeyValue(mControlBean.brand, mControlBean.code_bark, 49153));
                    } else {
                        sendDenfineKey(sensor_id);
                    }
                }
                showData();
                break;

            case R.id.key_hand:
                if (mControlBean == null) return;
                doControl("air_hand", 49159);
                showData();
                break;

            case R.id.key_updown:
                if (mControlBean == null) return;
                doControl("air_updown", 49159);
                showData();
                break;

            case R.id.key_hot:
                if (mControlBean == null) return;
                setVibrator();
                if (studyMode) {
                    custom_num = "air_hot";
                    getHomeCtrlId();
                    break;
                } else {
                    // Preset of temperature 30, rate 1, direction 3, auto direction 1 and mode 5,
                    // sent with key code 49153. After it, showData displays mode 5's label.
                    sensor_id = getDefineId("air_hot");
                    if ("-1".equals(sensor_id)) {
                        mIR.SetTemp((byte) 30);
                        mIR.SetWindRate((byte) 1);
                        mIR.SetWindDir((byte) 3);
                        mIR.SetAutoWindDir((byte) 1);
                        mIR.SetPower((byte) 0);
                        mIR.SetMode((byte) 5);
                        sendDefultKey(getKeyValue(mControlBean.brand, mControlBean.code_bark, 49153));
                    } else {
                        sendDenfineKey(sensor_id);
                    }
                }
                showData();
                break;

            case R.id.key_wind_auto:
                if (mControlBean == null) return;
                doControl("air_auto_wind", 49161);
                showData();
                break;

            case R.id.key_leftright:
                if (mControlBean == null) return;
                doControl("air_leftright", 49161);
                showData();
                break;

            default:
                break;
        }
    }

    /**
     * Shared send path for the non-preset keys. For example, doControl("air_mode", 49155) outside
     * study mode first records the mode key's label in keyName. If mControlBean.custom has no
     * entry with customNum "air_mode", it sends the code generated for 49155; otherwise it sends
     * the learned sensorId. In study mode it only stores the key name and starts learning.
     */
    private void doControl(String custom_num, int keyCode) {
        setVibrator();
        if (keyMap.containsKey(custom_num)) {
            keyName = keyMap.get(custom_num).getText().toString();
        }

        if (studyMode) {
            this.custom_num = custom_num;
            getHomeCtrlId();
        } else {
            sensor_id = getDefineId(custom_num);
            if ("-1".equals(sensor_id)) {

                // No learned function, so the code is built from brand and code_bark in
                // mControlBean for this key code.
                sendDefultKey(getKeyValue(mControlBean.brand, mControlBean.code_bark, keyCode));
            } else {
                sendDenfineKey(sensor_id);
            }
        }
    }

    /**
     * Linear search in which the first entry with a matching customNum wins. "-1" is returned when
     * nothing matches, and the callers test for it. Callers must ensure mControlBean is non-null.
     */
    private String getDefineId(String customNum) {
        String defineFunid = "-1";
        for (int i = 0; i < mControlBean.custom.size(); i++) {
            if (customNum.equals(mControlBean.custom.get(i).customNum)) {
                defineFunid = mControlBean.custom.get(i).sensorId;
                break;
            }
        }

        return defineFunid;
    }

    /**
     * Sends a built key code, Base64 encoded with NO_WRAP so it stays on one line, or shows a
     * failure when none could be built. The reply arrives under tag app_ir_ctrl_re.
     */
    private void sendDefultKey(byte[] keyValue) {
        if (keyValue == null) {
            ToastUtils.show(ctx, "操作失败");
            return;
        }
        // Sent with msg_type app_ir_ctrl and ir_type ir_air. deviceId is converted to an int for
        // ir_id.
        JSONObject params = new JSONObject();
        params.put("token", App.getInstance().getUserBean().getAuthorization());
        params.put("msg_type", "app_ir_ctrl");
        params.put("app_interface_tag", "android");
        params.put("phone", App.getInstance().getUserBean().getPhone());
        params.put("ir_id", StringUtils.string2Int(deviceId));
        params.put("ir_type", "ir_air");
        params.put("study_code", Base64.encodeToString(keyValue, Base64.NO_WRAP));
        MqttEngine.getInstance(ctx).publishLimit(params.toJSONString(), "api_send");
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "app_ir_ctrl_re")
    private void sendDefultKeyBack(String json) {
        // Unparseable replies are ignored and any code other than "0" shows a failure toast;
        // success gives no feedback.
        JSONObject obj = JSONUtil.parseObject(json, JSONObject.class);
        if (obj == null) return;
        String code = obj.getString("code");
        if (!"0".equals(code)) {
            ToastUtils.show(ctx, "操作失败");
        }
    }

    /**
     * Sends only the learned function's id, with ctrl_test false and an empty code, so the hub
     * plays the code it already stores for that function.
     */
    private void sendDenfineKey(String sensorId) {
        JSONObject params = new JSONObject();
        params.put("token", App.getInstance().getUserBean().getAuthorization());
        params.put("msg_type", "app_ir_extra_ctrl");
        params.put("app_interface_tag", "android");
        params.put("phone", App.getInstance().getUserBean().getPhone());
        params.put("ir_id", StringUtils.string2Int(deviceId));
        params.put("ir_type", "ir_air");
        params.put("func_id", sensorId);
        params.put("ctrl_test", false);
        params.put("code", "");
        MqttEngine.getInstance(ctx).publishLimit(params.toJSONString(), "api_send");
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "app_ir_extra_ctrl_re")
    private void sendDenfineKeyBack(String json) {
        // Same handling as the generated-code reply: silent on code "0", a toast otherwise.
        JSONObject obj = JSONUtil.parseObject(json, JSONObject.class);
        if (obj == null) return;
        String code = obj.getString("code");
        if (!"0".equals(code)) {
            ToastUtils.show(ctx, "操作失败");
        }
    }

    /**
     * Type 0 yields null. Otherwise the brand's array is looked up, code_bark indexes into it, and
     * the entry is searched for the given key type. Any exception, such as code_bark being out of
     * range, is printed and returns null, which sendDefultKey reports as a failure toast.
     */
    private byte[] getKeyValue(int brand, int code_bark, int type) {

        if (type == 0) {
            return null;
        }
        byte[] value = null;
        try {
            int[] brandArray = mIR.GetBrandArray(brand);
            value = mIR.Search(brandArray[code_bark], type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    private void deleteControlDialog() {
        // Deletion is requested only after the user confirms; the result arrives in deleteIRBack.
        UIDialog.showCenterDialog(ctx, "确定要删除此遥控器？", "确定", new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                deleteIR();
            }
        });
    }

    /**
     * Package-visible so FuncIdCallback can call it. On confirm, the waiting dialog appears at
     * once and the learn request is posted one second later. func_id must already be set.
     */
    final void showAddStydy() {
        UIDialog.showCenterDialog(ctx, "将遥控器对准叮当宝贝!\n点击“开始学习”", "开始学习", new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        sendOrderStudy();
                    }
                }, 1000);
                waitingReceiveDialog();
            }
        });
    }

    /**
     * Reads the func_id field, so getHomeCtrlId or FuncIdCallback must have set it before the
     * delayed post runs.
     */
    private void sendOrderStudy() {
        JSONObject params = new JSONObject();
        params.put("token", App.getInstance().getUserBean().getAuthorization());
        params.put("msg_type", "app_ir_extra_study");
        params.put("app_interface_tag", "android");
        params.put("phone", App.getInstance().getUserBean().getPhone());
        params.put("ir_id", StringUtils.string2Int(deviceId));
        params.put("ir_type", "ir_air");
        params.put("func_id", StringUtils.string2Int(func_id));
        MqttEngine.getInstance(ctx).publishLimit(params.toJSONString(), "api_send");
    }


    /**
     * Any parsed reply closes the waiting dialog. Code "0" with ret 1 opens the result dialog if a
     * learned code came back, or shows a toast if the code is empty. Code "0" with ret 0 shows a
     * different toast, and other ret values do nothing. A non-"0" code opens the retry dialog. The
     * local func_id here is the hub's value and hides the field.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "app_ir_extra_study_re")
    private void sendOrderStudyBack(String json) {
        JSONObject obj = JSONUtil.parseObject(json, JSONObject.class);
        if (obj == null) return;
        String code = obj.getString("code");
        if (mWaitingReceiveDialog != null && mWaitingReceiveDialog.isShowing()) {
            mWaitingReceiveDialog.dismiss();
        }
        if ("0".equals(code)) {
            JSONObject data = obj.getJSONObject("data");
            final String ir_id = data.getString("ir_id");
            final String func_id = data.getString("func_id");
            final String code1 = data.getString("code");
            int ret = data.getIntValue("ret");
            if (ret == 1) {
                if (TextUtils.isEmpty(code1)) {
                    ToastUtils.show(ctx, "学习码为空");
                } else {
                    receiveSucessDialog(ir_id, func_id, code1);
                }
            } else if (ret == 0) {
                ToastUtils.show(ctx, "获取学习码失败");
            }
        } else {
            receiveFaileDialog();
        }
    }

    /**
     * A new waiting dialog is created on each attempt. Its item callback is treated as a learning
     * failure and opens the retry dialog.
     */
    private void waitingReceiveDialog() {
        mWaitingReceiveDialog = new WaitingReceiveDialog(ctx, "单击遥控器按键\n请勿长按", new OnItemClickListener<String>() {
            @Override
            public void onItemClick(int position, int id, String s) {
                receiveFaileDialog();
            }
        });
        mWaitingReceiveDialog.show();
    }

    private void receiveFaileDialog() {
        // Dismisses an earlier failure dialog so repeated failures do not stack dialogs.
        if (faileDailog != null && faileDailog.isShowing()) {
            faileDailog.dismiss();
        }

        faileDailog = UIDialog.showCenterDialog2(ctx, "学习失败，请重新尝试", "重新配置", new OnBtnClickL() {
            @Override
            public void onBtnClick() {

                // Retry repeats the same one-second delayed request with the unchanged func_id
                // field.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        sendOrderStudy();
                    }
                }, 1000);
                waitingReceiveDialog();
            }
        });
    }

    /**
     * 收到学习结果的处理dialog
     */
    private void receiveSucessDialog(final String ir_id, final String func_id, final String code) {
        new RFReceiveDialog(ctx, new OnItemClickListener<String>() {
            @Override
            public void onItemClick(int position, int id, String s) {
                // Option 0 does nothing, option 1 asks for a name and saves the function, and
                // option 2 test-sends the learned code.
                switch (id) {
                    case 0:
                        break;
                    case 1:
                        showDialogOk(ir_id, func_id);
                        break;
                    case 2:
                        sendOrderControl(ir_id, func_id, code);
                        break;
                }
            }
        }).show();
    }

    /**
     * ctrl_test true together with the code itself lets the hub play the learned code before it is
     * saved under a name.
     */
    private void sendOrderControl(String ir_id, String func_id, String s_code) {
        JSONObject params = new JSONObject();
        params.put("token", App.getInstance().getUserBean().getAuthorization());
        params.put("msg_type", "app_ir_extra_ctrl");
        params.put("app_interface_tag", "android");
        params.put("phone", App.getInstance().getUserBean().getPhone());
        params.put("ir_id", StringUtils.string2Int(ir_id));
        params.put("ir_type", "ir_air");
        params.put("func_id", StringUtils.string2Int(func_id));
        params.put("ctrl_test", true);
        params.put("code", s_code);
        MqttEngine.getInstance(ctx).publishLimit(params.toJSONString(), "api_send");
    }


    private void showDialogOk(final String ir_id, final String func_id) {
        // The name field is prefilled with keyName; the name the user confirms is passed to
        // addDinfine.
        new IRNameDialog(ctx, keyName, new OnItemClickListener<String>() {
            @Override
            public void onItemClick(int position, int id, String s) {
                addDinfine(ir_id, func_id, s);
            }
        }).show();
    }

    /**
     * Relabels every key that has a learned entry whose customNum is in keyMap; other entries are
     * skipped. A four-character name is split into two lines, so "ABCD" becomes "AB\nCD"; other
     * lengths are shown as is.
     */
    private void updateUI() {
        if (mControlBean == null)
            return;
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

    private void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("id", deviceId);
        String token = App.getInstance().getUserBean().getAuthorization();
        ((GetRequest) HttpUtils.getRequest(ctx, "https://www.home-service.example/app/homeCtrl/ir").params(params).headers("Authorization", token)).execute(new StringCallbackDefault(ctx) {
            @Override
            public void onSuccess(String response, Call call, Response resp) {
                try {
                    BaseData data = BaseDataUtil.getDataObject(response, ControlBean.class);
                    if (data.isBackOK()) {
                        mControlBean = (ControlBean) data.data;
                        updateUI();
                    } else {
                        ToastUtils.show(ControlAirActivity.this.ctx, data.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The result arrives in deleteIRBack under tag app_ir_del_re.
     */
    private void deleteIR() {
        JSONObject params = new JSONObject();
        params.put("token", App.getInstance().getUserBean().getAuthorization());
        params.put("msg_type", "app_ir_del");
        params.put("app_interface_tag", "android");
        params.put("phone", App.getInstance().getUserBean().getPhone());
        params.put("ir_id", StringUtils.string2Int(deviceId));
        MqttEngine.getInstance(ctx).publishLimit(params.toJSONString(), "api_send");
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "app_ir_del_re")
    private void deleteIRBack(String json) {
        JSONObject obj = JSONUtil.parseObject(json, JSONObject.class);
        if (obj == null) return;
        String code = obj.getString("code");
        if (!"0".equals(code)) {
            ToastUtils.show(ctx, "操作失败");
        } else {
            ToastUtils.show(ctx, "删除成功");
            JSONObject sendObj = new JSONObject();
            sendObj.put("roomId", room_id);
            sendObj.put("deviceId", deviceId);
            sendObj.put("deviceType", "ir_air");
            EventBus.getDefault().post(sendObj, "delDevideRefresh");
            postDelayFinish(500);
        }
    }


    /**
     * Package-visible; getHomeCtrlId and FuncIdCallback write it and sendOrderStudy reads it.
     */
    String func_id;

    /**
     * Returns one more than the largest numeric sensorId, with a floor of 3. For example, ids "5"
     * and "7" give "8", and an empty custom list gives "4".
     */
    private String getMaxFunid() {
        int funidMax = 3;
        for (int i = 0; i < mControlBean.custom.size(); i++) {
            if (funidMax < StringUtils.string2Int(mControlBean.custom.get(i).sensorId)) {
                funidMax = StringUtils.string2Int(mControlBean.custom.get(i).sensorId);
            }
        }
        return "" + (funidMax + 1);
    }


    /**
     * Computes the new function id locally and then shows the learning prompt.
     */
    private void getHomeCtrlId() {
        func_id = getMaxFunid();
        showAddStydy();
    }

    /**
     * The func_id parameter is the id the hub reported and hides the field. custom_num is read
     * from the field both now and when the reply arrives.
     */
    private void addDinfine(final String irId, final String func_id, final String custom_name) {
        Map<String, String> params = new HashMap<>();
        params.put("id", irId);
        params.put("custom_id", func_id);
        params.put("custom_num", custom_num);
        params.put("custom_name", custom_name);
        String token = App.getInstance().getUserBean().getAuthorization();
        ((PostRequest) HttpUtils.postRequest(ctx, "https://www.home-service.example/app/homeCtrl/ir/addCustom").params(params).headers("Authorization", token)).execute(new StringCallbackDefault(ctx) {
            @Override
            public void onSuccess(String response, Call call, Response resp) {
                try {
                    BaseData data = BaseDataUtil.getDataString(response);
                    if (data.isBackOK()) {
                        ToastUtils.show(ControlAirActivity.this.ctx, "添加成功");
                        // An existing entry for the same key is overwritten, so relearning a key
                        // replaces its id and name instead of adding a duplicate. Otherwise a new
                        // entry is appended, then labels are refreshed.
                        int index = getControlIndex();
                        if (index == -1) {
                            ControlBean.CustomBean bean = new ControlBean.CustomBean();
                            bean.sensorId = func_id;
                            bean.customNum = custom_num;
                            bean.ctrlName = custom_name;
                            mControlBean.custom.add(bean);
                        } else {
                            mControlBean.custom.get(index).sensorId = func_id;
                            mControlBean.custom.get(index).customNum = custom_num;
                            mControlBean.custom.get(index).ctrlName = custom_name;
                        }
                        updateUI();
                    } else {
                        ToastUtils.show(ControlAirActivity.this.ctx, data.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Index of the first custom entry whose customNum equals the current custom_num field, or -1
     * if there is none.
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
        // Balances the register call in onCreate so replies stop reaching this activity after it
        // is destroyed.
        EventBus.getDefault().unregister(this);
    }

}
