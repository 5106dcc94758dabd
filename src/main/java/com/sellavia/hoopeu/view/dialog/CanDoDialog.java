/*
 * A bottom sheet that offers up to eight numbered actions plus cancel; tapping an action closes
 * the sheet and reports the choice. The type given at construction decides whether the eighth
 * action is shown, and only type 0 shows it. Each action calls the listener with 0 first, then its
 * number from 1 to 8, then a fixed Chinese label.
 */
package com.sellavia.hoopeu.view.dialog;

import android.content.Context;
import android.view.View;

import com.flyco.dialog.widget.base.BottomBaseDialog;
import com.sellavia.common.listener.OnItemClickListener;
import com.sellavia.hoopeu.R;

public class CanDoDialog extends BottomBaseDialog<CanDoDialog> implements View.OnClickListener {

    private OnItemClickListener<String> onItemClickListener;
    /**
     * 0 shows the eighth action; any other value hides it.
     */
    private int type;

    public CanDoDialog(Context context, int type, OnItemClickListener<String> onItemClickListener) {
        super(context);
        this.onItemClickListener = onItemClickListener;
        this.type = type;
    }

    @Override
    public View onCreateView() {
        widthScale(0.95f);

        View inflate = View.inflate(mContext, R.layout.dialog_cando, null);
        inflate.findViewById(R.id.dv_cd1).setOnClickListener(this);
        inflate.findViewById(R.id.dv_cd2).setOnClickListener(this);
        inflate.findViewById(R.id.dv_cd3).setOnClickListener(this);
        inflate.findViewById(R.id.dv_cd4).setOnClickListener(this);
        inflate.findViewById(R.id.dv_cd5).setOnClickListener(this);
        inflate.findViewById(R.id.dv_cd6).setOnClickListener(this);
        inflate.findViewById(R.id.dv_cd7).setOnClickListener(this);
        inflate.findViewById(R.id.dv_cd8).setOnClickListener(this);
        inflate.findViewById(R.id.cancelTV).setOnClickListener(this);

        // GONE takes dv_cd8 out of the layout as well as out of sight, so for any type other than
        // 0 only seven actions can be tapped, even though its click listener is still set above.
        if(type==0){
            inflate.findViewById(R.id.dv_cd8).setVisibility(View.VISIBLE);
        }else {
            inflate.findViewById(R.id.dv_cd8).setVisibility(View.GONE);
        }

        return inflate;
    }

    @Override
    public void setUiBeforShow() {

    }

    @Override
    public void onClick(View v) {
        // Each action case dismisses first and then calls the listener, so the listener runs while
        // the sheet is already closing; cancel only dismisses. A null listener means a tap just
        // closes the sheet. For example, tapping dv_cd4 passes 0, 4 and its label.
        switch (v.getId()) {
            case R.id.cancelTV:
                dismiss();
                break;
            case R.id.dv_cd1:
                dismiss();
                if (onItemClickListener != null) {
                    // The number passed matches the view's suffix: dv_cd1 gives 1, and so on up to
                    // dv_cd8, which gives 8.
                    onItemClickListener.onItemClick(0, 1, "说话");
                }
                break;
            case R.id.dv_cd2:
                dismiss();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(0, 2, "讲故事");
                }
                break;
            case R.id.dv_cd3:
                dismiss();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(0, 3, "放音乐");
                }
                break;
            case R.id.dv_cd4:
                dismiss();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(0, 4, "播报天气");
                }
                break;
            case R.id.dv_cd5:
                dismiss();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(0, 5, "读新闻");
                }
                break;
            case R.id.dv_cd6:
                dismiss();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(0, 6, "家居控制");
                }
                break;
            case R.id.dv_cd7:
                dismiss();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(0, 7, "自定义");
                }
                break;
            case R.id.dv_cd8:
                dismiss();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(0, 8, "报警");
                }
                break;
        }

    }


}
