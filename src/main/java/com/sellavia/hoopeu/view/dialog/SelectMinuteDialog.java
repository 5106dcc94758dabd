/*
 * Bottom dialog with one wheel of minute values 1 to 5 and a submit button. It opens at a default
 * taken from the constructor, clamped to at least 0. On submit it closes and reports the chosen
 * value as the listener's first argument, with position 0 and an empty payload.
 */
package com.sellavia.hoopeu.view.dialog;

import android.content.Context;
import android.view.View;

import com.flyco.animation.SlideEnter.SlideBottomEnter;
import com.flyco.dialog.widget.base.BottomBaseDialog;
import com.sellavia.common.listener.OnItemClickListener;
import com.sellavia.common.view.CustomWheelView;
import com.sellavia.hoopeu.R;

import java.util.ArrayList;

public class SelectMinuteDialog extends BottomBaseDialog<SelectMinuteDialog> implements View.OnClickListener {

    private OnItemClickListener<String> mOnItemClickListener;
    private CustomWheelView minWV;
    private int min;


    public SelectMinuteDialog(Context context, int min,
                              OnItemClickListener<String> onItemClickListener) {
        super(context);
        this.mOnItemClickListener = onItemClickListener;
        this.min = min;
    }

    @Override
    public View onCreateView() {
        widthScale(0.95f);
        showAnim(new SlideBottomEnter().duration(300));
        setCanceledOnTouchOutside(false);
        View inflate = View.inflate(getContext(), R.layout.dialog_selectminute, null);
        inflate.findViewById(R.id.sumbitTV).setOnClickListener(this);
        minWV = inflate.findViewById(R.id.minWV);
        minWV.setData(getNumericWheelData(1, 5));
        // Negative starting values are raised to 0 before being passed as the wheel's default.
        // Nothing here caps values above the last row.
        if (min < 0) {
            min = 0;
        }
        minWV.setDefault(min);
        return inflate;
    }

    private ArrayList<String> getNumericWheelData(int start, int end) {
        ArrayList<String> wheelHourData = new ArrayList<>();
        for (int i = start; i <= end; i++) {
            wheelHourData.add(i + "");
        }
        return wheelHourData;
    }

    @Override
    public void setUiBeforShow() {

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sumbitTV) {
            dismiss();
            if (null != mOnItemClickListener) {
                // One is added to what getSelected() returns. Because the labels start at "1", a
                // zero-based row 0 reports 1 minute and row 4 reports 5.
                mOnItemClickListener.onItemClick(minWV.getSelected() + 1, 0, "");
            }
        }
    }

}
