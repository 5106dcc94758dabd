/*
 * Gives a linear layout a rounded-rectangle clip whose four corner radii can differ. Inflation
 * from XML or a call to setRadius rebuilds the shared radii array, and onDraw reads it on every
 * draw to clip the canvas before the layout's own drawing.
 */
package com.sellavia.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.sellavia.common.R;

public class RoundLinearLayout extends LinearLayout {
    //圆角半径
    private int leftTopRadius;
    private int leftBottomRadius;
    private int rightTopRadius;
    private int rightBottomRadius;
    /**
     * These are pixel x/y pairs in Path.addRoundRect order: top-left, top-right, bottom-right,
     * bottom-left. A layout built without attributes keeps this value, with 10 px top corners and
     * square bottom ones.
     */
    private float[] radii = {10, 10, 10, 10, 0, 0, 0, 0};

    public RoundLinearLayout(Context context) {
        super(context);
    }

    public RoundLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttribute(attrs);
    }

    public RoundLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttribute(attrs);
    }

    //读取xml文件中的属性
    private void readAttribute(AttributeSet attributeSet) {
        // If the attribute set is null, the radii are left unchanged. Any corner missing from the
        // XML falls back to 4 dp.
        if (attributeSet != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.RoundView);
            leftTopRadius = typedArray.getDimensionPixelOffset(R.styleable.RoundView_RoundViewLTRadius, dp2px(4));
            leftBottomRadius = typedArray.getDimensionPixelOffset(R.styleable.RoundView_RoundViewLBRadius, dp2px(4));
            rightTopRadius = typedArray.getDimensionPixelOffset(R.styleable.RoundView_RoundViewRTRadius, dp2px(4));
            rightBottomRadius = typedArray.getDimensionPixelOffset(R.styleable.RoundView_RoundViewRBRadius, dp2px(4));
            // Each radius fills both its x and y slot, so every corner is circular.
            radii = new float[]{leftTopRadius, leftTopRadius, rightTopRadius, rightTopRadius, rightBottomRadius, rightBottomRadius, leftBottomRadius, leftBottomRadius};
            typedArray.recycle();
        }
    }

    /**
     * 设置圆角
     *
     * @param leftTop     左上角
     * @param rightTop    右上角
     * @param rightBottom 右下角
     * @param leftBottom  左下角
     */
    public void setRadius(int leftTop, int rightTop, int rightBottom, int leftBottom) {
        leftTopRadius = dp2px(leftTop);
        leftBottomRadius = dp2px(leftBottom);
        rightTopRadius = dp2px(rightTop);
        rightBottomRadius = dp2px(rightBottom);
        // The dp arguments, now converted to pixels, replace the whole array at once.
        radii = new float[]{leftTopRadius, leftTopRadius, rightTopRadius, rightTopRadius, rightBottomRadius, rightBottomRadius, leftBottomRadius, leftBottomRadius};
        invalidate();
    }

    private int dp2px(float dp) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // The value is rounded to the nearest pixel, so 4 dp at density 1.5 gives 6 + 0.5, cast to
        // 6 px.
        return (int) (dp * scale + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path path = new Path();
        int w = getWidth();
        int h = getHeight();

        // The path is rebuilt from the current width and height on each draw, so it follows
        // resizes.
        path.addRoundRect(new RectF(0, 0, w, h), radii, Path.Direction.CW);
        // The clip comes before super.onDraw so that drawing is limited to the rounded shape.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
