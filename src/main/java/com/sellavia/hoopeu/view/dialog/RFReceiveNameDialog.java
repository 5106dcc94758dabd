/*
 * Non-cancelable dialog for editing a name, opened with the given name already filled in. Submit
 * trims the text, and empty input shows a toast while the dialog stays up. Otherwise the listener
 * receives position 0 and the trimmed name, and the dialog then closes.
 */
package com.sellavia.hoopeu.view.dialog;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.flyco.animation.ZoomEnter.ZoomInEnter;
import com.flyco.animation.ZoomExit.ZoomOutExit;
import com.flyco.dialog.widget.base.BaseDialog;
import com.sellavia.common.listener.OnItemClickListener;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.utils.MyInputFilter;

public class RFReceiveNameDialog extends BaseDialog<RFReceiveNameDialog> implements View.OnClickListener {

    private OnItemClickListener<String> mOnItemClickListener;
    private EditText nameET;
    private String name;

    public RFReceiveNameDialog(Context context, String name, OnItemClickListener<String> onItemClickListener) {
        super(context);
        this.mOnItemClickListener = onItemClickListener;
        this.name = name;
    }


    @Override
    public View onCreateView() {
        widthScale(0.8f);
        showAnim(new ZoomInEnter().duration(300));
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        dismissAnim(new ZoomOutExit());
        View inflate = View.inflate(mContext, R.layout.dialog_rfreceivename, null);
        nameET = inflate.findViewById(R.id.nameET);
        inflate.findViewById(R.id.sumbitTV).setOnClickListener(this);
        // Concatenating with an empty string turns the value into text before setText. The
        // following setSelection puts the cursor after the last character, so typing appends to
        // the name.
        nameET.setText("" + name);
        nameET.setSelection(nameET.length());
        // MyInputFilter is built with 6 here and replaces the layout's filters. It is installed
        // after the prefill, so it did not take part in that setText call and only acts on later
        // edits.
        nameET.setFilters(new InputFilter[]{new MyInputFilter(6)});
        return inflate;
    }


    @Override
    public void setUiBeforShow() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sumbitTV) {
            // This local hides the field of the same name, which only supplies the starting text.
            String name = nameET.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                ToastUtils.show(getContext(), "输入不能为空");
                return;
            }
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(0, 0, name);
            }
            dismiss();
        }
    }

}
