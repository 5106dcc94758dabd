/*
 * Vertical letter index. onTouchEvent maps the finger's y position to a letter slot, stores it in
 * mChoose and calls the listener only when the slot changes. onDraw uses mChoose to highlight that
 * letter and push it and its neighbours left. Lifting or cancelling resets mChoose to -1, which
 * ends the bulge.
 */
package com.sellavia.hoopeu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 字母索引条：竖排字母，手指按下或滑过时回调所在字母，被触到的字母向左鼓出（波浪效果）
 */
public class WaveSideBar extends View {

    private List<String> mLetters = new ArrayList<>();
    private OnTouchLetterChangeListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means no letter is touched.
     */
    private int mChoose = -1;

    public WaveSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public interface OnTouchLetterChangeListener {
        void onLetterChange(String letter);
    }

    public void setLetters(List<String> letters) {
        mLetters = letters;
        invalidate();
    }

    public void setOnTouchLetterChangeListener(OnTouchLetterChangeListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mChoose = -1;
            invalidate();
            return true;
        }
        // The touch is still consumed, so the rest of the gesture keeps coming to this view.
        if (mLetters.isEmpty() || getHeight() == 0) {
            return true;
        }
        // For example, height 260 with 26 letters and y 55 gives 5.5, so index 5; points above or
        // below the bar clamp to the first or last letter.
        int index = (int) (event.getY() / getHeight() * mLetters.size());
        index = Math.max(0, Math.min(mLetters.size() - 1, index));
        if (index != mChoose) {
            mChoose = index;
            invalidate();
            if (mListener != null) {
                mListener.onLetterChange(mLetters.get(index));
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mLetters.isEmpty()) {
            return;
        }
        float itemHeight = (float) getHeight() / mLetters.size();
        // The shift is (3 - distance) half-slots, floored at 0: the chosen letter moves 1.5 slots,
        // its neighbours 1, the next ones 0.5, and the rest not at all.
        for (int i = 0; i < mLetters.size(); i++) {
            // 离手指越近的字母左移越多
            float offset = mChoose < 0 ? 0 : Math.max(0, 3 - Math.abs(i - mChoose)) * itemHeight / 2;
            mPaint.setColor(i == mChoose ? 0xFF1E90FF : 0xFF666666);
            // Putting the baseline at 0.7 of each slot places the text near the slot's middle.
            canvas.drawText(mLetters.get(i), getWidth() / 2f - offset, itemHeight * (i + 0.7f), mPaint);
        }
    }
}
