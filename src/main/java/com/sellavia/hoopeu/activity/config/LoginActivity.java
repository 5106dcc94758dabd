/*
 * Signs a user in with a phone number and password and routes them onward. On creation it prefills
 * the last successfully used phone from SPUtils and drops any JPush alias. When
 * QualerixSDKUtil.showFun allows, it also logs out of that SDK. submit validates the input and
 * posts it to the login endpoint. The reply is handled in onAfter, which saves the phone and
 * builds a UserBean from the returned token, devId and alias. It then opens ConnectJudgeActivity
 * when no device is bound, or MainActivity otherwise. Forgot-password and register both open
 * RegisterActivity, told apart by the "type" extra.
 */
package com.sellavia.hoopeu.activity.config;

import android.os.Bundle;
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
import com.sellavia.hoopeu.utils.KeyboardUtils;
import com.sellavia.hoopeu.utils.QualerixSDKUtil;
import com.sellavia.hoopeu.view.dialog.PhoneTypeDialog;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.simple.eventbus.EventBus;

/**
 * @describe :登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, KeyboardUtils.OnSoftKeyboardChangeListener {

    public static final String TAG = LoginActivity.class.getSimpleName();

    private EditText phoneET, pwdET;
    private ImageView pwdswitchIV;
    private TextView phoneTypeTV;
    private TextView registerTV;
    /**
     * Holds the attach value of the item last picked in PhoneTypeDialog, and starts at 2 until a
     * choice is made.
     */
    private int phoneTypeIndex = 2;
    private boolean isPwdShow = false;//是否显示密码，默认不显示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setStatusBarLightMode();

        // This must stay paired with the unregister in onDestroy, so the bus does not keep
        // delivering to this activity after it is destroyed.
        EventBus.getDefault().register(this);//注册Eventbus，接收事件
        KeyboardUtils.observeSoftKeyboard(ctx, this);//注册软键盘显示、关闭状态监听
        initView();
    }

    private void initView() {
        setBack();
        // Clicks on the returned title view go to onClick along with the other controls.
        setTopRightTitle("忘记密码").setOnClickListener(this);
        phoneTypeTV = findViewById(R.id.phoneTypeTV);
        phoneTypeTV.setOnClickListener(this);
        pwdswitchIV = findViewById(R.id.pwdswitchIV);
        pwdswitchIV.setOnClickListener(this);

        phoneET = findViewById(R.id.phoneET);

        pwdET = findViewById(R.id.pwdET);
        findViewById(R.id.registerTV).setOnClickListener(this);
        findViewById(R.id.nextIV).setOnClickListener(this);

        //默认手机号
        String phone = SPUtils.getInstance(ctx).getString("phone", "");
        // "phone" is written only after a successful login, so a first launch shows an empty
        // field.
        phoneET.setText(phone);
        // Puts the caret after the prefilled text. For example, an 11-digit number gives selection
        // 11.
        phoneET.setSelection(phoneET.getText().length());

        // 释放掉绑定的别名
        JPushInterface.deleteAlias(ctx, 1);

        // The Qualerix SDK is used only when showFun allows it. Logging out here pairs with
        // thirdpartyLogin after a successful login.
        if (QualerixSDKUtil.showFun()) {
            QualerixSDKUtil.logout();
        }
    }

    // 这里处理控件的点击事件
    @Override
    public void onClick(View v) {
        // Runs for every click before the case is chosen, including the password toggle and the
        // phone-type dialog.
        KeyboardUtils.hideSoftInput(ctx);
        // One Bundle serves all cases. Only the forgot-password ("1") and register ("0") cases
        // fill "type" before opening RegisterActivity.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.tb_rtv://忘记密码
                bundle.putString("type", "1");
                IntentUtil.startActivity(ctx, RegisterActivity.class, bundle);
                break;
            case R.id.phoneTypeTV:
                // The dialog is anchored under phoneTypeTV, shifted by -15 on the x axis, and
                // shown without dimming. The chosen item's text replaces the label, and its attach
                // value, not its position, goes into phoneTypeIndex.
                PhoneTypeDialog phoneTypeDialog = new PhoneTypeDialog(ctx, new OnItemClickListener<String>() {
                    @Override
                    public void onItemClick(int position, int attach, String item) {
                        phoneTypeTV.setText(item);
                        phoneTypeIndex = attach;
                    }
                }).anchorView(phoneTypeTV)
                        .offset(-15.0F, 0.0F)
                        .gravity(Gravity.BOTTOM).dimEnabled(false);
                phoneTypeDialog.show();
                break;
            case R.id.pwdswitchIV://显示明文密码or不显示
                // The flag and the icon's selected state are flipped together, so the icon shows
                // the mode the field switches to.
                isPwdShow = !isPwdShow;
                pwdswitchIV.setSelected(isPwdShow);
                //记住光标开始的位置
                int pos = pwdET.getSelectionStart();
                // The caret position captured above is restored after this swap, because changing
                // the transformation method would otherwise move it.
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
            case R.id.registerTV://新用户，快速注册
                bundle.putString("type", "0");
                IntentUtil.startActivity(ctx, RegisterActivity.class, bundle);
                break;
            case R.id.nextIV://提交
                submit();
                break;
        }
    }

    /**
     * Checks run in this order: empty phone, phone format via StringUtils.isPhone, then empty
     * password. The first failure shows a toast and stops. Unlike the change-password screens, no
     * six-character minimum is applied to the password here.
     */
    private void submit() {
        // Declared final because the callback below reads it to save the phone and fill the
        // UserBean.
        final String phoneETString = phoneET.getText().toString().trim();
        String password = pwdET.getText().toString().trim();
        if (TextUtils.isEmpty(phoneETString)) {
            ToastUtils.show(ctx, "手机号不能为空");
            return;
        }
        if (!StringUtils.isPhone(phoneETString)) {
            ToastUtils.show(ctx, "手机号格式不对");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(ctx, "密码不能为空");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("phone", phoneETString);
        params.put("password", password);

        // No Authorization header is sent, since no user is stored until this call succeeds.
        HttpUtils.postRequest(ctx, "https://www.robotserver.example/app/login/login").params(params)
                .execute(new StringCallbackDefault(ctx) {

                    // Left empty; the response text is handled in onAfter, which receives it as s.
                    @Override
                    public void onSuccess(String s, Call call, Response response) {

                    }

                    @Override
                    public void onAfter(String s, Exception e) {
                        super.onAfter(s, e);
                        // TextUtils.isEmpty also treats a null s as empty, so a missing body
                        // returns here without a toast.
                        if (TextUtils.isEmpty(s)) {
                            return;
                        }
                        try {
                            BaseData<JSONObject> baseData = BaseDataUtil.getDataObject(s, JSONObject.class);
                            if (baseData.isBackOK()) {
                                // Saved only after a success status; this is the value the next
                                // visit prefills.
                                SPUtils.getInstance(ctx).putString("phone", phoneETString);

                                UserBean tm = new UserBean();
                                // token, devId and alias are read by key from the data object.
                                // fastjson's getString returns null for an absent key.
                                tm.authorization = baseData.data.getString("token");

                                tm.deviceId = baseData.data.getString("devId");
                                tm.phone = phoneETString;
                                // A null alias makes trim throw before setUserBean runs. The catch
                                // below only prints it, so the phone stays saved, but no user is
                                // set and no screen opens.
                                String alias = baseData.data.getString("alias").trim();
                                tm.alias = alias;
                                App.getInstance().setUserBean(tm);

                                if (QualerixSDKUtil.showFun()) {
                                    QualerixSDKUtil.thirdpartyLogin(phoneETString);//账号登录
                                }

                                // With no device the user goes to device connection. This branch
                                // neither sets the push alias nor finishes this screen.
                                if (TextUtils.isEmpty(tm.deviceId)) {//没有设备，走设备连接流程
                                    IntentUtil.startActivity(ctx, ConnectJudgeActivity.class);
                                } else {
                                    // 调用JPush API设置Alias 这里设置指定的别名， 便于根据别名进行推送
                                    final int JPUSH_MESSAGE_ALIAS = 1;
                                    // The int argument is the JPush sequence number. The alias set
                                    // here lets pushes target this account.
                                    JPushInterface.setAlias(ctx, JPUSH_MESSAGE_ALIAS, tm.alias);
                                    ToastUtils.show(ctx, "登录成功");
                                    // This is called with TAG before MainActivity starts, so the
                                    // new main screen is not among what it closes. This activity
                                    // then finishes itself below.
                                    ActivityManager.getInstance().finsihOtherActivity(TAG);
                                    Bundle bundle = new Bundle();
                                    // isRefresh is passed as the string "true", not as a boolean.
                                    bundle.putString("isRefresh", "true");
                                    IntentUtil.startActivity(ctx, MainActivity.class, bundle);
                                    finish();
                                }
                            } else {
                                ToastUtils.show(ctx, baseData.msg);
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);//反注册EventBus
    }

    //软键盘显示、关闭状态变化，这里不做处理
    @Override
    public void onSoftKeyBoardChange(int softKeybardHeight, boolean visible) {
    }
}
