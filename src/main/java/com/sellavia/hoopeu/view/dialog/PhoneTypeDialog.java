/*
 * Popup listing four dialing-code choices. Tapping a row closes the popup and then calls the
 * listener. The listener receives 1 as its first argument, the row's position from 0 to 3 as its
 * second, and that row's prefix string as the payload. For example, the third row reports (1, 2,
 * "+886"). No button in this code closes the popup without making a choice.
 */
package com.sellavia.hoopeu.view.dialog;

import android.content.Context;
import android.view.View;

import com.flyco.dialog.widget.popup.base.BasePopup;
import com.sellavia.common.listener.OnItemClickListener;
import com.sellavia.hoopeu.R;

public class PhoneTypeDialog extends BasePopup<PhoneTypeDialog> implements View.OnClickListener {

    private OnItemClickListener<String> onItemClickListener;

    public PhoneTypeDialog(Context context, OnItemClickListener<String> tOnItemClickListener) {
        super(context);
        this.onItemClickListener = tOnItemClickListener;
    }

    @Override
    public View onCreatePopupView() {
        View inflate = View.inflate(mContext, R.layout.dialog_phonetype, null);
        inflate.findViewById(R.id.itemTV1).setOnClickListener(this);
        inflate.findViewById(R.id.itemTV2).setOnClickListener(this);
        inflate.findViewById(R.id.itemTV3).setOnClickListener(this);
        inflate.findViewById(R.id.itemTV4).setOnClickListener(this);
        return inflate;
    }

    @Override
    public void setUiBeforShow() {

    }


    @Override
    public void onClick(View view) {
        // The position argument follows the order of these cases, so reordering rows changes which
        // index the listener sees for a given prefix. The prefix string is carried separately and
        // does not depend on that index.
        switch (view.getId()) {
            case R.id.itemTV1:
                dismiss();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(1, 0, "+852");
                }
                break;
            case R.id.itemTV2:
                dismiss();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(1, 1, "+853");
                }
                break;
            case R.id.itemTV3:
                dismiss();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(1, 2, "+886");
                }
                break;
            case R.id.itemTV4:
                dismiss();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(1, 3, "+86");
                }
                break;
        }
    }
}
