/*
 * Draws a ring progress of 0 to 100: a full grey circle, then a blue arc of 360 * progress / 100
 * degrees starting at the top. setProgress clamps its input and then either redraws at once or
 * animates mProgress; onDraw reads mProgress on every frame.
 */
package com.sellavia.hoopeu.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条：0-100，灰色底圈上画蓝色进度弧，从顶部顺时针
 */
public class CircleProgress extends View {

    private static final int MAX = 100;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private float mProgress = 0;

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        // 6 dp, converted to pixels by the screen density.
        mPaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    /**
     * @param progress 0-100
     * @param animate  true 时从当前进度平滑过渡
     */
    public void setProgress(int progress, boolean animate) {
        // Clamped to 0-100: 150 draws as 100, and -5 draws as 0.
        progress = Math.max(0, Math.min(MAX, progress));
        if (!animate) {
            mProgress = progress;
            invalidate();
            return;
        }
        // Animates over 300 ms from the current value, including a value midway through an earlier
        // animation.
        ValueAnimator animator = ValueAnimator.ofFloat(mProgress, progress);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = mPaint.getStrokeWidth() / 2;
        // Inset by half the stroke width so the ring's outer edge stays inside the view.
        mOval.set(half, half, getWidth() - half, getHeight() - half);
        mPaint.setColor(0xFFE5E5E5);
        canvas.drawArc(mOval, 0, 360, false, mPaint);
        mPaint.setColor(0xFF1E90FF);
        // -90 degrees is the top, so progress 25 sweeps 90 degrees, to the right side.
        canvas.drawArc(mOval, -90, 360f * mProgress / MAX, false, mPaint);
    }
}
