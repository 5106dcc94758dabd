/*
 * Bottom dialog for picking a duration in minutes and seconds, bounded by a maximum given in
 * seconds. onCreateView sizes both wheels from that maximum and opens them at the given minute and
 * second rows. Submit refuses 0 minutes with 0 seconds by showing a toast and keeping the dialog
 * open. Otherwise it closes and reports minutes as the listener's first argument and seconds as
 * the second.
 */
package com.sellavia.hoopeu.view.dialog;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.contrarywind.view.WheelView;
import com.flyco.animation.SlideEnter.SlideBottomEnter;
import com.flyco.dialog.widget.base.BottomBaseDialog;
import com.sellavia.common.listener.OnItemClickListener;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.hoopeu.R;

import java.util.ArrayList;

public class SelectTimeDialog2 extends BottomBaseDialog<SelectTimeDialog2> implements View.OnClickListener {

    private OnItemClickListener<String> mOnItemClickListener;
    private WheelView minWV;
    private WheelView secWV;
    private int min;
    private int sec;
    private int maxSec;


    public SelectTimeDialog2(Context context, int min, int sec, int maxSec,
                             OnItemClickListener<String> onItemClickListener) {
        super(context);
        this.mOnItemClickListener = onItemClickListener;
        this.min = min;
        this.sec = sec;
        this.maxSec = maxSec;
    }

    @Override
    public View onCreateView() {
        widthScale(0.95f);
        showAnim(new SlideBottomEnter().duration(300));
        setCanceledOnTouchOutside(false);
        View inflate = View.inflate(mContext, R.layout.dialog_selecttime2, null);
        inflate.findViewById(R.id.sumbitTV).setOnClickListener(this);
        minWV = inflate.findViewById(R.id.minWV);
        secWV = inflate.findViewById(R.id.secWV);
        // Below 60 seconds the minute wheel is hidden, yet maxSec / 60 still gives it the single
        // row "0", so onClick reads 0 minutes from it.
        minWV.setVisibility(maxSec < 60 ? View.GONE : View.VISIBLE);
        // Minutes count whole minutes only: maxSec 150 gives 0..2. Seconds run 0..59 (60 entries)
        // once maxSec reaches 60, otherwise 0..maxSec; for example, 45 gives 0..45.
        minWV.setAdapter(new ArrayWheelAdapter<String>(getNumericWheelData(0, maxSec / 60)));
        secWV.setAdapter(new ArrayWheelAdapter<String>(getNumericWheelData(0, maxSec < 60 ? maxSec : 59)));
        // Both lists start at 0, so each row position equals its value and min and sec pass
        // straight through as positions.
        minWV.setCurrentItem(min);
        secWV.setCurrentItem(sec);
        minWV.setLabel("分");
        secWV.setLabel("秒");
        secWV.setItemsVisible(9);
        minWV.setItemsVisible(9);
        minWV.setCyclic(false);
        // The seconds wheel wraps around past its ends, while the minute wheel stops at its first
        // and last rows.
        secWV.setCyclic(true);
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
            int min = minWV.getCurrentItem();
            int sec = secWV.getCurrentItem();
            // Only the all-zero pick is refused. For example, 0 min 5 s passes and reports (0, 5,
            // "").
            if (min == 0 && sec == 0) {
                ToastUtils.show(getContext(), "不能为0秒");
                return;
            }
            dismiss();
            if (null != mOnItemClickListener) {
                mOnItemClickListener.onItemClick(minWV.getCurrentItem(), secWV.getCurrentItem(), "");
            }
        }
    }

}
