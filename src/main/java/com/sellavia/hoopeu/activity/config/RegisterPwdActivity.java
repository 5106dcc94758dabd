/*
 * First step of the password setup shared by the registration and forgotten-password flows. It
 * reads type, phone, area code and token from the launching intent and collects a password of at
 * least six characters after trimming. It then forwards all five values in a bundle to
 * RegisterPwdAgainActivity for confirmation. The eye icon switches the field between masked and
 * plain text.
 */
package com.sellavia.hoopeu.activity.config;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.sellavia.common.utils.IntentUtil;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.utils.KeyboardUtils;

/**
 * 用户注册-密码
 */
public class RegisterPwdActivity extends BaseActivity implements View.OnClickListener {


    public static final String TAG = RegisterPwdActivity.class.getSimpleName();

    private boolean isPwdShow = false;
    private ImageView pwdswitchIV;
    private EditText pwdET;

    /**
     * Only "1" selects the forgotten-password title. Any other value, including null when the
     * extra is missing, shows the registration title and is passed on unchanged.
     */
    private String type = "0";//类型 0注册 1忘记密码
    private String phone = "";//手机号
    private String authorization = "";//token
    private String areaCode;//区号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registerpwd);
        // These calls overwrite the field defaults, so they must run before initView, which reads
        // type.
        type = getIntentFromBundle("type");
        phone = getIntentFromBundle("phone");
        areaCode = getIntentFromBundle("areaCode");
        authorization = getIntentFromBundle("authorization");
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
                // Trimming happens before both checks. Six spaces count as empty, and "  abc  " is
                // rejected as three characters.
                String pwd = pwdET.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtils.show(ctx, "密码不能为空");
                    return;
                }
                if (pwd.length() < 6) {
                    ToastUtils.show(ctx, "密码不能少于6位");
                    return;
                }
                // The keys must match the ones RegisterPwdAgainActivity reads in its onCreate.
                // This screen is not finished here, so it stays on the back stack under the
                // confirmation screen.
                Bundle bundle = new Bundle();
                bundle.putString("phone", phone);
                bundle.putString("type", type);
                bundle.putString("authorization", authorization);
                bundle.putString("areaCode", areaCode);
                bundle.putString("password", pwd);
                IntentUtil.startActivity(ctx, RegisterPwdAgainActivity.class, bundle);
                break;
            case R.id.pwdswitchIV:
                // The flag and the icon's selected state flip together, so the selector drawable
                // tracks the current mode.
                isPwdShow = !isPwdShow;
                pwdswitchIV.setSelected(isPwdShow);
                // Swapping the transformation method can move the cursor, so the selection start
                // is saved and restored. A cursor at index 4 stays at 4 after the toggle.
                int position = pwdET.getSelectionStart();
                if (isPwdShow)
                    pwdET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                else
                    pwdET.setTransformationMethod(PasswordTransformationMethod.getInstance());
                pwdET.setSelection(position);
                break;
        }
    }

}
