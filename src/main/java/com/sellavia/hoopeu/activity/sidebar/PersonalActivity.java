/*
 * Shows the signed-in user's phone number and offers password change, cache clearing, a web page
 * entry and logout. onCreate sets up the rows and then posts to the current-user endpoint to fill
 * mobileTV. Logout goes through a confirmation dialog, then a logout POST whose success schedules
 * the local cleanup. That cleanup clears the stored user, removes the push alias, finishes every
 * other activity and starts the login screen before this one finishes.
 */
package com.sellavia.hoopeu.activity.sidebar;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.flyco.dialog.listener.OnBtnClickL;
import com.sellavia.common.net.HttpUtils;
import com.sellavia.common.utils.ActivityManager;
import com.sellavia.common.utils.IntentUtil;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.config.ChangePwdActivity;
import com.sellavia.hoopeu.activity.config.LoginActivity;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.dataresult.BaseData;
import com.sellavia.hoopeu.dataresult.BaseDataUtil;
import com.sellavia.hoopeu.dataresult.StringCallbackDefault;
import com.sellavia.hoopeu.utils.FileUtils;
import com.sellavia.hoopeu.utils.QualerixSDKUtil;
import com.sellavia.hoopeu.view.dialog.UIDialog;
import com.sellavia.hoopeu.webkit.DemoWebviewActivity;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class PersonalActivity extends BaseActivity implements View.OnClickListener{

    public static final String TAG = PersonalActivity.class.getSimpleName();

    private TextView mobileTV;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        setStatusBarLightMode();
        initView();
        getPersonal();
    }

    private void initView() {
        setBack();
        setTopTitle("个人信息");
        mobileTV = (TextView) findViewById(R.id.mobileTV);
        findViewById(R.id.itemll2).setOnClickListener(this);
        findViewById(R.id.itemll3).setOnClickListener(this);
        findViewById(R.id.itemll4).setOnClickListener(this);
        findViewById(R.id.loginoutTV).setOnClickListener(this);

        // itemll4 is only made visible here, when QualerixSDKUtil.showFun() is true; otherwise it
        // keeps the visibility set in the layout.
        if(QualerixSDKUtil.showFun()) {
            findViewById(R.id.itemll4).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        Bundle bundle;
        switch (v.getId()) {
            case R.id.itemll2:
                IntentUtil.startActivity(ctx, ChangePwdActivity.class);
                break;
            case R.id.itemll3:
                // Glide's clearDiskCache must not run on the main thread, so the clearing runs on
                // a new thread and only the toast switches back through runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(ctx).clearDiskCache();
                        // Voice files are deleted in the same background pass, so the toast
                        // appears only after both the cache and the files are cleared.
                        FileUtils.deleteAllFiles(new File(FileUtils.getVoiceDir()));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show(ctx, "清除成功");
                            }
                        });
                    }
                }).start();

                break;
            case R.id.itemll4:
                bundle = new Bundle();
                // Passes the page address and title to DemoWebviewActivity through the bundle.
                bundle.putString("url", "https://s.rokidcdn.com/mobile-app/h5/media/index.html#/kugou/userInfo");
                bundle.putString("title", "酷狗音乐");
                IntentUtil.startActivity(ctx, DemoWebviewActivity.class, bundle);

                break;
            case R.id.loginoutTV:
                showLoginoutDialog();
                break;
        }
    }

    private void showLoginoutDialog() {
        // loginout is reached only through the confirm button callback.
        UIDialog.showCenterDialog(ctx, "是否退出登录？", "确定", new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                loginout();
            }
        });
    }

    private void getPersonal() {
        HashMap<String, String> params = new HashMap<>();
        String Authorization = App.getInstance().getUserBean().getAuthorization();
        PostRequest request = HttpUtils.postRequest(ctx, "http://www.service-host.example/app/user/current");
        // An empty params map is sent; the user is identified only by the Authorization token
        // header.
        request.params(params).headers("Authorization", Authorization).execute(new StringCallbackDefault(ctx) {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    BaseData<JSONObject> data = BaseDataUtil.getDataObject(s, JSONObject.class);
                    if (data.isBackOK()) {
                        // A missing phone field gives null, which setText shows as empty text.
                        String phone = data.data.getString("phone");
                        mobileTV.setText(phone);
                    } else {
                        ToastUtils.show(ctx, data.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void loginout() {
        HashMap<String, String> params = new HashMap<>();
        String Authorization = App.getInstance().getUserBean().getAuthorization();
        PostRequest request = HttpUtils.postRequest(ctx, "http://www.service-host.example/app/user/logout");
        request.params(params).headers("Authorization", Authorization).execute(new StringCallbackDefault(ctx) {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    // Runs the cleanup 500 ms later. The steps are ordered so that other
                    // activities are gone before LoginActivity starts and this activity finishes
                    // last, leaving only the login screen.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            App.getInstance().clearUser();
                            // Removes the push alias tied to the account; 0 is passed as the
                            // request sequence number.
                            JPushInterface.deleteAlias(ctx, 0);
                            // This class's TAG is passed so that this activity stays alive until
                            // its own finish() below.
                            ActivityManager.getInstance().finsihOtherActivity(TAG);
                            IntentUtil.startActivity(ctx, LoginActivity.class);
                            finish();
                        }
                    }, 500);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
