/*
 * Runs the mute schedule screen. On open it publishes a "mute_setting_query" over MQTT, and the
 * "mute_setting_query_re" reply fills in the start time, end time and timer switch. The user then
 * edits the two times with hour/minute pickers and toggles the switch locally, and nothing is sent
 * until submit. Submit publishes "mute_setting" with all three values. The "mute_setting_re" reply
 * either shows a toast and closes the screen, or reports failure. `start_time` and `end_time` hold
 * "HH:mm" strings shared by the query reply, the pickers and the submit message.
 */
package com.sellavia.hoopeu.activity.main;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.sellavia.common.utils.DateUtil;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.engine.MqttEngine;
import com.sellavia.hoopeu.utils.JSONUtil;

import java.util.Calendar;
import java.util.Date;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class MicSetActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = MicSetActivity.class.getSimpleName();
    private TextView timeStartTV,timeEndTV;
    private ImageView swichIV;
    /**
     * Defaults used until the query reply replaces them. They preset the pickers and are sent on
     * submit if the user never changes them.
     */
    private String start_time = "22:00";
    private String end_time = "07:00";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_micset);
        // Registration happens before `getMicSet` publishes the query, so the reply subscriber is
        // in place when the answer arrives.
        EventBus.getDefault().register(this);
        setStatusBarLightMode();
        initView();
        getMicSet();
    }

    private void initView() {
        setBack();
        setTopTitle("静音设置");
        timeStartTV = findViewById(R.id.timeStartTV);
        timeEndTV = findViewById(R.id.timeEndTV);
        swichIV = findViewById(R.id.swichIV);
        swichIV.setOnClickListener(this);
        findViewById(R.id.itemrl1).setOnClickListener(this);
        findViewById(R.id.itemrl2).setOnClickListener(this);
        findViewById(R.id.sumbitTV).setOnClickListener(this);
    }

    private void micSet(){
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("msg_type", "mute_setting");
        jsonObject.put("app_interface_tag", "android");
        jsonObject.put("device_id", App.getInstance().getUserBean().getDeviceId());
        jsonObject.put("user_id", App.getInstance().getUserBean().getPhone());

        JSONObject msgObj = new JSONObject();
        // The timer state is read straight from the switch view at send time. No separate field
        // holds it.
        msgObj.put("mute_timer_state",swichIV.isSelected());
        msgObj.put("start_time",start_time);
        msgObj.put("end_time",end_time);
        jsonObject.put("msg",msgObj);

        MqttEngine.getInstance(ctx).publishLimit(jsonObject.toJSONString(),"hoopeu_device");
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "mute_setting_re")
    private void setMicBack(String paramStr){
        JSONObject objInfo = JSONUtil.parseObject(paramStr,JSONObject.class);
        if(objInfo==null)return;
        // Only ret 1 counts as success. The screen then closes after a 500 ms delay, while a
        // failure keeps it open with the entered values so it can be submitted again.
        if(objInfo.getIntValue("ret")==1){
            ToastUtils.show(ctx,"设置成功");
            postDelayFinish(500);
        }else {
            ToastUtils.show(ctx,"设置失败");
        }
    }

    private void getMicSet(){
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("msg_type", "mute_setting_query");
        jsonObject.put("app_interface_tag", "android");
        jsonObject.put("device_id", App.getInstance().getUserBean().getDeviceId());
        jsonObject.put("user_id", App.getInstance().getUserBean().getPhone());
        MqttEngine.getInstance(ctx).publishLimit(jsonObject.toJSONString(),"hoopeu_device");
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "mute_setting_query_re")
    private void getMicInfoBack(String paramStr){
        JSONObject objInfo = JSONUtil.parseObject(paramStr,JSONObject.class);
        if(objInfo==null)return;
        if(objInfo.getIntValue("ret")==1){
            // The reply's times replace the fields and are later parsed with "HH:mm" when a picker
            // opens.
            start_time = objInfo.getString("start_time");
            end_time = objInfo.getString("end_time");
            boolean swichSelect = objInfo.getBooleanValue("mute_timer_state");
            timeStartTV.setText(start_time);
            timeEndTV.setText(end_time);
            swichIV.setSelected(swichSelect);
        }else {
            ToastUtils.show(ctx,"查询数据失败");
        }
    }

    @Override
    public void onClick(View paramView) {
        switch (paramView.getId()){
            case R.id.swichIV: {
                setVibrator();
                // This toggle is local only. The device learns the new state when submit calls
                // `micSet`.
                swichIV.setSelected(!swichIV.isSelected());
                break;
            }
            case R.id.itemrl1: {
                Calendar selectedDate = Calendar.getInstance();
                TimePickerView pvTime = new TimePickerBuilder(ctx, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // The picked time is formatted back to "HH:mm", so the same string form
                        // goes into the submit message and presets the next picker.
                        start_time = DateUtil.getStringByFormat(date,"HH:mm");
                        timeStartTV.setText(start_time);
                    }
                }).setType(new boolean[]{false, false, false, true, true, false}).build();
                // Opens the picker at the stored time; with the default, it opens at 22:00.
                selectedDate.setTime(DateUtil.timeToDate(start_time,"HH:mm"));
                pvTime.setDate(selectedDate);
                pvTime.show();
                break;
            }
            case R.id.itemrl2: {
                Calendar selectedDate = Calendar.getInstance();
                TimePickerView pvTime = new TimePickerBuilder(ctx, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        end_time = DateUtil.getStringByFormat(date,"HH:mm");
                        timeEndTV.setText(end_time);
                    }
                }).setType(new boolean[]{false, false, false, true, true, false}).build();
                selectedDate.setTime(DateUtil.timeToDate(end_time,"HH:mm"));
                pvTime.setDate(selectedDate);
                pvTime.show();
                break;
            }
            case R.id.sumbitTV: {
                // Sends the switch state and both times in one message. The screen waits for
                // `setMicBack` before closing.
                micSet();
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
