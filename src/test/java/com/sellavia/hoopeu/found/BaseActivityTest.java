/*
 * Checks BaseActivity's loading dialog through Screen, a bare subclass that HttpUtilsTest also
 * builds. text() reads the dialog's message by finding the first TextView under its decor view.
 * The tests show three things. A second showLoading keeps the first dialog and its message. Back
 * first dismisses a showing dialog and only then finishes. showLoadingAutoDismiss shows a
 * non-cancelable dialog whose timer restarts on each call.
 */
package com.sellavia.hoopeu.found;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.common.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** BaseActivity's loading dialog, as its comments describe it. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * Adds nothing; it gives Robolectric a concrete public activity class to build.
     */
    public static class Screen extends BaseActivity {
    }

    private static Screen start(Intent intent) {
        return Robolectric.buildActivity(Screen.class, intent).setup().get();
    }

    private static String text(View v) {
        // Depth-first search: the first descendant TextView wins, and the result is null when
        // there is none.
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = text(((ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }

    @Test
    public void loadingDialogKeepsTheFirstAndBackOnlyDismissesIt() {
        Screen s = start(new Intent());
        s.showLoading();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertTrue(shadowOf(d).isCancelable());
        assertEquals("加载中…", text(d.getWindow().getDecorView()));
        // A second call with another message and cancelable flag neither replaces nor retitles the
        // dialog already showing.
        s.showLoading("other", false);
        assertEquals("加载中…", text(d.getWindow().getDecorView()));

        s.onBackPressed();
        assertFalse(d.isShowing());
        assertFalse(s.isFinishing());
        s.onBackPressed();
        assertTrue(s.isFinishing());
    }

    @Test
    public void autoDismissIsNotCancellableAndRestartsItsTimer() {
        Screen s = start(new Intent());
        s.showLoadingAutoDismiss(1000);
        Dialog d = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(d).isCancelable());
        // Timing traced: shown at 0 ms and restarted at 600, still showing at 1200 (past the first
        // 1000 ms), and gone by 1700 once the second 1000 ms has run out.
        Await.idle(600);
        s.showLoadingAutoDismiss(1000);
        Await.idle(600);
        assertTrue(d.isShowing());
        Await.idle(500);
        assertFalse(d.isShowing());

        // hideLoading dismisses even a non-cancelable dialog.
        s.showLoading(false);
        s.hideLoading();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
