/*
 * Second step of registration or password reset: sends an SMS code to the phone passed from
 * RegisterActivity and checks the code the user types. smsSend posts the phone and flow type, and
 * on success signals MyHandler, which is built around the get-code view. validateSms posts the
 * phone and code. On success it hands phone, type, areaCode and the returned info, as
 * authorization, to RegisterPwdActivity. Pending handler messages are cleared in onDestroy.
 */
package com.sellavia.hoopeu.activity.config;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sellavia.common.net.HttpUtils;
import com.sellavia.common.utils.IntentUtil;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.dataresult.BaseData;
import com.sellavia.hoopeu.dataresult.BaseDataUtil;
import com.sellavia.hoopeu.dataresult.StringCallbackDefault;
import com.sellavia.hoopeu.utils.KeyboardUtils;
import com.sellavia.hoopeu.utils.MyHandler;
import com.lzy.okgo.request.PostRequest;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class RegisterCodeActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = RegisterCodeActivity.class.getSimpleName();

    /**
     * Replaced in onCreate, together with phone and areaCode, by extras from RegisterActivity.
     */
    private String type = "0"; //注册
    private String phone = "";
    /**
     * Not used on this screen; it is only forwarded to RegisterPwdActivity.
     */
    private String areaCode;
    private TextView getCodeTV;
    private EditText codeET;
    private MyHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registercode);
        type = getIntentFromBundle("type");
        phone = getIntentFromBundle("phone");
        areaCode = getIntentFromBundle("areaCode");
        setStatusBarLightMode();
        initView();
    }

    private void initView() {
        setBack();
        if ("1".equals(type)) {
            setTopTitle("忘记密码");
        } else {
            setTopTitle("注册");
        }

        getCodeTV = (TextView) findViewById(R.id.getCodeTV);
        getCodeTV.setOnClickListener(this);
        codeET = (EditText) findViewById(R.id.codeET);
        findViewById(R.id.nextIV).setOnClickListener(this);

        // Created in initView, before any click can trigger smsSend, so the success callback
        // always has a handler.
        handler = new MyHandler(ctx, getCodeTV);
    }

    @Override
    public void onClick(View v) {
        KeyboardUtils.hideSoftInput(ctx);
        int i = v.getId();
        if (i == R.id.getCodeTV) { //获取验证码
            smsSend();

        } else if (i == R.id.nextIV) { //下一步
            validateSms();

        }
    }

    private void smsSend() {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        // Any type other than "1" is sent to the server as "0".
        if ("1".equals(type)) { //忘记密码
            params.put("type", "1");
        } else {
            params.put("type", "0");
        }
        ((PostRequest) HttpUtils.postRequest(ctx, "http://www.appserver.example/app/sms/send").params(params))
                .execute(new StringCallbackDefault(ctx) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            BaseData<String> data = BaseDataUtil.getDataString(s);
                            // Success here is a code of 0; message 0 is then sent to the handler
                            // built around getCodeTV.
                            if (data.code == 0) {
                                handler.sendEmptyMessage(0);
                            }else {
                                ToastUtils.show(ctx, data.msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void validateSms() {
        String codeETString = codeET.getText().toString().trim();
        // Only emptiness is checked; the server decides whether the code is correct.
        if (TextUtils.isEmpty(codeETString)) {
            ToastUtils.show(ctx, "验证码不能为空");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", codeETString);
        ((PostRequest) HttpUtils.postRequest(ctx, "http://www.appserver.example/app/sms/validate").params(params))
                .execute(new StringCallbackDefault(ctx) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            BaseData<String> data = BaseDataUtil.getDataString(s);
                            if (data.isBackOK()) {
                                Bundle bundle = new Bundle();
                                bundle.putString("phone", phone);
                                bundle.putString("type", type);
                                bundle.putString("areaCode", areaCode);
                                // The info from the validation response is forwarded under the key
                                // authorization for the next step.
                                bundle.putString("authorization", data.info); //保存info
                                IntentUtil.startActivity(ctx, RegisterPwdActivity.class, bundle);
                            }else {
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
        // A null token removes every pending message and callback, so nothing touches getCodeTV
        // after the screen is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
