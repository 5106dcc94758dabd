/*
 * Draws a vertical list of strings as a wheel and lets the user drag it; the item drawn in the
 * middle band is the selection. setData and setDefault reset both the selection and the drag
 * offset. onTouchEvent turns finger movement into whole-item steps of selected plus a leftover
 * pixel offset, and onDraw places every string from those two values. When the finger lifts or the
 * gesture is cancelled, the offset drops to zero, so the wheel rests exactly on selected.
 */
package com.sellavia.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sellavia.common.utils.DensityUtils;

import java.util.ArrayList;

/**
 * A one-column wheel of texts: drag to scroll, the item in the middle is the selected one.
 */
public class CustomWheelView extends View {
    /**
     * Number of rows the default height holds: with 40dp items the wheel asks for 200dp.
     */
    private static final int VISIBLE = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int itemHeight;
    private ArrayList<String> data = new ArrayList<>();
    private int selected;
    /**
     * Drag distance in pixels not yet turned into a selection step; after each move it stays
     * within half an item height either way.
     */
    private float offset;
    private float lastY;

    public CustomWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = DensityUtils.dp2px(context, 40);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(DensityUtils.dp2px(context, 16));
    }

    public void setData(ArrayList<String> data) {
        this.data = data == null ? new ArrayList<String>() : data;
        selected = 0;
        offset = 0;
        invalidate();
    }

    public void setDefault(int index) {
        if (index >= 0 && index < data.size()) {
            selected = index;
            offset = 0;
            invalidate();
        }
    }

    public int getSelected() {
        return selected;
    }

    public String getSelectedText() {
        return selected < data.size() ? data.get(selected) : "";
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize uses itemHeight * VISIBLE unless the parent's spec is EXACTLY or a smaller
        // AT_MOST.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(itemHeight * VISIBLE, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Keeps a scrolling parent from taking the drag away from the wheel.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // move the selection one item for each item height dragged, within the list
                while (offset > itemHeight / 2f && selected > 0) {
                    selected--;
                    offset -= itemHeight;
                }
                while (offset < -itemHeight / 2f && selected < data.size() - 1) {
                    selected++;
                    offset += itemHeight;
                }
                // The clamp stops the drag at the ends of the list: with itemHeight 40 at selected
                // 0, a downward offset of 30 is cut to 20.
                offset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, offset));
                invalidate();
                break;
            default:
                // Up, cancel and any other action drop the leftover offset so the selected item
                // snaps back to the centre.
                offset = 0;
                invalidate();
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        for (int i = 0; i < data.size(); i++) {
            // Example: with height 200, itemHeight 40, selected 2 and offset 10, item 3 is drawn
            // at 100 + 40 + 10 = 150.
            float y = centerY + (i - selected) * itemHeight + offset;
            if (y < -itemHeight || y > getHeight() + itemHeight) {
                continue;
            }
            paint.setColor(i == selected ? 0xFF333333 : 0xFFAAAAAA);
            // Subtracting half of descent + ascent centres the glyphs on y instead of using y as
            // the baseline.
            canvas.drawText(data.get(i), getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
        paint.setColor(0xFFE0E0E0);
        // These two lines bound the centre band that marks the selection.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
    }
}
