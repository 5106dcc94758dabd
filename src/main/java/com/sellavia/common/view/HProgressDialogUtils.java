/*
 * Keeps one shared horizontal progress dialog in a static field. Showing a new dialog first
 * dismisses the previous one, setProgress updates it when present, and cancel dismisses it and
 * clears the field.
 */
package com.sellavia.common.view;

import android.app.Activity;
import android.app.ProgressDialog;

/** A horizontal progress dialog (0-100), e.g. for a download. */
public class HProgressDialogUtils {
    private static ProgressDialog dialog;

    /** isShowSize: show "n/100" beside the bar */
    public static void showHorizontalProgressDialog(Activity context, String message, boolean isShowSize) {
        cancel();
        dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMax(100);
        dialog.setMessage(message);
        if (!isShowSize) {
            // A null format hides the count text beside the bar.
            dialog.setProgressNumberFormat(null);
        }
        // For an activity that is finishing, the dialog is built but not shown.
        if (!context.isFinishing()) {
            dialog.show();
        }
    }

    public static void setProgress(int percent) {
        if (dialog != null) {
            dialog.setProgress(percent);
        }
    }

    public static void cancel() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
