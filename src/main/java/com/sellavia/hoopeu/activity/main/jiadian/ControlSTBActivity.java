/*
 * Drives a set-top-box remote screen. It loads the remote's record (brand, code set and learned
 * custom keys) over HTTP into mControlBean and relabels the keys from it. Each key press is
 * published over MQTT in one of two ways. If the key has no learned entry, an IR code is looked up
 * with the ETIR library and Base64-encoded. If it has one, only the learned func_id is sent. In
 * study mode a key press instead starts learning: choose a func_id, ask for a capture, wait for
 * the reply, then test or name the code and save it by HTTP. Replies are handled by the
 * @Subscriber methods, matched on tags ending in _re, which only run while the activity is
 * registered with EventBus between onCreate and onDestroy.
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
import com.sellavia.hoopeu.control.ir.STB;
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

public class ControlSTBActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = ControlSTBActivity.class.getSimpleName();
    private ImageView rightIV;
    private TextView rightTV;
    private LinearLayout tipll;

    /**
     * Built in onCreate and read only by getKeyValue to turn a brand, code-set index and key code
     * into raw IR bytes.
     */
    private STB mIR = null;
    private WaitingReceiveDialog mWaitingReceiveDialog;
    /**
     * When true, key presses start learning instead of sending; set by the settings dialog's first
     * item and cleared by the 完成 button.
     */
    private boolean studyMode=false;//定义学习状态false
    /**
     * Maps a key name such as "stb_ok" to its TextView; doControl reads the current label from it
     * and updateUI writes custom names into it.
     */
    private Map<String, TextView> keyMap;
    private String custom_num = ""; // 学习中的自定义键名
    private String room_id;
    private String sensor_id = ""; // 自定义键对应id
    /**
     * Null until getData succeeds; every key case in onClick does nothing while it is null.
     */
    private ControlBean mControlBean;
    /**
     * Kept so a failure dialog that is still showing is dismissed before a new one opens.
     */
    private NormalDialog faileDailog;
    private String ir_type = "ir_stb";
    /**
     * Package-private so ControlSTBFuncIdCallback can set it before opening the study prompt.
     */
    String func_id;
    private String deviceId;
    private String devicesName;
    private String keyName = ""; //点击按键的显示名

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_controlstb2);
        setStatusBarLightMode();

        EventBus.getDefault().register(this);

        deviceId = getIntentFromBundle("deviceId");
        devicesName = getIntentFromBundle("devicesName");
        room_id = getIntentFromBundle("room_id");
        initView();
        getData();
        // The int passed to Builder is not explained here; the result is cast to STB, so the
        // builder must return that type for this screen.
        mIR = (STB) ETIR.Builder(16384);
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
        findViewIDAndSetClick(R.id.key_await, "stb_await");
        findViewIDAndSetClick(R.id.key_menu, "stb_menu");
        findViewIDAndSetClick(R.id.key_back, "stb_back");
        findViewIDAndSetClick(R.id.key_guide, "stb_guide");
        findViewIDAndSetClick(R.id.key_1, "stb_key1");
        findViewIDAndSetClick(R.id.key_2, "stb_key2");
        findViewIDAndSetClick(R.id.key_3, "stb_key3");
        findViewIDAndSetClick(R.id.key_4, "stb_key4");
        findViewIDAndSetClick(R.id.key_5, "stb_key5");
        findViewIDAndSetClick(R.id.key_6, "stb_key6");
        findViewIDAndSetClick(R.id.key_7, "stb_key7");
        findViewIDAndSetClick(R.id.key_8, "stb_key8");
        findViewIDAndSetClick(R.id.key_9, "stb_key9");
        findViewIDAndSetClick(R.id.key_0, "stb_key0");
        findViewIDAndSetClick(R.id.key_volume_in, "stb_volume_in");
        findViewIDAndSetClick(R.id.key_volume_out, "stb_volume_out");
        findViewIDAndSetClick(R.id.key_channel_out, "stb_channel_out");
        findViewIDAndSetClick(R.id.key_channel_in, "stb_channel_in");
        findViewIDAndSetClick(R.id.key_up, "stb_up");
        findViewIDAndSetClick(R.id.key_down, "stb_down");
        findViewIDAndSetClick(R.id.key_left, "stb_left");
        findViewIDAndSetClick(R.id.key_right, "stb_right");
        findViewIDAndSetClick(R.id.key_ok, "stb_ok");
    }

    /**
     * The key string stored here must be the same one onClick passes to doControl, because custom
     * entries from the server are matched on it in getDefineId and updateUI.
     */
    private void findViewIDAndSetClick(int id, String key) {

        TextView tv1 = (TextView) findViewById(id);
        tv1.setOnClickListener(this);
        keyMap.put(key, tv1);
    }

    @Override
    public void onClick(View v) {
        // Each key case passes its key name and its own fixed key code to doControl; the key code
        // is used only when the key has no learned entry.
        switch (v.getId()) {
            case R.id.key_await:
                if (mControlBean == null) {
                    break;
                }
                doControl("stb_await", 16385);
                break;
            case R.id.key_menu:
                if (mControlBean == null) {
                    break;
                }
                doControl("stb_menu", 16429);
                break;
            case R.id.key_back:
                if (mControlBean == null) {
                    break;
                }
                doControl("stb_back", 16409);
                break;
            case R.id.key_guide:
                if (mControlBean == null) {
                    break;
                }
                doControl("stb_guide", 16405);
                break;
            case R.id.key_1:
                if (mControlBean == null) {
                    break;
                }
                doControl("stb_key1", 16387);
                break;
            case R.id.key_2:
                if (mControlBean == null) {
                    break;
                }
                doControl("stb_key2", 16389);
                break;
            case R.id.key_3:

                if (mControlBean == null) {
                    break;
                }
                doControl("stb_key3", 16391);
                break;
            case R.id.key_4:
                if (mControlBean == null) {
                    break;
                }
                doControl("stb_key4", 16393);
                break;
            case R.id.key_5:
                if (mControlBean == null) {
                    break;
                }
                doControl("stb_key5", 16395);
                break;
            case R.id.key_6:
                if (mControlBean == null) {
                    break;
                }
                doControl("stb_key6", 16397);
                break;
            case R.id.key_7:
                if (mControlBean == null) {
                    break;
                }
                doControl("stb_key7", 16399);
                break;
            case R.id.key_8:
                if (mControlBean == null) {
                    break;
                }
                doControl("stb_key8", 16401);
                break;
            case R.id.key_9:
                if (mControlBean == null) {
                    break;
                }
                doControl("stb_key9", 16403);
                break;
            case R.id.key_0:
                if (mControlBean == null) {
                    break;
                }
                doControl("stb_key0", 16407);
                break;

            case R.id.key_volume_in:
                if (mControlBean == null) {
                    break;
                }
                doControl("stb_volume_in", 16421);
                break;
            case R.id.key_volume_out:
                if (mControlBean == null) {
                    break;
                }
                doControl("stb_volume_out", 16423);
                break;
            case R.id.key_channel_out:
                if (mControlBean == null) {
                    break;
                }
                doControl("stb_channel_out", 16427);
                break;
            case R.id.key_channel_in:
                if (mControlBean == null) {
                    break;
                }
                doControl("stb_channel_in", 16425);
                break;
            case R.id.key_down:
                if (mControlBean == null) {
                    break;
                }
                doControl("stb_down", 16419);
                break;
            case R.id.key_up:
                if (mControlBean == null) {
                    break;
                }
                doControl("stb_up", 16411);
                break;
            case R.id.key_left:
                if (mControlBean == null) {
                    break;
                }
                doControl("stb_left", 16413);
                break;
            case R.id.key_right:
                if (mControlBean == null) {
                    break;
                }
                doControl("stb_right", 16417);
                break;
            case R.id.key_ok:
                if (mControlBean == null) {
                    break;
                }
                doControl("stb_ok", 16415);
                break;
            // Item id 0 enters study mode and swaps the settings icon for the 完成 text and tip bar;
            // any other id goes to the delete confirmation.
            case R.id.tb_rightiv:
                //选择学习或删除
                new ControlSetDialog(ctx,new OnItemClickListener<String>(){
                    @Override
                    public void onItemClick(int position, int id, String param) {
                        if (id == 0) {
                            studyMode = true;
                            rightIV.setVisibility(View.GONE);
                            rightTV.setVisibility(View.VISIBLE);
                            tipll.setVisibility(View.VISIBLE);
                        }else {
                            deleteControlDialog();
                        }
                    }
                }).show();
                break;
            // Leaving study mode reverses the three visibility changes made when it was entered.
            case R.id.tb_rtv:
                studyMode = false;
                rightIV.setVisibility(View.VISIBLE);
                rightTV.setVisibility(View.GONE);
                tipll.setVisibility(View.GONE);
                break;
        }
    }

    // 按键控制
    private void doControl(String num, int keyCode) {
        // Stores the key's current label in keyName first, so that the naming dialog shown later
        // in the learning flow starts with it.
        setVibrator();
        if (keyMap.containsKey(num)) {
            keyName = keyMap.get(num).getText().toString();
        }

        // In study mode the pressed key becomes custom_num, the key the learned code will be saved
        // under. Outside study mode, a learned entry takes priority over the built-in code.
        // Example: key_ok with no custom "stb_ok" gives "-1", so getKeyValue(brand, code_bark,
        // 16415) runs and its bytes are sent.
        if (studyMode) {
            // 学习模式
            custom_num = num;
            getHomeCtrlId();
            return;
        } else {
            sensor_id = getDefineId(num);
            // 自定义优先
            if ("-1".equals(sensor_id)) {
                byte[] IRvalue = getKeyValue(mControlBean.brand, mControlBean.code_bark, keyCode);
                if (IRvalue == null) {
                    ToastUtils.show(ctx, "操作失败");
                    return;
                }
                // NO_WRAP leaves out the line breaks that Base64's default mode would add, keeping
                // the code a single string inside the JSON.
                String studyCode = Base64.encodeToString(IRvalue, Base64.NO_WRAP);
                sendDefultKey(studyCode);
            } else {
                sendDenfineKey(sensor_id);
            }
        }
    }

    /**
     * Linear scan returning the sensorId of the first custom entry whose customNum matches; "-1"
     * is the sentinel for no learned entry.
     */
    private String getDefineId(String customNum) {
        for (int i = 0; i < mControlBean.custom.size(); i++) {
            if (customNum.equals(mControlBean.custom.get(i).customNum)) {
                return mControlBean.custom.get(i).sensorId;
            }
        }
        return "-1";
    }

    /**
     * Publishes the computed IR code as an app_ir_ctrl request; its reply is handled by
     * sendDefultKeyBack.
     */
    private void sendDefultKey(String studyCode) {
        JSONObject param = new JSONObject();
        param.put("token", App.getInstance().getUserBean().getAuthorization());
        param.put("msg_type", "app_ir_ctrl");
        param.put("app_interface_tag", "android");
        param.put("phone", App.getInstance().getUserBean().getPhone());
        param.put("ir_id", StringUtils.string2Int(deviceId));
        param.put("ir_type", ir_type);
        param.put("study_code", studyCode);
        MqttEngine.getInstance(ctx).publishLimit(param.toJSONString(), "api_send");
    }

    /**
     * An unparsable message is ignored silently; any code other than "0", including a missing one,
     * shows the failure toast.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "app_ir_ctrl_re")
    private void sendDefultKeyBack(String message) {
        JSONObject object = JSONUtil.parseObject(message, JSONObject.class);
        if (object == null) {
            return;
        }
        String code = object.getString("code");
        if (!"0".equals(code)) {
            ToastUtils.show(ctx, "操作失败");
        }
    }

    /**
     * Sends only the learned key's func_id, with ctrl_test false and an empty code, unlike
     * sendOrderControl, which sends true and the captured code.
     */
    private void sendDenfineKey(String sensor_id) {

        JSONObject param = new JSONObject();
        param.put("token", App.getInstance().getUserBean().getAuthorization());
        param.put("msg_type", "app_ir_extra_ctrl");
        param.put("app_interface_tag", "android");
        param.put("phone", App.getInstance().getUserBean().getPhone());
        param.put("ir_id", StringUtils.string2Int(deviceId));
        param.put("ir_type", ir_type);
        param.put("func_id", StringUtils.string2Int(sensor_id));
        param.put("ctrl_test", false);
        param.put("code", "");
        MqttEngine.getInstance(ctx).publishLimit(param.toJSONString(), "api_send");
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "app_ir_extra_ctrl_re")
    private void sendDenfineKeyBack(String message) {
        JSONObject object = JSONUtil.parseObject(message, JSONObject.class);
        if (object == null) {
            return;
        }
        String code = object.getString("code");
        if (!"0".equals(code)) {
            ToastUtils.show(ctx, "操作失败");
        }
    }

    /**
     * A key of 0 returns null at once. Otherwise GetBrandArray(brand) yields code sets that bark
     * indexes, and Search looks up the key in the chosen set. An index out of range or any other
     * exception also returns null, which doControl reports as a failed operation.
     */
    private byte[] getKeyValue(int brand, int bark, int key) {
        if (key == 0) {
            return null;
        }
        try {
            int[] brands = mIR.GetBrandArray(brand);
            int brandd = brands[bark];
            return mIR.Search(brandd, key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 删除遥控器
     */
    private void deleteControlDialog() {
        // Deletion only starts after the user confirms; the outcome arrives in deleteIRBack.
        UIDialog.showCenterDialog(ctx,"确定要删除此遥控器？","确定", new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                deleteIR();
            }
        });
    }

    /**
     * 将遥控器对准设备学习
     */
     final void showAddStydy() {
        // Package-private so ControlSTBFuncIdCallback can open it. func_id must already be set.
        UIDialog.showCenterDialog(ctx,"将遥控器对准叮当宝贝!\n点击“开始学习”","开始学习",new OnBtnClickL(){
            @Override
            public void onBtnClick() {
                // The waiting dialog opens at once, and the study request follows one second
                // later. The no-argument Handler posts to the calling thread's looper, which is
                // the main thread here because this runs from a dialog click.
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
     * Asks for an IR code to be captured under func_id. The retry in receiveFaileDialog calls it
     * again with the same func_id, and the result is handled by sendOrderStudyBack.
     */
    private void sendOrderStudy() {
        // Uses the func_id field as set by getHomeCtrlId or ControlSTBFuncIdCallback.
        JSONObject param = new JSONObject();
        param.put("token", App.getInstance().getUserBean().getAuthorization());
        param.put("msg_type", "app_ir_extra_study");
        param.put("app_interface_tag", "android");
        param.put("phone", App.getInstance().getUserBean().getPhone());
        param.put("ir_id", StringUtils.string2Int(deviceId));
        param.put("ir_type", ir_type);
        param.put("func_id", StringUtils.string2Int(func_id));
        MqttEngine.getInstance(ctx).publishLimit(param.toJSONString(), "api_send");
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "app_ir_extra_study_re")
    private void sendOrderStudyBack(String message) {
        JSONObject object = JSONUtil.parseObject(message, JSONObject.class);
        if (object == null) {
            return;
        }
        String code = object.getString("code");
        // Any parsed reply ends the wait, whether it succeeded or not.
        if (mWaitingReceiveDialog != null && mWaitingReceiveDialog.isShowing()) {
            mWaitingReceiveDialog.dismiss();
        }
        if ("0".equals(code)) {
            JSONObject data = object.getJSONObject("data");
            String ir_id = data.getString("ir_id");
            // This local shadows the field; from here on the func_id and ir_id from the reply, not
            // the field, are carried into naming and testing.
            String func_id = data.getString("func_id");
            String studyCode = data.getString("code");
            int ret = data.getIntValue("ret");
            // A ret of 1 with a non-empty code moves to the success dialog, and a ret of 0 shows a
            // toast; any other ret value does nothing further.
            if (ret == 1) {
                if (TextUtils.isEmpty(studyCode)) {
                    ToastUtils.show(ctx, "学习码为空");
                    return;
                }
                receiveSucessDialog(ir_id, func_id, studyCode);
            } else if (ret == 0) {
                ToastUtils.show(ctx, "获取学习码失败");
            }
        } else {
            // A non-"0" code opens the failure dialog, which offers a retry.
            receiveFaileDialog();
        }
    }

    private void waitingReceiveDialog() {
        // A new dialog is made for each attempt and stored so that sendOrderStudyBack can dismiss
        // it; any item click on it goes straight to the failure dialog.
        mWaitingReceiveDialog = new WaitingReceiveDialog(ctx, "单击遥控器按键\n请勿长按",new OnItemClickListener<String>() {
            @Override
            public void onItemClick(int position, int id, String param) {
                receiveFaileDialog();
            }
        });
        mWaitingReceiveDialog.show();
    }

    private void receiveFaileDialog() {
        if (null != faileDailog) {
            if (faileDailog.isShowing()) {
                faileDailog.dismiss();
            }
        }
        // The retry button repeats the same steps as showAddStydy: open the waiting dialog, then
        // send the study request one second later with the unchanged func_id.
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

    private void receiveSucessDialog(final String ir_id, final String func_id, final String code) {
        new RFReceiveDialog(ctx, new OnItemClickListener<String>() {
            @Override
            public void onItemClick(int position, int id, String param) {
                // Item id 1 goes on to naming and saving the code, and id 2 sends the captured
                // code as a test; other ids are ignored.
                if (id == 1) {
                    showDialogOk(ir_id, func_id);
                } else if (id == 2) {
                    sendOrderControl(ir_id, func_id, code);
                }
            }
        }).show();
    }

    /**
     * Test send of a captured code with ctrl_test true. It uses the ir_id and func_id from the
     * study reply rather than deviceId.
     */
    private void sendOrderControl(String ir_id, String func_id, String code) {
        JSONObject param = new JSONObject();
        param.put("token", App.getInstance().getUserBean().getAuthorization());
        param.put("msg_type", "app_ir_extra_ctrl");
        param.put("app_interface_tag", "android");
        param.put("phone", App.getInstance().getUserBean().getPhone());
        param.put("ir_id", StringUtils.string2Int(ir_id));
        param.put("ir_type", ir_type);
        param.put("func_id", StringUtils.string2Int(func_id));
        param.put("ctrl_test", true);
        param.put("code", code);
        MqttEngine.getInstance(ctx).publishLimit(param.toJSONString(), "api_send");
    }

    private void showDialogOk(final String ir_id, final String func_id) {
        // The dialog starts with the pressed key's label, and the name the user enters arrives as
        // param and is passed to addDinfine.
        new IRNameDialog(ctx,keyName,new OnItemClickListener<String>(){
            @Override
            public void onItemClick(int position, int id, String param) {
                addDinfine(ir_id,func_id, param);
            }
        }).show();
    }

    /**
     * Entries whose customNum matches no key view are skipped. A name of exactly four characters
     * is split two and two over two lines, e.g. "ABCD" becomes "AB\nCD"; any other length is shown
     * as it is.
     */
    private void updateUI() {
        if (mControlBean == null) {
            return;
        }
        for (int i = 0; i < mControlBean.custom.size(); i++) {
            TextView tv = keyMap.get(mControlBean.custom.get(i).customNum);
            if (tv != null) {
                if (mControlBean.custom.get(i).ctrlName.length() == 4) {
                    tv.setText(mControlBean.custom.get(i).ctrlName.substring(0, 2) + "\n"
                            + mControlBean.custom.get(i).ctrlName.substring(2, 4));
                } else {
                    tv.setText(mControlBean.custom.get(i).ctrlName);
                }
            }
        }
    }

    private void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("id", deviceId);
        String Authorization = App.getInstance().getUserBean().getAuthorization();
        // Fetches the remote's record by deviceId with the user's Authorization header. On an OK
        // reply it stores the record and relabels the keys. A server error shows its msg. A parse
        // exception is only printed, so mControlBean stays null and the keys keep doing nothing.
        HttpUtils.getRequest(ctx, "https://www.irhome.example/app/homeCtrl/ir").params(params).headers("Authorization", Authorization).execute(
                new StringCallbackDefault(ctx) {

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            BaseData<ControlBean> baseData = BaseDataUtil.getDataObject(s, ControlBean.class);
                            if (baseData.isBackOK()) {
                                mControlBean = baseData.data;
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
     * Publishes an app_ir_del request for this remote; the result is handled by deleteIRBack.
     */
    private void deleteIR(){
        JSONObject param = new JSONObject();
        param.put("token", App.getInstance().getUserBean().getAuthorization());
        param.put("msg_type", "app_ir_del");
        param.put("app_interface_tag", "android");
        param.put("phone", App.getInstance().getUserBean().getPhone());
        param.put("ir_id", StringUtils.string2Int(deviceId));
        MqttEngine.getInstance(ctx).publishLimit(param.toJSONString(), "api_send");
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "app_ir_del_re")
    private void deleteIRBack(String message) {
        JSONObject object = JSONUtil.parseObject(message, JSONObject.class);
        if (object == null) {
            return;
        }
        String code = object.getString("code");
        // On success it broadcasts roomId, deviceId and deviceType on the EventBus tag
        // delDevideRefresh, then calls postDelayFinish(500).
        if (!"0".equals(code)) {
            ToastUtils.show(ctx, "操作失败");
        }else {
            ToastUtils.show(ctx, "删除成功");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("roomId",room_id);
            jsonObject.put("deviceId", deviceId);
            jsonObject.put("deviceType", "ir_stb");
            EventBus.getDefault().post(jsonObject, "delDevideRefresh");
            postDelayFinish(500);
        }
    }

    /**
     * 获取下一个可用的func_id
     */
    private String getMaxFunid() {
        // The count starts at 3 and rises to the largest sensorId, then one is added. Example:
        // sensorIds "2" and "7" give "8", and no custom entries give "4", so ids chosen here are
        // never below 4.
        int max =3;
        for (int i = 0; i < mControlBean.custom.size(); i++) {
            if(max<StringUtils.string2Int(mControlBean.custom.get(i).sensorId)){
                max = StringUtils.string2Int(mControlBean.custom.get(i).sensorId);
            }
        }
        max++;
        return max+"";
    }

    private void getHomeCtrlId(){

        // func_id is assigned locally here; ControlSTBFuncIdCallback does the same two steps with an id from
        // the server.
        func_id = getMaxFunid();
        // Must come after the func_id assignment, because sendOrderStudy reads the field when the
        // user taps the start button.
        showAddStydy();

     }

    /**
     * 添加自定义按键
     */
    private void addDinfine(String ir_id, final String func_id, final String custom_name){

        // custom_num is the key that was pressed when learning began; custom_id is the func_id
        // from the study reply.
        Map<String, String> params = new HashMap<>();
        params.put("id", ir_id);
        params.put("custom_id", func_id);
        params.put("custom_num", custom_num);
        params.put("custom_name", custom_name);

        String Authorization = App.getInstance().getUserBean().getAuthorization();
        HttpUtils.postRequest(ctx, "https://www.irhome.example/app/homeCtrl/ir/addCustom").params(params).headers("Authorization", Authorization).execute(
                new StringCallbackDefault(ctx) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            BaseData<String> baseData = BaseDataUtil.getDataString(s);
                            if (baseData.isBackOK()) {
                                ToastUtils.show(ctx, "添加成功");
                                // Mirrors the saved entry in the local list, replacing the entry
                                // for the same key or appending a new one, so the labels change
                                // without another getData call.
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
                                ToastUtils.show(ctx, baseData.msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Returns the index of the first custom entry whose customNum equals custom_num, or -1 if
     * there is none.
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
        // Pairs with the register call in onCreate; after this no _re reply reaches this
        // activity's handlers.
        EventBus.getDefault().unregister(this);
    }
}
