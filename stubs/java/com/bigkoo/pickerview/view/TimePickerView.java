// Stand-in for Android-PickerView's TimePickerView (com.bigkoo.pickerview, not served on Maven Central):
// a dialog at the bottom with one wheel per date/time field asked for; "确定" reports the date turned to
// and closes, "取消" only closes.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.adapter.NumericWheelAdapter;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.contrarywind.view.WheelView;

import java.util.Calendar;

/**
 * Shows a bottom dialog whose day wheel always lists 1 to 31, whatever month is turned to; on
 * confirm the day is cut to that month's length, so 31 with February 2023 gives the 28th, whereas
 * Android-PickerView's TimePickerView shrinks its day wheel to fit the chosen month and year.
 */
public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final int[] MIN = {1900, 1, 1, 0, 0, 0};
    private static final int[] MAX = {2100, 12, 31, 23, 59, 59};
    private static final String[] LABELS = {"年", "月", "日", "时", "分", "秒"};
    private final Dialog dialog;
    private final WheelView[] wheels = new WheelView[6];
    private Calendar date = Calendar.getInstance();

    public TimePickerView(Context context, boolean[] type, final OnTimeSelectListener listener) {
        dialog = new Dialog(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        TextView cancel = new TextView(context);
        cancel.setText("取消");
        final TextView submit = new TextView(context);
        submit.setText("确定");
        submit.setGravity(Gravity.END);
        bar.addView(cancel, new LinearLayout.LayoutParams(0, -2, 1));
        bar.addView(submit, new LinearLayout.LayoutParams(0, -2, 1));
        root.addView(bar);
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < wheels.length; i++) {
            wheels[i] = new WheelView(context);
            wheels[i].setAdapter(new NumericWheelAdapter(MIN[i], MAX[i]));
            wheels[i].setLabel(LABELS[i]);
            wheels[i].setVisibility(type[i] ? View.VISIBLE : View.GONE);
            row.addView(wheels[i], new LinearLayout.LayoutParams(0, -2, 1));
        }
        root.addView(row);
        dialog.setContentView(root);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar picked = (Calendar) date.clone();
                picked.set(Calendar.DAY_OF_MONTH, 1);
                for (int i = 0; i < wheels.length; i++) {
                    int value = MIN[i] + wheels[i].getCurrentItem() - (FIELDS[i] == Calendar.MONTH ? 1 : 0);
                    if (FIELDS[i] == Calendar.DAY_OF_MONTH) {
                        value = Math.min(value, picked.getActualMaximum(Calendar.DAY_OF_MONTH));
                    }
                    picked.set(FIELDS[i], value);
                }
                dialog.dismiss();
                listener.onTimeSelect(picked.getTime(), submit);
            }
        });
    }

    public void setDate(Calendar date) {
        this.date = (Calendar) date.clone();
        for (int i = 0; i < wheels.length; i++) {
            wheels[i].setCurrentItem(date.get(FIELDS[i]) + (FIELDS[i] == Calendar.MONTH ? 1 : 0) - MIN[i]);
        }
    }

    public void show() {
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
    }
}
