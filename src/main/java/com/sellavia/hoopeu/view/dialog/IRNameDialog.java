/*
 * Centered dialog that asks for a name and hands the trimmed text to the listener, which receives
 * position 0. Outside touches and the back key are both disabled, so the submit button is the only
 * way out. Empty or whitespace-only input shows a toast and leaves the dialog open. Valid input is
 * reported first and the dialog is closed afterwards.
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

public class IRNameDialog extends BaseDialog<IRNameDialog> implements View.OnClickListener {

    private OnItemClickListener<String> mOnItemClickListener;
    private EditText nameET;
    private String keyName;

    public IRNameDialog(Context context, String keyName, OnItemClickListener<String> onItemClickListener) {
        super(context);
        this.mOnItemClickListener = onItemClickListener;
        this.keyName = keyName;
    }


    @Override
    public View onCreateView() {
        widthScale(0.8f);
        showAnim(new ZoomInEnter().duration(300));
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        dismissAnim(new ZoomOutExit());
        View inflate = View.inflate(mContext, R.layout.dialog_irname, null);
        nameET = inflate.findViewById(R.id.nameET);
        inflate.findViewById(R.id.sumbitTV).setOnClickListener(this);
        // Input runs through MyInputFilter constructed with 4. setFilters swaps in the whole
        // array, so any filters declared in the layout are replaced rather than added to.
        nameET.setFilters(new InputFilter[]{new MyInputFilter(4)});
        return inflate;
    }


    @Override
    public void setUiBeforShow() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sumbitTV) {
            // Trimming happens before the empty check, so input of only spaces counts as empty,
            // and the name reported is the trimmed form.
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
