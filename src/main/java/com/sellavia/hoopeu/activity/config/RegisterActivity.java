/*
 * First step shared by registration and password reset: type "0" means register and "1" means
 * reset, read from the intent extras. submit validates the phone and asks the server whether it is
 * already registered. It moves on to RegisterCodeActivity only when the answer fits the flow: a
 * reset needs a registered phone, and a new registration needs an unregistered one. The phone, the
 * type and the area code text from the phone type view are passed along.
 */
package com.sellavia.hoopeu.activity.config;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sellavia.common.listener.OnItemClickListener;
import com.sellavia.common.net.HttpUtils;
import com.sellavia.common.utils.IntentUtil;
import com.sellavia.common.utils.StringUtils;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.dataresult.BaseData;
import com.sellavia.hoopeu.dataresult.BaseDataUtil;
import com.sellavia.hoopeu.dataresult.StringCallbackDefault;
import com.sellavia.hoopeu.utils.KeyboardUtils;
import com.sellavia.hoopeu.view.dialog.PhoneTypeDialog;
import com.lzy.okgo.request.PostRequest;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = RegisterActivity.class.getSimpleName();

    /**
     * Replaced in onCreate by the type extra from the launching screen.
     */
    private String type = "0"; //注册
    private TextView phoneTypeTV;
    private EditText phoneET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        type = getIntentFromBundle("type");
        setStatusBarLightMode();
        initView();
    }

    private void initView() {
        setBack();
        // Any type other than "1" gets the registration title.
        if ("1".equals(type)) {
            setTopTitle("忘记密码");
        } else {
            setTopTitle("注册");
        }

        phoneTypeTV = (TextView) findViewById(R.id.phoneTypeTV);
        phoneTypeTV.setOnClickListener(this);

        phoneET = (EditText) findViewById(R.id.phoneET);
        findViewById(R.id.nextIV).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        KeyboardUtils.hideSoftInput(ctx);
        int i = v.getId();
        if (i == R.id.nextIV) { //下一步
            submit();

        } else if (i == R.id.phoneTypeTV) { //手机类型
            PhoneTypeDialog dialog = new PhoneTypeDialog(ctx, new OnItemClickListener<String>() {
                @Override
                public void onItemClick(int parent, int position, String data) {
                    // Only the displayed text changes; that text is later sent on as areaCode.
                    phoneTypeTV.setText(data);
                }
            });
            dialog.anchorView(phoneTypeTV)
                    .offset(-15, 0)
                    .gravity(Gravity.BOTTOM)
                    .dimEnabled(false)
                    .show();

        }
    }

    private void submit() {
        // The phone is trimmed and must be non-empty and pass StringUtils.isPhone before any
        // request is made.
        final String phoneETString = phoneET.getText().toString().trim();
        if (TextUtils.isEmpty(phoneETString)) {
            ToastUtils.show(ctx, "手机号不能为空");
            return;
        }
        if (!StringUtils.isPhone(phoneETString)) {
            ToastUtils.show(ctx, "手机号格式不对");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("phone", phoneETString);
        ((PostRequest) HttpUtils.postRequest(ctx, "http://www.appserver.example/app/login/exist").params(params))
                .execute(new StringCallbackDefault(ctx) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            // The data field is a Boolean telling whether the phone is already
                            // registered.
                            BaseData<Boolean> data = BaseDataUtil.getDataObject(s, Boolean.class);
                            if (data.isBackOK()) {
                                // For example, type "1" with false gives "not registered" and type
                                // "0" with true gives "already registered". Type "0" with false,
                                // or type "1" with true, falls through and moves on. A type that
                                // is neither "0" nor "1" always moves on.
                                if ("1".equals(type) && !data.data) { //忘记密码
                                    ToastUtils.show(ctx, "该手机号未注册");
                                } else if ("0".equals(type) && data.data) { //注册
                                    ToastUtils.show(ctx, "该手机号已注册");
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("phone", phoneETString);
                                    bundle.putString("type", type);
                                    // The area code is taken from the displayed text of the phone
                                    // type view, whatever it currently shows.
                                    bundle.putString("areaCode", phoneTypeTV.getText().toString());
                                    IntentUtil.startActivity(ctx, RegisterCodeActivity.class, bundle);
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
}
