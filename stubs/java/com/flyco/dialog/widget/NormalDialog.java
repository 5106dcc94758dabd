// Stand-in for FlycoDialog's NormalDialog (com.flyco.dialog, not served on Maven Central): an alert with an
// optional title, a message and one to three buttons. A button calls its listener and leaves closing
// the dialog to it.
package com.flyco.dialog.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.base.BaseDialog;

public class NormalDialog extends BaseDialog<NormalDialog> {
    private TextView mTitleTv, mContentTv;
    private final TextView[] mBtns = new TextView[3];
    private boolean mIsTitleShow = true;
    private String mTitle = "温馨提示";
    private String mContent = "";
    private int mContentGravity = Gravity.CENTER_VERTICAL;
    private float mContentTextSize = 17;
    private int mBtnNum = 2;
    private String[] mBtnTexts = {"取消", "确定", "继续"};
    private int[] mBtnTextColors;
    private OnBtnClickL[] mListeners = new OnBtnClickL[0];

    public NormalDialog(Context context) {
        super(context);
        widthScale(0.88f);
    }

    @Override
    public View onCreateView() {
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (15 * mContext.getResources().getDisplayMetrics().density);
        mTitleTv = new TextView(mContext);
        mTitleTv.setPadding(pad, pad, pad, 0);
        root.addView(mTitleTv);
        mContentTv = new TextView(mContext);
        mContentTv.setPadding(pad, pad, pad, pad);
        root.addView(mContentTv, new LinearLayout.LayoutParams(-1, -2));
        LinearLayout btnRow = new LinearLayout(mContext);
        root.addView(btnRow);
        for (int i = 0; i < mBtns.length; i++) {
            final int index = i;
            mBtns[i] = new TextView(mContext);
            mBtns[i].setGravity(Gravity.CENTER);
            mBtns[i].setPadding(0, pad, 0, pad);
            mBtns[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A button with no listener does nothing in this stub, whereas the library's
                    // alert dismisses itself when the pressed button has no listener.
                    if (index < mListeners.length && mListeners[index] != null) {
                        mListeners[index].onBtnClick();
                    }
                }
            });
            btnRow.addView(mBtns[i], new LinearLayout.LayoutParams(0, -2, 1));
        }
        return root;
    }

    @Override
    public void setUiBeforShow() {
        mTitleTv.setVisibility(mIsTitleShow ? View.VISIBLE : View.GONE);
        mTitleTv.setText(mTitle);
        mContentTv.setText(mContent);
        mContentTv.setGravity(mContentGravity);
        mContentTv.setTextSize(mContentTextSize);
        for (int i = 0; i < mBtns.length; i++) {
            mBtns[i].setVisibility(i < mBtnNum ? View.VISIBLE : View.GONE);
            if (i < mBtnTexts.length) mBtns[i].setText(mBtnTexts[i]);
            if (mBtnTextColors != null && i < mBtnTextColors.length) mBtns[i].setTextColor(mBtnTextColors[i]);
        }
    }

    public NormalDialog isTitleShow(boolean isTitleShow) {
        mIsTitleShow = isTitleShow;
        return this;
    }

    public NormalDialog title(String title) {
        mTitle = title;
        return this;
    }

    public NormalDialog content(String content) {
        mContent = content;
        return this;
    }

    public NormalDialog contentGravity(int contentGravity) {
        mContentGravity = contentGravity;
        return this;
    }

    public NormalDialog contentTextSize(float contentTextSize) {
        mContentTextSize = contentTextSize;
        return this;
    }

    public NormalDialog btnNum(int btnNum) {
        mBtnNum = btnNum;
        return this;
    }

    public NormalDialog btnText(String... btnTexts) {
        mBtnTexts = btnTexts;
        return this;
    }

    public NormalDialog btnTextColor(int... btnTextColors) {
        mBtnTextColors = btnTextColors;
        return this;
    }

    /** Listeners for the buttons from left to right. */
    public void setOnBtnClickL(OnBtnClickL... onBtnClickLs) {
        mListeners = onBtnClickLs;
    }
}
