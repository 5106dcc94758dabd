/*
 * Non-cancelable dialog around a send-and-confirm step with three buttons. Send keeps the dialog
 * open, enables the two response buttons and reports position 2. The response buttons close the
 * dialog and report 0 for no response or 1 for a response. Every button passes an empty payload.
 */
package com.sellavia.hoopeu.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.flyco.animation.ZoomEnter.ZoomInEnter;
import com.flyco.animation.ZoomExit.ZoomOutExit;
import com.flyco.dialog.widget.base.BaseDialog;
import com.sellavia.common.listener.OnItemClickListener;
import com.sellavia.hoopeu.R;

public class RFReceiveDialog extends BaseDialog<RFReceiveDialog> implements View.OnClickListener {

    private OnItemClickListener<String> mOnItemClickListener;
    /**
     * Kept as fields because the send branch of onClick changes their enabled state after the view
     * is built.
     */
    private TextView noResponTV;
    private TextView hasResponTV;

    public RFReceiveDialog(Context context, OnItemClickListener<String> onItemClickListener) {
        super(context);
        this.mOnItemClickListener = onItemClickListener;
    }


    @Override
    public View onCreateView() {
        widthScale(0.8f);
        showAnim(new ZoomInEnter().duration(300));
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        dismissAnim(new ZoomOutExit());
        View inflate = View.inflate(mContext, R.layout.dialog_rfreceive, null);
        hasResponTV = inflate.findViewById(R.id.hasResponTV);
        noResponTV = inflate.findViewById(R.id.noResponTV);
        inflate.findViewById(R.id.sendTV).setOnClickListener(this);
        noResponTV.setOnClickListener(this);
        hasResponTV.setOnClickListener(this);
        return inflate;
    }


    @Override
    public void setUiBeforShow() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.noResponTV:
                // Both response buttons dismiss before calling back, so the listener runs while
                // the dialog is already closing.
                dismiss();
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(0, 0, "");
                }
                break;
            case R.id.hasResponTV:
                dismiss();
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(0, 1, "");
                }
                break;
            case R.id.sendTV:
                // Send does not dismiss, so it can be pressed again, and enabling an already
                // enabled button changes nothing. This class never disables these buttons itself.
                noResponTV.setEnabled(true);
                hasResponTV.setEnabled(true);
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(0, 2, "");
                }
                break;
        }
    }

}
