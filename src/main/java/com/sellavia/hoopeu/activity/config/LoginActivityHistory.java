/*
 * Logs a user in with phone and password, then checks that the bound device answers over MQTT
 * before opening the main screen. submit validates the fields, saves the phone and posts the
 * credentials; on success it builds a UserBean and stores it in App. With no device id the user
 * goes straight to device setup; otherwise initMQTTTest publishes a room list query and schedules
 * run three seconds later. If a reply tagged room_list_query_re reaches mqttTest first, hasBack is
 * set and MainActivity opens; if not, run sends the user to configure the device network again.
 */
package com.sellavia.hoopeu.activity.config;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.sellavia.common.listener.OnItemClickListener;
import com.sellavia.common.net.HttpUtils;
import com.sellavia.common.utils.ActivityManager;
import com.sellavia.common.utils.IntentUtil;
import com.sellavia.common.utils.SPUtils;
import com.sellavia.common.utils.StringUtils;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.MainActivity;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.connectdevice.ConnectJudgeActivity;
import com.sellavia.hoopeu.bean.UserBean;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.dataresult.BaseData;
import com.sellavia.hoopeu.dataresult.BaseDataUtil;
import com.sellavia.hoopeu.dataresult.StringCallbackDefault;
import com.sellavia.hoopeu.engine.MqttEngine;
import com.sellavia.hoopeu.utils.KeyboardUtils;
import com.sellavia.hoopeu.view.dialog.PhoneTypeDialog;
import com.lzy.okgo.request.PostRequest;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

@Deprecated
public class LoginActivityHistory extends BaseActivity implements View.OnClickListener, Runnable {
    public static final String TAG = LoginActivity.class.getSimpleName();

    private TextView registerTV, phoneTypeTV;
    private ImageView pwdswitchIV;
    private EditText pwdET, phoneET;
    private Handler handler;
    /**
     * Position last picked in PhoneTypeDialog; it starts at 2 until the user picks an entry.
     */
    private int phoneTypeIndex = 2;
    private boolean isPwdShow = false;
    /**
     * Set only by mqttTest, so a timer that fires after the device has answered does nothing.
     */
    private boolean hasBack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setStatusBarLightMode();
        // The subscription lets replies to initMQTTTest's query reach this screen; onDestroy
        // unsubscribes the same topic.
        MqttEngine.getInstance(ctx).subscribe("hoopeu_app"); //订阅主题
        // Registration is needed for mqttTest to receive events; it is undone in onDestroy.
        EventBus.getDefault().register(this);
        initView();
    }

    private void initView() {
        setBack();
        setTopRightTitle("忘记密码").setOnClickListener(this); //忘记密码
        phoneTypeTV = (TextView) findViewById(R.id.phoneTypeTV);
        phoneTypeTV.setOnClickListener(this);
        pwdswitchIV = (ImageView) findViewById(R.id.pwdswitchIV);
        pwdswitchIV.setOnClickListener(this);
        phoneET = (EditText) findViewById(R.id.phoneET);
        pwdET = (EditText) findViewById(R.id.pwdET);
        findViewById(R.id.registerTV).setOnClickListener(this);
        findViewById(R.id.nextIV).setOnClickListener(this);

        // Prefills the phone that submit saved on an earlier attempt, or an empty string the first
        // time, and puts the caret after it.
        String phone = SPUtils.getInstance(ctx).getString("phone", "");
        phoneET.setText(phone);
        phoneET.setSelection(phoneET.getText().length());
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden for every click, before the branch for that view runs.
        KeyboardUtils.hideSoftInput(ctx);
        int i = v.getId();
        Bundle bundle = new Bundle();
        if (i == R.id.registerTV) { //注册
            bundle.putString("type", "0"); //注册
            IntentUtil.startActivity(ctx, RegisterActivity.class, bundle);

        } else if (i == R.id.pwdswitchIV) { //显示或隐藏密码
            isPwdShow = !isPwdShow;
            pwdswitchIV.setSelected(isPwdShow);
            // Changing the transformation method moves the caret, so its position is saved here
            // and restored afterwards.
            int selectionStart = pwdET.getSelectionStart();
            if (isPwdShow) {
                // HideReturnsTransformationMethod shows the password as plain text;
                // PasswordTransformationMethod masks it again.
                pwdET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                pwdET.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            pwdET.setSelection(selectionStart);

        } else if (i == R.id.tb_rtv) { //忘记密码
            bundle.putString("type", "1"); //重置密码
            IntentUtil.startActivity(ctx, RegisterActivity.class, bundle);

        } else if (i == R.id.phoneTypeTV) { //手机类型
            PhoneTypeDialog dialog = new PhoneTypeDialog(ctx, new OnItemClickListener<String>() {
                @Override
                public void onItemClick(int parent, int position, String data) {
                    phoneTypeTV.setText(data);
                    phoneTypeIndex = position;
                }
            });
            dialog.anchorView(phoneTypeTV)
                    .offset(-15, 0)
                    .gravity(Gravity.BOTTOM)
                    .dimEnabled(false)
                    .show();

        } else if (i == R.id.nextIV) {
            submit();

        }
    }

    @Override
    public void run() {
        // Runs three seconds after initMQTTTest publishes; with no reply by then, the device is
        // treated as unreachable.
        if (!hasBack) {
            hideLoading();
            ToastUtils.show(ctx, "重新对设备进行配网");
            IntentUtil.startActivity(ctx, ConnectJudgeActivity.class);
        }
    }

    /**
     * Delivered on the main thread for events tagged room_list_query_re, so the UI calls below are
     * allowed.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "room_list_query_re")
    private void mqttTest(String messge) {
        System.out.println("------mqttTest-----连接正常--");
        hideLoading();
        // Marks the reply as received so the pending run callback skips its redirect.
        hasBack = true;
        ToastUtils.show(ctx, "登录成功");
        // Passes TAG to ActivityManager to close the other open activities before MainActivity
        // starts.
        ActivityManager.getInstance().finsihOtherActivity(TAG);
        IntentUtil.startActivity(ctx, MainActivity.class);
        finish();
    }

    /**
     * Must run only after submit has stored the UserBean, because the payload reads the device id
     * and phone from it.
     */
    private void initMQTTTest() {
        showLoading();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("msg_type", "room_list_query");
        jsonObject.put("app_interface_tag", "android");
        jsonObject.put("device_id", App.getInstance().getUserBean().getDeviceId());
        jsonObject.put("user_id", App.getInstance().getUserBean().getPhone());
        MqttEngine.getInstance(ctx).publish(jsonObject.toJSONString(), "hoopeu_device");
        handler = new Handler();
        // Starts the three-second reply timeout, and the loading view stays up until mqttTest or
        // run ends it.
        handler.postDelayed(this, 3000);
    }

    private void submit() {
        // Both inputs are trimmed, so a field holding only spaces counts as empty.
        final String phoneETString = phoneET.getText().toString().trim();
        String pwd = pwdET.getText().toString().trim();
        // Checks run in order: empty phone, phone format, then empty password, and the first
        // failure shows a toast and stops.
        if (TextUtils.isEmpty(phoneETString)) {
            ToastUtils.show(ctx, "手机号不能为空");
            return;
        }
        if (!StringUtils.isPhone(phoneETString)) {
            ToastUtils.show(ctx, "手机号格式不对");
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.show(ctx, "密码不能为空");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("phone", phoneETString);
        params.put("password", pwd);
        showLoading();
        // The phone is saved before the request, so it is prefilled next time even if the login
        // fails.
        SPUtils.getInstance(ctx).putString("phone", phoneETString);
        ((PostRequest) HttpUtils.postRequest(ctx, "http://www.appserver.example/app/login/login").params(params))
                .execute(new StringCallbackDefault(ctx, false) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            // The response data is a JSON object carrying token, devId and alias,
                            // copied into the new UserBean.
                            BaseData<JSONObject> data = BaseDataUtil.getDataObject(s, JSONObject.class);
                            if (data.isBackOK()) {
                                UserBean userBean = new UserBean();
                                userBean.authorization = data.data.getString("token");
                                userBean.deviceId = data.data.getString("devId");
                                userBean.phone = phoneETString;
                                userBean.alias = data.data.getString("alias");
                                // Registers the alias with JPush, with 1 as the sequence number
                                // for this call.
                                JPushInterface.setAlias(ctx, 1, userBean.alias); //设置别名，方便推送
                                App.getInstance().setUserBean(userBean);
                                // An empty or missing devId means no device is bound, so no MQTT
                                // check is made.
                                if(TextUtils.isEmpty(userBean.deviceId)){
                                    //没有设备的话
                                    hideLoading();
                                    IntentUtil.startActivity(ctx, ConnectJudgeActivity.class); //跳转到连接主页
                                }else {
                                    //有设备的话
                                    initMQTTTest();
                                }
                            } else {
                                hideLoading();
                                ToastUtils.show(ctx, data.msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            hideLoading();
                            ToastUtils.show(ctx, "登录失败");
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // The parent callback runs first; the loading view is then hidden so the
                        // screen does not stay blocked.
                        super.onError(call, response, e);
                        hideLoading();
                    }
                });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the loading view whenever the screen leaves the foreground, including after a
        // redirect.
        hideLoading();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // handler only exists once the MQTT check has started
        if (handler != null) {
            handler.removeCallbacks(this);
            handler = null;
        }
        // Undoes the subscription and EventBus registration made in onCreate.
        MqttEngine.getInstance(ctx).unSubscribe("hoopeu_app");
        EventBus.getDefault().unregister(this);
    }
}
