/*
 * Lets the user edit an alarm's hour, minute and repeat rule, then hands them back to the caller
 * as an activity result. onCreate reads the incoming time, date, repeat kind and mask from the
 * intent. initView puts them on the two wheels and the label. showTimes changes the repeat kind
 * and mask through an action sheet, and the submit click packs the current values into a result
 * intent with code 10 and finishes. The fields isCycle, tixingT, day_of_year and selectDate are
 * the shared state that the dialogs overwrite and the submit reads.
 */
package com.sellavia.hoopeu.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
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

public class BaoJingSetTimeActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = BaoJingSetTimeActivity.class.getSimpleName();
    private WheelView hourWV;
    private WheelView minWV;
    private TextView itemTV11;
    /**
     * Mask stored with the repeat rule. The presets write fixed values, the custom choice writes
     * the value from the week dialog, and a single date clears it to 0. Here it is only read to
     * build the label when isCycle is 4, and otherwise it is just carried through and returned.
     */
    private int tixingT = 0;
    /**
     * Repeat kind: 0 single date, 1 every day, 2 weekend, 3 workdays, 4 custom. Any other value
     * leaves the label untouched.
     */
    private int isCycle = 0;
    private String day_of_year;
    /**
     * Expected as "HH:mm". A null or empty extra falls back to the current time.
     */
    private String time;
    /**
     * Date last chosen for the single-date case, used to preset the date picker. It stays null
     * until a single date is parsed or picked.
     */
    private Date selectDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baojingsettime);
        setStatusBarLightMode();
        Intent mIntent = getIntent();
        time = mIntent.getStringExtra("time");
        day_of_year = mIntent.getStringExtra("day_of_year");
        isCycle = mIntent.getIntExtra("isCycle", 0);
        tixingT = mIntent.getIntExtra("tixingT", 0);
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

        if (TextUtils.isEmpty(time)) {
            time = "";
        }
        // Both wheel adapters start at 0, so the item index equals the value: "08:30" selects hour
        // item 8 and minute item 30. A string that does not split into exactly two parts uses the
        // device's current hour and minute instead.
        String[] times = time.split(":");
        if (times.length == 2) {
            hourWV.setCurrentItem(StringUtils.string2Int(times[0]));
            minWV.setCurrentItem(StringUtils.string2Int(times[1]));
        } else {
            hourWV.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
            minWV.setCurrentItem(calendar.get(Calendar.MINUTE));
        }
        if (isCycle == 0) {
            itemTV11.setText("单次" + day_of_year);
            // Only the single-date kind parses day_of_year, so the picker opens on the stored date
            // rather than today.
            selectDate = DateUtil.timeToDate(day_of_year, "yyyy-MM-dd");
        } else if (isCycle == 1) {
            itemTV11.setText("每天");
        } else if(isCycle==2){
            itemTV11.setText("周末");
        }else if(isCycle==3){
            itemTV11.setText("工作日");
        }else if (isCycle == 4) {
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
                Intent mIntent = new Intent();
                // Values below 10 get a leading zero, so hour 7 and minute 5 give "07:05", the
                // same format initView splits.
                mIntent.putExtra("time", (hourWV.getCurrentItem() < 10 ? "0" : "") + hourWV.getCurrentItem() + ":"
                        + (minWV.getCurrentItem() < 10 ? "0" + minWV.getCurrentItem() : "" + minWV.getCurrentItem()));
                mIntent.putExtra("isCycle", isCycle);
                mIntent.putExtra("tixingT", tixingT);
                // day_of_year is returned even for repeating kinds, since only the single-date
                // branch in showTimes overwrites it.
                mIntent.putExtra("day_of_year", day_of_year);
                // Leaving with back skips this branch, so no result intent is set.
                setResult(10, mIntent);
                finish();
                break;
        }
    }

    private void showTimes() {
        // The index in this array is the position checked in the click handler, in the same order
        // as the isCycle values 0 to 4.
        String[] times = {"单次", "每天", "周末", "工作日", "自定义"};
        final ActionSheetDialog dialog = new ActionSheetDialog(ctx, times, null);
        dialog.itemTextColor(ContextCompat.getColor(ctx, R.color.tv_gray51));
        dialog.isTitleShow(false).show();
        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                if (position == 0) {  //单次
                    Calendar calendar = Calendar.getInstance();
                    TimePickerView mTimepicker = new TimePickerBuilder(ctx, new OnTimeSelectListener() {
                        @Override
                        public void onTimeSelect(Date date, View v) {
                            day_of_year = DateUtil.getStringByFormat(date, "yyyy-MM-dd");
                            itemTV11.setText("单次 " + day_of_year);
                            isCycle = 0;
                            tixingT = 0;
                            selectDate = date;
                        }
                    }).setType(new boolean[]{true, true, true, false, false, false}).build();
                    // The picker opens on the last chosen date, or on today when none exists.
                    calendar.setTime(selectDate == null ? new Date() : selectDate);
                    mTimepicker.setDate(calendar);
                    mTimepicker.show();
                } else if (position == 1) { //每天
                    itemTV11.setText("每天");
                    isCycle = 1;
                    // Each preset sets the label, isCycle and a fixed mask together, so the three
                    // stay consistent until submit.
                    tixingT = 0b1_0001_0001_0001_0001_0001_0001;
                } else if (position == 2) { //周末
                    itemTV11.setText("周末");
                    isCycle = 2;
                    tixingT = 0b1_0001_0000_0000_0000_0000_0000;
                } else if (position == 3) { //工作日
                    itemTV11.setText("工作日");
                    isCycle = 3;
                    tixingT = 0b1_0001_0001_0001_0001;
                } else if (position == 4) { //自定义
                    // Custom days come from the dialog: keyStr becomes the label and keyNum the
                    // mask. isCycle switches to 4 only when the dialog reports a choice.
                    new SelectWeekDialog(ctx, new OnItemClickListener<String>() {
                        @Override
                        public void onItemClick(int position, int keyNum, String keyStr) {
                            itemTV11.setText(keyStr);
                            tixingT = keyNum;

                            isCycle = 4;
                        }
                    }).show();
                }
            }
        });
    }
}
