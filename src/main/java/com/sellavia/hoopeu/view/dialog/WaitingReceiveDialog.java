/*
 * Shows a modal dialog with a message and a progress bar that fills over a fixed number of
 * one-second ticks. A Handler drives the ticks: onCreateView sends the first message and each tick
 * schedules the next. When the count reaches the maximum, the dialog closes and notifies the
 * listener. The overridden dismiss cancels any pending tick.
 */
package com.sellavia.hoopeu.view.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flyco.animation.ZoomEnter.ZoomInEnter;
import com.flyco.animation.ZoomExit.ZoomOutExit;
import com.flyco.dialog.widget.base.BaseDialog;
import com.sellavia.common.listener.OnItemClickListener;
import com.sellavia.hoopeu.R;

public class WaitingReceiveDialog extends BaseDialog<WaitingReceiveDialog> {


    private OnItemClickListener<String> mOnItemClickListener;
    private String content;
    /**
     * Number of ticks and the progress bar maximum. The timeout takes about MAXTIME - 1 seconds,
     * because the first tick fires straight away.
     */
    private int MAXTIME=12;
    /**
     * Ticks handled so far. It is also the progress value shown.
     */
    private int currentP=0;

    public WaitingReceiveDialog(Context context, String content, OnItemClickListener<String> mOnItemClickListener) {
        super(context);
        this.mOnItemClickListener = mOnItemClickListener;
        this.content = content;
    }

    @Override
    public void setUiBeforShow() {

    }

    @Override
    public View onCreateView() {
        widthScale(0.8f);
        showAnim(new ZoomInEnter().duration(300));
        setCanceledOnTouchOutside(false);
        // Neither outside touches nor the back key close the dialog, so it normally ends only
        // through the timer.
        setCancelable(false);
        dismissAnim(new ZoomOutExit());


        View inflate = View.inflate(mContext, R.layout.dialog_waitingreceive, null);
        levelProgressBar =inflate.findViewById(R.id.levelProgressBar);
        levelProgressBar.setMax(MAXTIME);
        // This first tick is sent with no delay, so the bar shows 1 of 12 as soon as the message
        // is handled.
        handler.sendEmptyMessage(0);

        ((TextView)inflate.findViewById(R.id.contentTV)).setText(content);
        return inflate;
    }
    private ProgressBar levelProgressBar;


    //定时器 在handler中处理 完成更改界面的操作
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // On tick n, progress becomes n. Ticks 1 to 11 schedule the next one 1000 ms later,
            // and tick 12 takes the else branch.
            if (msg.what == 0) {
                currentP++;
                levelProgressBar .setProgress(currentP);
                if (currentP < MAXTIME) {
                    //每隔1s发送一次handler
                    handler.sendEmptyMessageDelayed(0, 1000);

                }else {
                    // The timeout path dismisses first, then calls the listener with (0, 0, "").
                    // No further tick is scheduled.
                    dismiss();
                    if (mOnItemClickListener!=null){
                        mOnItemClickListener.onItemClick(0,0,"");
                    }

                }

            }
        }
    };
    /**
     * Removing pending what=0 messages stops the timer when the dialog closes before the timeout.
     * The handler field is then cleared.
     */
    public void dismiss() {
        if (handler!=null){
            handler.removeMessages(0);
        }
        handler=null;
        super.dismiss();
    }

}
