/*
 * Runs an infrared TV remote screen for one device. onCreate loads the device's saved custom-key
 * data over HTTP into mControlBean, and each key tap then goes through doControl. In normal mode a
 * tap sends one of two MQTT messages: the sensor id of a learned key, or a built-in code looked up
 * in the ETIR library and Base64-encoded. In study mode a tap starts a learning sequence. That
 * sequence runs through the learning prompt, the waiting dialog, the device reply, an optional
 * test send and naming, and ends by saving the custom key over HTTP. Device replies come back as
 * EventBus events whose tags end in "_re" and are handled on the main thread.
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
import com.sellavia.hoopeu.control.ir.TV;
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

import et.song.jni.ir.ETIR;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 电视红外遥控
 */
public class ControlTVActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = ControlTVActivity.class.getSimpleName();
    /**
     * Built in onCreate and read only by getKeyValue to turn a brand, a library index and a key
     * code into raw IR bytes.
     */
    private TV mIR = null;
    private ImageView rightIV;
    private TextView rightTV;
    private LinearLayout tipll;

    ///////传入参数
    private String deviceId;                //设备Id 红外Id
    /**
     * Read only when a successful delete is broadcast, so listeners can find the device in its
     * room.
     */
    private String room_id;                 //设备所在房间id
    private String devicesName;             //设备名称
    /**
     * Function id for the current learning session. getHomeCtrlId sets it and sendOrderStudy sends
     * it. Learning replies carry their own func_id, and those reply values are what get tested and
     * saved.
     */
    String func_id;


    /**
     * Toggled by the settings dialog and the finish button. doControl reads it to choose between
     * sending a key and starting to learn one.
     */
    private boolean studyMode = false;

    //点按的自定义的id
    private String custom_num = "";
    /**
     * Holds the id that getDefineId returned for the last normal-mode tap; "-1" means no learned
     * key exists for it.
     */
    private String sensor_id = "";
    private String ir_type = "ir_tv";           //红外类型
    /**
     * Label text of the last tapped key. It is captured in doControl and offered as the default
     * name when a learned key is saved.
     */
    private String keyName = "";

    /**
     * Maps each key string to its button. The same strings are stored as customNum in the server
     * data, which lets doControl, getDefineId and updateUI match buttons to learned keys.
     */
    private Map<String, TextView> keyMap;
    /**
     * Stays null until getData succeeds, and every key case in onClick returns early while it is
     * null. Its custom list is changed in place by addDinfine.
     */
    private ControlBean mControlBean;
    /**
     * Kept as a field so that sendOrderStudyBack can close the dialog that the latest learning
     * request opened.
     */
    private WaitingReceiveDialog mWaitingReceiveDialog;

    /**
     * Only one failure dialog is kept open; receiveFaileDialog closes the previous one before it
     * makes a new one.
     */
    private NormalDialog faileDailog;//配置失败

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_controltv2);
        setStatusBarLightMode();
        // Registration lets the @Subscriber methods receive MQTT replies. onDestroy unregisters
        // this activity.
        EventBus.getDefault().register(this);
        deviceId = getIntentFromBundle("deviceId");
        devicesName = getIntentFromBundle("devicesName");
        room_id = getIntentFromBundle("room_id");

        initView();
        // The request is asynchronous, so keys do nothing until its reply arrives and sets
        // mControlBean.
        getData();

        // mIR is created after the request starts, but it is only read on a key tap, and taps are
        // ignored until mControlBean is loaded.
        mIR = (TV) ETIR.Builder(0x2000);
    }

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

        keyMap = new HashMap<>();
        // The second argument is the key string that is stored as customNum when a button is
        // learned, so it must match the string passed to doControl in onClick.
        findViewIDAndSetClick(R.id.key_home, "tv_home");
        findViewIDAndSetClick(R.id.key_mute, "tv_mute");
        findViewIDAndSetClick(R.id.key_back, "tv_back");
        findViewIDAndSetClick(R.id.key_menu, "tv_menu");

        findViewIDAndSetClick(R.id.key_power, "tv_power");
        findViewIDAndSetClick(R.id.key_1, "tv_key1");
        findViewIDAndSetClick(R.id.key_2, "tv_key2");

        findViewIDAndSetClick(R.id.key_3, "tv_key3");
        findViewIDAndSetClick(R.id.key_4, "tv_key4");
        findViewIDAndSetClick(R.id.key_5, "tv_key5");

        findViewIDAndSetClick(R.id.key_6, "tv_key6");
        findViewIDAndSetClick(R.id.key_7, "tv_key7");
        findViewIDAndSetClick(R.id.key_8, "tv_key8");

        findViewIDAndSetClick(R.id.key_9, "tv_key9");
        findViewIDAndSetClick(R.id.key_0, "tv_key0");
        findViewIDAndSetClick(R.id.key_select, "key_select");

        findViewIDAndSetClick(R.id.key_avtv, "key_avtv");
        findViewIDAndSetClick(R.id.key_volume_out, "tv_volume_out");
        findViewIDAndSetClick(R.id.key_volume_in, "tv_volume_in");

        findViewIDAndSetClick(R.id.key_channel_out, "tv_channel_out");
        findViewIDAndSetClick(R.id.key_channel_in, "tv_channel_in");
        findViewIDAndSetClick(R.id.key_ok, "key_ok");

        findViewIDAndSetClick(R.id.key_up, "key_up");
        findViewIDAndSetClick(R.id.key_down, "key_down");
        findViewIDAndSetClick(R.id.key_left, "key_left");
        findViewIDAndSetClick(R.id.key_right, "key_right");
    }

    /**
     * The cast requires every id given here to be a TextView in the layout. A key string
     * registered twice keeps only its last view.
     */
    private void findViewIDAndSetClick(int id, String key) {
        TextView view = (TextView) findViewById(id);
        view.setOnClickListener(this);
        keyMap.put(key, view);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tb_rightiv:
                // Item 0 of the settings dialog turns on study mode, shows the finish button and
                // shows the tip bar. Any other item asks to delete the remote.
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
            // The finish button leaves study mode and restores the settings icon.
            case R.id.tb_rtv:
                studyMode = false;
                rightIV.setVisibility(View.VISIBLE);
                rightTV.setVisibility(View.GONE);
                tipll.setVisibility(View.GONE);
                break;
            case R.id.key_avtv:           //AV TV切换
                if (mControlBean == null)
                    return;
                // Each case passes two things: the key string that also labels its learned
                // mapping, and the built-in code used when the key has no learned mapping.
                doControl("key_avtv", 0x2025);
                break;
            case R.id.key_home:                   //主页
                if (mControlBean == null)
                    return;
                doControl("tv_home", 0x12001);
                break;
            case R.id.key_mute:         //静音
                if (mControlBean == null)
                    return;
                doControl("tv_mute", 0x200D);
                break;
            case R.id.key_back:
                if (mControlBean == null)
                    return;
                doControl("tv_back", 0x2027);
                break;

            case R.id.key_menu:                //菜单
                if (mControlBean == null)
                    return;
                doControl("tv_menu", 0x2005);
                break;
            case R.id.key_power: //开机
                if (mControlBean == null)
                    return;
                doControl("tv_power", 0x200B);
                break;

            case R.id.key_select:
                if (mControlBean == null)
                    return;
                doControl("key_select", 0x2021);
                break;

            case R.id.key_volume_in://音量加
                if (mControlBean == null)
                    return;
                doControl("tv_volume_in", 0x2009);
                break;
            case R.id.key_channel_in://频道++
                if (mControlBean == null)
                    return;
                doControl("tv_channel_in", 0x2003);
                break;


            case R.id.key_volume_out: //音量-
                if (mControlBean == null)
                    return;
                doControl("tv_volume_out", 0x2001);
                break;

            case R.id.key_channel_out://频道--
                if (mControlBean == null)
                    return;
                doControl("tv_channel_out", 0x2007);
                break;


            case R.id.key_0:
                if (mControlBean == null)
                    return;
                doControl("tv_key0", 0x2023);
                break;
            case R.id.key_1:
                if (mControlBean == null)
                    return;
                doControl("tv_key1", 0x200f);
                break;
            case R.id.key_2:
                if (mControlBean == null)
                    return;
                doControl("tv_key2", 0x2011);
                break;
            case R.id.key_3:
                if (mControlBean == null)
                    return;
                doControl("tv_key3", 0x2013);
                break;
            case R.id.key_4:
                if (mControlBean == null)
                    return;
                doControl("tv_key4", 0x2015);
                break;

            case R.id.key_5:
                if (mControlBean == null)
                    return;
                doControl("tv_key5", 0x2017);
                break;
            case R.id.key_6:
                if (mControlBean == null)
                    return;
                doControl("tv_key6", 0x2019);
                break;
            case R.id.key_7:
                if (mControlBean == null)
                    return;
                doControl("tv_key7", 0x201b);
                break;
            case R.id.key_8:
                if (mControlBean == null)
                    return;
                doControl("tv_key8", 0x201d);
                break;

            case R.id.key_9:
                if (mControlBean == null)
                    return;
                doControl("tv_key9", 0x201f);
                break;

            case R.id.key_ok:
                if (mControlBean == null)
                    return;
                doControl("key_ok", 0x2029);
                break;
            case R.id.key_up:
                if (mControlBean == null)
                    return;
                doControl("key_up", 0x202b);
                break;
            case R.id.key_down:
                if (mControlBean == null)
                    return;
                doControl("key_down", 0x2031);
                break;
            case R.id.key_left:
                if (mControlBean == null)
                    return;
                doControl("key_left", 0x202d);
                break;
            case R.id.key_right:
                if (mControlBean == null)
                    return;
                doControl("key_right", 0x202f);
                break;
        }

    }


    /**
     * Vibrates, remembers the key's label, then branches on studyMode. In study mode it stores the
     * key string and starts learning. Otherwise a learned key is sent by its sensor id, and an
     * unlearned key is sent as library bytes.
     */
    private void doControl(String custom_num, int code) {
        setVibrator();
        // Reads the label before any network step, so the naming dialog later shows the current
        // text of the button, learned name included.
        if (keyMap.containsKey(custom_num)) {
            keyName = keyMap.get(custom_num).getText().toString();
        }

        if (studyMode) {
            // The field must be set before learning starts, because addDinfine and getControlIndex
            // read it once the device reply arrives.
            this.custom_num = custom_num;
            getHomeCtrlId();
        } else {
            sensor_id = getDefineId(custom_num);
            // "-1" is the sentinel from getDefineId meaning that no custom key is bound to this
            // button.
            if ("-1".equals(sensor_id)) {
                byte[] keyValue = getKeyValue(mControlBean.brand, mControlBean.code_bark, code);
                if (keyValue != null) {
                    // NO_WRAP keeps the Base64 text on one line for the JSON study_code field.
                    // When the lookup gives null, nothing is sent.
                    sendDefultKey(Base64.encodeToString(keyValue, Base64.NO_WRAP));
                }
            } else {
                sendDenfineKey(sensor_id);
            }
        }
    }

    /**
     * 获取按键对应的自定义id，没有则返回"-1"
     *
     * @param customNum
     */
    private String getDefineId(String customNum) {
        // Linear search that returns the sensorId of the first entry whose customNum matches;
        // duplicate entries after it are ignored.
        for (int i = 0; i < mControlBean.custom.size(); i++) {
            if (customNum.equals(mControlBean.custom.get(i).customNum)) {
                return mControlBean.custom.get(i).sensorId;
            }
        }
        return "-1";
    }

    /**
     * 默认的按键需要点按的时候需要发送按键
     *
     * @param studyCode
     */
    private void sendDefultKey(String studyCode) {
        // Sends a built-in key as encoded IR bytes, with the user's token and phone, to the
        // "api_send" MQTT topic.
        JSONObject object = new JSONObject();
        object.put("token", App.getInstance().getUserBean().getAuthorization());
        object.put("msg_type", "app_ir_ctrl");
        object.put("app_interface_tag", "android");
        object.put("phone", App.getInstance().getUserBean().getPhone());
        object.put("ir_id", StringUtils.string2Int(deviceId));
        object.put("ir_type", ir_type);
        object.put("study_code", studyCode);
        MqttEngine.getInstance(ctx).publishLimit(object.toJSONString(), "api_send");
    }

    /**
     * Reply to sendDefultKey. Any code other than the string "0", including a missing one, shows a
     * failure toast; a successful reply shows nothing.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "app_ir_ctrl_re")
    private void sendDefultKeyBack(String res) {
        JSONObject jsonObject = JSONUtil.parseObject(res, JSONObject.class);
        if (jsonObject == null)
            return;
        String code = jsonObject.getString("code");
        if (!"0".equals(code)) {
            ToastUtils.show(ctx, "操作失败");
        }
    }

    /**
     * 学习过配置之后的点按键
     *
     * @param funcId
     */
    private void sendDenfineKey(String funcId) {
        JSONObject object = new JSONObject();
        object.put("token", App.getInstance().getUserBean().getAuthorization());
        object.put("msg_type", "app_ir_extra_ctrl");
        object.put("app_interface_tag", "android");
        object.put("phone", App.getInstance().getUserBean().getPhone());
        object.put("ir_id", StringUtils.string2Int(deviceId));
        object.put("ir_type", ir_type);
        object.put("func_id", StringUtils.string2Int(funcId));
        object.put("ctrl_test", false);
        object.put("code", "");
        MqttEngine.getInstance(ctx).publishLimit(object.toJSONString(), "api_send");
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "app_ir_extra_ctrl_re")
    private void sendDenfineKeyBack(String res) {
        JSONObject jsonObject = JSONUtil.parseObject(res, JSONObject.class);
        if (jsonObject == null)
            return;
        String code = jsonObject.getString("code");
        if (!"0".equals(code)) {
            ToastUtils.show(ctx, "操作失败");
        }
    }


    /**
     * A code of 0 returns null without a lookup. Otherwise the brand array is fetched and its
     * entry at index selects the table that is searched for code. Any exception, such as an index
     * outside the array, is printed and gives null.
     */
    private byte[] getKeyValue(int brand, int index, int code) {
        if (code == 0)
            return null;
        byte[] buf = null;
        try {
            int[] int_dat = mIR.GetBrandArray(brand);
            buf = mIR.Search(int_dat[index], code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buf;
    }

    //删除遥控器
    private void deleteControlDialog() {
        UIDialog.showCenterDialog(ctx, "确定要删除此遥控器？", "确定", new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                deleteIR();
            }
        });
    }

    //提示将遥控器对准设备，点击开始学习
    final void showAddStydy() {
        // Shows the learning prompt. Pressing its button opens the waiting dialog at once and
        // sends the study order one second later.
        UIDialog.showCenterDialog(ctx, "将遥控器对准叮当宝贝!\n点击“开始学习”", "开始学习", new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                // The order is sent after the delay and the waiting dialog is opened first, so the
                // dialog is already showing when the reply comes back.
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
     * 发送指令给设备，开始学习
     */
    private void sendOrderStudy() {
        // Asks the device to learn a code for func_id. The result comes back in
        // sendOrderStudyBack.
        JSONObject object = new JSONObject();
        object.put("token", App.getInstance().getUserBean().getAuthorization());
        object.put("msg_type", "app_ir_extra_study");
        object.put("app_interface_tag", "android");
        object.put("phone", App.getInstance().getUserBean().getPhone());
        object.put("ir_id", StringUtils.string2Int(deviceId));
        object.put("ir_type", ir_type);
        object.put("func_id", StringUtils.string2Int(func_id));
        MqttEngine.getInstance(ctx).publishLimit(object.toJSONString(), "api_send");
    }

    /**
     * 发送学习遥控器命令返回
     *
     * @param res
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "app_ir_extra_study_re")
    private void sendOrderStudyBack(String res) {
        JSONObject jsonObject = JSONUtil.parseObject(res, JSONObject.class);
        if (jsonObject == null)
            return;
        String code = jsonObject.getString("code");

        // The waiting dialog closes for any reply that parses, before the outcome is checked.
        if (mWaitingReceiveDialog != null && mWaitingReceiveDialog.isShowing()) {
            mWaitingReceiveDialog.dismiss();
        }
        // A code other than "0" opens the retry dialog. With code "0", ret 1 plus a non-empty
        // learned code goes on to confirmation, ret 0 shows a toast, and any other ret does
        // nothing more.
        if ("0".equals(code)) {
            JSONObject data = jsonObject.getJSONObject("data");
            String ir_id = data.getString("ir_id");
            String func_id = data.getString("func_id");
            String code2 = data.getString("code");
            int ret = data.getIntValue("ret");
            if (ret == 1) {     //成功
                if (TextUtils.isEmpty(code2)) {
                    ToastUtils.show(ctx, "学习码为空");
                } else
                    receiveSucessDialog(ir_id, func_id, code2);
            } else if (ret == 0) {// 失败
                ToastUtils.show(ctx, "获取学习码失败");
            }
        } else {
            receiveFaileDialog();
        }
    }

    /**
     * 接收学习中弹窗
     */
    private void waitingReceiveDialog() {
        // The dialog's item callback opens the failure dialog, which gives the user a way to retry
        // from the waiting state.
        mWaitingReceiveDialog = new WaitingReceiveDialog(ctx, "单击遥控器按键\n请勿长按", new OnItemClickListener<String>() {
            @Override
            public void onItemClick(int group, int position, String item) {
                receiveFaileDialog();

            }
        });
        mWaitingReceiveDialog.show();
    }

    /**
     * 接收失败弹窗
     */
    private void receiveFaileDialog() {
        // Closing the old dialog first stops repeated failures from stacking dialogs.
        if (faileDailog != null && faileDailog.isShowing()) faileDailog.dismiss();
        // Retrying repeats the same steps as the learning prompt: the waiting dialog opens, then
        // sendOrderStudy runs after one second.
        faileDailog = UIDialog.showCenterDialog2(ctx, "学习失败，请重新尝试","重新配置", new OnBtnClickL() {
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
     * 接收成功弹窗
     */
    private void receiveSucessDialog(final String ir_id, final String func_id, final String code) {

        // Position 1 confirms the learned code and moves on to naming it. Position 2 sends it once
        // as a test. The dialog closes on neither, so testing can be repeated before confirming.
        new RFReceiveDialog(ctx, new OnItemClickListener<String>() {
            @Override
            public void onItemClick(int group, int position, String item) {
                if (position == 1) { //确定按钮
                    showDialogOk(ir_id, func_id);

                } else if (position == 2) {  //试一试
                    sendOrderControl(ir_id, func_id, code);
                }
            }

        }).show();

    }

    /**
     * 发送按键测试
     *
     * @param ir_id
     * @param func_id
     * @param code
     */
    private void sendOrderControl(String ir_id, String func_id, String code) {
        // Same message type as sendDenfineKey, but ctrl_test is true and the learned code is sent
        // along, so the code is tried before it is saved.
        JSONObject object = new JSONObject();
        object.put("token", App.getInstance().getUserBean().getAuthorization());
        object.put("msg_type", "app_ir_extra_ctrl");
        object.put("app_interface_tag", "android");
        object.put("phone", App.getInstance().getUserBean().getPhone());
        object.put("ir_id", StringUtils.string2Int(ir_id));
        object.put("ir_type", ir_type);
        object.put("func_id", StringUtils.string2Int(func_id));
        object.put("ctrl_test", true);
        object.put("code", code);
        MqttEngine.getInstance(ctx).publishLimit(object.toJSONString(), "api_send");

    }

    /**
     * The name entered is passed with the learned ir_id and func_id to addDinfine.
     */
    private void showDialogOk(final String ir_id, final String func_id) {
        new IRNameDialog(ctx, keyName, new OnItemClickListener<String>() {
            @Override
            public void onItemClick(int group, int position, String item) {
                addDinfine(ir_id, func_id, item);
            }
        }).show();
    }


    /**
     * 更新UI
     */
    private void updateUI() {
        // Writes each learned name onto its button, matched through keyMap by customNum; entries
        // with no button are skipped. A four-character name is split into two lines of two, so
        // "ABCD" shows as "AB" over "CD".
        if (mControlBean == null)
            return;
        for (int i = 0; i < mControlBean.custom.size(); i++) {
            TextView view = keyMap.get(mControlBean.custom.get(i).customNum);
            if (view != null) {
                if (mControlBean.custom.get(i).ctrlName.length() == 4) {
                    view.setText(mControlBean.custom.get(i).ctrlName.substring(0, 2) + "\n" + mControlBean.custom.get(i).ctrlName.substring(2, 4));
                } else {
                    view.setText(mControlBean.custom.get(i).ctrlName);
                }
            }
        }
    }

    /**
     * 获取网络数据
     */
    private void getData() {
        // Loads the remote's saved data for deviceId with the user's authorization header. On
        // success it sets mControlBean and refreshes the labels; otherwise the server message is
        // shown.
        Map<String, String> params = new HashMap<>();
        params.put("id", deviceId);
        final String authorization = App.getInstance().getUserBean().getAuthorization();
        HttpUtils.getRequest(ctx, "https://api.example/app/homeCtrl/ir").params(params).headers("Authorization", authorization).execute(new StringCallbackDefault(ctx) {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    BaseData baseData = BaseDataUtil.getDataObject(s, ControlBean.class);
                    if (baseData.isBackOK()) {
                        mControlBean = (ControlBean) baseData.data;
                        updateUI();
                    } else {
                        ToastUtils.show(ControlTVActivity.this.ctx, baseData.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void deleteIR() {
        // Asks over MQTT for this IR device to be deleted; deleteIRBack handles the reply.
        JSONObject object = new JSONObject();
        object.put("token", App.getInstance().getUserBean().getAuthorization());
        object.put("msg_type", "app_ir_del");
        object.put("app_interface_tag", "android");
        object.put("phone", App.getInstance().getUserBean().getPhone());
        object.put("ir_id", StringUtils.string2Int(deviceId));
        MqttEngine.getInstance(ctx).publishLimit(object.toJSONString(), "api_send");
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "app_ir_del_re")
    private void deleteIRBack(String res) {
        JSONObject jsonObject = JSONUtil.parseObject(res, JSONObject.class);
        if (jsonObject == null)
            return;
        String code = jsonObject.getString("code");

        // On success the activity posts a "delDevideRefresh" event with room, device and type so
        // other screens can refresh, then calls postDelayFinish with 500.
        if (!"0".equals(code)) {
            ToastUtils.show(ctx, "操作失败");
        } else {
            ToastUtils.show(ctx, "删除成功");
            JSONObject object = new JSONObject();
            object.put("roomId", room_id);
            object.put("deviceId", deviceId);
            object.put("deviceType", "ir_tv");
            EventBus.getDefault().post(object, "delDevideRefresh");
            postDelayFinish(500);
        }
    }

    /**
     * 获取下一个可用的功能码（已有自定义功能码的最大值加一，最小为4）
     *
     * @return
     */
    private String getMaxFunid() {
        // Starts at 3, so an empty custom list gives "4". With sensor ids "5" and "9" the highest
        // is 9, and "10" is returned. Ids that are not above 3 never lower the result.
        int max = 3;
        for (int i = 0; i < mControlBean.custom.size(); i++) {
            if (max < StringUtils.string2Int(mControlBean.custom.get(i).sensorId)) {
                max = StringUtils.string2Int(mControlBean.custom.get(i).sensorId);
            }
        }
        max++;
        return max + "";
    }

    /**
     * 获取可用的自定义功能码并提示开始学习
     */
    private void getHomeCtrlId() {
        // The func id is computed locally from the loaded custom list, so mControlBean must
        // already be set, which onClick's null checks ensure.
        func_id = getMaxFunid();
        showAddStydy();
    }

    /**
     * 添加自定义按键
     *
     * @param ir_id
     * @param func_id
     * @param customName
     */
    private void addDinfine(final String ir_id, final String func_id, final String customName) {
        // Saves the learned key on the server, bound to the button string held in custom_num. On
        // success it updates the local list to match and refreshes the labels, with no reload from
        // the server.
        Map<String, String> params = new HashMap<>();
        params.put("id", ir_id);
        params.put("custom_id", func_id);
        params.put("custom_num", custom_num);
        params.put("custom_name", customName);
        final String authorization = App.getInstance().getUserBean().getAuthorization();
        HttpUtils.postRequest(ctx, "https://api.example/app/homeCtrl/ir/addCustom").params(params).headers("Authorization", authorization).execute(new StringCallbackDefault(ctx) {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    BaseData baseData = BaseDataUtil.getDataString(s);
                    if (baseData.isBackOK()) {
                        ToastUtils.show(ControlTVActivity.this.ctx, "添加成功");
                        // If the button already has an entry, that entry is overwritten in place.
                        // Otherwise a new one is added, so each button keeps at most one entry
                        // from this path.
                        int index = getControlIndex();
                        if (index == -1) {
                            ControlBean.CustomBean customBean = new ControlBean.CustomBean();
                            customBean.sensorId = func_id;
                            customBean.customNum = custom_num;
                            customBean.ctrlName = customName;
                            mControlBean.custom.add(customBean);
                        } else {
                            mControlBean.custom.get(index).sensorId = func_id;
                            mControlBean.custom.get(index).customNum = custom_num;
                            mControlBean.custom.get(index).ctrlName = customName;
                        }
                        updateUI();
                    } else {
                        ToastUtils.show(ControlTVActivity.this.ctx, baseData.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取自定义点按的index
     *
     * @return
     */
    private int getControlIndex() {
        // Returns the position of the first entry whose customNum equals the custom_num field, or
        // -1 if none matches.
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
        // Unregistering here pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
