/*
 * Caps the list's height at half the screen height unless the parent sets the height exactly; the
 * list then scrolls its remaining rows.
 */
package com.sellavia.hoopeu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 限制最大高度的 ListView：内容多时高度不超过屏幕高度的一半，超出部分滚动
 */
public class ConstraintHeightListView extends ListView {

    public ConstraintHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxHeight = getResources().getDisplayMetrics().heightPixels / 2;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // The smaller limit wins. UNSPECIFIED, as inside a scroll view, gets the half-screen cap
        // alone, e.g. 960 px on a 1920 px screen.
        if (heightMode == MeasureSpec.AT_MOST) {
            maxHeight = Math.min(maxHeight, MeasureSpec.getSize(heightMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
    }
}
