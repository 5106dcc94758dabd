/*
 * Passes each size change to a single settable listener after the normal LinearLayout handling. A
 * new listener replaces the old one, and null stops the reports.
 */
package com.sellavia.common.view.keybroad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** A LinearLayout that reports size changes, from which InputManagerHelper tells the soft keyboard opened or closed. */
public class KeyboardListenLayout extends LinearLayout {
    public interface OnSizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    private OnSizeChangedListener listener;

    public KeyboardListenLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null) {
            listener.onSizeChanged(w, h, oldw, oldh);
        }
    }
}
