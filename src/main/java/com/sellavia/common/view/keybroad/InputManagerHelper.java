package com.sellavia.common.view.keybroad;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

import com.sellavia.common.utils.DensityUtils;

/**
 * Keeps the focused input of a KeyboardListenLayout above the soft keyboard: when the layout shrinks
 * (keyboard shown) it scrolls the layout so the focused view's bottom plus offset (dp) stays visible;
 * when it grows back it scrolls back.
 */
public class InputManagerHelper {
    private final Activity activity;
    private KeyboardListenLayout layout;
    private int offset;

    private InputManagerHelper(Activity activity) {
        this.activity = activity;
    }

    public static InputManagerHelper attachToActivity(Activity activity) {
        return new InputManagerHelper(activity);
    }

    public InputManagerHelper bind(KeyboardListenLayout layout) {
        this.layout = layout;
        layout.setOnSizeChangedListener(new KeyboardListenLayout.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                if (oldh != 0 && h < oldh) {
                    scrollToFocus(h);
                } else if (h > oldh) {
                    InputManagerHelper.this.layout.scrollTo(0, 0);
                }
            }
        });
        return this;
    }

    public InputManagerHelper offset(int offsetDp) {
        this.offset = DensityUtils.dp2px(activity, offsetDp);
        return this;
    }

    private void scrollToFocus(int visibleHeight) {
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            return;
        }
        Rect r = new Rect();
        focus.getDrawingRect(r);
        layout.offsetDescendantRectToMyCoords(focus, r);
        layout.scrollTo(0, Math.max(0, r.bottom + offset - visibleHeight));
    }
}
