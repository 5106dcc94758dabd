/*
 * Shows a short toast through the application context. A call off the main thread is posted to the
 * main looper first, and a null context or message shows nothing.
 */
package com.sellavia.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {

    /** Shows a short toast; callable from any thread */
    public static void show(final Context context, final String msg) {
        if (context == null || msg == null) {
            return;
        }
        // Toasts are created on the main thread; other threads hand the work to a Handler on the
        // main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
