// Stand-in for FlycoDialog's BasePopup (com.flyco.dialog, not served): a small dialog placed next to an
// anchor view (below it for Gravity.BOTTOM, above for Gravity.TOP), moved by an offset in dp.
package com.flyco.dialog.widget.popup.base;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.flyco.dialog.widget.base.BaseDialog;

public abstract class BasePopup<T extends BasePopup<T>> extends BaseDialog<T> {
    private View mAnchorView;
    private float mOffsetX, mOffsetY;
    private int mPopupGravity = Gravity.BOTTOM;
    private boolean mDimEnabled = true;

    public BasePopup(Context context) {
        super(context);
        widthScale(0);
    }

    public abstract View onCreatePopupView();

    @Override
    public View onCreateView() {
        return onCreatePopupView();
    }

    @SuppressWarnings("unchecked")
    public T anchorView(View anchorView) {
        mAnchorView = anchorView;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T offset(float x, float y) {
        mOffsetX = x;
        mOffsetY = y;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T gravity(int gravity) {
        // Any gravity other than BOTTOM is placed as TOP here without a check, whereas FlycoDialog
        // throws IllegalArgumentException for a gravity other than TOP or BOTTOM.
        mPopupGravity = gravity;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T dimEnabled(boolean dimEnabled) {
        mDimEnabled = dimEnabled;
        return (T) this;
    }

    @Override
    protected void onStart() {
        mGravity = Gravity.TOP | Gravity.LEFT;
        super.onStart();
        if (!mDimEnabled) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        if (mAnchorView != null) {
            float density = mContext.getResources().getDisplayMetrics().density;
            int[] location = new int[2];
            mAnchorView.getLocationOnScreen(location);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.x = location[0] + (int) (mOffsetX * density);
            params.y = (mPopupGravity == Gravity.BOTTOM ? location[1] + mAnchorView.getHeight() : location[1])
                    + (int) (mOffsetY * density);
            getWindow().setAttributes(params);
        }
    }
}
