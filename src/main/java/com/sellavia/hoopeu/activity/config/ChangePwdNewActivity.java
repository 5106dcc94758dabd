/*
 * Collects the new password as the second step of a password change. The same local checks as the
 * first step apply: non-empty after trimming and at least six characters. No request is made here.
 * The value travels under the Bundle key "password" to ChangePwdNewNextActivity, which compares it
 * with a second entry. The eye icon flips isPwdShow and switches the field between plain and
 * masked text.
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
 * @describe :修改密码
 */
public class ChangePwdNewActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = ChangePwdNewActivity.class.getSimpleName();

    private ImageView pwdswitchIV;
    private EditText pwdET;
    private boolean isPwdShow = false;//是否显示密码，默认不显示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepwdnew);
        setStatusBarLightMode();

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
                // The flag and the icon's selected state are flipped together, so the icon shows
                // the field's current mode.
                isPwdShow = !isPwdShow;
                pwdswitchIV.setSelected(isPwdShow);
                //记住光标开始的位置
                int pos = pwdET.getSelectionStart();
                // The caret position is read before this swap and restored after it, so the caret
                // stays where it was instead of being moved by the new transformation.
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
                // The keyboard is hidden before validation, so any toast below is not covered by
                // it.
                KeyboardUtils.hideSoftInput(ctx);
                // oldPwd holds the new password typed on this screen. For example, " abcdef "
                // trims to "abcdef", which is six characters and passes.
                String oldPwd = pwdET.getText().toString().trim();
                if (TextUtils.isEmpty(oldPwd)) {
                    ToastUtils.show(ctx, "密码不能为空");
                    return;
                }
                if (oldPwd.length() < 6) {
                    ToastUtils.show(ctx, "密码不能少于6位");
                    return;
                }
                Bundle bundle = new Bundle();
                // The key "password" must match the one ChangePwdNewNextActivity reads with
                // getIntentFromBundle, or the confirmation there can never match.
                bundle.putString("password", oldPwd);
                IntentUtil.startActivity(ctx, ChangePwdNewNextActivity.class, bundle);
                break;
        }
    }
}
