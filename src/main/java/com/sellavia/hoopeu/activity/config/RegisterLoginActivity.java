package com.sellavia.hoopeu.activity.config;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.sellavia.common.utils.IntentUtil;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.WebActivity;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.utils.KeyboardUtils;

/**
 * Entry screen offering registration, login and two agreement pages. Registration and login both
 * require the agreement checkbox to be ticked; otherwise a toast asks the user to accept first.
 * Each agreement link opens WebActivity with a page url and a title, whether or not the box is
 * ticked. Registration starts RegisterActivity with type "0".
 */
public class RegisterLoginActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = RegisterLoginActivity.class.getSimpleName();

    private CheckBox checkBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registerlogin);
        setStatusBarLightMode();
        initView();
    }

    private void initView() {
        // The top-right title view acts as the login button, and its clicks are handled under
        // tb_rtv.
        setTopRightTitle("登录").setOnClickListener(this); //右边的登录键
        findViewById(R.id.registerTV).setOnClickListener(this);
        findViewById(R.id.xieyi1TV).setOnClickListener(this); //用户协议
        findViewById(R.id.xieyi2TV).setOnClickListener(this); //隐私协议
        checkBox = (CheckBox) findViewById(R.id.checkBox);
    }

    @Override
    public void onClick(View v) {
        KeyboardUtils.hideSoftInput(ctx);
        // One bundle is built per click, and only the branch that needs extras fills it.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.registerTV:
                if(checkBox.isChecked()){
                    bundle.putString("type", "0"); //注册
                    IntentUtil.startActivity(ctx, RegisterActivity.class, bundle);
                }else {
                    ToastUtils.show(ctx, "请先勾选同意协议");
                }
                break;
            // The agreement pages stay readable before the box is ticked, so the user can read
            // them before accepting.
            case R.id.xieyi1TV:
                bundle.putString("url", "http://www.appserver.example/page/protocol.html?id=1");
                bundle.putString("title", "用户协议");
                IntentUtil.startActivity(ctx, WebActivity.class, bundle);
                break;
            case R.id.xieyi2TV:
                bundle.putString("url", "http://www.appserver.example/page/protocol.html?id=2");
                bundle.putString("title", "隐私协议");
                IntentUtil.startActivity(ctx, WebActivity.class, bundle);
                break;
            // Same checkbox rule as registration, but LoginActivity is started without extras.
            case R.id.tb_rtv:
                if(checkBox.isChecked()){
                    IntentUtil.startActivity(ctx, LoginActivity.class);
                }else {
                    ToastUtils.show(ctx, "请先勾选同意协议");
                }
                break;
        }
    }
}
