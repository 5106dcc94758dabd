/*
 * Runs a fan remote-control screen whose buttons either send infrared commands or, in learning
 * mode, teach a button a new code. onCreate reads the device id, name and room from the intent,
 * registers for EventBus, maps each button to a control key in keyMap and loads the ControlBean
 * over HTTP; key presses do nothing until that bean arrives. In normal mode a press sends the
 * learned function id from mControlBean.custom if one exists, otherwise a code looked up through
 * mIR from the bean's brand and code_bark and sent Base64-encoded. All commands are published
 * through MqttEngine to "api_send", and the replies come back as tagged @Subscriber events on the
 * main thread. In learning mode a press records the key, picks the next func_id and asks the
 * device to learn; after success the mapping is saved over HTTP and patched into the local bean so
 * updateUI relabels the button.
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
import com.sellavia.hoopeu.control.ir.FANS;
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
 * 风扇
 */
public class ControlFanActivity extends BaseActivity implements View.OnClickListener
{
    public static final String TAG = ControlFanActivity.class.getSimpleName();

    /**
     * Assigned at the end of onCreate; if it were still null, getKeyValue would throw inside its
     * try block and return null.
     */
    private FANS mIR = null;

    private String deviceId;
    private String devicesName;
    private String room_id;
    /**
     * Maps a control key such as "fans_power" to its button; the same strings are matched against
     * customNum in the bean and stored in custom_num while learning.
     */
    private Map<String, TextView> keyMap;
    /**
     * Stays null until getData succeeds; every key case in onClick checks it, so the keys are
     * inert until then.
     */
    private ControlBean mControlBean;
    private ImageView rightIV;
    private TextView rightTV;
    private LinearLayout tipll;
    // 学习模式
    private boolean studyMode = false;

    /**
     * Kept so a repeated failure can dismiss the previous failure dialog before it shows a new
     * one.
     */
    private NormalDialog faileDailog;
    /**
     * Kept so sendOrderStudyBack can close the waiting dialog when the learning reply arrives;
     * each waitingReceiveDialog call replaces it.
     */
    private WaitingReceiveDialog mWaitingReceiveDialog;

    /**
     * The control key being learned, set by doControl in study mode; addDinfine and
     * getControlIndex read it later, after the HTTP reply, so they see the last key pressed.
     */
    private String custom_num = "";
    /**
     * Holds the result of getDefineId, where "-1" means the key has no learned mapping.
     */
    private String sensor_id = "";

    /**
     * Sent as ir_type in every control and study message.
     */
    private String ir_type = "ir_fan";

    /**
     * Label of the last pressed button, offered as the default name when a learned key is saved.
     */
    private String keyName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_controlfan2);
        setStatusBarLightMode();
        // Registers before any command is published so the tagged replies reach this instance;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);

        deviceId = getIntentFromBundle("deviceId");
        devicesName = getIntentFromBundle("devicesName");
        room_id = getIntentFromBundle("room_id");

        initView();
        getData();

        // The builder's result is cast to FANS; any other returned type would throw
        // ClassCastException here.
        mIR = (FANS) ETIR.Builder(32768);
    }

    private void initView()
    {
        setBack();
        setTopTitle(devicesName);
        // The right toolbar icon opens the settings dialog, and the hidden "完成" text replaces it
        // only while study mode is on.
        rightIV = (ImageView) findViewById(R.id.tb_rightiv);
        rightIV.setImageResource(R.mipmap.controlset_icon);
        rightIV.setOnClickListener(this);
        rightIV.setVisibility(View.VISIBLE);
        rightTV = (TextView) findViewById(R.id.tb_rtv);
        rightTV.setText("完成");
        rightTV.setVisibility(View.GONE);
        rightTV.setOnClickListener(this);
        tipll = (LinearLayout) findViewById(R.id.tipll);

        // Filled with 22 entries; a control key missing here leaves that button unlabeled by
        // updateUI and never sets keyName.
        keyMap = new HashMap<>();
        findViewIDAndSetClick(R.id.key_timer, "fans_timer");
        findViewIDAndSetClick(R.id.key_power, "fans_power");
        findViewIDAndSetClick(R.id.key_light, "fans_light");
        findViewIDAndSetClick(R.id.key_1, "fans_key1");
        findViewIDAndSetClick(R.id.key_2, "fans_key2");
        findViewIDAndSetClick(R.id.key_3, "fans_key3");
        findViewIDAndSetClick(R.id.key_4, "fans_key4");
        findViewIDAndSetClick(R.id.key_5, "fans_key5");
        findViewIDAndSetClick(R.id.key_6, "fans_key6");
        findViewIDAndSetClick(R.id.key_7, "fans_key7");
        findViewIDAndSetClick(R.id.key_8, "fans_key8");
        findViewIDAndSetClick(R.id.key_9, "fans_key9");
        findViewIDAndSetClick(R.id.key_rate_low, "fans_rate_low");
        findViewIDAndSetClick(R.id.key_rate_mid, "fans_rate_mid");
        findViewIDAndSetClick(R.id.key_rate_high, "fans_rate_high");
        findViewIDAndSetClick(R.id.key_speed, "fans_speed");
        findViewIDAndSetClick(R.id.key_mode, "fans_mode");
        findViewIDAndSetClick(R.id.key_shake_head, "fans_shake_head");
        findViewIDAndSetClick(R.id.key_li, "fans_li");
        findViewIDAndSetClick(R.id.key_sleep, "fans_sleep");
        findViewIDAndSetClick(R.id.key_cool, "fans_cool");
        findViewIDAndSetClick(R.id.key_rate, "fans_rate");
    }

    private void findViewIDAndSetClick(int id, String control_key)
    {
        // The view is cast to TextView because its text becomes keyName and is replaced by learned
        // names.
        TextView textView = (TextView) findViewById(id);
        textView.setOnClickListener(this);
        keyMap.put(control_key, textView);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tb_rightiv:
                // Item 0 enters study mode and swaps the toolbar icon for the finish text and tip;
                // any other item asks to delete this remote.
                new ControlSetDialog(ctx, new OnItemClickListener<String>() {
                    @Override
                    public void onItemClick(int parentPos, int index, String info) {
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
            // Leaves study mode, so later presses send commands again.
            case R.id.tb_rtv:
                studyMode = false;
                rightIV.setVisibility(View.VISIBLE);
                rightTV.setVisibility(View.GONE);
                tipll.setVisibility(View.GONE);
                break;
            // Every key case follows this pattern: ignore the press until the bean is loaded, then
            // pass the control key and its own key code for the code lookup.
            case R.id.key_power:
                if (mControlBean == null) {
                    break;
                }
                doControl("fans_power", 32769);
                break;
            case R.id.key_mode:
                if (mControlBean == null) {
                    break;
                }
                doControl("fans_mode", 32775);
                break;
            case R.id.key_speed:
                if (mControlBean == null) {
                    break;
                }
                doControl("fans_speed", 32771);
                break;
            case R.id.key_shake_head:
                if (mControlBean == null) {
                    break;
                }
                doControl("fans_shake_head", 32773);
                break;
            case R.id.key_timer:
                if (mControlBean == null) {
                    break;
                }
                doControl("fans_timer", 32777);
                break;
            case R.id.key_light:
                if (mControlBean == null) {
                    break;
                }
                doControl("fans_light", 32779);
                break;
            case R.id.key_li:
                if (mControlBean == null) {
                    break;
                }
                doControl("fans_li", 32781);
                break;
            case R.id.key_1:
                if (mControlBean == null) {
                    break;
                }
                doControl("fans_key1", 32783);
                break;
            case R.id.key_2:
                if (mControlBean == null) {
                    break;
                }
                doControl("fans_key2", 32785);
                break;
            case R.id.key_3:
                if (mControlBean == null) {
                    break;
                }
                doControl("fans_key3", 32787);
                break;
            case R.id.key_4:
                if (mControlBean == null) {
                    break;
                }
                doControl("fans_key4", 32789);
                break;
            case R.id.key_5:
                if (mControlBean == null) {
                    break;
                }
                doControl("fans_key5", 32791);
                break;
            case R.id.key_6:
                if (mControlBean == null) {
                    break;
                }
                doControl("fans_key6", 32793);
                break;
            case R.id.key_7:
                if (mControlBean == null) {
                    break;
                }
                doControl("fans_key7", 32795);
                break;
            case R.id.key_8:
                if (mControlBean == null) {
                    break;
                }
                doControl("fans_key8", 32797);
                break;
            case R.id.key_9:
                if (mControlBean == null) {
                    break;
                }
                doControl("fans_key9", 32799);
                break;
            case R.id.key_sleep:
                if (mControlBean == null) {
                    break;
                }
                doControl("fans_sleep", 32801);
                break;
            case R.id.key_cool:
                if (mControlBean == null) {
                    break;
                }
                doControl("fans_cool", 32803);
                break;
            case R.id.key_rate_low:
                if (mControlBean == null) {
                    break;
                }
                doControl("fans_rate_low", 32807);
                break;
            case R.id.key_rate_mid:
                if (mControlBean == null) {
                    break;
                }
                doControl("fans_rate_mid", 32809);
                break;
            case R.id.key_rate_high:
                if (mControlBean == null) {
                    break;
                }
                doControl("fans_rate_high", 32811);
                break;
            case R.id.key_rate:
                if (mControlBean == null) {
                    break;
                }
                doControl("fans_rate", 32805);
                break;
        }
    }

    private void doControl(String customeNum, int keyCode)
    {
        // Vibrates on every press, including in study mode.
        setVibrator();

        // keyName is updated in both modes; in study mode it becomes the suggested name for the
        // learned key.
        if (keyMap.containsKey(customeNum)) {
            keyName = keyMap.get(customeNum).getText().toString();
        }

        // In study mode nothing is transmitted; the key is remembered and the learning flow
        // starts.
        if (studyMode) {
            custom_num = customeNum;
            getHomeCtrlId();
        } else {
            // A learned mapping takes precedence over the brand code lookup.
            sensor_id = getDefineId(customeNum);
            if ("-1".equals(sensor_id)) {
                // 发送的是实际的码值，经过Base64编码
                byte[] keyValue = getKeyValue(mControlBean.brand, mControlBean.code_bark, keyCode);
                // A null result means the code lookup failed, so the user gets a failure toast.
                if (keyValue == null) {
                    ToastUtils.show(ctx, "操作失败");
                    return;
                }
                // NO_WRAP keeps the Base64 text on one line, with no line breaks inside the JSON
                // field.
                sendDefultKey(Base64.encodeToString(keyValue, Base64.NO_WRAP));
            } else {
                sendDenfineKey(sensor_id);
            }
        }
    }

    // 获取自定义sensorid，若有自定义配置，则直接通过定义的码值遍历，不发送红外转码的码值
    private String getDefineId(String customNum) {
        // Scans linearly, and the first entry whose customNum matches wins; it returns "-1" when
        // no entry matches.
        for (int i=0; i<mControlBean.custom.size(); i++) {
            if (customNum.equals(mControlBean.custom.get(i).customNum)) {
                return mControlBean.custom.get(i).sensorId;
            }
        }
        return "-1";
    }

    private void sendDefultKey(String code)
    {
        // Sends the derived code as study_code; the device id string is converted with string2Int.
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("token", App.getInstance().getUserBean().getAuthorization());
        jsonObject.put("msg_type", "app_ir_ctrl");
        jsonObject.put("app_interface_tag", "android");
        jsonObject.put("phone", App.getInstance().getUserBean().getPhone());
        jsonObject.put("ir_id", StringUtils.string2Int(deviceId));
        jsonObject.put("ir_type", ir_type);
        jsonObject.put("study_code", code);

        // The reply comes back under the tag "app_ir_ctrl_re".
        MqttEngine.getInstance(ctx).publishLimit(jsonObject.toJSONString(), "api_send");
    }

    /**
     * Only failure is reported; success is silent, and a message that cannot be parsed is ignored.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "app_ir_ctrl_re")
    private void sendDefultKeyBack(String message)
    {
        JSONObject jsonObject = JSONUtil.parseObject(message, JSONObject.class);
        if (jsonObject == null) {
            return;
        }
        String code = jsonObject.getString("code");
        if (!"0".equals(code)) {
            ToastUtils.show(ctx, "操作失败");
        }
    }

    // 自定义控制码值发送函数，sensor_id为自定义添加的按键值
    private void sendDenfineKey(String sensor_id) {
        // Same envelope as sendOrderControl, but it uses this screen's deviceId, sets ctrl_test to
        // false and sends an empty code.
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("token", App.getInstance().getUserBean().getAuthorization());
        jsonObject.put("msg_type", "app_ir_extra_ctrl");
        jsonObject.put("app_interface_tag", "android");
        jsonObject.put("phone", App.getInstance().getUserBean().getPhone());
        jsonObject.put("ir_id", StringUtils.string2Int(deviceId));
        jsonObject.put("ir_type", ir_type);
        jsonObject.put("func_id", StringUtils.string2Int(sensor_id));
        // false:控制指令 true:学习测试
        jsonObject.put("ctrl_test", false);
        jsonObject.put("code", "");

        MqttEngine.getInstance(ctx).publishLimit(jsonObject.toJSONString(), "api_send");
    }

    /**
     * sendDenfineKey and sendOrderControl use the same msg_type, so replies to both arrive here.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "app_ir_extra_ctrl_re")
    private void sendDenfineKeyBack(String message) {
        JSONObject jsonObject = JSONUtil.parseObject(message, JSONObject.class);
        if (jsonObject == null) {
            return;
        }
        String code = jsonObject.getString("code");
        if (!"0".equals(code)) {
            ToastUtils.show(ctx, "操作失败");
        }
    }

    // 根据品牌和索引查找对应按键的码值
    private byte[] getKeyValue(int brand, int index, int keyCode)
    {
        // A key code of 0 gives null, which doControl turns into a failure toast.
        if (keyCode == 0) {
            return null;
        }
        byte[] idKeyCode = null;
        try {
            // An index outside the brand array, a null mIR or any other exception is caught, so
            // the method returns null.
            int[] brandIds = mIR.GetBrandArray(brand);
            int numericId = brandIds[index];
            idKeyCode = mIR.Search(numericId, keyCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return idKeyCode;
    }

    private void deleteControlDialog(){
        // The remote is deleted only after the user confirms.
        UIDialog.showCenterDialog(ctx, "确定要删除此遥控器？", "确定", new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                deleteIR();
            }
        });
    }

    /**
     * Package-visible so StudyFuncIdCallback can start the learning prompt after it sets func_id.
     */
    final void showAddStydy()
    {
        UIDialog.showCenterDialog(ctx, "将遥控器对准叮当宝!\n点击“开始学习”", "开始学习", new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                // The waiting dialog appears at once and the study request follows 1000 ms later,
                // posted on the calling thread's looper.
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

    private void sendOrderStudy()
    {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("token", App.getInstance().getUserBean().getAuthorization());
        jsonObject.put("msg_type", "app_ir_extra_study");
        jsonObject.put("app_interface_tag", "android");
        jsonObject.put("phone", App.getInstance().getUserBean().getPhone());
        jsonObject.put("ir_id", StringUtils.string2Int(deviceId));
        jsonObject.put("ir_type", ir_type);
        // Reads the func_id field, so it must be set first (by getHomeCtrlId or
        // StudyFuncIdCallback).
        jsonObject.put("func_id", StringUtils.string2Int(func_id));

        MqttEngine.getInstance(ctx).publishLimit(jsonObject.toJSONString(), "api_send");
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "app_ir_extra_study_re")
    private void sendOrderStudyBack(String message)
    {
        JSONObject jsonObject = JSONUtil.parseObject(message, JSONObject.class);
        if (jsonObject == null) {
            return;
        }

        String code = jsonObject.getString("code");

        // The waiting dialog closes on any parseable reply, whether it succeeded or failed.
        if (mWaitingReceiveDialog != null && mWaitingReceiveDialog.isShowing()) {
            mWaitingReceiveDialog.dismiss();
        }

        // Code "0" with ret 1 and a non-empty learned code opens the success dialog; ret 0 shows a
        // toast; any other ret does nothing.
        if ("0".equals(code)) {   // 发送成功
            JSONObject data = jsonObject.getJSONObject("data");
            String ir_id = data.getString("ir_id");
            // These local values come from the reply; this func_id hides the field of the same
            // name.
            String func_id = data.getString("func_id");
            String codeStr = data.getString("code");
            int ret = data.getIntValue("ret");
            if (ret == 1) {
                if (TextUtils.isEmpty(codeStr)) {
                    ToastUtils.show(ctx, "学习码为空");
                    return;
                }
                receiveSucessDialog(ir_id, func_id, codeStr);
            } else if (ret == 0) {
                ToastUtils.show(ctx, "获取学习码失败");
            }
        } else {
            receiveFaileDialog();
        }
    }

    private void waitingReceiveDialog(){
        // Any item callback from this dialog is treated as a failed learning attempt.
        mWaitingReceiveDialog = new WaitingReceiveDialog(ctx, "单击遥控器按键\n请勿长按", new OnItemClickListener<String>() {
            @Override
            public void onItemClick(int parentPos, int index, String info) {
                receiveFaileDialog();
            }
        });

        mWaitingReceiveDialog.show();
    }

    private void receiveFaileDialog(){
        if(faileDailog != null && faileDailog.isShowing())
        {
            faileDailog.dismiss();
        }
        // Retrying repeats the delayed study request and the waiting dialog with the unchanged
        // func_id.
        faileDailog = UIDialog.showCenterDialog2(ctx, "学习失败，请重新尝试", "重新配置", new OnBtnClickL() {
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

    private void receiveSucessDialog(final String ir_id, final String func_id, final String code)
    {
        new RFReceiveDialog(ctx, new OnItemClickListener<String>() {
            @Override
            public void onItemClick(int parentPos, int index, String info) {
                // Item 1 asks for a name and saves the mapping; item 2 test-sends the learned
                // code; other indices are ignored.
                if (index == 1) {
                    // 建立匹配关系
                    showDialogOk(ir_id, func_id);
                } else if (index == 2) {
                    // 控制测试
                    sendOrderControl(ir_id, func_id, code);
                }
            }
        }).show();
    }

    // 测试控制
    private void sendOrderControl(String ir_id, String func_id, String code) {
        // Sends the freshly learned code with ctrl_test true; its reply arrives at
        // sendDenfineKeyBack.
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("token", App.getInstance().getUserBean().getAuthorization());
        jsonObject.put("msg_type", "app_ir_extra_ctrl");
        jsonObject.put("app_interface_tag", "android");
        jsonObject.put("phone", App.getInstance().getUserBean().getPhone());
        jsonObject.put("ir_id", StringUtils.string2Int(ir_id));
        jsonObject.put("ir_type", ir_type);
        jsonObject.put("func_id", StringUtils.string2Int(func_id));
        // false:控制指令 true:学习测试
        jsonObject.put("ctrl_test", true);
        jsonObject.put("code", code);

        MqttEngine.getInstance(ctx).publishLimit(jsonObject.toJSONString(), "api_send");
    }

    private void showDialogOk(final String ir_id, final String func_id) {
        // The entered name arrives as info and is saved together with the device and function ids
        // from the learning reply.
        new IRNameDialog(ctx, keyName, new OnItemClickListener<String>() {
            @Override
            public void onItemClick(int parentPos, int index, String info) {
                addDinfine(ir_id, func_id, info);
            }
        }).show();
    }

    private void updateUI()
    {
        // Does nothing before the bean loads, so it is only useful after getData or addDinfine.
        if (mControlBean == null) {
            return;
        }

        // Only buttons with a custom entry are relabeled; entries whose customNum is not in keyMap
        // are skipped.
        for (int i=0; i<mControlBean.custom.size(); i++) {
            TextView textView = keyMap.get(mControlBean.custom.get(i).customNum);
            if ( textView != null) {
                // A four-character name is split into two lines of two, for example "ABCD" becomes
                // "AB\nCD"; names of any other length are shown unchanged.
                if (mControlBean.custom.get(i).ctrlName.length() == 4) {
                    textView.setText(mControlBean.custom.get(i).ctrlName.substring(0, 2) + "\n" + mControlBean.custom.get(i).ctrlName.substring(2, 4));
                } else {
                    textView.setText(mControlBean.custom.get(i).ctrlName);
                }
            }
        }
    }

    private void getData()
    {
        Map<String, String> loginMap = new HashMap<>();
        loginMap.put("id", deviceId);
        String authorization = App.getInstance().getUserBean().getAuthorization();
        GetRequest getRequest = (GetRequest) HttpUtils.getRequest(ctx, "https://www.smart-home.example/app/homeCtrl/ir").params(loginMap);
        // The request carries the user's authorization header and the device id as the "id"
        // parameter.
        getRequest.headers("Authorization",authorization).execute(new StringCallbackDefault(ctx) {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    // On success the bean is stored and the buttons relabeled; on a server error
                    // its message is shown; if parsing throws, the bean stays null and the keys
                    // stay inert.
                    BaseData baseData = BaseDataUtil.getDataObject(s, ControlBean.class);
                    if (baseData.isBackOK()) {
                        mControlBean = (ControlBean) baseData.data;
                        updateUI();
                    } else {
                        ToastUtils.show(ctx, baseData.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void deleteIR()
    {
        // Unlike the control messages, the delete message carries no ir_type.
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("token", App.getInstance().getUserBean().getAuthorization());
        jsonObject.put("msg_type", "app_ir_del");
        jsonObject.put("app_interface_tag", "android");
        jsonObject.put("phone", App.getInstance().getUserBean().getPhone());
        jsonObject.put("ir_id", StringUtils.string2Int(deviceId));

        MqttEngine.getInstance(ctx).publishLimit(jsonObject.toJSONString(), "api_send");
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "app_ir_del_re")
    private void deleteIRBack(String message)
    {
        JSONObject jsonObject = JSONUtil.parseObject(message, JSONObject.class);
        if (jsonObject == null) {
            return;
        }
        String code = jsonObject.getString("code");
        // On success it broadcasts the room, device and type under "delDevideRefresh", then calls
        // postDelayFinish with 500.
        if ("0".equals(code)) {   // 发送成功
            ToastUtils.show(ctx, "删除成功");
            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put("roomId", room_id);
            jsonObject1.put("deviceId", deviceId);
            jsonObject1.put("deviceType", "ir_fan");
            EventBus.getDefault().post(jsonObject1, "delDevideRefresh");

            postDelayFinish(500);
        } else {
            ToastUtils.show(ctx, "操作失败");
        }
    }

    private String getMaxFunid() {
        // Starts at 3, so a new id is at least 4; for example, sensorIds "5" and "9" give "10",
        // and an empty list gives "4".
        int max = 3;
        for (int i=0; i<mControlBean.custom.size(); i++) {
            if (max < StringUtils.string2Int(mControlBean.custom.get(i).sensorId)) {
                max = StringUtils.string2Int(mControlBean.custom.get(i).sensorId);
            }
        }
        max += 1;
        return "" + max;
    }

    /**
     * Package-visible: written by getHomeCtrlId and StudyFuncIdCallback, read by sendOrderStudy.
     */
    String func_id;


    private void getHomeCtrlId() {
        // Takes the next id from the local bean rather than from the server, then opens the
        // learning prompt.
        func_id = getMaxFunid();
        showAddStydy();
    }

    private void addDinfine(final String id, final String custom_id, final String custom_name) {
        // custom_num is read from the field when this runs, so it is the key pressed last in study
        // mode.
        Map<String, String> loginMap = new HashMap<>();
        loginMap.put("id", id);
        loginMap.put("custom_id", custom_id);
        loginMap.put("custom_num", custom_num);
        loginMap.put("custom_name", custom_name);
        String authorization = App.getInstance().getUserBean().getAuthorization();
        PostRequest postRequest = (PostRequest) HttpUtils.postRequest(ctx, "https://www.smart-home.example/app/homeCtrl/ir/addCustom");
        postRequest.params(loginMap).headers("Authorization", authorization).execute(new StringCallbackDefault(ctx) {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    BaseData baseData = BaseDataUtil.getDataString(s);
                    // Patches the local bean instead of fetching it again: the entry for the same
                    // key is updated, or a new one is added, then the buttons are relabeled.
                    if (baseData.isBackOK()) {
                        ToastUtils.show(ctx, "添加成功");
                        int index = getControlIndex();
                        if (index == -1) {
                            ControlBean.CustomBean customBean = new ControlBean.CustomBean();
                            customBean.sensorId = custom_id;
                            customBean.customNum = custom_num;
                            customBean.ctrlName = custom_name;
                            mControlBean.custom.add(customBean);
                        } else {
                            mControlBean.custom.get(index).sensorId = custom_id;
                            mControlBean.custom.get(index).customNum = custom_num;
                            mControlBean.custom.get(index).ctrlName = custom_name;
                        }
                        updateUI();
                    } else {
                        ToastUtils.show(ctx, baseData.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private int getControlIndex() {
        // Returns the first entry with the same control key as custom_num, or -1 if there is none.
        for (int i=0; i<mControlBean.custom.size(); i++) {
            if (custom_num.equals(mControlBean.custom.get(i).customNum) ) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate so the activity stops receiving replies after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }
}
