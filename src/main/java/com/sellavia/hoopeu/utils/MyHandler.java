/*
 * Runs a 60-second resend countdown on a verification-code TextView. Each message with what 0
 * decrements the counter, shows the remaining seconds and schedules the next message one second
 * later. When the counter reaches zero it is reset and the view is enabled again.
 */
package com.sellavia.hoopeu.utils;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.sellavia.hoopeu.common.BaseActivity;

import java.lang.ref.WeakReference;

public class MyHandler extends Handler {
    private WeakReference<BaseActivity> activityWeakReference;
    private TextView codeTV;
    private int second = 60;

    public MyHandler(BaseActivity activity, TextView codeTV) {
        this.activityWeakReference = new WeakReference<>(activity);
        this.codeTV = codeTV;
    }

    @Override
    public void handleMessage(Message msg) {
        BaseActivity activity = activityWeakReference.get();
        // The handler holds only a weak reference to the activity. Once the activity has been
        // collected, no further tick is scheduled and the countdown ends here.
        if (activity == null) {
            return;
        }
        if (msg.what == 0) {
            second--;
            codeTV.setText(second + "s后重试");
            if (second <= 0) {
                second = 60;
                codeTV.setText("重发验证码");
                codeTV.setEnabled(true);
            } else {
                codeTV.setEnabled(false);
                sendEmptyMessageDelayed(0, 1000);
            }
        }
    }
}
