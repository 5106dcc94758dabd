/*
 * Base activity that registers itself with ActivityManager and creates one progress HUD per
 * activity in onCreate. The HUD is shown through the showLoading variants and hidden by
 * hideLoading, by the back key, or by a delayed post of the activity itself as a Runnable on the
 * lazily created handler. Helpers set the status bar, fill toolbar views looked up by id, read
 * intent extras and finish after a delay. onDestroy unregisters the activity, drops the pending
 * dismiss, closes the HUD and cancels OkGo requests tagged with this activity.
 */
package com.sellavia.hoopeu.common;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.sellavia.common.utils.ActivityManager;
import com.sellavia.common.utils.StatusBarUtil;
import com.sellavia.hoopeu.R;
import com.lzy.okgo.OkGo;

/**
 * Implements Runnable so the activity itself is the delayed task posted by the auto-dismiss
 * methods; run() closes the HUD.
 */
public abstract class BaseActivity extends AppCompatActivity implements Runnable {
    /**
     * Set to this in onCreate and null before it, so the helpers that use ctx need onCreate to
     * have run.
     */
    public BaseActivity ctx;
    /**
     * Created on first auto-dismiss call and set back to null in onDestroy; the only task posted
     * on it is this activity.
     */
    public Handler handler;
    protected com.bigkoo.svprogresshud.SVProgressHUD mSVProgressHUD = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        ActivityManager.getInstance().addActivity(this);
        // Every show and hide method calls the HUD without a null check, so none of them may run
        // before onCreate.
        mSVProgressHUD = new com.bigkoo.svprogresshud.SVProgressHUD(ctx);
    }

    /**
     * 设置浅色状态栏
     */
    public void setStatusBarLightMode() {
        StatusBarUtil.setLightMode(ctx);
        // White status bar with alpha 0, after switching the bar to light mode.
        StatusBarUtil.setColor(ctx, Color.WHITE, 0);
    }

    /**
     * 设置浅色状态栏 单色
     */
    public void setStatusBarLightMode(boolean isLightMode, int color, int alpha, boolean isTransparent) {
        if (isLightMode) {
            StatusBarUtil.setLightMode(ctx);
        } else {
            StatusBarUtil.setDarkMode(ctx);
        }
        // color is a colour resource id resolved through ContextCompat; transparency, when asked
        // for, is applied after the colour.
        StatusBarUtil.setColor(ctx, ContextCompat.getColor(ctx, color), alpha);
        if (isTransparent) {
            StatusBarUtil.setTransparent(ctx);
        }
    }

    /**
     * 设置浅色状态栏 双色
     */
    public void setStatusBarLightMode(boolean isLightMode, int startColor, int endColor, int angle, boolean isTransparent) {
        if (isLightMode) {
            StatusBarUtil.setLightMode(ctx);
        } else {
            StatusBarUtil.setDarkMode(ctx);
        }
        // Both colours are resource ids, blended by StatusBarUtil at the given angle.
        StatusBarUtil.setColor(ctx, ContextCompat.getColor(ctx, startColor), ContextCompat.getColor(ctx, endColor), angle);
        if (isTransparent) {
            StatusBarUtil.setTransparent(ctx);
        }
    }


    /**
     * 显示提交类型的等待对话框
     */
    public void showLoading() {
        showLoading(true);
    }

    /**
     * 显示提交类型的等待对话框
     */
    public void showLoadingAutoDismiss(long delayMillis) {
        // Uses the Black mask type rather than BlackCancel; the pending run() closes the HUD.
        showLoading(false);
        //取消前一次
        if (handler != null) {
            // Removing this first keeps only the latest delay: calling with 3000 and then with
            // 1000 a moment later closes the HUD about 1000 ms after the second call.
            handler.removeCallbacks(this);
            handler.postDelayed(this, delayMillis);
        } else {
            // new Handler() binds to the calling thread's Looper, so this must be called from a
            // thread that has one, normally the main thread.
            handler = new Handler();
            handler.postDelayed(this, delayMillis);
        }
    }

    /**
     * 显示提交类型的等待对话框
     */
    public void showLoadingAutoDismiss() {
        showLoading(false);
        //取消前一次
        if (handler != null) {
            handler.removeCallbacks(this);
            // Fixed delay of 5 * 1000 = 5000 ms.
            handler.postDelayed(this, 5 * 1000);
        } else {
            handler = new Handler();
            handler.postDelayed(this, 5 * 1000);
        }
    }

    /**
     * 显示提交类型的等待对话框
     */
    public void showLoading(boolean isCancel) {
        // Does nothing while a HUD is already showing, so the first call's text and mask type stay
        // in place.
        if (!mSVProgressHUD.isShowing()) {
            if (isCancel) {
                // isCancel picks BlackCancel over Black; the text comes from the string resource
                // base_str1.
                mSVProgressHUD.showWithStatus(ctx.getString(R.string.base_str1), com.bigkoo.svprogresshud.SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
            } else {
                mSVProgressHUD.showWithStatus(ctx.getString(R.string.base_str1), com.bigkoo.svprogresshud.SVProgressHUD.SVProgressHUDMaskType.Black);
            }
        }
    }

    @Override
    public void run() {
        // Closes only a showing HUD, so a timer that fires after hideLoading does nothing.
        if (mSVProgressHUD != null) {
            if (mSVProgressHUD.isShowing()) {
                mSVProgressHUD.dismiss();
            }
        }
    }

    /**
     * 显示提交类型的等待对话框
     */
    public void showLoading(String message, boolean isCancel) {
        if (!mSVProgressHUD.isShowing()) {
            if (isCancel) {
                mSVProgressHUD.showWithStatus(message, com.bigkoo.svprogresshud.SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
            } else {
                mSVProgressHUD.showWithStatus(message, com.bigkoo.svprogresshud.SVProgressHUD.SVProgressHUDMaskType.Black);
            }
        }
    }

    /**
     * 隐藏等待对话框
     */
    public void hideLoading() {
        if (mSVProgressHUD.isShowing()) {
            mSVProgressHUD.dismiss();
        }
    }

    protected TextView setTopTitle(String title) {
        // Each toolbar helper finds its view by id in the current layout and returns null when the
        // layout lacks it, so callers must check the result.
        TextView view = findViewById(R.id.tb_ctv);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.setText(title);
        }
        return view;
    }

    protected TextView setTopRightTitle(String title) {
        TextView view = findViewById(R.id.tb_rtv);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.setText(title);
        }
        return view;
    }

    protected ImageView setTopRightIV(int resid) {
        ImageView view = findViewById(R.id.tb_rightiv);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.setImageResource(resid);
        }
        return view;
    }

    protected View setBack() {
        View view = findViewById(R.id.topbackIV);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            // The back view closes the activity through finish().
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        return view;
    }

    /**
     * @param msec 毫秒
     */
    protected void postDelayFinish(long msec) {
        // This Handler is separate from the handler field, so the removeCallbacks in onDestroy
        // does not affect this delayed finish.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                finish();
            }

        }, msec);
    }

    protected String getIntentFromBundle(String name) {
        // Returns an empty string rather than null when the extra is absent.
        if (!getIntent().hasExtra(name)) {
            return "";
        }
        return getIntent().getStringExtra(name);
    }

    /**
     * defaultValue applies when the extra is absent or is not an int.
     */
    protected int getIntFromBundle(String name, int defaultValue) {
        if (!getIntent().hasExtra(name)) {
            return defaultValue;
        }
        return getIntent().getIntExtra(name, defaultValue);
    }

    /**
     * BACK 键被按下
     */
    @Override
    public void onBackPressed() {
        // While the HUD is showing, back only closes the HUD and uses up the press; a later press
        // with no HUD runs the normal back behaviour.
        if (mSVProgressHUD != null) {
            if (mSVProgressHUD.isShowing()) {
                mSVProgressHUD.dismiss();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getInstance().remove(this);
        // Removing the pending dismiss here keeps run() from firing after the activity is
        // destroyed.
        if (handler != null) {
            handler.removeCallbacks(this);
            handler = null;
        }
        if (mSVProgressHUD != null) {
            if (mSVProgressHUD.isShowing()) {
                mSVProgressHUD.dismiss(); // 关闭对话框
            }
        }
        // Cancels outstanding OkGo requests that were tagged with this activity.
        OkGo.getInstance().cancelTag(ctx);
    }

    public void setVibrator() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Vibrates for 50 ms.
        vibrator.vibrate(50);
    }

}
