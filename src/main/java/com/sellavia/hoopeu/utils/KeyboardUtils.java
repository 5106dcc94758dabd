/*
 * Hides the soft keyboard and watches whether it is shown by measuring how much of the window is
 * covered, on each global layout pass of the decor view.
 */
package com.sellavia.hoopeu.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.sellavia.hoopeu.App;

/**
 * 软键盘工具：隐藏软键盘，监听软键盘的显示、关闭和高度
 */
public class KeyboardUtils {

    public interface OnSoftKeyboardChangeListener {
        void onSoftKeyBoardChange(int softKeybardHeight, boolean visible);
    }

    public static void hideSoftInput(Activity activity) {
        View view = activity.getCurrentFocus();
        // Without a focused view, the decor view still gives a window token to hide against.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The height reported is the window's height less its visible part (keyboard, status and nav bar); the last
     * height seen with the keyboard up is kept for App.getSoftKeybardHeight().
     */
    public static void observeSoftKeyboard(Activity activity, final OnSoftKeyboardChangeListener listener) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts at -1 so the first layout pass always reports.
            int previousHeight = -1;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int height = decorView.getHeight() - rect.height();
                // Layout passes that leave the covered height unchanged are skipped, so the
                // listener hears only changes.
                if (height == previousHeight) {
                    return;
                }
                previousHeight = height;
                // The keyboard counts as shown when it covers more than a quarter of the window:
                // in a 2000 px window, 150 px of bars reads as hidden, and 900 px with the
                // keyboard up reads as visible.
                boolean visible = height > decorView.getHeight() / 4;
                if (visible) {
                    App.getInstance().setSoftKeybardHeight(height);
                }
                listener.onSoftKeyBoardChange(height, visible);
            }
        });
    }
}
