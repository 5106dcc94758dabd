/*
 * Changes the window's status bar in four ways. It sets the icon colour through the
 * light-status-bar UI flag, or sets a solid colour darkened by a black overlay. It can also make
 * the bar transparent with the content laid out beneath it, or show a two-colour gradient drawn by
 * a tagged view added to the decor view.
 */
package com.sellavia.common.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtil {
    /**
     * Used to find the gradient view again, so repeated calls reuse one view instead of stacking
     * new ones.
     */
    private static final String GRADIENT_TAG = "status_bar_gradient";

    /** 状态栏深色图标 */
    public static void setLightMode(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /** 状态栏浅色图标 */
    public static void setDarkMode(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /** 状态栏颜色, alpha (0-255) 为叠加的黑色透明度 */
    public static void setColor(Activity activity, int color, int alpha) {
        Window window = activity.getWindow();
        // The bar colour takes effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and the
        // translucent flag cleared.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(darken(color, alpha));
    }

    /** 渐变色状态栏 */
    public static void setColor(Activity activity, int startColor, int endColor, int angle) {
        // The bar is made transparent first so the gradient view shows in its place; that view's
        // height is the system status bar height, or 0 if the resource is missing.
        setTransparent(activity);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View bar = decor.findViewWithTag(GRADIENT_TAG);
        if (bar == null) {
            bar = new View(activity);
            bar.setTag(GRADIENT_TAG);
            decor.addView(bar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.getStatusHeight(activity)));
        }
        // Only 90, 180 and 270 after % 360 pick another direction: 450 gives BOTTOM_TOP, while 45
        // and -90 fall back to LEFT_RIGHT.
        GradientDrawable.Orientation orientation = angle % 360 == 90 ? GradientDrawable.Orientation.BOTTOM_TOP
                : angle % 360 == 180 ? GradientDrawable.Orientation.RIGHT_LEFT
                : angle % 360 == 270 ? GradientDrawable.Orientation.TOP_BOTTOM : GradientDrawable.Orientation.LEFT_RIGHT;
        bar.setBackground(new GradientDrawable(orientation, new int[]{startColor, endColor}));
    }

    /** 透明状态栏, 内容延伸到状态栏下 */
    public static void setTransparent(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    private static int darken(int color, int alpha) {
        // Scales each channel by 1 - alpha/255 and rounds: alpha 51 gives 0.8, so a red value of
        // 200 becomes 160, and the result is fully opaque.
        float a = 1 - alpha / 255f;
        return Color.argb(255, (int) (Color.red(color) * a + 0.5), (int) (Color.green(color) * a + 0.5), (int) (Color.blue(color) * a + 0.5));
    }
}
