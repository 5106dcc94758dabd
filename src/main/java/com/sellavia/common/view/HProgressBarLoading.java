/*
 * Paints a filled bar whose width is progress percent of the view's width. setNormalProgress jumps
 * straight to a value. setCurProgress animates from the current value to a target and calls back
 * when it finishes. Each call first cancels any running animation, so only one animator drives
 * progress at a time.
 */
package com.sellavia.common.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A thin horizontal page-loading bar (0-100) that can follow a value or animate to a target. */
public class HProgressBarLoading extends View {
    public interface OnEndListener {
        void onEnd();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;
    private ValueAnimator animator;

    public HProgressBarLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF1E88E5);
    }

    public void setNormalProgress(int progress) {
        cancelAnimation();
        this.progress = progress;
        invalidate();
    }

    /** animates from the current value to target over duration ms, then calls listener */
    public void setCurProgress(int target, long duration, final OnEndListener listener) {
        cancelAnimation();
        // Starts from the current progress, so a new target continues from wherever a cancelled
        // run stopped.
        animator = ValueAnimator.ofInt(progress, target);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                progress = (Integer) a.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // One flag per animation: ValueAnimator.cancel() also fires onAnimationEnd, and this
            // flag keeps a cancelled run from calling the listener.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator a) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator a) {
                if (!cancelled && listener != null) {
                    listener.onEnd();
                }
            }
        });
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            // Dropping the reference lets the next call build a fresh animator.
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: a width of 300 with progress 40 fills 120 pixels.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
