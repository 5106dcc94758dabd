/*
 * Shows a bottom sheet with seven weekday toggles and a submit button, then reports the chosen
 * days as one integer bitmask. onCreateView inflates the layout and routes every click to onClick.
 * Each toggle click flips that view's selected state and recolours it through setSelect. Submit
 * closes the dialog, ORs one bit per selected day into selectWeek, and passes the mask and its
 * text form from CommomUtil.getTimesWeek to the listener.
 */
package com.sellavia.hoopeu.view.dialog;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.flyco.animation.SlideEnter.SlideBottomEnter;
import com.flyco.dialog.widget.base.BottomBaseDialog;
import com.sellavia.common.listener.OnItemClickListener;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.utils.CommomUtil;

public class SelectWeekDialog extends BottomBaseDialog<SelectWeekDialog>  implements View.OnClickListener{

    /**
     * Each day's selected flag lives only on its TextView, and submit reads the choices back from
     * these views.
     */
    private TextView week1,week2,week3,week4,week5,week6,week7;
    private OnItemClickListener<String> mOnItemClickListener;
    /**
     * Weekday bitmask built at submit time, with the first day at bit 0 and each later day four
     * bits higher.
     */
    private int selectWeek=0;

    public SelectWeekDialog(Context context,  OnItemClickListener<String> mOnItemClickListener) {
        super(context);
        this.mOnItemClickListener=mOnItemClickListener;
    }

    @Override
    public void setUiBeforShow() {

    }

    @Override
    public View onCreateView() {
        // The dialog is 95% of the screen width and slides up over 300 ms. Touches outside it do
        // not close it.
        widthScale(0.95f);
        showAnim(new SlideBottomEnter().duration(300));
        setCanceledOnTouchOutside(false);

        View inflate = View.inflate(mContext, R.layout.dialog_selectweek, null);
        inflate.findViewById(R.id.sumbitTV).setOnClickListener(this);
        week1=inflate.findViewById(R.id.week1);
        week1.setOnClickListener(this);
        week2=inflate.findViewById(R.id.week2);
        week2.setOnClickListener(this);
        week3=inflate.findViewById(R.id.week3);
        week3.setOnClickListener(this);
        week4=inflate.findViewById(R.id.week4);
        week4.setOnClickListener(this);
        week5=inflate.findViewById(R.id.week5);
        week5.setOnClickListener(this);
        week6=inflate.findViewById(R.id.week6);
        week6.setOnClickListener(this);
        week7=inflate.findViewById(R.id.week7);
        week7.setOnClickListener(this);
        return inflate;
    }

    /**
     * Flips the view's selected flag, then picks the colour from the new state: blue when
     * selected, gray51 when not.
     */
    private void setSelect(TextView textView) {
        textView.setSelected(!textView.isSelected());
        if (textView.isSelected()){
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.tv_blue));
        }else {
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.tv_gray51));
        }

    }

    @Override
    public void onClick(View v) {
        // Day views only toggle, and the dialog stays open. Only the submit view builds the result
        // and closes it.
        switch (v.getId()){
            case R.id.week1:
                setSelect(week1);
                break;
            case R.id.week2:
                setSelect(week2);
                break;
            case R.id.week3:
                setSelect(week3);
                break;
            case R.id.week4:
                setSelect(week4);
                break;
            case R.id.week5:
                setSelect(week5);
                break;
            case R.id.week6:
                setSelect(week6);
                break;
            case R.id.week7:
                setSelect(week7);
                break;
            case R.id.sumbitTV:
                dismiss();
                // one hex digit per weekday
                if (week1.isSelected()) selectWeek |= 1<<0;
                if (week2.isSelected()) selectWeek |= 1<<4;
                if (week3.isSelected()) selectWeek |= 1<<8;
                if (week4.isSelected()) selectWeek |= 1<<12;
                if (week5.isSelected()) selectWeek |= 1<<16;
                if (week6.isSelected()) selectWeek |= 1<<20;
                if (week7.isSelected()) selectWeek |= 1<<24;
                // For example, with week1 and week3 selected, selectWeek = 0x1 | 0x100 = 0x101
                // (257). The listener gets position 0, that mask, and the string getTimesWeek
                // makes from it.
                mOnItemClickListener.onItemClick(0,selectWeek, CommomUtil.getTimesWeek(selectWeek));
                break;
        }
    }
}
