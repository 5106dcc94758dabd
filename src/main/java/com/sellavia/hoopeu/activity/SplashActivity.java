/*
 * Splash screen that asks for storage and phone-state permissions. Whether they are granted or
 * denied, it then starts a 1.5-second scale-up of the logo and initializes MQTT. When the
 * animation ends, the user is routed by saved state: with no saved phone, to
 * RegisterLoginActivity; with an empty device id or alias, to LoginActivity; otherwise to
 * MainActivity with isRefresh set to "true". The splash then closes, and Back is ignored while it
 * shows.
 */
package com.sellavia.hoopeu.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.sellavia.common.utils.IntentUtil;
import com.sellavia.common.utils.SPUtils;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.MainActivity;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.config.LoginActivity;
import com.sellavia.hoopeu.activity.config.RegisterLoginActivity;
import com.sellavia.hoopeu.common.BaseActivity;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.util.List;

public class SplashActivity extends BaseActivity {
    private AnimatorSet animatorSet;
    private  int versionCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        setStatusBarLightMode();
        ImageView img = (ImageView) findViewById(R.id.imgIV);
        animatorSet = new AnimatorSet();
        // Both axes scale together from 30% to full size, so the logo grows without distorting.
        animatorSet.playTogether(ObjectAnimator.ofFloat(img, "scaleX", 0.3f, 1.0f), ObjectAnimator.ofFloat(img, "scaleY", 0.3f, 1.0f));
        animatorSet.setDuration(1500);
        // Routing runs only when the animation ends, and the animation starts only in a permission
        // callback, so navigation waits for the user to answer the permission prompt.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                // A missing or empty saved phone means no account has logged in, so registration
                // or login comes first.
                if (TextUtils.isEmpty(SPUtils.getInstance(ctx).getString("phone",""))) {
                    IntentUtil.startActivityNoAnim(ctx, RegisterLoginActivity.class);
                } else {
                    // Checked in order: an empty device id goes to LoginActivity before the alias
                    // is looked at, and an empty alias with a device id set also goes to
                    // LoginActivity.
                    if(App.getInstance().getUserBean().getDeviceId().isEmpty()){
                        IntentUtil.startActivityNoAnim(ctx, LoginActivity.class);
                    }else  if(App.getInstance().getUserBean().alias.isEmpty()){
                        IntentUtil.startActivityNoAnim(ctx, LoginActivity.class);
                    }else {
                        Bundle bundle = new Bundle();
                        // The flag is passed as the string "true", not as a boolean extra.
                        bundle.putString("isRefresh", "true");
                        IntentUtil.startActivity(ctx, MainActivity.class,bundle);
                    }
                }
                // Finishing here removes the splash from the back stack whichever screen was
                // opened.
                finish();
            }

        });
        // The request is made after the listener is attached, so the animation that triggers
        // routing can't start before it.
        premissionRequst();
    }

    private void premissionRequst() {
        Acp.getInstance(this).request(new AcpOptions.Builder().
                        setPermissions(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        ).build(),
                new AcpListener() {
                    @Override
                    public void onGranted() {
                        if (animatorSet != null) {
                            animatorSet.start();
                        }
                        //申请完权限再初始化MQTT
                        App.getInstance().initMQTT();
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        // A denial takes the same path as a grant, so the app continues without
                        // those permissions.
                        if (animatorSet != null) {
                            animatorSet.start();
                        }
                        //拒绝或反选权限也可以初始化MQTT
                        App.getInstance().initMQTT();
                    }
                });
    }

    /**
     * The empty override ignores Back, so the splash can't be left before routing.
     */
    @Override
    public void onBackPressed() {

    }
}
