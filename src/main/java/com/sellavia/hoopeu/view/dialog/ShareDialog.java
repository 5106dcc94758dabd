/*
 * Shows a bottom sheet with four share choices and a cancel button. Picking a choice closes the
 * sheet and reports which choice was picked to an optional listener. Cancel only closes the sheet.
 */
package com.sellavia.hoopeu.view.dialog;

import android.content.Context;
import android.view.View;

import com.flyco.animation.SlideEnter.SlideBottomEnter;
import com.flyco.dialog.widget.base.BottomBaseDialog;
import com.sellavia.common.listener.OnItemClickListener;
import com.sellavia.hoopeu.R;

public class ShareDialog extends BottomBaseDialog<ShareDialog> implements View.OnClickListener{

    private OnItemClickListener<String> mOnItemClickListener;
    /**
     * The listener may be null, because every callback below checks it before calling.
     */
    public ShareDialog(Context context, OnItemClickListener mOnItemClickListener) {
        super(context);
        this.mOnItemClickListener=mOnItemClickListener;
    }

    @Override
    public void setUiBeforShow() {

    }

    @Override
    public View onCreateView() {
        widthScale(0.95f);
        showAnim(new SlideBottomEnter().duration(300));
        // Touches outside do not close the sheet, so the user has to pick a choice or press
        // cancel.
        setCanceledOnTouchOutside(false);
        View inflate = View.inflate(mContext, R.layout.dialog_share, null);

        // The four choice rows and cancel all share this dialog's onClick, which tells them apart
        // by view id.
        inflate.findViewById(R.id.ll_share1).setOnClickListener(this);
        inflate.findViewById(R.id.ll_share2).setOnClickListener(this);
        inflate.findViewById(R.id.ll_share3).setOnClickListener(this);
        inflate.findViewById(R.id.ll_share4).setOnClickListener(this);
        inflate.findViewById(R.id.cancelTV).setOnClickListener(this);
        return inflate;
    }

    @Override
    public void onClick(View v) {
        // Each choice closes the sheet first, then calls back with position 0, its 1-based number
        // as the second argument (ll_share3 gives 3), and null data.
        switch (v.getId()){
            case R.id.ll_share1:
                dismiss();
                if (mOnItemClickListener!=null){
                    mOnItemClickListener.onItemClick(0,1,null);
                }
                break;
            case R.id.ll_share2:
                dismiss();
                if (mOnItemClickListener!=null){
                    mOnItemClickListener.onItemClick(0,2,null);
                }
                break;
            case R.id.ll_share3:
                dismiss();
                if (mOnItemClickListener!=null){
                    mOnItemClickListener.onItemClick(0,3,null);
                }
                break;
            case R.id.ll_share4:
                dismiss();
                if (mOnItemClickListener!=null){
                    mOnItemClickListener.onItemClick(0,4,null);
                }
                break;
            // Cancel closes the sheet without calling the listener.
            case R.id.cancelTV:
                dismiss();
                break;
        }
    }
}
