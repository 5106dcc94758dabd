/*
 * Runs an infrared remote screen: it loads the remote's saved settings over HTTP, turns key taps
 * into control messages published over MQTT, and runs a learning flow that records new codes for
 * keys. Key taps go through doControl, which sends a stored learned code by its id, or, when that
 * key has none, looks up a code in the ETIR library by brand, code_bark and key code. In study
 * mode the same taps start learning instead: a func_id is chosen, a study request is sent, and the
 * reply leads either to naming and saving over HTTP or to a test send. Replies are handled by
 * EventBus subscribers tagged with the request's msg_type plus _re, delivered on the main thread,
 * which is why the activity registers in onCreate and unregisters in onDestroy. mControlBean is
 * shared state: it stays null until the HTTP load succeeds, and a successful save updates its
 * custom list in place before the key labels are redrawn.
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
import com.sellavia.hoopeu.control.ir.PJT;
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

public class ControlPJTActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = ControlPJTActivity.class.getSimpleName();
    private ImageView rightIV;
    private TextView rightTV;

    /**
     * Code library handle, built in onCreate through ETIR.Builder and cast to PJT; getKeyValue
     * reads brand tables and key codes from it.
     */
    private PJT mIR = null;

    /**
     * Read from the intent; deviceId is the id of the HTTP load and, parsed with string2Int, the
     * ir_id of every MQTT message this screen sends except the test send.
     */
    private String deviceId;
    private String devicesName;
    private String room_id;
    /**
     * When true, key taps start learning for that key instead of sending anything; set by the
     * settings dialog's first choice and cleared by the done text.
     */
    private boolean studyMode = false;
    /**
     * Maps each key's custom_num string, such as pjt_ok, to its label view; the same strings name
     * entries in mControlBean.custom, so labels and learned entries line up.
     */
    private Map<String, TextView> keyMap;

    /**
     * Null until getData succeeds; onClick ignores key taps until then because getDefineId,
     * getKeyValue and the learning code all read it.
     */
    private ControlBean mControlBean;
    /**
     * Key being learned: set when a key is tapped in study mode and read again when the learned
     * code is saved and matched in the local list.
     */
    private String custom_num = "";
    private String sensor_id = "";
    /**
     * Sent as ir_type in every control and study message.
     */
    private String ir_type = "ir_proj";

    /**
     * Package-private so ControlPJTFuncIdCallback can set it. Holds the id the next learned code is stored
     * under.
     */
    String func_id;
    /**
     * Label of the most recently tapped key, offered as the starting name when a learned code is
     * saved.
     */
    private String keyName = "";
    /**
     * Held so the study reply can dismiss the latest waiting dialog.
     */
    private WaitingReceiveDialog mWaitingReceiveDialog;
    private NormalDialog faileDailog;
    private LinearLayout tipll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_controlpjt2);
        setStatusBarLightMode();
        // Registered before any request can be sent so the tagged @Subscriber replies reach this
        // activity.
        EventBus.getDefault().register(this);
        deviceId = getIntentFromBundle("deviceId");
        devicesName = getIntentFromBundle("devicesName");
        room_id=getIntentFromBundle("room_id");
        initView();
        // Asynchronous: mControlBean is filled in later by the callback, which then relabels the
        // keys.
        getData();
        mIR = (PJT) ETIR.Builder(0xA000);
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
        findViewIDAndSetClick(R.id.key_exit, "pjt_exit");
        findViewIDAndSetClick(R.id.key_computer, "pjt_computer");
        findViewIDAndSetClick(R.id.key_menu, "pjt_menu");
        findViewIDAndSetClick(R.id.key_signal, "pjt_signal");
        findViewIDAndSetClick(R.id.key_zoom_in, "pjt_zoom_in");
        findViewIDAndSetClick(R.id.key_picture_in, "pjt_picture_in");
        findViewIDAndSetClick(R.id.key_volume_in, "pjt_volume_in");
        findViewIDAndSetClick(R.id.key_zoom_out, "pjt_zoom_out");
        findViewIDAndSetClick(R.id.key_picture_out, "pjt_picture_out");
        findViewIDAndSetClick(R.id.key_volume_out, "pjt_volume_out");
        findViewIDAndSetClick(R.id.key_brightness, "pjt_brightness");
        findViewIDAndSetClick(R.id.key_pause, "pjt_pause");
        findViewIDAndSetClick(R.id.key_video, "pjt_video");
        findViewIDAndSetClick(R.id.key_power_on, "pjt_power_on");
        findViewIDAndSetClick(R.id.key_power_off, "pjt_power_off");
        findViewIDAndSetClick(R.id.key_mute, "pjt_mute");
        findViewIDAndSetClick(R.id.key_auto, "pjt_auto");
        findViewIDAndSetClick(R.id.key_ok, "pjt_ok");
        findViewIDAndSetClick(R.id.key_up, "pjt_up");
        findViewIDAndSetClick(R.id.key_down, "pjt_down");
        findViewIDAndSetClick(R.id.key_left, "pjt_left");
        findViewIDAndSetClick(R.id.key_right, "pjt_right");
    }


    /**
     * Every key view must be a TextView, as the cast shows; storing it under the custom_num that
     * onClick later passes to doControl lets doControl read its label and updateUI rewrite it.
     */
    private void findViewIDAndSetClick(int id, String custom_num) {
        TextView textView = (TextView) findViewById(id);
        textView.setOnClickListener(this);
        keyMap.put(custom_num, textView);
    }

    @Override
    public void onClick(View view) {
        // Each key case passes its custom_num and a library key code to doControl; the key code is
        // used only when no learned code is stored for that key.
        switch (view.getId()) {
            case R.id.key_auto:
                if (mControlBean == null) return;
                doControl("pjt_auto", 40999);
                break;

            case R.id.key_back:
                if (mControlBean == null) return;
                doControl("pjt_back", 40991);
                break;

            case R.id.key_exit:
                if (mControlBean == null) return;
                doControl("pjt_exit", 40991);
                break;

            case R.id.key_zoom_in:
                if (mControlBean == null) return;
                doControl("pjt_zoom_in", 40971);
                break;

            case R.id.key_zoom_out:
                if (mControlBean == null) return;
                doControl("pjt_zoom_out", 40973);
                break;

            case R.id.key_picture_in:
                if (mControlBean == null) return;
                doControl("pjt_picture_in", 40975);
                break;

            case R.id.key_picture_out:
                if (mControlBean == null) return;
                doControl("pjt_picture_out", 40977);
                break;

            case R.id.key_volume_in:
                if (mControlBean == null) return;
                doControl("pjt_volume_in", 40993);
                break;

            case R.id.key_volume_out:
                if (mControlBean == null) return;
                doControl("pjt_volume_out", 40995);
                break;

            case R.id.key_mute:
                if (mControlBean == null) return;
                doControl("pjt_mute", 40997);
                break;

            case R.id.key_brightness:
                if (mControlBean == null) return;
                doControl("pjt_brightness", 41003);
                break;

            case R.id.key_pause:
                if (mControlBean == null) return;
                doControl("pjt_pause", 41001);
                break;

            case R.id.key_computer:
                if (mControlBean == null) return;
                doControl("pjt_computer", 40965);
                break;

            case R.id.key_video:
                if (mControlBean == null) return;
                doControl("pjt_video", 40967);
                break;

            case R.id.key_signal:
                if (mControlBean == null) return;
                doControl("pjt_signal", 40969);
                break;

            case R.id.key_power_on:
                if (mControlBean == null) return;
                doControl("pjt_power_on", 40961);
                break;

            case R.id.key_power_off:
                if (mControlBean == null) return;
                doControl("pjt_power_off", 40963);
                break;

            case R.id.key_menu:
                if (mControlBean == null) return;
                doControl("pjt_menu", 40979);
                break;

            case R.id.key_ok:
                if (mControlBean == null) return;
                doControl("pjt_ok", 40981);
                break;

            case R.id.key_up:
                if (mControlBean == null) return;
                doControl("pjt_up", 40983);
                break;

            case R.id.key_down:
                if (mControlBean == null) return;
                doControl("pjt_down", 40989);
                break;

            case R.id.key_left:
                if (mControlBean == null) return;
                doControl("pjt_left", 40985);
                break;

            case R.id.key_right:
                if (mControlBean == null) return;
                doControl("pjt_right", 40987);
                break;

            // Settings icon: choice 0 enters study mode, swapping the icon for the done text and
            // showing the tip; any other choice asks to delete the remote.
            case R.id.tb_rightiv:
                new ControlSetDialog(ctx, new OnItemClickListener<String>() {
                    @Override
                    public void onItemClick(int group, int choice, String msg) {
                        if (choice == 0) {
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

            // Done text leaves study mode and restores the toolbar icon and hidden tip.
            case R.id.tb_rtv:
                studyMode = false;
                rightIV.setVisibility(View.VISIBLE);
                rightTV.setVisibility(View.GONE);
                tipll.setVisibility(View.GONE);
                break;
        }
    }

    private void doControl(String custom_num, int keyCode) {
        setVibrator();
        // The tapped key's label is recorded in either mode, so the naming dialog can offer it
        // later.
        if (keyMap.containsKey(custom_num)) {
            keyName = keyMap.get(custom_num).getText().toString();
        }
        // In study mode nothing is sent yet: the key is remembered and getHomeCtrlId picks the
        // func_id and opens the learning prompt.
        if(studyMode){
            this.custom_num=custom_num;
            getHomeCtrlId();
        }else {
            // A learned entry beats the library code, and -1 marks none. Example: if custom holds
            // customNum pjt_ok with sensorId 7, tapping OK publishes func_id 7; with no such entry
            // the library code for 40981 is Base64-encoded and sent.
            sensor_id = getDefineId(custom_num);
            if ("-1".equals(sensor_id)) {
                // Null means keyCode was 0 or the library lookup threw, so a failure toast is
                // shown and nothing is published.
                byte[] keyValue = getKeyValue(mControlBean.brand, mControlBean.code_bark, keyCode);
                if (keyValue == null) {
                    ToastUtils.show(ctx, "操作失败");
                    return;
                }
                // NO_WRAP keeps the Base64 text free of line breaks inside the JSON string.
                sendDefultKey(Base64.encodeToString(keyValue, Base64.NO_WRAP));
            } else {
                sendDenfineKey(sensor_id);
            }
        }
    }

    /**
     * Linear scan; the first entry with a matching customNum wins, so a later duplicate is never
     * used.
     */
    private String getDefineId(String custom_num) {
        for (int i = 0; i < mControlBean.custom.size(); i++) {
            if (custom_num.equals(mControlBean.custom.get(i).customNum)) {
                return mControlBean.custom.get(i).sensorId;
            }
        }
        return "-1";
    }

    /**
     * Sends a library code: study_code carries the raw key bytes as Base64.
     */
    private void sendDefultKey(String code) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", App.getInstance().getUserBean().getAuthorization());
        jsonObject.put("msg_type", "app_ir_ctrl");
        jsonObject.put("app_interface_tag", "android");
        jsonObject.put("phone", App.getInstance().getUserBean().getPhone());
        jsonObject.put("ir_id", StringUtils.string2Int(deviceId));
        jsonObject.put("ir_type", ir_type);
        jsonObject.put("study_code", code); //code转成base64
        MqttEngine.getInstance(ctx).publishLimit(jsonObject.toJSONString(), "api_send");
    }

    //发送默认键值code
    @Subscriber(mode = ThreadMode.MAIN, tag = "app_ir_ctrl_re")
    private void sendDefultKeyBack(String msg) {
        JSONObject jsonObject = JSONUtil.parseObject(msg, JSONObject.class);
        if (jsonObject == null) return;
        String code = jsonObject.getString("code");
        if (!"0".equals(code)) {
            ToastUtils.show(ctx, "操作失败");
        }
    }

    //发送自定义键值code
    private void sendDenfineKey(String sensor_id) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", App.getInstance().getUserBean().getAuthorization());
        jsonObject.put("msg_type", "app_ir_extra_ctrl");
        jsonObject.put("app_interface_tag", "android");
        jsonObject.put("phone", App.getInstance().getUserBean().getPhone());
        jsonObject.put("ir_id", StringUtils.string2Int(deviceId));
        jsonObject.put("ir_type", ir_type);
        jsonObject.put("func_id", StringUtils.string2Int(sensor_id));
        jsonObject.put("ctrl_test", false);
        jsonObject.put("code", "");
        MqttEngine.getInstance(ctx).publishLimit(jsonObject.toJSONString(), "api_send");
    }

    //发送自定义键值code
    @Subscriber(mode = ThreadMode.MAIN, tag = "app_ir_extra_ctrl_re")
    private void sendDenfineKeyBack(String msg) {
        JSONObject jsonObject = JSONUtil.parseObject(msg, JSONObject.class);
        if (jsonObject == null) return;
        String code = jsonObject.getString("code");
        if (!"0".equals(code)) {
            ToastUtils.show(ctx, "操作失败");
        }
    }

    /**
     * Takes the brand's table, picks its entry at index code_bark and searches it for keyCode; any
     * exception, such as code_bark outside the table, is printed and null is returned.
     */
    private byte[] getKeyValue(int brand, int code_bark, int keyCode) {
        if (keyCode == 0) return null;
        byte[] keyValue = null;
        try {
            int[] codeArray = mIR.GetBrandArray(brand);
            keyValue = mIR.Search(codeArray[code_bark], keyCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return keyValue;
    }

    /**
     * Deletion only goes out after the user confirms in the center dialog.
     */
    private void deleteControlDialog() {
        UIDialog.showCenterDialog(ctx, "确定要删除此遥控器？", "确定", new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                deleteIR();
            }
        });
    }

    /**
     * Package-visible so the func_id callback can open it too. On confirm the waiting dialog
     * appears at once and the study request follows 1000 ms later; func_id must already be set,
     * since sendOrderStudy reads it when the delay ends.
     */
    final void showAddStydy() {
        UIDialog.showCenterDialog(ctx, "将遥控器对准叮当宝贝!\n点击“开始学习”", "开始学习", new OnBtnClickL() {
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

    private void sendOrderStudy() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", App.getInstance().getUserBean().getAuthorization());
        jsonObject.put("msg_type", "app_ir_extra_study");
        jsonObject.put("app_interface_tag", "android");
        jsonObject.put("phone", App.getInstance().getUserBean().getPhone());
        jsonObject.put("ir_id", StringUtils.string2Int(deviceId));
        jsonObject.put("ir_type", ir_type);
        jsonObject.put("func_id", StringUtils.string2Int(func_id));
        MqttEngine.getInstance(ctx).publishLimit(jsonObject.toJSONString(), "api_send");
    }

    /**
     * Any parsed reply closes the waiting dialog. With code 0, ret 1 and a non-empty learned code
     * the success dialog opens; ret 0 gives a toast; other ret values do nothing; a non-zero code
     * opens the retry dialog.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "app_ir_extra_study_re")
    private void sendOrderStudyBack(String msg) {
        JSONObject jsonObject = JSONUtil.parseObject(msg, JSONObject.class);
        if (jsonObject == null) return;
        String code = jsonObject.getString("code");
        if (mWaitingReceiveDialog != null && mWaitingReceiveDialog.isShowing()) {
            mWaitingReceiveDialog.dismiss();
        }
        if ("0".equals(code)) {
            // ir_id and func_id come from the reply, not the fields, and these are what later get
            // saved or tested.
            JSONObject dataJSON = jsonObject.getJSONObject("data");
            String ir_id = dataJSON.getString("ir_id");
            String func_id = dataJSON.getString("func_id");
            String code2 = dataJSON.getString("code");
            int ret = dataJSON.getIntValue("ret");
            if (ret == 1) {  //0接收异常， 1接收正常
                if (TextUtils.isEmpty(code2)) {
                    ToastUtils.show(ctx, "学习码为空");
                    return;
                }
                receiveSucessDialog(ir_id, func_id, code2);
            } else if (ret == 0) {
                ToastUtils.show(ctx, "获取学习码失败");
            }
        } else {
            receiveFaileDialog();
        }
    }

    /**
     * Replaces mWaitingReceiveDialog so the study reply dismisses the newest one; any item
     * callback from this dialog is treated as a failure and opens the retry dialog.
     */
    private void waitingReceiveDialog() {
        mWaitingReceiveDialog = new WaitingReceiveDialog(ctx, "单击遥控器按键\n请勿长按", new OnItemClickListener<String>() {
            @Override
            public void onItemClick(int group, int choice, String msg) {
                receiveFaileDialog();
            }
        });
        mWaitingReceiveDialog.show();
    }

    /**
     * A failure dialog still showing is dismissed first, so the field tracks the only open one.
     * Retry repeats showAddStydy's sequence with the current func_id.
     */
    private void receiveFaileDialog() {
        if (faileDailog != null && faileDailog.isShowing()) {
            faileDailog.dismiss();
        }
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

    /**
     * Choice 1 saves the code under a name, choice 2 sends it once as a test; the dialog's other
     * choices do nothing here.
     */
    private void receiveSucessDialog(final String ir_id, final String func_id, final String code) {
        new RFReceiveDialog(ctx, new OnItemClickListener<String>() {
            @Override
            public void onItemClick(int group, int choice, String msg) {
                if (choice == 1) {
                    showDialogOk(ir_id, func_id);
                } else if (choice == 2) {
                    sendOrderControl(ir_id, func_id, code);
                }
            }
        }).show();
    }

    // 测试遥控按键指令发送
    private void sendOrderControl(String ir_id, String func_id, String code) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", App.getInstance().getUserBean().getAuthorization());
        jsonObject.put("msg_type", "app_ir_extra_ctrl");
        jsonObject.put("app_interface_tag", "android");
        jsonObject.put("phone", App.getInstance().getUserBean().getPhone());
        jsonObject.put("ir_id", StringUtils.string2Int(ir_id));
        jsonObject.put("ir_type", ir_type);
        jsonObject.put("func_id", StringUtils.string2Int(func_id));
        jsonObject.put("ctrl_test", true);
        jsonObject.put("code", code);
        MqttEngine.getInstance(ctx).publishLimit(jsonObject.toJSONString(), "api_send");
    }

    /**
     * The name dialog starts from keyName, and its callback's string is the chosen name.
     */
    private void showDialogOk(final String ir_id, final String func_id) {
        new IRNameDialog(ctx, keyName, new OnItemClickListener<String>() {
            @Override
            public void onItemClick(int group, int choice, String custom_name) {
                addDinfine(ir_id, func_id, custom_name);
            }
        }).show();
    }

    /**
     * Relabels keys from the custom entries, skipping entries whose customNum has no view; keys
     * with no entry keep their text. A name of exactly 4 characters is split 2 and 2 over two
     * lines, so ABCD becomes AB, newline, CD; other lengths are shown as they are.
     */
    private void updateUI() {
        if (mControlBean == null) return;
        for (int i = 0; i < mControlBean.custom.size(); i++) {
            TextView textView = keyMap.get(mControlBean.custom.get(i).customNum);
            if (textView == null) continue;
            if (mControlBean.custom.get(i).ctrlName.length() == 4) {
                textView.setText(mControlBean.custom.get(i).ctrlName.substring(0, 2) + "\n" + mControlBean.custom.get(i).ctrlName.substring(2, 4));
            } else {
                textView.setText(mControlBean.custom.get(i).ctrlName);
            }
        }
    }

    /**
     * On an OK response mControlBean is set and the labels refreshed; otherwise the server's msg
     * is toasted. A parse exception is printed and leaves mControlBean unchanged.
     */
    private void getData() {
        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("id", deviceId);
        String token = App.getInstance().getUserBean().getAuthorization();
        HttpUtils.getRequest(ctx, "https://www.vendor.example/app/homeCtrl/ir").
                params(mapParams).headers("Authorization", token).execute(new StringCallbackDefault(ctx) {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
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


    private void deleteIR() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", App.getInstance().getUserBean().getAuthorization());
        jsonObject.put("msg_type", "app_ir_del");
        jsonObject.put("app_interface_tag", "android");
        jsonObject.put("phone", App.getInstance().getUserBean().getPhone());
        jsonObject.put("ir_id", StringUtils.string2Int(deviceId));
        MqttEngine.getInstance(ctx).publishLimit(jsonObject.toJSONString(), "api_send");
    }

    /**
     * On success a delDevideRefresh event carrying roomId, deviceId and deviceType ir_pjt is
     * posted, then postDelayFinish is called with 500.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "app_ir_del_re")
    private void deleteIRBack(String msg) {
        JSONObject jsonObject = JSONUtil.parseObject(msg, JSONObject.class);
        if (jsonObject == null) return;
        String code = jsonObject.getString("code");
        if (!"0".equals(code)) {
            ToastUtils.show(ctx, "操作失败");
        } else {
            ToastUtils.show(ctx, "删除成功");
            JSONObject object=new JSONObject();
            object.put("roomId",room_id);
            object.put("deviceId",deviceId);
            object.put("deviceType","ir_pjt");
            EventBus.getDefault().post(object, "delDevideRefresh");
            postDelayFinish(500);
        }
    }

    /**
     * Returns one more than the largest sensorId, never less than 4: no entries gives 4, sensorIds
     * 5 and 9 give 10, sensorIds 1 and 2 give 4. Ids are compared as values from
     * StringUtils.string2Int.
     */
    private String getMaxFunid() {
        int number = 3;
        for (int i = 0; i < mControlBean.custom.size(); i++) {
            if (number < StringUtils.string2Int(mControlBean.custom.get(i).sensorId)) {
                number = StringUtils.string2Int(mControlBean.custom.get(i).sensorId);
            }
        }
        number++;
        return "" + number;
    }

    /**
     * Runs for a key tapped in study mode; the chosen id waits in func_id until sendOrderStudy
     * reads it after the prompt's delay.
     */
    private void getHomeCtrlId() {
        func_id = getMaxFunid();
        showAddStydy();
    }

    //添加遥控指令
    private void addDinfine(String ir_id, final String func_id, final String custom_name) {
        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("id", ir_id);
        mapParams.put("custom_id", func_id);
        mapParams.put("custom_num", custom_num);
        mapParams.put("custom_name", custom_name);
        String token = App.getInstance().getUserBean().getAuthorization();
        HttpUtils.postRequest(ctx, "https://www.vendor.example/app/homeCtrl/ir/addCustom").
                params(mapParams).headers("Authorization", token).execute(new StringCallbackDefault(ctx) {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    BaseData baseData = BaseDataUtil.getDataString(s);
                    if (baseData.isBackOK()) {
                        ToastUtils.show(ctx, "添加成功");
                        // Keeps one entry per custom_num locally: an existing entry for the key is
                        // overwritten, otherwise a new one is appended.
                        int control_index = getControlIndex();
                        if (control_index == -1) {
                            ControlBean.CustomBean customBean = new ControlBean.CustomBean();
                            customBean.sensorId = func_id;
                            customBean.customNum = custom_num;
                            customBean.ctrlName = custom_name;
                            mControlBean.custom.add(customBean);
                        } else {
                            mControlBean.custom.get(control_index).sensorId = func_id;
                            mControlBean.custom.get(control_index).customNum = custom_num;
                            mControlBean.custom.get(control_index).ctrlName = custom_name;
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

    /**
     * Index of the first entry whose customNum equals the custom_num field, or -1.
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
        EventBus.getDefault().unregister(this);
    }
}
