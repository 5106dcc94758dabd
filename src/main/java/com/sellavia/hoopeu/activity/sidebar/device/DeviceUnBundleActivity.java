/*
 * Unbinds a device from the user's account after SMS verification. The user requests a code for
 * phoneET (smsSend), then submits with or without an authorized phone from phoneET2.
 * showDeviceChange checks the input and, when the device being unbound is the one in use, may
 * offer an online replacement taken from a live DevicesListActivity. validateSms trades the code
 * for a token, getBundle publishes the unbind request over MQTT, and getBundleBack receives the
 * reply through EventBus. It then logs out, switches to the replacement via userDevice, or closes
 * the device screens. EventBus registration spans onCreate to onDestroy.
 */
package com.sellavia.hoopeu.activity.sidebar.device;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.flyco.dialog.listener.OnBtnClickL;
import com.sellavia.common.listener.OnItemClickListener;
import com.sellavia.common.net.HttpUtils;
import com.sellavia.common.utils.ActivityManager;
import com.sellavia.common.utils.IntentUtil;
import com.sellavia.common.utils.StringUtils;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.MainActivity;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.config.LoginActivity;
import com.sellavia.hoopeu.bean.RobotBean;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.dataresult.BaseData;
import com.sellavia.hoopeu.dataresult.BaseDataUtil;
import com.sellavia.hoopeu.dataresult.StringCallbackDefault;
import com.sellavia.hoopeu.engine.MqttEngine;
import com.sellavia.hoopeu.utils.JSONUtil;
import com.sellavia.hoopeu.utils.MyHandler;
import com.sellavia.hoopeu.utils.QualerixSDKUtil;
import com.sellavia.hoopeu.view.dialog.ChangeDeviceDialog;
import com.sellavia.hoopeu.view.dialog.PhoneTypeDialog;
import com.sellavia.hoopeu.view.dialog.UIDialog;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * Description：解绑设备
 */
public class DeviceUnBundleActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = DeviceUnBundleActivity.class.getSimpleName();
    private TextView phoneTypeTV, getCodeTV;
    private EditText phoneET, codeET, phoneET2;
    /**
     * Built around getCodeTV; smsSend sends it message 0 once the server confirms a code was sent,
     * and onDestroy clears its pending messages.
     */
    private MyHandler handler;
    /**
     * Number the last code was requested for, set only in smsSend. showDeviceChange and
     * validateSms check and send this value, not the current text of phoneET, so a code must be
     * requested before submitting, and edits to the field are ignored until the next request.
     */
    private String phoneETString = "";
    /**
     * Authorized phone for the second submit button; an empty value means a plain unbind.
     */
    private String phoneET2String = "";
    /**
     * Id of the device being unbound, read from the "deviceId" intent extra. It is compared with
     * the user's current device to decide whether a replacement is offered and what happens after
     * success.
     */
    private String deviceId;
    /**
     * Replacement device picked in ChangeDeviceDialog. It stays null if none was picked, which
     * makes getBundleBack log out instead of switching devices.
     */
    private RobotBean mRobotBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deviceunbundle);
        setStatusBarLightMode();
        EventBus.getDefault().register(this);
        deviceId = getIntentFromBundle("deviceId");
        initView();
    }

    private void initView() {
        setBack();
        setTopTitle("解绑设备");
        phoneET = (EditText) findViewById(R.id.phoneET);
        phoneET2 = (EditText) findViewById(R.id.phoneET2);
        codeET = (EditText) findViewById(R.id.codeET);

        phoneTypeTV = (TextView) findViewById(R.id.phoneTypeTV);
        phoneTypeTV.setOnClickListener(this);

        getCodeTV = (TextView) findViewById(R.id.getCodeTV);
        getCodeTV.setOnClickListener(this);
        handler = new MyHandler(ctx, getCodeTV);

        findViewById(R.id.sumbitTV).setOnClickListener(this);
        findViewById(R.id.sumbitTV2).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.getCodeTV:
                smsSend();
                break;
            case R.id.phoneTypeTV:
                new PhoneTypeDialog(ctx, new OnItemClickListener<String>() {
                    @Override
                    public void onItemClick(int position, int id, String mBean) {
                        phoneTypeTV.setText(mBean);
                    }
                }).anchorView(phoneTypeTV).offset(-15, 0).gravity(Gravity.BOTTOM).dimEnabled(false).show();
                break;
            case R.id.sumbitTV:
                // Cleared so that a value kept from an earlier second-button attempt is not sent
                // with this plain unbind.
                phoneET2String = "";
                showDeviceChange();
                break;
            case R.id.sumbitTV2:
                // The second button needs a valid authorized phone before anything else is
                // checked; the code and own phone are validated next, in showDeviceChange.
                phoneET2String = phoneET2.getText().toString();
                if (TextUtils.isEmpty(phoneET2String)) {
                    ToastUtils.show(ctx, "授权手机号不能为空");
                } else if (!StringUtils.isPhone(phoneET2String)) {
                    ToastUtils.show(ctx, "授权手机号格式不对");
                } else {
                    showDeviceChange();
                }
                break;
        }
    }

    private void smsSend() {
        phoneETString = phoneET.getText().toString().trim();
        if (TextUtils.isEmpty(phoneETString)) {
            ToastUtils.show(ctx, "手机号不能为空");
            return;
        } else if (!StringUtils.isPhone(phoneETString)) {
            ToastUtils.show(ctx, "手机号格式不对");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("phone", phoneETString);
        map.put("type", "2");
        PostRequest request = HttpUtils.postRequest(ctx, "http://www.device-cloud.example/app/sms/send").params(map);
        request.execute(new StringCallbackDefault(ctx) {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    BaseData data = BaseDataUtil.getDataString(s);
                    // Code 0 means the SMS was sent; any other code shows the server's msg and
                    // leaves the handler untouched.
                    if (data.code == 0) {
                        handler.sendEmptyMessage(0);
                    } else {
                        ToastUtils.show(ctx, data.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showDeviceChange() {
        // These are the same checks as validateSms, done here so bad input is reported before any
        // dialog opens.
        String codeETString = codeET.getText().toString().trim();
        if (TextUtils.isEmpty(codeETString)) {
            ToastUtils.show(ctx, "验证码不能为空");
            return;
        } else if (TextUtils.isEmpty(phoneETString)) {
            ToastUtils.show(ctx, "手机号不能为空");
            return;
        } else if (!StringUtils.isPhone(phoneETString)) {
            ToastUtils.show(ctx, "手机号格式不对");
            return;
        }

        // Reads the device list from a DevicesListActivity still held by ActivityManager. If there
        // is none, if its list is null, or if the device being unbound is not the user's current
        // device, no replacement is needed and verification starts at once.
        DevicesListActivity activity = (DevicesListActivity) ActivityManager.getInstance().getActivityByName(DevicesListActivity.TAG);
        if (activity == null || activity.mBeans == null
                || !App.getInstance().getUserBean().getDeviceId().equals(deviceId)) {
            validateSms();
            return;
        }
        // Candidates are online devices other than the current one. Example: current device A is
        // being unbound and the list is A (online), B (online), C (offline), so only B is offered.
        ArrayList<RobotBean> mBeans = new ArrayList<>();
        for (int i = 0; i < activity.mBeans.size(); i++) {
            if (activity.mBeans.get(i).online
                    && !App.getInstance().getUserBean().getDeviceId().equals(activity.mBeans.get(i).deviceId)) {
                mBeans.add(activity.mBeans.get(i));
            }
        }
        // Picking a candidate records it in mRobotBean before verifying. With no candidate, the
        // user must confirm that no other device is online.
        if (mBeans.size() > 0) {
            new ChangeDeviceDialog(ctx, mBeans, new OnItemClickListener<RobotBean>() {
                @Override
                public void onItemClick(int position, int id, RobotBean mBean) {
                    mRobotBean = mBean;
                    validateSms();
                }
            }).show();
        } else {
            noOnlineDeviceDialog();
        }
    }

    //无在线设备弹框
    private void noOnlineDeviceDialog() {
        // Only the confirm button continues. It runs validateSms with mRobotBean still null, so a
        // successful unbind ends in logout.
        UIDialog.showCenterDialog(ctx, "当前无其他设备在线，解绑后请重新添加设备或配置网络", "确定", new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                validateSms();
            }
        });
    }

    /**
     * Rechecks the code and phone because the dialogs call this later, when the code field may
     * have changed. On success the server's info is the SMS token that getBundle forwards.
     */
    private void validateSms() {
        String codeETString = codeET.getText().toString().trim();
        if (TextUtils.isEmpty(codeETString)) {
            ToastUtils.show(ctx, "验证码不能为空");
            return;
        } else if (TextUtils.isEmpty(phoneETString)) {
            ToastUtils.show(ctx, "手机号不能为空");
            return;
        } else if (!StringUtils.isPhone(phoneETString)) {
            ToastUtils.show(ctx, "手机号格式不对");
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("phone", phoneETString);
        map.put("code", codeETString);
        PostRequest request = HttpUtils.postRequest(ctx, "http://www.device-cloud.example/app/sms/validate").params(map);
        request.execute(new StringCallbackDefault(ctx) {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    BaseData data = BaseDataUtil.getDataString(s);
                    if (data.isBackOK()) {
                        getBundle(data.info);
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
     * Publishes the unbind request on MQTT topic api_send rather than over HTTP, and the result
     * arrives later as an EventBus event tagged app_user_change_re. The request carries the user's
     * auth token and phone plus the SMS token, so validateSms must succeed first. toPhone holds
     * phoneET2String, which is empty for the first button.
     */
    private void getBundle(String smsToken) {
        JSONObject jsonData = new JSONObject();
        jsonData.put("token", App.getInstance().getUserBean().getAuthorization());
        jsonData.put("smsToken", smsToken);
        jsonData.put("msg_type", "app_user_change");
        jsonData.put("phone", App.getInstance().getUserBean().getPhone());
        if (!TextUtils.isEmpty(phoneET2String)) {
            jsonData.put("toPhone", phoneET2String);
        } else {
            jsonData.put("toPhone", phoneET2String);
        }
        jsonData.put("device_id", deviceId);
        jsonData.put("app_interface_tag", "getDeviceInfo");
        MqttEngine.getInstance(ctx).publish(jsonData.toJSONString(), "api_send");
    }

    /**
     * Runs on the main thread for each app_user_change_re event. Any code other than "0" counts as
     * failure, and a body that does not parse is ignored silently.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "app_user_change_re")
    private void getBundleBack(String body) {
        JSONObject jsonData = JSONUtil.parseObject(body, JSONObject.class);
        if (jsonData == null) return;
        String code = jsonData.getString("code");
        if (!"0".equals(code)) {
            ToastUtils.show(ctx, "操作失败");
            return;
        }
        ToastUtils.show(ctx, "解绑成功");
        // On success the device is also unbound through QualerixSDKUtil before any navigation.
        QualerixSDKUtil.unBindMaster(ctx, deviceId);
        // Unbinding the current device with no replacement finishes every other activity, opens
        // login and clears the stored user. With a replacement, userDevice switches to it instead.
        // Unbinding any other device closes DeviceSetActivity and then calls postDelayFinish(500)
        // for this screen.
        if (App.getInstance().getUserBean().getDeviceId().equals(deviceId)) {
            if (mRobotBean == null) {
                ActivityManager.getInstance().finsihOtherActivity(TAG);
                IntentUtil.startActivity(ctx, LoginActivity.class);
                App.getInstance().clearUser();
                finish();
            } else {
                userDevice(mRobotBean.deviceId);
            }
        } else {
            ActivityManager.getInstance().finsihActivity(DeviceSetActivity.TAG);
            postDelayFinish(500);
        }
    }

    private void removeDevice(String token) {
        Map<String, String> map = new HashMap<>();
        map.put("phone", phoneETString);
        map.put("deviceId", deviceId);
        if (!TextUtils.isEmpty(phoneET2String))
            map.put("toPhone", phoneET2String);
        PostRequest request = HttpUtils.postRequest(ctx, "http://www.device-cloud.example/app/device/remove")
                .params(map).headers("Authorization", token);
        request.execute(new StringCallbackDefault(ctx) {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    BaseData data = BaseDataUtil.getDataString(s);
                    if (data.isBackOK()) {
                        ToastUtils.show(ctx, "解绑成功");
                        if (App.getInstance().getUserBean().getDeviceId().equals(deviceId)) {
                            ActivityManager.getInstance().finsihOtherActivity(TAG);
                            IntentUtil.startActivity(ctx, LoginActivity.class);
                            finish();
                        } else {
                            ActivityManager.getInstance().finsihActivity(DeviceSetActivity.TAG);
                            postDelayFinish(500);
                        }
                    } else {
                        ToastUtils.show(ctx, data.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 绑定设备
    private void userDevice(final String deviceId) {
        // Binds the chosen replacement as the user's current device. The parameter shadows the
        // field, so the user bean receives the replacement id, not the unbound one. On code 0 the
        // new id is saved, then every other activity is finished and MainActivity opens.
        Map<String, String> map = new HashMap<>();
        map.put("devId", deviceId);
        String token = App.getInstance().getUserBean().getAuthorization();
        PostRequest request = HttpUtils.postRequest(ctx, "http://www.device-cloud.example/app/userDevice")
                .params(map).headers("Authorization", token);
        request.execute(new StringCallbackDefault(ctx) {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    BaseData data = BaseDataUtil.getDataNull(s);
                    if (data.code == 0) {
                        App.getInstance().getUserBean().deviceId = deviceId;
                        App.getInstance().saveCurrentUserBean();
                        ActivityManager.getInstance().finsihOtherActivity(TAG);
                        IntentUtil.startActivity(ctx, MainActivity.class);
                        finish();
                    } else {
                        ToastUtils.show(ctx, data.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending handler messages so none are handled after the screen is gone.
        // Unregistering stops further MQTT replies from reaching this instance.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }
}
