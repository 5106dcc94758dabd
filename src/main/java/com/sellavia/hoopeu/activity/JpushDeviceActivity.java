/*
 * Opens from an alarm push with "deviceName", "deviceId" and "type" extras and asks, in a dialog
 * that can't be dismissed without a choice, whether to switch to that device. Cancel closes the
 * screen. Confirm posts the device id with the user's Authorization header to the userDevice
 * endpoint. On a response code of 0, it stores the new device id in the current user bean, saves
 * it, opens the alarm log list and closes; any other code shows the server message and keeps the
 * screen open.
 */
package com.sellavia.hoopeu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;

import com.flyco.animation.ZoomEnter.ZoomInEnter;
import com.flyco.animation.ZoomExit.ZoomOutExit;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.sellavia.common.net.HttpUtils;
import com.sellavia.common.utils.ActivityManager;
import com.sellavia.common.utils.IntentUtil;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.MainActivity;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.main.BaoJingLogListActivity;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.dataresult.BaseData;
import com.sellavia.hoopeu.dataresult.BaseDataUtil;
import com.sellavia.hoopeu.dataresult.StringCallbackDefault;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 接收到报警推送信息时打开此页面
 */
public class JpushDeviceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passed to ActivityManager.finsihOtherActivity below so that this activity is identified when
     * the others are closed.
     */
    public static final String TAG = JpushDeviceActivity.class.getSimpleName();
    private String deviceName;
    private String deviceId;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jpushdevice);
        setStatusBarLightMode();
        // The extras are read before initView because the dialog text is built from deviceName.
        deviceName = getIntentFromBundle("deviceName");
        deviceId = getIntentFromBundle("deviceId");
        type = getIntentFromBundle("type");
        initView();
    }


    private void initView() {
        setBack();
        // Declared final so that both button listeners can dismiss it.
        final NormalDialog dialog = new NormalDialog(ctx);
        dialog.isTitleShow(false)
                .content(deviceName + "收到报警信息，是否切换设备？")
                .contentGravity(Gravity.CENTER)
                .showAnim(new ZoomInEnter())
                .dismissAnim(new ZoomOutExit())
                .contentTextSize(16)
                .btnText("取消", "确定")
                .btnTextColor(ContextCompat.getColor(ctx, R.color.black), ContextCompat.getColor(ctx, R.color.tv_blue))
                .widthScale(0.8f)
                .show();

        // With both flags off, outside taps and the back key are ignored, so the dialog ends only
        // through one of its two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // The listeners follow the order of btnText: the first handles "取消" (cancel) and the
        // second handles "确定" (confirm).
        dialog.setOnBtnClickL(
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                        // Cancelling leaves the user's current device unchanged.
                        finish();
                    }
                }
                ,
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                        userDevice();
                    }

                });
    }


    /**
     * 用户绑定设备并切换设备
     */
    private void userDevice() {
        // The request body has one field, devId, set to the device named in the push.
        Map<String, String> params = new HashMap<>();
        params.put("devId", deviceId);
        String authorization = App.getInstance().getUserBean().getAuthorization();
        HttpUtils.postRequest(ctx, "https://www.vendor.example/app/userDevice")
                .params(params)
                .headers("Authorization", authorization)
                .execute(new StringCallbackDefault(ctx) {

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            BaseData basedata = BaseDataUtil.getDataNull(s);
                            // Only code 0 counts as success; any other code shows the server's msg
                            // and the screen stays open.
                            if (basedata.code == 0) {
                                // The in-memory user bean is updated first, and
                                // saveCurrentUserBean then persists it, so later screens see the
                                // new device.
                                App.getInstance().getUserBean().deviceId = deviceId;
                                App.getInstance().saveCurrentUserBean();
                                // For type "0", the back stack is rebuilt: other activities are
                                // closed, then MainActivity and BaoJingLogListActivity start
                                // together with the log list on top, so Back from the log lands on
                                // the main screen.
                                if ("0".equals(type)) {//启动App类型
                                    ActivityManager.getInstance().finsihOtherActivity(TAG);
                                    Intent intent = new Intent(ctx, MainActivity.class);
                                    Intent intent1 = new Intent(ctx, BaoJingLogListActivity.class);
                                    startActivities(new Intent[]{intent, intent1});
                                } else {
                                    // For any other type, only the log list is opened, on top of
                                    // the existing stack.
                                    IntentUtil.startActivity(ctx, BaoJingLogListActivity.class);
                                }
                                // Runs after either navigation branch, so this screen closes on
                                // every success.
                                finish();
                            } else {
                                ToastUtils.show(ctx, basedata.msg);
                            }
                        } catch (Exception e) {
                            // Parse or navigation errors are logged, reported to the user, and the
                            // screen closes.
                            e.printStackTrace();
                            ToastUtils.show(ctx, "切换设备失败");
                            finish();
                        }
                    }
                });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }
}
