/*
 * Runs the learning step for the smart switch whose control-device id arrives in the launching
 * intent under ctrl_dev_id. A countdown driven by the Handler starts as soon as the screen opens.
 * Tapping the switch image restarts it and publishes an app_switch_study request through
 * MqttEngine. Replies arrive as EventBus events on the main thread: a successful study reply stops
 * the countdown and shows a dialog whose button finishes SmartManageActivity. When the countdown
 * runs out, a failure dialog either retries or publishes app_switch_del. The click, retry and tick
 * paths all share currentP.
 */
package com.sellavia.hoopeu.activity.main.zhineng;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.flyco.animation.ZoomEnter.ZoomInEnter;
import com.flyco.animation.ZoomExit.ZoomOutExit;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.sellavia.common.utils.ActivityManager;
import com.sellavia.common.utils.StringUtils;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.engine.MqttEngine;
import com.sellavia.hoopeu.utils.JSONUtil;
import com.sellavia.hoopeu.view.CircleProgress;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * APP 智能开关学习
 */

public class SmartControlActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = SmartControlActivity.class.getSimpleName();
    private CircleProgress circleprogress;
    private TextView timeTV;
    private ImageView swichIV;

    /**
     * Number of one-second ticks before learning counts as failed; the label shows MAXTIME minus
     * currentP, so it reads 99S after the first tick and 0S on the last.
     */
    private int MAXTIME = 100;
    /**
     * Ticks elapsed in the current countdown; reset to 0 on every restart so the ring and label
     * begin again.
     */
    private int currentP = 0;
    /**
     * Kept as the intent's string and converted to an int only when each request is built.
     */
    private String ctrl_dev_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smartcontrol);
        setStatusBarLightMode();
        // Registered before any request is sent so the *_re replies reach this instance; undone in
        // onDestroy.
        EventBus.getDefault().register(this); // 注册EventBus
        ctrl_dev_id = getIntentFromBundle("ctrl_dev_id");
        initView();
    }
    private void initView() {
        setBack();
        setTopTitle("智能开关");
        circleprogress = (CircleProgress)findViewById(R.id.circleprogress);
        timeTV = (TextView) findViewById(R.id.timeTV);
        swichIV = (ImageView)findViewById(R.id.swichIV);
        swichIV.setOnClickListener(this);
        // The countdown runs from the moment the screen opens, before the user taps the switch.
        handler.sendEmptyMessage(0);
    }

    /**
     * Asks the control device to start learning; the outcome comes back as the app_switch_study_re
     * event handled by smartSwitchStudyBack.
     */
    private void smartSwitchStudy(){
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", App.getInstance().getUserBean().getAuthorization());
        jsonObject.put("msg_type", "app_switch_study");
        jsonObject.put("app_interface_tag", "android");
        jsonObject.put("phone", App.getInstance().getUserBean().getPhone());
        jsonObject.put("ctrl_dev_id", StringUtils.string2Int(ctrl_dev_id));
        MqttEngine.getInstance(ctx).publishLimit(jsonObject.toJSONString(), "api_send");
    }

    /**
     * Sent only from the failure dialog's cancel button; postDelayFinish runs once its
     * app_switch_del_re reply carries code 0.
     */
    private void smartSwitchDelete(){
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", App.getInstance().getUserBean().getAuthorization());
        jsonObject.put("msg_type", "app_switch_del");
        jsonObject.put("app_interface_tag", "android");
        jsonObject.put("phone", App.getInstance().getUserBean().getPhone());
        jsonObject.put("ctrl_dev_id", StringUtils.string2Int(ctrl_dev_id));
        MqttEngine.getInstance(ctx).publishLimit(jsonObject.toJSONString(), "api_send");
    }

    /**
     * 智能开关学习反馈
     * */
    @Subscriber(mode = ThreadMode.MAIN, tag = "app_switch_study_re")
    private void smartSwitchStudyBack(String s) {
        JSONObject data = JSONUtil.parseObject(s, JSONObject.class);
        if (data == null) return;
        String msg = data.getString("msg");
        // Replies whose app_interface_tag is not android are dropped, matching the tag every
        // request here sends.
        if (!"android".equals(data.getString("app_interface_tag"))) return;
        // Any code other than the string 0, including a missing one, only shows the server
        // message, and the countdown keeps running.
        if (!"0".equals(data.getString("code"))) {
            ToastUtils.show(ctx, msg);
        } else {
            showAddSuccess();
            // The countdown stops; message 1 fills the ring and shows "完成" in place of the
            // remaining seconds.
            handler.removeMessages(0);
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * 智能开关学习失败后删除反馈
     * */
    @Subscriber(mode = ThreadMode.MAIN, tag = "app_switch_del_re")
    private void smartSwitchBackBack(String s) {
        JSONObject data = JSONUtil.parseObject(s, JSONObject.class);
        if (data == null) return;
        String msg = data.getString("msg");
        if (!"android".equals(data.getString("app_interface_tag"))) return;
        if (!"0".equals(data.getString("code"))) {
            ToastUtils.show(ctx, msg);
        } else {
            postDelayFinish(500);
        }
    }

    /**
     * 功能配置 成功
     */
    private void showAddSuccess() {
        final NormalDialog dialog = new NormalDialog(ctx);
        dialog.isTitleShow(false)
                .content("智能开关添加成功!")//
                .contentGravity(Gravity.CENTER)
                .showAnim(new ZoomInEnter())
                .dismissAnim(new ZoomOutExit())
                .contentTextSize(16f)
                .btnNum(1)
                .btnText("我知道了")
                .btnTextColor(ContextCompat.getColor(ctx, R.color.tv_blue))
                .widthScale(0.8f)
                .show();
        // Not cancellable, so the button is the only way to leave the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnBtnClickL(
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.superDismiss();
                        // Finishes the SmartManageActivity that started this screen.
                        ActivityManager.getInstance().finsihActivity(SmartManageActivity.TAG);
                        postDelayFinish(500);
                    }
                });
    }

    private void showAddFailure() {
        final NormalDialog dialog = new NormalDialog(ctx);
        dialog.isTitleShow(false)
                .content("学习失败，请重新尝试")//
                .contentGravity(Gravity.CENTER)
                .showAnim(new ZoomInEnter())
                .dismissAnim(new ZoomOutExit())
                .contentTextSize(16f)
                .btnText("取消","重新配置")
                .btnTextColor(ContextCompat.getColor(ctx, R.color.black), ContextCompat.getColor(ctx, R.color.tv_blue))
                .widthScale(0.8f)
                .show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // Listeners follow the button order given to btnText: cancel publishes app_switch_del,
        // retry restarts the countdown and resends the study request.
        dialog.setOnBtnClickL(
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                        smartSwitchDelete();
                    }
                },
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                        swichIV.setSelected(true);
                        handler.removeMessages(0);
                        currentP = 0;
                        handler.sendEmptyMessage(0);
                        smartSwitchStudy();
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.swichIV:
                setVibrator();
                // Pending ticks are removed before resetting; otherwise a second self-rescheduling
                // chain would run and the count would drop two steps a second.
                handler.removeMessages(0);
                currentP = 0;
                handler.sendEmptyMessage(0);
                smartSwitchStudy();
                break;
        }
    }

    /**
     * Message 0 is one countdown tick that reschedules itself every 1000 ms; message 1 shows the
     * finished state. Built without a Looper argument, it binds to the main thread that creates
     * the activity, so the view updates here are allowed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                currentP++;
                circleprogress.setProgress(currentP, false);
                timeTV.setText(MAXTIME - currentP + "S");
                // Example: with MAXTIME 100 the first tick comes at once, so the 100th tick, about
                // 99 seconds later, stops rescheduling and shows the failure dialog.
                if (currentP < MAXTIME) {
                    handler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    showAddFailure();
                    swichIV.setSelected(true);
                }
            } else if (msg.what == 1){
                circleprogress.setProgress(100, false);
                timeTV.setText("完成");
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending ticks so none fire against the finished screen.
        handler.removeMessages(0);
        handler = null;
        EventBus.getDefault().unregister(this);
    }
}
