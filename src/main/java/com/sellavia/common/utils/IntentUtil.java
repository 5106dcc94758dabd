/*
 * Starts activities from an Activity with optional extras, either with a slide-in-left enter and
 * fade-out exit animation or with no animation.
 */
package com.sellavia.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class IntentUtil {

    public static void startActivity(Activity ctx, Class<?> cls) {
        startActivity(ctx, cls, null);
    }

    public static void startActivity(Activity ctx, Class<?> cls, Bundle extras) {
        ctx.startActivity(intent(ctx, cls, extras));
        // overridePendingTransition must follow the start call to apply to this transition.
        ctx.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
    }

    public static void startActivityForResult(Activity ctx, Class<?> cls, int requestCode, Bundle extras) {
        ctx.startActivityForResult(intent(ctx, cls, extras), requestCode);
        ctx.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
    }

    public static void startActivityNoAnim(Activity ctx, Class<?> cls) {
        startActivityNoAnim(ctx, cls, null);
    }

    public static void startActivityNoAnim(Activity ctx, Class<?> cls, Bundle extras) {
        ctx.startActivity(intent(ctx, cls, extras));
        // Zero for both resources turns the transition animation off.
        ctx.overridePendingTransition(0, 0);
    }

    private static Intent intent(Activity ctx, Class<?> cls, Bundle extras) {
        Intent intent = new Intent(ctx, cls);
        // A null Bundle adds no extras, which is how the overloads without extras reach this
        // method.
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }
}
