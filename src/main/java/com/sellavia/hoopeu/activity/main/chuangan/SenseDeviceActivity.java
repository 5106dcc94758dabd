/*
 * Walks the user through teaching the home controller a new sensor's signal. On creation, and
 * again on each tap of the study button, it fetches the controller id over HTTP and then asks the
 * user to fit batteries and start learning. Starting learning shows a waiting dialog and publishes
 * an MQTT "app_sensor_study" request one second later. The reply arrives through EventBus under
 * tag "app_sensor_study_re" and ends in a success dialog, a retry dialog, a toast, or an open
 * waiting dialog. ctrl_dev_id is shared state: the HTTP callback sets it, and both the publish and
 * the hand-off to SenseNamedActivity read it.
 */
package com.sellavia.hoopeu.activity.main.chuangan;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.flyco.dialog.listener.OnBtnClickL;
import com.sellavia.common.listener.OnItemClickListener;
import com.sellavia.common.net.HttpUtils;
import com.sellavia.common.utils.IntentUtil;
import com.sellavia.common.utils.StringUtils;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.dataresult.BaseData;
import com.sellavia.hoopeu.dataresult.BaseDataUtil;
import com.sellavia.hoopeu.dataresult.StringCallbackDefault;
import com.sellavia.hoopeu.engine.MqttEngine;
import com.sellavia.hoopeu.utils.JSONUtil;
import com.sellavia.hoopeu.view.dialog.UIDialog;
import com.sellavia.hoopeu.view.dialog.WaitingReceiveDialog;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 传感设备
 */
public class SenseDeviceActivity extends BaseActivity implements View.OnClickListener{
    /**
     * SenseNamedActivity passes this TAG to ActivityManager to close this screen once the sensor
     * has been added.
     */
    public static final String TAG =  SenseDeviceActivity.class.getSimpleName();
    private String devName;
    /**
     * Type string set by SenseSelectActivity; "2" (door magnet) switches the prompt texts below.
     */
    private String ctrl_dev_type;
    /**
     * Stays null until getHomeCtrlId gets a non-empty info field, and string2Int converts it
     * before it is published.
     */
    private String ctrl_dev_id;
    /**
     * Holds the most recent waiting dialog so the MQTT reply handler can dismiss it; each pass
     * through waitingReceiveDialog replaces it.
     */
    private WaitingReceiveDialog waitingReceiveDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensedevice);
        setStatusBarLightMode();
        ctrl_dev_type = getIntentFromBundle("ctrl_dev_type");
        devName = getIntentFromBundle("devName");
        // Registration happens before any request is published, so the reply subscriber is in
        // place when the answer comes back.
        EventBus.getDefault().register(this);
        initView();
        getHomeCtrlId();
    }
    private void initView(){
        setBack();
        setTopTitle("传感设备");
        findViewById(R.id.studyIV).setOnClickListener(this);
    }

    private void showAddSuccess() {
        // For example, devName "烟雾报警设备" gives a battery prompt that names it, while type "2"
        // replaces the whole text with a fixed door-magnet message.
        String msg = devName + "安装好电池\n点击“开始学习”";
        if ("2".equals(ctrl_dev_type)) {
            msg = "门磁设备安装好电池";
        }
        UIDialog.showCenterDialog(ctx, msg, "开始学习", new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                waitingReceiveDialog();
            }
        });
    }

    private void showAddSuccessTwo() {
        // Reports that the door magnet's "open" function was learned, and its button runs the same
        // waiting flow again.
        String msg = "门磁设备“开”功能学习成功";
        UIDialog.showCenterDialog(ctx, msg, "继续学习", new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                waitingReceiveDialog();
            }
        });
    }

    /**
     * 正在接受中
     */
    private void waitingReceiveDialog() {
        //延迟1秒发送学习指令
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The task is posted before the dialog is built and shown in the same call, so the
                // dialog is already visible when the request goes out a second later.
                controlStudy();
            }
        }, 1000);
        String msg = "打开"  + devName + "开关";
        if (StringUtils.string2float(ctrl_dev_type) == 2) {
            msg = "请将门磁设备分开或靠近，至红色指示灯亮起";
        }
        // Any item callback from the waiting dialog is treated as a failed attempt and leads to
        // the retry prompt.
        waitingReceiveDialog = new WaitingReceiveDialog(ctx, msg, new OnItemClickListener<String>() {
            @Override
            public void onItemClick(int position, int id, String item) {
                receiveFaileDialog();
            }
        });
        waitingReceiveDialog.show();
    }

    /**
     * 接收失败 try
     */
    private void receiveFaileDialog() {
        // Retrying re-enters waitingReceiveDialog, which shows a new waiting dialog and publishes
        // the study request again after another one-second delay.
        UIDialog.showCenterDialog(ctx, "学习失败，请重新尝试", "重新配置", new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                waitingReceiveDialog();
            }
        });
    }

    /**
     * 接收成功 next
     */
    private void receiveSucessDialog(final JSONArray data) {
        // The dialog has only one button, and it opens the naming screen without finishing this
        // one; SenseNamedActivity later closes this screen by TAG.
        UIDialog.showCenterSingleDialog(ctx, "新功能学习成功", "完成", new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                Bundle bundle = new Bundle();
                bundle.putString("ctrl_dev_id", ctrl_dev_id);
                bundle.putString("ctrl_dev_type", ctrl_dev_type);
                // The array is passed as JSON text; SenseNamedActivity parses it back and sends it
                // as "codes".
                bundle.putString("data", data.toJSONString());
                IntentUtil.startActivity(ctx, SenseNamedActivity.class, bundle);
            }
        });
    }


    /**
     * The request carries the user's token and phone, the controller id as an integer and the
     * device type as the original string, with func_num fixed at 1 and func_id at 0.
     */
    private void controlStudy() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", App.getInstance().getUserBean().getAuthorization());
        jsonObject.put("msg_type", "app_sensor_study");
        jsonObject.put("phone", App.getInstance().getUserBean().getPhone());
        jsonObject.put("app_interface_tag", "android");
        jsonObject.put("ctrl_dev_id", StringUtils.string2Int(ctrl_dev_id));
        jsonObject.put("ctrl_dev_type", ctrl_dev_type);
        jsonObject.put("func_num", 1);
        jsonObject.put("func_id", 0);
        String sendStr = jsonObject.toJSONString();
        MqttEngine.getInstance(ctx).publishLimit(sendStr, "api_send");
    }

    /**
     * Runs on the main thread. A non-zero top-level code shows msg and closes the waiting dialog.
     * With code 0, data.ret decides the outcome: 1 means success if a learned code is present, 0
     * means failure, and 2 leaves the waiting dialog open with nothing else done.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "app_sensor_study_re")
    private void controlStudyBack(String json) {
        JSONObject jsonObject = JSONUtil.parseObject(json, JSONObject.class);
        if (jsonObject == null) return;
        String msg = jsonObject.getString("msg");
        int code = jsonObject.getIntValue("code");
        if (code == 0) {
            JSONObject data = jsonObject.getJSONObject("data");
            String codes = data.getString("code");
            int ret = data.getIntValue("ret");
            // ret 2 is the only value that keeps the waiting dialog on screen. Any other value,
            // even one not handled below, closes it.
            if (ret != 2) {
                if (waitingReceiveDialog != null && waitingReceiveDialog.isShowing()) {
                    waitingReceiveDialog.dismiss();
                }
            }
            if (ret == 1) {
                // An empty learned code is neither success nor failure: the dialog is already
                // closed and only a toast appears.
                if (TextUtils.isEmpty(codes)) {
                    ToastUtils.show(ctx, "学习码为空");
                    return;
                }
                // The whole reply data object becomes the single element, for example
                // {"code":"…","ret":1} becomes [{"code":"…","ret":1}].
                JSONArray array = new JSONArray();
                array.add(data);
                receiveSucessDialog(array);
            } else if (ret == 0) {
                receiveFaileDialog();
            }
        } else {
            ToastUtils.show(ctx, msg);
            if (waitingReceiveDialog != null && waitingReceiveDialog.isShowing()) {
                waitingReceiveDialog.dismiss();
            }
        }
    }

    /**
     * 获取中控基本信息
     */
    private void getHomeCtrlId() {
        // The body is empty, so the Authorization header is the only thing that tells the server
        // which user's controller to return.
        HashMap<String, String> params = new HashMap<>();
        final String authorization = App.getInstance().getUserBean().getAuthorization();
        String url = "https://smarthome.example/app/homeCtrl";
        HttpUtils.postRequest(ctx, url)
                .params(params)
                .headers("Authorization", authorization)
                .execute(new StringCallbackDefault(ctx) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            BaseData data = BaseDataUtil.getDataString(s);
                            if (data.isBackOK()) {
                                // The response's info field holds the controller id. An empty
                                // value stops the flow with a toast, and the study button repeats
                                // this request.
                                ctrl_dev_id = data.info;
                                if (TextUtils.isEmpty(ctrl_dev_id)) {
                                    ToastUtils.show(ctx, "正在创建设备id,请重新开始学习");
                                    return;
                                }
                                // The battery prompt, and so the whole learning flow, is reached
                                // only after a non-empty controller id has been stored.
                                showAddSuccess();
                            } else {
                                ToastUtils.show(ctx, data.msg);
                            }
                        } catch (Exception e) {
                            // Parse errors are printed, and the user is told to start learning
                            // again.
                            e.printStackTrace();
                            ToastUtils.show(ctx, "获取中控信息失败,请重新开始学习");
                        }
                    }
                });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.studyIV:
                // The id is fetched again instead of reusing ctrl_dev_id, so a controller created
                // after an earlier empty reply is picked up.
                getHomeCtrlId();
                break;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops late "app_sensor_study_re" replies from reaching a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }
}
