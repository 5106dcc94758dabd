/*
 * Shows a centered form that asks for a contact name and a phone number, checks both when the
 * submit view is tapped, and passes the pair to an OnInputBackListener before it closes.
 * onCreateView builds the form and keeps the two fields, and onClick later reads them; the dialog
 * stays open until the input passes every check.
 */
package com.sellavia.hoopeu.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.flyco.animation.ZoomEnter.ZoomInEnter;
import com.flyco.animation.ZoomExit.ZoomOutExit;
import com.flyco.dialog.widget.base.BaseDialog;
import com.sellavia.common.utils.StringUtils;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.hoopeu.R;

public class AddPhoneDialog extends BaseDialog<AddPhoneDialog> implements View.OnClickListener {

    private EditText nameET;
    private EditText phoneET;
    private OnInputBackListener onInputBackListener;

    public AddPhoneDialog(Context context, OnInputBackListener onInputBackListener) {
        super(context);
        this.onInputBackListener = onInputBackListener;
    }

    @Override
    public View onCreateView() {
        widthScale(0.8f);
        showAnim(new ZoomInEnter().duration(300));
        // Outside taps leave the dialog open; it closes in onClick once the input is valid.
        setCanceledOnTouchOutside(false);
        dismissAnim(new ZoomOutExit());
        View inflate = View.inflate(mContext, R.layout.dialog_addphone, null);
        nameET = inflate.findViewById(R.id.nameET);
        phoneET = inflate.findViewById(R.id.phoneET);
        inflate.findViewById(R.id.sumbitTV).setOnClickListener(this);
        return inflate;
    }

    @Override
    public void setUiBeforShow() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sumbitTV) {
            String name = nameET.getText().toString();
            // Checks run in order: name, then phone, then format. The first failure shows a toast
            // and returns with the dialog still open. isEmpty does not trim, so a name made only
            // of spaces passes.
            if (TextUtils.isEmpty(name)) {
                ToastUtils.show(getContext(), "联系人姓名不能为空");
                return;
            }
            String phone = phoneET.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.show(getContext(), "联系人电话不能为空");
                return;
            }
            if (!StringUtils.isPhone(phone)) {
                ToastUtils.show(getContext(), "电话格式不正确");
                return;
            }
            // The listener may be null; the dialog is dismissed either way once all checks pass.
            if (onInputBackListener != null) {
                onInputBackListener.callBack(name, phone);
            }
            dismiss();
        }
    }

    /**
     * Receives the entered name as text and the checked number as phone.
     */
    public interface OnInputBackListener {
        void callBack(String text, String phone);
    }
}
