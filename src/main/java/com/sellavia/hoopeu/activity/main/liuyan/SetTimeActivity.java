/*
 * Lets the user pick an hour and minute on two wheels and choose a repeat mode, then returns the
 * choice to the caller. onCreate reads time, day_of_year, isCycle and tixingT from the intent, and
 * initView loads them into the wheels and the repeat label. The repeat sheet in showTimes rewrites
 * isCycle, tixingT, day_of_year and the label together. It opens a date picker for a one-off time
 * and a week dialog for a custom one. Submitting packs the wheel values and the three repeat
 * fields into a result with code 10 and finishes the screen.
 */
package com.sellavia.hoopeu.activity.main.liuyan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bigkoo.pickerview.adapter.NumericWheelAdapter;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.contrarywind.view.WheelView;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.sellavia.common.listener.OnItemClickListener;
import com.sellavia.common.utils.DateUtil;
import com.sellavia.common.utils.StringUtils;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.utils.CommomUtil;
import com.sellavia.hoopeu.view.dialog.SelectWeekDialog;

import java.util.Calendar;
import java.util.Date;

/**
 * 设置时间
 */
public class SetTimeActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = SetTimeActivity.class.getSimpleName();

    /**
     * Read from the "time" extra and split on a colon in initView; the submit handler builds its
     * own string from the wheels and never writes back into this field.
     */
    private String time;
    /**
     * A "yyyy-MM-dd" date used in one-off mode; every repeating choice in showTimes sets it to an
     * empty string.
     */
    private String day_of_year;

    private WheelView hourWV;
    private WheelView minWV;
    private TextView itemTV11;

    /**
     * 是否循环类型 0=单次　1=每天　2=周末　3=工作日　4=自定义
     */
    private int isCycle = 0;
    /**
     * Travels alongside isCycle: 0 for one-off, a fixed constant for each preset, or the flag from
     * SelectWeekDialog for custom; in mode 4 CommomUtil.getTimesWeek turns it into the label text.
     */
    private int tixingT = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settime);
        setStatusBarLightMode();

        Intent intent = getIntent();
        time = intent.getStringExtra("time");
        day_of_year = intent.getStringExtra("day_of_year");
        isCycle = intent.getIntExtra("isCycle", 0);
        tixingT = intent.getIntExtra("tixingT", 0);

        initView();
    }

    private void initView() {
        setBack();
        setTopTitle("编辑时间");

        hourWV = (WheelView) findViewById(R.id.hourWV);
        minWV = (WheelView) findViewById(R.id.minWV);
        itemTV11 = (TextView) findViewById(R.id.itemTV11);
        findViewById(R.id.itemll1).setOnClickListener(this);
        findViewById(R.id.sumbitTV).setOnClickListener(this);

        Calendar calendar = Calendar.getInstance();

        // The adapters start at 0, so a wheel's item index equals the hour or minute it shows;
        // setCurrentItem can take the value directly and getCurrentItem returns it.
        hourWV.setAdapter(new NumericWheelAdapter(0, 23));
        hourWV.setLineSpacingMultiplier(2.0f);
        hourWV.setDividerColor(ContextCompat.getColor(ctx, R.color.tv_blue));
        hourWV.setTextSize(16);
        hourWV.setTextColorCenter(ContextCompat.getColor(ctx, R.color.tv_blue));
        hourWV.setTextColorOut(ContextCompat.getColor(ctx, R.color.tv_gray51));
        hourWV.setCyclic(true);

        minWV.setAdapter(new NumericWheelAdapter(0, 59));
        minWV.setLineSpacingMultiplier(2.0f);
        minWV.setDividerColor(ContextCompat.getColor(ctx, R.color.tv_blue));
        minWV.setTextSize(16);
        minWV.setTextColorCenter(ContextCompat.getColor(ctx, R.color.tv_blue));
        minWV.setTextColorOut(ContextCompat.getColor(ctx, R.color.tv_gray51));
        minWV.setCyclic(true);


        String[] strings = time.split(":");
        // Only a string with exactly one colon is used, e.g. "07:30" gives hour 7 and minute 30;
        // anything else starts the wheels at the current clock time.
        if (strings.length == 2) {
            hourWV.setCurrentItem(StringUtils.string2Int(strings[0]));
            minWV.setCurrentItem(StringUtils.string2Int(strings[1]));
        } else {
            hourWV.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
            minWV.setCurrentItem(calendar.get(Calendar.MINUTE));
        }



        // In one-off mode day_of_year is also parsed into selectDate, so the date picker later
        // opens on the stored date instead of on today.
        if (isCycle == 0) {
            itemTV11.setText("单次 " + day_of_year);
            selectDate = DateUtil.timeToDate(day_of_year, "yyyy-MM-dd");
        } else if (isCycle == 1) {
            itemTV11.setText("每天");
        } else if (isCycle == 2) {
            itemTV11.setText("周末");
        } else if (isCycle == 3) {
            itemTV11.setText("工作日");
        } else if (isCycle == 4) {
            itemTV11.setText(CommomUtil.getTimesWeek(tixingT));
        }



    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.itemll1:
                showTimes();
                break;
            case R.id.sumbitTV:
                Intent intent = new Intent();
                // Pads values below 10 with a leading zero, e.g. hour 9 and minute 5 become
                // "09:05", while hour 14 and minute 30 give "14:30".
                String time = (hourWV.getCurrentItem() < 10 ? "0" + hourWV.getCurrentItem() : "" + hourWV.getCurrentItem()) + ":" + (minWV.getCurrentItem() < 10 ? "0" + minWV.getCurrentItem() : "" + minWV.getCurrentItem());
                intent.putExtra("time", time);
                intent.putExtra("isCycle", isCycle);
                intent.putExtra("tixingT", tixingT);
                intent.putExtra("day_of_year", day_of_year);
                // Result code 10 carries the time plus isCycle, tixingT and day_of_year as they
                // stand after any changes made in showTimes.
                setResult(10, intent);
                finish();
                break;
        }
    }

    /**
     * Last date chosen for a one-off time; null until initView parses one or the picker returns
     * one.
     */
    private Date selectDate;

    private void showTimes() {
        String[] strings = {"单次", "每天", "周末", "工作日", "自定义"};
        final ActionSheetDialog dialog = new ActionSheetDialog(ctx, strings, null);
        dialog.itemTextColor(ContextCompat.getColor(ctx, R.color.tv_gray51));
        dialog.isTitleShow(false).show();

        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                // Choosing one-off changes no state by itself: isCycle, tixingT, day_of_year and
                // the label are updated only when a date is confirmed, so closing the picker keeps
                // the previous mode.
                if (position == 0) {
                    //选择单次，显示日期
                    Calendar selectedDate = Calendar.getInstance();
                    TimePickerView pickerView = new TimePickerBuilder(ctx, new OnTimeSelectListener() {
                        @Override
                        public void onTimeSelect(Date date, View v) {
                            day_of_year = DateUtil.getStringByFormat(date, "yyyy-MM-dd");
                            itemTV11.setText("单次 " + day_of_year);
                            isCycle = 0;
                            tixingT = 0;
                            selectDate = date;
                        }
                    }).setType(new boolean[]{true, true, true, false, false, false}).build();

                    // The picker starts on the last chosen date, or on today when none exists yet.
                    selectedDate.setTime(selectDate == null ? new Date() : selectDate);
                    pickerView.setDate(selectedDate);
                    pickerView.show();
                } else if (position == 1) {
                    // Each preset clears day_of_year and stores its own constant in tixingT
                    // together with its isCycle value.
                    itemTV11.setText("每天");
                    isCycle = 1;
                    day_of_year = "";
                    tixingT = 0x1111111;
                } else if (position == 2) {
                    itemTV11.setText("周末");
                    day_of_year = "";
                    isCycle = 2;
                    tixingT = 0x1100000;
                } else if (position == 3) {
                    itemTV11.setText("工作日");
                    day_of_year = "";
                    isCycle = 3;
                    tixingT = 0x11111;
                } else if (position == 4) {
                    // The callback supplies the label text as entity and the repeat value as flag;
                    // the mode changes only when that callback fires, so dismissing the dialog
                    // leaves the previous choice.
                    SelectWeekDialog selectWeekDialog = new SelectWeekDialog(ctx, new OnItemClickListener<String>() {
                        @Override
                        public void onItemClick(int position, int flag, String entity) {
                            itemTV11.setText(entity);
                            day_of_year = "";
                            tixingT = flag;
                            isCycle = 4;
                        }
                    });
                    selectWeekDialog.show();
                }
            }
        });
    }
}
