/*
 * Verifies the user's current password as the first step of a password change. The entered text is
 * trimmed and checked locally for being non-empty and at least six characters long. It is then
 * posted with the stored authorization token to the verify endpoint. A success reply whose data is
 * true opens ChangePwdNewActivity. The eye icon flips isPwdShow, and both the icon's selected
 * state and the field's masking follow that flag.
 */
package com.sellavia.hoopeu.activity.config;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.sellavia.common.net.HttpUtils;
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
public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = ChangePwdActivity.class.getSimpleName();

    private ImageView pwdswitchIV;
    private EditText pwdET;
    private boolean isPwdShow = false;//是否显示密码，默认不显示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepwd);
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
        // Both clickable views come through here. The keyboard is hidden only in the submit case,
        // so toggling visibility leaves it open.
        switch (view.getId()) {
            case R.id.pwdswitchIV://显示明文密码or不显示
                // The flag and the icon's selected state are flipped together, so the icon matches
                // the mode the field is switched to below.
                isPwdShow = !isPwdShow;
                pwdswitchIV.setSelected(isPwdShow);
                //记住光标开始的位置
                int pos = pwdET.getSelectionStart();
                // The cursor position read above is re-applied after this swap, because changing
                // the transformation method would otherwise move the caret.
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
                checkPwd();
                break;
        }
    }

    private void checkPwd() {
        // Trimming removes surrounding spaces before any check. For example, input "  12345 "
        // becomes "12345", which is five characters and fails the minimum below.
        String oldPwd = pwdET.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwd)) {
            ToastUtils.show(ctx, "密码不能为空");
            return;
        }
        // Exactly six characters, such as "123456", passes. Anything shorter stops here with a
        // toast, and no request is sent.
        if (oldPwd.length() < 6) {
            ToastUtils.show(ctx, "密码不能少于6位");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("password", oldPwd);
        // The token comes from the UserBean stored at login and is sent as the Authorization
        // header, so this step needs a logged-in user.
        String token = App.getInstance().getUserBean().getAuthorization();
        HttpUtils.postRequest(ctx, "https://www.robotserver.example/app/user/verifyPassword")
                .params(params)
                .headers("Authorization", token)
                .execute(new StringCallbackDefault(ctx) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            // The reply is parsed into a BaseData carrying a Boolean. Any parse
                            // error jumps to the catch below and shows the retry toast.
                            BaseData<Boolean> baseData = BaseDataUtil.getDataObject(s, Boolean.class);
                            if (baseData.isBackOK()) {
                                // Unboxing data: true opens the new-password screen, and false
                                // shows the wrong-password toast. A null value throws here and
                                // ends in the catch as a parse failure.
                                if (baseData.data) {
                                    IntentUtil.startActivity(ctx, ChangePwdNewActivity.class);
                                } else {
                                    ToastUtils.show(ctx, "密码不正确");
                                }
                            } else {
                                // A failed status shows the server's own msg text.
                                ToastUtils.show(ctx, baseData.msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.show(ctx, "数据解析失败，请重试");
                        }
                    }
                });
    }
}
