/*
 * Second password screen, which receives the first entry along with type, phone, area code and
 * token. The re-typed text must pass the same empty and six-character checks and equal the first
 * entry. Then the reset-password or registration endpoint is called, depending on type. A
 * successful registration stores a UserBean built from the returned token and alias on the App
 * singleton, closes the earlier screens by tag and opens the device-connection flow. A successful
 * reset closes the same screens and finishes after a delay. A non-OK reply shows the server
 * message.
 */
package com.sellavia.hoopeu.activity.config;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.sellavia.common.net.HttpUtils;
import com.sellavia.common.utils.ActivityManager;
import com.sellavia.common.utils.IntentUtil;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.connectdevice.ConnectJudgeActivity;
import com.sellavia.hoopeu.bean.UserBean;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.dataresult.BaseData;
import com.sellavia.hoopeu.dataresult.BaseDataUtil;
import com.sellavia.hoopeu.dataresult.StringCallbackDefault;
import com.sellavia.hoopeu.utils.KeyboardUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 用户注册-再次输入密码
 */
public class RegisterPwdAgainActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = RegisterPwdAgainActivity.class.getSimpleName();

    private boolean isPwdShow = false;
    private ImageView pwdswitchIV;
    private EditText pwdET;

    private String type = "0";//类型 0注册 1忘记密码
    private String phone = "";//手机号
    private String authorization = "";//token
    private String areaCode;//区号
    /**
     * The first entry from RegisterPwdActivity. This value, not the re-typed text, is what both
     * requests send.
     */
    private String password = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registerpwdagain);
        type = getIntentFromBundle("type");
        phone = getIntentFromBundle("phone");
        password = getIntentFromBundle("password");
        authorization = getIntentFromBundle("authorization");
        areaCode = getIntentFromBundle("areaCode");
        setStatusBarLightMode();
        initView();
    }

    private void initView() {
        setBack();
        if ("1".equals(type))
            setTopTitle("忘记密码");
        else
            setTopTitle("注册");
        pwdswitchIV = findViewById(R.id.pwdswitchIV);
        pwdswitchIV.setOnClickListener(this);
        pwdET = findViewById(R.id.pwdET);

        findViewById(R.id.nextIV).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nextIV:
                KeyboardUtils.hideSoftInput(ctx);
                String pwd = pwdET.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtils.show(ctx, "密码不能为空");
                    return;
                }
                if (pwd.length() < 6) {
                    ToastUtils.show(ctx, "密码不能少于6位");
                    return;
                }
                // Both entries were trimmed before comparison, so they must match exactly. For
                // example, "abc123" against "abc124" stops here with a mismatch toast.
                if (!pwd.equals(password)) {
                    ToastUtils.show(ctx, "两次密码输入不相同");
                    return;
                }
                // Uses the same type convention as the first screen: only "1" resets, and anything
                // else registers.
                if ("1".equals(type))
                    resetPwd();
                else
                    register();
                break;
            case R.id.pwdswitchIV:
                isPwdShow = !isPwdShow;
                pwdswitchIV.setSelected(isPwdShow);
                int position = pwdET.getSelectionStart();
                if (isPwdShow)
                    pwdET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                else
                    pwdET.setTransformationMethod(PasswordTransformationMethod.getInstance());
                pwdET.setSelection(position);
                break;
        }
    }

    private void register() {
        // Registration sends phone, password and area code as form parameters. The token from the
        // previous step goes in the Authorization header.
        Map<String, String> paramsPost = new HashMap<>();
        paramsPost.put("phone", phone);
        paramsPost.put("password", password);
        paramsPost.put("areaCode", areaCode);
        HttpUtils
                .postRequest(ctx, "https://www.vendor.example/app/login/register")
                .params(paramsPost)
                .headers("Authorization", authorization)
                .execute(new StringCallbackDefault(ctx) {

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            // The body is parsed into a BaseData wrapper whose data is a JSON
                            // object carrying token and alias.
                            BaseData<JSONObject> data = BaseDataUtil.getDataObject(s, JSONObject.class);
                            if (data.isBackOK()) {
                                UserBean bean = new UserBean();
                                // The returned token becomes the stored user's authorization, in
                                // place of the one sent with this request. The device id starts
                                // empty.
                                bean.authorization = data.data.getString("token");
                                bean.deviceId = "";
                                bean.phone = phone;
                                // If alias is absent, trim() throws. The catch below only prints
                                // the trace and the screen stays as it is.
                                bean.alias = data.data.getString("alias").trim();
                                App.getInstance().setUserBean(bean);
                                // Earlier screens are closed through ActivityManager by their TAG
                                // strings, which is what each of those classes exposes TAG for.
                                ActivityManager.getInstance().finsihActivity(RegisterActivity.TAG);
                                ActivityManager.getInstance().finsihActivity(RegisterCodeActivity.TAG);
                                ActivityManager.getInstance().finsihActivity(RegisterPwdActivity.TAG);
                                // ConnectJudgeActivity starts first and RegisterFinishActivity
                                // second, so the finish screen sits on top and the connection
                                // check is reached after leaving it.
                                IntentUtil.startActivity(ctx, ConnectJudgeActivity.class);
                                IntentUtil.startActivity(ctx, RegisterFinishActivity.class);
                                finish();
                            } else ToastUtils.show(ctx, data.msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });
    }


    private void resetPwd() {
        // A reset sends only phone and password, with no area code.
        Map<String, String> paramsPost = new HashMap<>();
        paramsPost.put("phone", phone);
        paramsPost.put("password", password);
        HttpUtils
                .postRequest(ctx, "https://www.vendor.example/app/login/resetPassword")
                .params(paramsPost)
                .headers("Authorization", authorization)
                .execute(new StringCallbackDefault(ctx) {

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            // Here the payload is read as a plain string and is used only for the
                            // status check and message.
                            BaseData<String> data = BaseDataUtil.getDataString(s);
                            if (data.isBackOK()) {
                                ToastUtils.show(ctx, "修改成功");
                                ActivityManager.getInstance().finsihActivity(RegisterActivity.TAG);
                                ActivityManager.getInstance().finsihActivity(RegisterCodeActivity.TAG);
                                ActivityManager.getInstance().finsihActivity(RegisterPwdActivity.TAG);
                                // Finishes after 500 ms, with the success toast already showing,
                                // rather than immediately.
                                postDelayFinish(500L);
                            } else ToastUtils.show(ctx, data.msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

}
