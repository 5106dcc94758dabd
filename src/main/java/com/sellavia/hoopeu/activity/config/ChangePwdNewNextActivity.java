/*
 * Confirms the new password and submits it as the last step of a password change. The value passed
 * in under "password" is read in onCreate. On submit, the retyped text must be non-empty, at least
 * six characters after trimming, and equal to that value. A match is posted with the stored token
 * to the update endpoint. A success reply logs the user out: the stored user and push alias are
 * cleared, other activities are closed, and LoginActivity opens before this screen finishes.
 */
package com.sellavia.hoopeu.activity.config;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.sellavia.common.net.HttpUtils;
import com.sellavia.common.utils.ActivityManager;
import com.sellavia.common.utils.IntentUtil;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.R;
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
 * @describe :修改密码
 */
public class ChangePwdNewNextActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = ChangePwdNewNextActivity.class.getSimpleName();

    /**
     * The first entry passed from ChangePwdNewActivity, which the retyped value is compared
     * against in changePwd.
     */
    private String password;
    private ImageView pwdswitchIV;
    private EditText pwdET;
    private boolean isPwdShow = false;//是否显示密码，默认不显示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepwdnewnext);
        setStatusBarLightMode();

        // This is read before the click listeners are attached in initView, so it is set before
        // any click can reach changePwd.
        password = getIntentFromBundle("password");
        initView();
    }

    private void initView() {
        setBack();
        setTopTitle("修改密码");

        pwdswitchIV = findViewById(R.id.pwdswitchIV);
        pwdswitchIV.setOnClickListener(this);
        pwdET = findViewById(R.id.pwdET);
        findViewById(R.id.nextIV).setOnClickListener(this);
    }


    // 这里处理控件的点击事件
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pwdswitchIV://显示明文密码or不显示
                // The flag and the icon's selected state move together, so the icon matches the
                // field's masking.
                isPwdShow = !isPwdShow;
                pwdswitchIV.setSelected(isPwdShow);
                //记住光标开始的位置
                int pos = pwdET.getSelectionStart();
                // The caret position is captured before this swap and restored after it, so
                // switching modes does not move the caret.
                if (isPwdShow) {
                    //显示密码
                    pwdET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    //隐藏密码
                    pwdET.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                //切换后恢复光标位置
                pwdET.setSelection(pos);
                break;
            case R.id.nextIV://提交
                KeyboardUtils.hideSoftInput(ctx);
                changePwd();
                break;
        }
    }

    private void changePwd() {
        String oldPwd = pwdET.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwd)) {
            ToastUtils.show(ctx, "密码不能为空");
            return;
        }
        if (oldPwd.length() < 6) {
            ToastUtils.show(ctx, "密码不能少于6位");
            return;
        }
        // equals is called on the typed text, so a missing first entry simply fails the match. For
        // example, a first entry "abcdef" and a second "abcdeg" show the mismatch toast, and
        // nothing is sent.
        if (!oldPwd.equals(password)) {
            ToastUtils.show(ctx, "两次密码输入不相同");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("password", oldPwd);
        // Authorization comes from the logged-in UserBean, which is cleared only after this
        // request reports success.
        String token = App.getInstance().getUserBean().getAuthorization();
        HttpUtils.postRequest(ctx, "https://www.robotserver.example/app/user/updatePassword")
                .params(params)
                .headers("Authorization", token)
                .execute(new StringCallbackDefault(ctx) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            // getDataNull is used because the reply carries no payload; only its
                            // status and msg are read.
                            BaseData<?> baseData = BaseDataUtil.getDataNull(s);
                            if (baseData.isBackOK()) {
                                ToastUtils.show(ctx, "修改成功");

                                // The user is cleared and the push alias removed before
                                // navigating, so the login screen starts with no session. The int
                                // passed to deleteAlias is the JPush sequence number.
                                App.getInstance().clearUser();
                                JPushInterface.deleteAlias(ctx, 0);

                                // This is called with this screen's TAG and before LoginActivity
                                // starts, so the new login screen is not among the activities it
                                // closes.
                                ActivityManager.getInstance().finsihOtherActivity(TAG);
                                IntentUtil.startActivity(ctx, LoginActivity.class);
                                // Finishing is posted with a 500L delay instead of calling finish
                                // directly, which leaves this screen up while LoginActivity
                                // starts.
                                postDelayFinish(500L);
                            } else {
                                ToastUtils.show(ctx, baseData.msg);
                            }
                        } catch (Exception e) {
                            // A parse failure here only prints the stack trace. Unlike the verify
                            // step, no toast is shown.
                            e.printStackTrace();
                        }
                    }
                });
    }
}
