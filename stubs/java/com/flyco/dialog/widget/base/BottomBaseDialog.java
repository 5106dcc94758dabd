// Stand-in for FlycoDialog's BottomBaseDialog (com.flyco.dialog, not served): a BaseDialog shown at the
// bottom of the screen, sliding in from below unless another animation is set.
package com.flyco.dialog.widget.base;

import android.content.Context;
import android.view.Gravity;

import com.flyco.animation.SlideEnter.SlideBottomEnter;

public abstract class BottomBaseDialog<T extends BottomBaseDialog<T>> extends BaseDialog<T> {
    public BottomBaseDialog(Context context) {
        super(context);
        mGravity = Gravity.BOTTOM;
        showAnim(new SlideBottomEnter());
    }
}
