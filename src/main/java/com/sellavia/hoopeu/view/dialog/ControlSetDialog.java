/*
 * Bottom-sheet dialog offering two actions plus cancel, with the first action's label switched by
 * a type flag. Each action button closes the dialog first and then reports its choice through the
 * listener's second argument: 0 for the first action, 1 for the second, always with an empty
 * string payload. Cancel only closes the dialog and calls nothing.
 */
package com.sellavia.hoopeu.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.flyco.animation.SlideEnter.SlideBottomEnter;
import com.flyco.dialog.widget.base.BottomBaseDialog;
import com.sellavia.common.listener.OnItemClickListener;
import com.sellavia.hoopeu.R;

public class ControlSetDialog extends BottomBaseDialog<ControlSetDialog> implements View.OnClickListener {

    private OnItemClickListener<String> mOnItemClickListener;
    /**
     * Only the value 1 changes anything: it relabels the first item to "重新配置" (reconfigure). The
     * two-argument constructor leaves it at 0, so the layout's own text stays.
     */
    private int type = 0;

    public ControlSetDialog(Context context, int type, OnItemClickListener<String> onItemClickListener) {
        super(context);
        this.mOnItemClickListener = onItemClickListener;
        this.type = type;
    }

    public ControlSetDialog(Context context, OnItemClickListener<String> onItemClickListener) {
        super(context);
        this.mOnItemClickListener = onItemClickListener;
    }


    @Override
    public View onCreateView() {
        widthScale(0.95f);
        showAnim(new SlideBottomEnter().duration(300));
        // Touches outside do not close the dialog, but setCancelable is not called, so the back
        // key keeps the dialog's default behaviour.
        setCanceledOnTouchOutside(false);
        View inflate = View.inflate(mContext, R.layout.dialog_controlset, null);
        TextView itemTV1 = inflate.findViewById(R.id.itemTV1);
        itemTV1.setOnClickListener(this);
        inflate.findViewById(R.id.itemTV2).setOnClickListener(this);
        inflate.findViewById(R.id.cancelTV).setOnClickListener(this);
        if (type == 1) {
            itemTV1.setText("重新配置");
        }
        return inflate;
    }


    @Override
    public void setUiBeforShow() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelTV:
                dismiss();
                break;
            case R.id.itemTV1:
                dismiss();
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(0, 0, "");
                }
                break;
            case R.id.itemTV2:
                dismiss();
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(0, 1, "");
                }
                break;
        }
    }

}
