/*
 * Drives an infrared audio remote screen. On start it loads the device's control data over HTTP,
 * relabels buttons that have custom bindings, and builds a key-code generator from the ETIR
 * library. In normal mode a key press sends either a generated IR code or a learned key's id as an
 * MQTT message, and replies arrive as event-bus messages handled on the main thread. In study mode
 * a key press picks a func_id, asks for a code to be learned, and lets the user test it or name
 * and save it over HTTP. Deleting the remote also goes over MQTT and closes the screen on success.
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
import com.sellavia.hoopeu.control.ir.AUDIO;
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
 * mControlBean stays null until getData succeeds, and the key handlers and lookups all read it, so
 * key presses do nothing before the load finishes.
 */
public class ControlAudioActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = ControlAudioActivity.class.getSimpleName();

    private String deviceId;
    private String devicesName;
    private String room_id;
    private ControlBean mControlBean;
    private ImageView rightIV;
    private TextView rightTV;
    /**
     * Maps each key's custom name, such as audio_mute, to its button; filled once in initView and
     * used both to read a key's label and to relabel keys from custom bindings.
     */
    private Map<String,TextView> keyMap;
    /**
     * Code generator from the ETIR library, used only by getKeyValue for keys with no custom
     * binding.
     */
    private AUDIO mIR = null;

    /**
     * True while learning keys: set by the settings dialog and cleared by the done button, it
     * makes doControl start a study session instead of sending.
     */
    private boolean studyMode = false;
    /**
     * Custom name of the key being learned; set in doControl and read again when the learned key
     * is saved and merged into the local list.
     */
    private String custom_num = "";
    /**
     * Label of the last pressed key, offered as the default name when a learned key is saved.
     */
    private String keyName = "";
    /**
     * sensor_id 遥控按键定义id,默认按键为-1
     */
    private String sensor_id = "";
    /**
     * Kept so the study reply handler can dismiss it.
     */
    private WaitingReceiveDialog mWaitingReceiveDialog;
    private LinearLayout tipll;
    /**
     * Sent as ir_type in every IR message and reused as the device type in the delete refresh
     * event.
     */
    private String ir_type = "ir_sound";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_controlaudio2);
        setStatusBarLightMode();
        // Registering before any MQTT send lets the tagged reply handlers below receive their
        // messages; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        deviceId = getIntentFromBundle("deviceId");
        devicesName = getIntentFromBundle("devicesName");
        room_id = getIntentFromBundle("room_id");
        initView();
        // The request is asynchronous, so the buttons only act once its reply fills mControlBean.
        getData();
        // Built with a fixed device constant from the ETIR library and cast to AUDIO; getKeyValue
        // looks up brand tables and codes on it.
        mIR = (AUDIO)ETIR.Builder(10496);
    }

    private void initView() {
        setBack();
        setTopTitle(devicesName);
        rightIV = (ImageView) findViewById(R.id.tb_rightiv);
        rightIV.setImageResource(R.mipmap.controlset_icon);
        rightIV.setOnClickListener(this);
        rightIV.setVisibility(View.VISIBLE);
        rightTV = (TextView) findViewById(R.id.tb_rtv);
        // The done button replaces the settings icon only while study mode is on.
        rightTV.setText("完成");
        rightTV.setVisibility(View.GONE);
        rightTV.setOnClickListener(this);
        tipll = (LinearLayout) findViewById(R.id.tipll);

        keyMap = new HashMap<>();
        // Each call binds a button and registers it under the same custom name that onClick later
        // passes to doControl for that key.
        findViewIDAndSetClick(R.id.key_back,"audio_back");
        findViewIDAndSetClick(R.id.key_pause,"audio_pause");
        findViewIDAndSetClick(R.id.key_mute,"audio_mute");
        findViewIDAndSetClick(R.id.key_play,"audio_play");

        findViewIDAndSetClick(R.id.key_menu,"audio_menu");
        findViewIDAndSetClick(R.id.key_song_up,"audio_song_up");
        findViewIDAndSetClick(R.id.key_song_down,"audio_song_down");
        findViewIDAndSetClick(R.id.key_stop,"audio_stop");

        findViewIDAndSetClick(R.id.key_fast_forward,"audio_fast_forward");
        findViewIDAndSetClick(R.id.key_fast_back,"audio_fast_back");
        findViewIDAndSetClick(R.id.key_power,"audio_power");
        findViewIDAndSetClick(R.id.key_volume_out,"audio_volume_out");

        findViewIDAndSetClick(R.id.key_volume_in,"audio_volume_in");
        findViewIDAndSetClick(R.id.key_up,"audio_up");
        findViewIDAndSetClick(R.id.key_down,"audio_down");
        findViewIDAndSetClick(R.id.key_left,"audio_left");

        findViewIDAndSetClick(R.id.key_right,"audio_right");
        findViewIDAndSetClick(R.id.key_ok,"audio_ok");

    }
    private void findViewIDAndSetClick(int id,String custom_name){
        TextView tv = (TextView) findViewById(id);
        tv.setOnClickListener(this);
        // A duplicate name would replace the earlier button in the map.
        keyMap.put(custom_name,tv);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Settings dialog: item 0 enters study mode and shows the tip bar; any other item asks
            // to delete the remote.
            case R.id.tb_rightiv:
                new ControlSetDialog(ctx, new OnItemClickListener<String>() {
                    @Override
                    public void onItemClick(int position, int id, String str) {
                        if (id == 0) {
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
            // Done button: leaves study mode and restores the settings icon.
            case R.id.tb_rtv:
                studyMode = false;
                rightIV.setVisibility(View.VISIBLE);
                rightTV.setVisibility(View.GONE);
                tipll.setVisibility(View.GONE);
                break;
            // Each key case returns early until the control data has loaded, then passes its
            // custom name and a library key constant; the constant is used only when the key has
            // no custom binding.
            case R.id.key_back:
                if(mControlBean==null) return;
                doControl("audio_back",10531);
                break;
            case R.id.key_pause:
                if(mControlBean==null) return;
                doControl("audio_pause",10527);
                break;
            case R.id.key_mute:
                if(mControlBean==null) return;
                doControl("audio_mute",10511);
                break;
            case R.id.key_play:
                if(mControlBean==null) return;
                doControl("audio_play",10517);
                break;
            case R.id.key_menu:
                if(mControlBean==null) return;
                doControl("audio_menu",10529);
                break;
            case R.id.key_song_up:
                if(mControlBean==null) return;
                doControl("audio_song_up",10521);
                break;
            case R.id.key_song_down:
                if(mControlBean==null) return;
                doControl("audio_song_down",10525);
                break;
            case R.id.key_stop:
                if(mControlBean==null) return;
                doControl("audio_stop",10523);
                break;
            case R.id.key_fast_forward:
                if(mControlBean==null) return;
                doControl("audio_fast_forward",10519);
                break;
            case R.id.key_fast_back:
                if(mControlBean==null) return;
                doControl("audio_fast_back",10515);
                break;
            case R.id.key_power:
                if(mControlBean==null) return;
                doControl("audio_power",10507);
                break;
            case R.id.key_volume_out:
                if(mControlBean==null) return;
                doControl("audio_volume_out",10513);
                break;
            case R.id.key_volume_in:
                if(mControlBean==null) return;
                doControl("audio_volume_in",10509);
                break;
            case R.id.key_up:
                if(mControlBean==null) return;
                doControl("audio_up",10499);
                break;
            case R.id.key_down:
                if(mControlBean==null) return;
                doControl("audio_down",10503);
                break;
            case R.id.key_left:
                if(mControlBean==null) return;
                doControl("audio_left",10497);
                break;
            case R.id.key_right:
                if(mControlBean==null) return;
                doControl("audio_right",10505);
                break;
            case R.id.key_ok:
                if(mControlBean==null) return;
                doControl("audio_ok",10501);
                break;
        }
    }

    private void doControl(String custom_num, int key_s_back) {
        setVibrator();
        // Reads the button's current text, which may be a custom name set by updateUI, so the
        // naming dialog starts with it.
        if(keyMap.containsKey(custom_num)){
            keyName = keyMap.get(custom_num).getText().toString();
        }
        if(studyMode){
            // The this prefix is needed because the parameter shadows the field of the same name.
            this.custom_num = custom_num;
            getHomeCtrlId();
        }else{
            // A custom binding wins over the library code. Example: if custom holds an entry with
            // customNum audio_mute and sensorId 5, pressing mute sends func_id 5 and never
            // consults the IR library.
            sensor_id = getDefineId(custom_num);
            if("-1".equals(sensor_id)) {
                // The brand picks a code table and code_bark indexes into it; a null result covers
                // key 0, a bad index and any library failure.
                byte[]  encode= getKeyValue(mControlBean.brand,mControlBean.code_bark,key_s_back);
                if (encode == null) {
                    ToastUtils.show(ctx,"操作失败");
                    return;
                }
                // NO_WRAP keeps the Base64 text on one line inside the JSON field.
                sendDefultKey(Base64.encodeToString(encode, Base64.NO_WRAP));
            }else{
                sendDenfineKey(sensor_id);
            }
        }
    }

    private String getDefineId(String key_name){
        // Linear scan; the first entry with a matching customNum wins, and -1 means the key has no
        // custom binding.
        for (int i = 0; i < mControlBean.custom.size(); i++) {
            if(key_name.equals(mControlBean.custom.get(i).customNum)){
                return mControlBean.custom.get(i).sensorId;
            }
        }
        return "-1";
    }
    /**
     * 发送默认按键(红外码)
     * @param encode
     */
    private void sendDefultKey(String encode) {
        // Sends a raw IR code as Base64 under study_code; the reply arrives tagged app_ir_ctrl_re.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", App.getInstance().getUserBean().getAuthorization());
        jsonObject.put("msg_type", "app_ir_ctrl");
        jsonObject.put("app_interface_tag", "android");
        jsonObject.put("phone", App.getInstance().getUserBean().getPhone());
        jsonObject.put("ir_id", StringUtils.string2Int(deviceId));
        jsonObject.put("ir_type", ir_type);
        jsonObject.put("study_code", encode);
        MqttEngine.getInstance(ctx).publishLimit(jsonObject.toJSONString(), "api_send");
    }

    @Subscriber(mode = ThreadMode.MAIN,tag = "app_ir_ctrl_re")
    private void sendDefultKeyBack(String msg) {
        final JSONObject jsonObject = JSONUtil.parseObject(msg, JSONObject.class);
        if (jsonObject == null) return;
        String code = jsonObject.getString("code");
        // Any code other than the string 0, including a missing one, shows a failure toast;
        // success shows nothing.
        if(!"0".equals(code)){
            ToastUtils.show(ctx,"操作失败");
        }
    }

    /**
     * 发送自定义按键(id)
     * @param encode
     */
    private void sendDenfineKey(String encode){
        // Sends the custom key's id as an int func_id with ctrl_test false and an empty code,
        // unlike sendOrderControl, which sends a learned code with ctrl_test true.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token",App.getInstance().getUserBean().getAuthorization());
        jsonObject.put("msg_type","app_ir_extra_ctrl");
        jsonObject.put("app_interface_tag","android");
        jsonObject.put("phone",App.getInstance().getUserBean().getPhone());
        jsonObject.put("ir_id",StringUtils.string2Int(deviceId));
        jsonObject.put("ir_type", ir_type);
        jsonObject.put("func_id", StringUtils.string2Int(encode));
        jsonObject.put("ctrl_test",false);
        jsonObject.put("code","");
        MqttEngine.getInstance(ctx).publishLimit(jsonObject.toJSONString(), "api_send");
    }

    @Subscriber(mode = ThreadMode.MAIN,tag = "app_ir_extra_ctrl_re")
    private void sendDenfineKeyBack(String msg) {
        final JSONObject jsonObject = JSONUtil.parseObject(msg, JSONObject.class);
        if (jsonObject == null) return;
        String code = jsonObject.getString("code");
        if(!"0".equals(code)){
            ToastUtils.show(ctx,"操作失败");
        }
    }

    private byte[] getKeyValue(int mBrand,int codeIndex, int key) {
        // Stays null unless the search completes.
        byte[] mTV_Data_Buf = null;
        // Key 0 is rejected before touching the library.
        if (key == 0) {
            return null;
        } else {
            try {
                // An index beyond the brand table throws ArrayIndexOutOfBoundsException, which the
                // catch turns into a null result.
                int IR_TAB[] = mIR.GetBrandArray(mBrand);
                int deviceCode = IR_TAB[codeIndex];
                mTV_Data_Buf = mIR.Search(deviceCode, key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mTV_Data_Buf;
    }

    // 删除控制弹窗
    private void deleteControlDialog() {
        // The delete message is only sent after the user confirms.
        UIDialog.showCenterDialog(ctx, "确定要删除此遥控器？", "确定", new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                deleteIR();
            }
        });
    }

    /**
     * Package-private so ControlAudioFuncIdCallback can call it. The waiting dialog shows at once and the
     * study command goes out 1000 ms later.
     */
    final void showAddStydy(){
        UIDialog.showCenterDialog(ctx, "将遥控器对准叮当宝!\n点击“开始学习”", "开始学习", new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendOrderStudy();
                    }
                },1000);
                waitingReceiveDialog();
            }
        });
    }
    /**
     * 红外采集下发指令
     */
    private void sendOrderStudy() {
        // func_id must already be set by getHomeCtrlId or ControlAudioFuncIdCallback. It is sent as an int.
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
     * 红外采集结果返回
     * @param msg
     */
    @Subscriber(mode = ThreadMode.MAIN,tag = "app_ir_extra_study_re")
    private void sendOrderStudyBack(String msg) {
        final JSONObject jsonObject = JSONUtil.parseObject(msg, JSONObject.class);
        if (jsonObject == null) return;
        String code = jsonObject.getString("code");
        // The waiting dialog closes on any reply, success or not, before the result is checked.
        if(mWaitingReceiveDialog!=null&&mWaitingReceiveDialog.isShowing()) mWaitingReceiveDialog.dismiss();
        if("0".equals(code)){
            JSONObject data = jsonObject.getJSONObject("data");
            String ir_id = data.getString("ir_id");
            String func_id = data.getString("func_id");
            String code1 = data.getString("code");
            int ret = data.getIntValue("ret");
            // ret 1 with a non-empty code opens the test-or-save dialog; ret 0 shows a toast; any
            // other ret value is ignored.
            if(ret==1){
                if(TextUtils.isEmpty(code1)){
                    ToastUtils.show(ctx,"学习码为空");
                }else{
                    receiveSucessDialog(ir_id,func_id,code1);
                }
            }else if(ret==0){
                ToastUtils.show(ctx,"获取学习码失败");
            }
        }else{
            // A non-zero top-level code opens the retry dialog.
            receiveFaileDialog();
        }
    }

    private void waitingReceiveDialog() {
        // Clicking the waiting dialog's action treats the session as failed and opens the retry
        // dialog.
        mWaitingReceiveDialog = new WaitingReceiveDialog(ctx, "单击遥控器按键\n请勿长按", new OnItemClickListener<String>() {
            @Override
            public void onItemClick(int position, int id, String str) {
                receiveFaileDialog();
            }
        });
        mWaitingReceiveDialog.show();
    }
    private NormalDialog faileDailog;
    private void receiveFaileDialog() {
        // Closes any earlier failure dialog so at most one is open at a time.
        if(faileDailog!=null&&faileDailog.isShowing()) faileDailog.dismiss();
        faileDailog = UIDialog.showCenterDialog2(ctx, "学习失败，请重新尝试", "重新配置", new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                // Retry repeats the same study command with the same func_id after the same 1000
                // ms delay.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendOrderStudy();
                    }
                },1000);
                waitingReceiveDialog();
            }
        });
    }

    private void receiveSucessDialog(final String ir_id, final String func_id, final String code) {
        new RFReceiveDialog(ctx, new OnItemClickListener<String>() {
            @Override
            public void onItemClick(int position, int id, String str) {
                // Item 1 names and saves the learned key; item 2 sends the learned code once as a
                // test.
                if (id == 1) {
                    showDialogOk(ir_id,func_id);
                } else if (id == 2) {
                    sendOrderControl(ir_id,func_id,code);
                }
            }
        }).show();
    }

    /**
     *红外下控制指令
     */
    private void sendOrderControl(String ir_id, String func_id, String code) {
        // Test send of a freshly learned code, with ctrl_test true and the code itself included;
        // it uses the same msg_type as sendDenfineKey, so its reply goes to the same handler tag.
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
     * The name field starts with keyName, the label of the key being learned, and the entered name
     * is passed on to addDinfine.
     */
    private void showDialogOk(final String ir_id, final String func_id) {
        // 弹出输入框
        new IRNameDialog(ctx, keyName, new OnItemClickListener<String>() {
            @Override
            public void onItemClick(int position, int id, final String str) {
                // 添加自定义按键
                addDinfine(ir_id,func_id,str);
            }
        }).show();
    }

    private void updateUI(){
        if(mControlBean==null) return;
        // Entries whose custom name is not in keyMap are skipped. A four-character name is split
        // into two lines of two, so ABCD shows as AB above CD; other lengths are shown as is.
        for (int i = 0; i < mControlBean.custom.size(); i++) {
            TextView tv = keyMap.get(mControlBean.custom.get(i).customNum);
            if(tv!=null){
                if(mControlBean.custom.get(i).ctrlName.length()==4){
                    String s1 = mControlBean.custom.get(i).ctrlName.substring(0, 2);
                    String s2 = mControlBean.custom.get(i).ctrlName.substring(2, 4);
                    tv.setText(s1+"\n"+s2);
                }else {
                    tv.setText(mControlBean.custom.get(i).ctrlName);
                }
            }
        }
    }

    private void getData() {
        // 根据设备id获取控制码
        Map<String, String> params = new HashMap<>();
        // The device id is the only query parameter; the token goes in the Authorization header.
        params.put("id", deviceId);
        String token = App.getInstance().getUserBean().getAuthorization();
        GetRequest request = HttpUtils.getRequest(ctx, "https://api.example/app/homeCtrl/ir");
        request.params(params);
        request.headers("Authorization", token);
        request.execute(new StringCallbackDefault(ctx) {
            @Override
            public void onSuccess(String response, Call call, Response resp) {
                try {
                    BaseData data = BaseDataUtil.getDataObject(response, ControlBean.class);
                    // On success the bean is stored and the buttons are relabelled; parse errors
                    // are printed and leave mControlBean as it was.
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
     * 发送删除红外匹配信息
     */
    private void deleteIR(){
        // The result arrives tagged app_ir_del_re.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", App.getInstance().getUserBean().getAuthorization());
        jsonObject.put("msg_type", "app_ir_del");
        jsonObject.put("app_interface_tag", "android");
        jsonObject.put("phone", App.getInstance().getUserBean().getPhone());
        jsonObject.put("ir_id", StringUtils.string2Int(deviceId));
        MqttEngine.getInstance(ctx).publishLimit(jsonObject.toJSONString(), "api_send");
    }
    @Subscriber(mode = ThreadMode.MAIN,tag = "app_ir_del_re")
    private void deleteIRBack(String msg){
        final JSONObject jsonObject = JSONUtil.parseObject(msg, JSONObject.class);
        if (jsonObject == null) return;
        String code = jsonObject.getString("code");
        if(!"0".equals(code)){
            ToastUtils.show(ctx,"操作失败");
        }else{
            ToastUtils.show(ctx,"删除成功");
            // Tells listeners of delDevideRefresh which room and device were removed, then closes
            // this screen after 500 ms.
            JSONObject json = new JSONObject();
            json.put("roomId", room_id);
            json.put("deviceId", deviceId);
            json.put("deviceType", "ir_sound");
            EventBus.getDefault().post(json, "delDevideRefresh");
            postDelayFinish(500);
        }
    }

    private String getMaxFunid(){
        // Starts at 3, so the result is never below 4. Example: sensorIds 2, 7 and 5 give a max of
        // 7 and return 8; an empty list returns 4.
        int maxId = 3;
        for (int i = 0; i < mControlBean.custom.size(); i++) {
            if(maxId<StringUtils.string2Int(mControlBean.custom.get(i).sensorId)){
                maxId = StringUtils.string2Int(mControlBean.custom.get(i).sensorId);
            }
        }
        maxId++;
        return maxId+"";
    }

    /**
     * 获取 func_id 值
     */
    String func_id;
    /**
     * Picks the id locally. ControlAudioFuncIdCallback does the same thing from a server reply.
     */
    private void getHomeCtrlId() {
        // The field must be set before the study dialog, since sendOrderStudy reads it when it
        // sends.
        func_id = getMaxFunid();
        showAddStydy();
    }

    /**
     * 添加自定义按键
     * @param key
     */
    private void addDinfine(String id, String func_id, String key) {
        // custom_id takes the func_id and custom_num the field set in doControl; id is the device
        // id from the study reply.
        Map<String,String> params = new HashMap<>();
        params.put("id",id);
        params.put("custom_id",func_id);
        params.put("custom_num",custom_num);
        params.put("custom_name",key);
        String token = App.getInstance().getUserBean().getAuthorization();
        PostRequest request = HttpUtils.postRequest(ctx, "https://api.example/app/homeCtrl/ir/addCustom");
        request.headers("Authorization",token);
        request.params(params);
        request.execute(new StringCallbackDefault(ctx) {
            @Override
            public void onSuccess(String response, Call call, Response resp) {
                try {
                    BaseData baseData = BaseDataUtil.getDataString(response);
                    if(baseData.isBackOK()){
                        ToastUtils.show(ctx,"添加成功");
                        // Merges locally instead of reloading: the entry with the same custom_num
                        // is overwritten, otherwise a new one is appended, so a key learned twice
                        // keeps one entry.
                        int index = getControlIndex();
                        if(index==-1){
                            ControlBean.CustomBean bean = new ControlBean.CustomBean();
                            // func_id here is the method parameter, not the field.
                            bean.sensorId = func_id;
                            bean.customNum = custom_num;
                            bean.ctrlName = key;
                            mControlBean.custom.add(bean);
                        }else{
                            mControlBean.custom.get(index).sensorId = func_id;
                            mControlBean.custom.get(index).customNum = custom_num;
                            mControlBean.custom.get(index).ctrlName = key;
                        }
                        updateUI();
                    }else{
                        ToastUtils.show(ctx,baseData.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private int getControlIndex(){
        // Returns the index of the first entry whose customNum matches the field custom_num, or
        // -1.
        for (int i = 0; i < mControlBean.custom.size(); i++) {
            if(custom_num.equals(mControlBean.custom.get(i).customNum)){
                return i;
            }
        }
        return -1;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate so tagged replies stop reaching this activity once
        // it is destroyed.
        EventBus.getDefault().unregister(this);
    }

}
