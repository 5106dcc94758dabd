/*
 * Registers the device id passed in the "deviceId" extra with the server 500 ms after the screen
 * opens, without any user input. On server code 0 it stores the id in the user bean and calls
 * finsihOtherActivity with this TAG. It then starts MainActivity with BaoJingLogListActivity on
 * top and finishes. Any other code shows the server's message and leaves the screen open.
 */
package com.sellavia.hoopeu.activity.connectdevice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.sellavia.common.net.HttpUtils;
import com.sellavia.common.utils.ActivityManager;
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
 * 类 名：设备更换
 */
public class DeviceChangeActivity extends BaseActivity implements View.OnClickListener{
    public static final String TAG = DeviceChangeActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devicechange);
        setStatusBarLightMode();
        // deviceId has to be set before initView, because the delayed call reads it.
        deviceId = getIntentFromBundle("deviceId");
        initView();
    }


    /**
     * 延时提交设备ID
     */
    private void initView() {
        // The post goes to a Handler on the main thread, so the request starts 500 ms after
        // onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                userDevice();
            }
        },500);

    }

    /**
     * Assigned only in onCreate; it is null if the extra was missing, and that value is still sent
     * as devId.
     */
    private String deviceId;
    /**
     * 发送设备ID进行配网
     */
    private void userDevice() {
        Map<String,String> params = new HashMap<>();
        params.put("devId",deviceId);

        String token = App.getInstance().getUserBean().getAuthorization();
        HttpUtils.postRequest(ctx, "https://www.vendor.example/app/userDevice").params(params)
                .headers("Authorization", token)
                .execute(new StringCallbackDefault(ctx) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            BaseData bd = BaseDataUtil.getDataNull(s);
                            if (bd.code==0) {
                                // The local device id changes only after the server accepts it.
                                App.getInstance().getUserBean().deviceId =deviceId;
                                App.getInstance().saveCurrentUserBean();
                                ActivityManager.getInstance().finsihOtherActivity(TAG);
                                Intent intent = new Intent(ctx, MainActivity.class);
                                Intent intent2 = new Intent(ctx, BaoJingLogListActivity.class);
                                // In startActivities the last intent ends up on top, so the alarm
                                // log list shows first and Back leads to MainActivity.
                                startActivities(new Intent[]{intent,intent2});
                                finish();

                            } else {
                                ToastUtils.show(ctx, bd.msg);
                            }
                        }catch (Exception e) {
                            // Exceptions are only printed, with no toast, so the user stays on
                            // this screen without feedback.
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
}
