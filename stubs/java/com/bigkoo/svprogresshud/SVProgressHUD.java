// Stand-in for SVProgressHUD (com.bigkoo.svprogresshud), not served by any registry: a modal dialog with a
// spinner and a status line; the BlackCancel mask lets Back or a touch outside close it, Black does not.
package com.bigkoo.svprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SVProgressHUD {
    public enum SVProgressHUDMaskType {
        Black, BlackCancel
    }

    private final Dialog dialog;
    private final TextView status;

    public SVProgressHUD(Context context) {
        dialog = new Dialog(context);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(40, 40, 40, 40);
        box.setBackgroundColor(0xCC000000);
        box.addView(new ProgressBar(context));
        status = new TextView(context);
        status.setTextColor(Color.WHITE);
        box.addView(status);
        dialog.setContentView(box);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void showWithStatus(String string, SVProgressHUDMaskType maskType) {
        status.setText(string);
        boolean cancel = maskType == SVProgressHUDMaskType.BlackCancel;
        dialog.setCancelable(cancel);
        dialog.setCanceledOnTouchOutside(cancel);
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
