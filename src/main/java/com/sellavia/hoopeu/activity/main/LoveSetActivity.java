/*
 * Runs a camera settings screen that sends orders for recording, camera power, stream restart, SD
 * card format and motion detection to the device as JSON over MQTT, through
 * `MqttEngine.publishLimit` to the "hoopeu_device" topic. Device replies come back as EventBus
 * events tagged "camera_order_re" and "motion_detect_re" on the main thread. Those handlers update
 * the switch views and the matching boolean fields, then persist all four flags as one JSON string
 * under "liveSetData" in `SPUtils`. `initView` restores those flags when the screen opens. The
 * activity registers with EventBus in `onCreate` and unregisters in `onDestroy`, so replies only
 * reach it while it exists.
 */
package com.sellavia.hoopeu.activity.main;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.flyco.dialog.listener.OnBtnClickL;
import com.sellavia.common.utils.SPUtils;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.engine.MqttEngine;
import com.sellavia.hoopeu.utils.JSONUtil;
import com.sellavia.hoopeu.view.dialog.UIDialog;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class LoveSetActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = LoveSetActivity.class.getSimpleName();

    /**
     * Each switch's selected state mirrors one boolean field below. `swichIV1`, `swichIV3` and
     * `swichzcIV` change only when a successful device reply arrives. `swichIV2` flips on tap with
     * no device command.
     */
    private ImageView swichIV1,swichIV2,swichIV3,swichzcIV;
    private TextView   quality_high,quality_standard,quality_smooth;

    /**
     * Set by the quality taps: 3 for high, 2 for standard, 1 for smooth. It starts at 2, but no
     * quality view is marked selected at startup.
     */
    private int qualityIndex                = 2;
    /**
     * These defaults stay in effect when nothing has been saved yet, or when the saved JSON lacks
     * "live_ydzc".
     */
    private boolean swichStatus1            = false;
    private boolean swichStatus2            = false;
    private boolean swichStatus3            = true;
    private boolean swichStatusZC           = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loveset);
        setStatusBarLightMode();
        EventBus.getDefault().register(this);
        initView();
    }

    private void initView() {
        setBack();
        setTopTitle("监控设置");
        swichIV1 = findViewById(R.id.swichIV1);
        swichIV2 = findViewById(R.id.swichIV2);
        swichIV3 = findViewById(R.id.swichIV3);
        swichzcIV= findViewById(R.id.swichzcIV);

        quality_high      = findViewById(R.id.quality_high);
        quality_standard  = findViewById(R.id.quality_standard);
        quality_smooth    = findViewById(R.id.quality_smooth);

        quality_high.setOnClickListener(this);
        quality_standard.setOnClickListener(this);
        quality_smooth.setOnClickListener(this);

        swichIV1.setOnClickListener(this);
        swichIV2.setOnClickListener(this);
        swichIV3.setOnClickListener(this);
        swichzcIV.setOnClickListener(this);

        findViewById(R.id.itemll1).setOnClickListener(this);
        findViewById(R.id.itemll2).setOnClickListener(this);

        // The fallback "{}" parses to an empty object without "live_ydzc", so a first launch keeps
        // the field defaults. Only "live_ydzc" is checked. If a saved object has it but lacks
        // another key, fastjson's `getBooleanValue` yields false for that key.
        JSONObject jsonObject = JSONUtil.parseObject(SPUtils.getInstance(ctx)
                .getString("liveSetData","{}"),JSONObject.class);
        if(jsonObject!=null && jsonObject.containsKey("live_ydzc")){
            swichStatusZC = jsonObject.getBooleanValue("live_ydzc");
            swichStatus1 = jsonObject.getBooleanValue("live_luxiang");
            swichStatus2 = jsonObject.getBooleanValue("live_wifi");
            swichStatus3 = jsonObject.getBooleanValue("live_video");
        }
        swichIV1.setSelected(swichStatus1);
        swichIV2.setSelected(swichStatus2);
        swichIV3.setSelected(swichStatus3);
        swichzcIV.setSelected(swichStatusZC);
    }

    /**
     * Rebuilds and overwrites the whole saved object from the four fields. Each handler must
     * update its field before calling this, or the old value is written back.
     */
    private void saveDataState(){
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("live_ydzc", swichStatusZC);
        jsonObject.put("live_luxiang", swichStatus1);
        jsonObject.put("live_wifi", swichStatus2);
        jsonObject.put("live_video", swichStatus3);
        SPUtils.getInstance(ctx).putString("liveSetData",JSONUtil.toJSON(jsonObject));
    }

    /**
     * Clears all three quality views, then selects the one passed in, so exactly one appears
     * selected, like a radio group.
     */
    private void setQualitySelect(TextView paramTextView){
        quality_high.setSelected(false);
        quality_standard.setSelected(false);
        quality_smooth.setSelected(false);
        paramTextView.setSelected(true);
    }

    // 摄像头控制
    private void sendOrder(String paramStr){
        JSONObject orderObj = new JSONObject();
        orderObj.put("msg_type", "camera_order");
        orderObj.put("app_interface_tag", "android");
        orderObj.put("device_id", App.getInstance().getUserBean().getDeviceId());
        orderObj.put("user_id", App.getInstance().getUserBean().getPhone());

        JSONObject messageObj = new JSONObject();
        messageObj.put("order", paramStr);
        orderObj.put("msg",messageObj);

        MqttEngine.getInstance(ctx).publishLimit(orderObj.toJSONString(),"hoopeu_device");
    }
    // 移动侦察
    private void sendOrderZC(boolean paramBoolean){
        JSONObject orderObj = new JSONObject();
        orderObj.put("msg_type", "motion_detect");
        orderObj.put("app_interface_tag", paramBoolean ? "1":"0");
        orderObj.put("device_id", App.getInstance().getUserBean().getDeviceId());
        orderObj.put("user_id", App.getInstance().getUserBean().getPhone());

        JSONObject messageObj = new JSONObject();
        messageObj.put("state", paramBoolean);
        orderObj.put("msg",messageObj);
        MqttEngine.getInstance(ctx).publishLimit(orderObj.toJSONString(),"hoopeu_device");
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "motion_detect_re")
    private void sendOrderZCBack(String paramStr){
        JSONObject objInfo = JSONUtil.parseObject(paramStr,JSONObject.class);
        if(objInfo==null)return;
        if("1".equals(objInfo.getString("ret"))){
            String flag = objInfo.getString("app_interface_tag");
            swichzcIV.setSelected("1".equals(flag));
            swichStatusZC = swichzcIV.isSelected();
            saveDataState();
        }else {
            ToastUtils.show(ctx,"设置失败");
        }
    }
    @Subscriber(mode = ThreadMode.MAIN, tag = "camera_order_re")
    private void getLiveMsg(String paramStr){
        JSONObject objInfo = JSONUtil.parseObject(paramStr,JSONObject.class);
        if(objInfo==null)return;
        if("camera_restart_push".equals(objInfo.getString("order")) && "1".equals(objInfo.getString("ret"))){
            ToastUtils.show(ctx,"重新推流成功");
        }
        if("camera_stop_record".equals(objInfo.getString("order")) && "1".equals(objInfo.getString("ret"))){
            ToastUtils.show(ctx,"停止录像成功");
            swichStatus1 = false;
            saveDataState();
            swichIV1.setSelected(swichStatus1);
        }
        if("camera_start_record".equals(objInfo.getString("order")) && "1".equals(objInfo.getString("ret"))){
            ToastUtils.show(ctx,"开始录像成功");
            swichStatus1 = true;
            saveDataState();
            swichIV1.setSelected(swichStatus1);
        }
        if("camera_format_sdcard".equals(objInfo.getString("order")) && "1".equals(objInfo.getString("ret"))){
            ToastUtils.show(ctx,"格式化SD卡成功");
        }
        if("camera_startup".equals(objInfo.getString("order")) && "1".equals(objInfo.getString("ret"))){
            ToastUtils.show(ctx,"摄像头启动成功");
            swichStatus3 = true;
            saveDataState();
            swichIV3.setSelected(swichStatus3);
        }
        if("camera_close".equals(objInfo.getString("order")) && "1".equals(objInfo.getString("ret"))){
            ToastUtils.show(ctx,"摄像头关闭成功");
            swichStatus3 = false;
            saveDataState();
            swichIV3.setSelected(swichStatus3);
        }
    }

    @Override
    public void onClick(View paramView) {
        switch (paramView.getId()){
            case R.id.quality_high: {
                qualityIndex = 3;
                setQualitySelect(quality_high);
                break;
            }
            case R.id.quality_standard: {
                qualityIndex = 2;
                setQualitySelect(quality_standard);
                break;
            }
            case R.id.quality_smooth: {
                qualityIndex = 1;
                setQualitySelect(quality_smooth);
                break;
            }
            case R.id.swichIV1: {
                setVibrator();
                // The TF card toast appears only when turning recording on. The command is sent
                // either way.
                if(!swichIV1.isSelected()){
                    ToastUtils.show(ctx,"使用此功能需要插入TF卡");
                }
                // Chooses stop or start from the view's current selected state, which is updated
                // only by `getLiveMsg`.
                if(swichIV1.isSelected()){
                    sendOrder("camera_stop_record");
                }else {
                    sendOrder("camera_start_record");
                }
                break;
            }
            case R.id.swichIV2: {
                setVibrator();
                // This switch is local only: it flips, saves and sends nothing to the device.
                swichStatus2 = !swichIV2.isSelected();
                swichIV2.setSelected(swichStatus2);
                saveDataState();
                break;
            }
            case R.id.swichzcIV: {
                setVibrator();
                if(!swichzcIV.isSelected()){
                    ToastUtils.show(ctx,"使用此功能需要插入TF卡");
                }
                // Requests the opposite of the current state. The view is updated by
                // `sendOrderZCBack` once the device confirms.
                sendOrderZC(!swichzcIV.isSelected());
                break;
            }
            case R.id.swichIV3: {
                setVibrator();
                if(swichIV3.isSelected()){
                    sendOrder("camera_close");
                }else {
                    sendOrder("camera_startup");
                }
                break;
            }
            case R.id.itemll1: {
                sendOrder("camera_restart_push");
                break;
            }
            case R.id.itemll2: {
                // Formatting goes through a confirmation dialog first. The format order is sent
                // only from its confirm button.
                delAllData();
                break;
            }

        }
    }

    private void delAllData() {
        UIDialog.showCenterDialog(ctx, "格式化后将删除所有的录像数据", "确认", new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                sendOrder("camera_format_sdcard");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops reply events from reaching views of a destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
