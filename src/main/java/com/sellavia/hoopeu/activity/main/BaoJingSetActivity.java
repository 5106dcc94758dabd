/*
 * Edits the device's arming settings, the arming delay and an on/off switch with a schedule, by
 * exchanging JSON messages over MQTT. On open it registers with EventBus and publishes a query.
 * The reply, delivered as a tagged event, fills the delay, the schedule fields and the switch. The
 * user edits the delay in a dialog, the schedule in BaoJingSetTimeActivity (which reports back
 * through onActivityResult), and the switch by tapping it. Submit publishes everything in one
 * guard_setting message. The result comes back as another tagged event, which shows a toast and,
 * on success, calls postDelayFinish.
 */
package com.sellavia.hoopeu.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sellavia.common.listener.OnItemClickListener;
import com.sellavia.common.utils.IntentUtil;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.engine.MqttEngine;
import com.sellavia.hoopeu.utils.CommomUtil;
import com.sellavia.hoopeu.utils.JSONUtil;
import com.sellavia.hoopeu.view.dialog.SelectTimeDialog2;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class BaoJingSetActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = BaoJingSetActivity.class.getSimpleName();

    private TextView timeTV;
    private ImageView swichIV;
    /**
     * The arming delay is split into minutes and seconds. The defaults 0 and 8 mean 8 seconds
     * until a query reply overwrites them.
     */
    private int min = 0, sec = 8;
    private String time = "" ;
    private String day_of_year = "";
    /**
     * Schedule repeat code: 0 once, 1 every day, 2 weekend, 3 weekdays, 4 user-defined days, which
     * are held in tixingT.
     */
    private int isCycle = 0;
    private int tixingT = 0;
    private TextView timeWeekTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baojingset);
        setStatusBarLightMode();

        // Registers before getLightSet publishes, so the reply's subscriber is in place.
        EventBus.getDefault().register(this);
        initView();

        //查询报警设置
        getLightSet();
    }

    private void initView() {
        setBack();
        setTopTitle("报警设置");

        timeTV = (TextView) findViewById(R.id.timeTV);
        timeWeekTV = (TextView) findViewById(R.id.timeWeekTV);
        swichIV = (ImageView) findViewById(R.id.swichIV);
        swichIV.setOnClickListener(this);
        findViewById(R.id.itemrl1).setOnClickListener(this);
        findViewById(R.id.itemrl2).setOnClickListener(this);
        findViewById(R.id.sumbitTV).setOnClickListener(this);
    }


    /**
     * 设置报警
     */
    private void lightSet(){
        JSONObject obj = new JSONObject();
        obj.put("msg_type", "guard_setting");
        obj.put("app_interface_tag", "android");
        obj.put("device_id", App.getInstance().getUserBean().getDeviceId());
        obj.put("user_id", App.getInstance().getUserBean().getPhone());

        JSONObject msg = new JSONObject();
        // Sent as total seconds: min 0, sec 8 gives 8, and min 1, sec 15 gives 75.
        msg.put("guard_delay", min * 60 + sec);

        JSONObject object = new JSONObject();
        // is_set goes on msg next to guard_delay and takes the switch's selected state; the
        // schedule fields go into the nested guard_time object.
        msg.put("is_set", swichIV.isSelected());
        object.put("day_time", time);
        object.put("day_of_year", day_of_year);
        // The repeat code and the user-defined days are converted by CommomUtil into the values
        // put under week_time and user_define_times.
        object.put("week_time", CommomUtil.getWeekTime(isCycle));


        object.put("user_define_times", CommomUtil.getWeekInfo(tixingT));

        msg.put("guard_time", object);

        obj.put("msg", msg);
        // Only publishes; the outcome comes back later as the guard_setting_re event.
        MqttEngine.getInstance(ctx).publishLimit(obj.toJSONString() ,"hoopeu_device");
    }

    /**
     * 查询报警设置
     */
    private void getLightSet(){

        JSONObject obj = new JSONObject();
        obj.put("msg_type", "guard_setting_query");
        obj.put("app_interface_tag", "android");
        obj.put("device_id", App.getInstance().getUserBean().getDeviceId());
        obj.put("user_id", App.getInstance().getUserBean().getPhone());
        // The answer comes back as the guard_setting_query_re event, handled by getLightInfoBack.
        MqttEngine.getInstance(ctx).publishLimit(obj.toJSONString() ,"hoopeu_device");
    }

    /**
     * 查询报警信息返回
     *
     * @param data
     */
    @Subscriber(mode = ThreadMode.MAIN,tag = "guard_setting_query_re")
    private void getLightInfoBack(String data) {

        JSONObject result = JSONUtil.parseObject(data, JSONObject.class);
        if (result == null)
            return;
        // ret must be the string "1"; any other value shows a toast and leaves all fields
        // unchanged.
        if ("1".equals(result.getString("ret"))) {
            int delatTime = result.getIntValue("guard_delay");
            // Splits total seconds back into parts: 75 gives min 1 and sec 15, while the label
            // shows "75秒". A value of 0 or less shows the not-set label.
            min = delatTime / 60 ;
            sec = delatTime % 60 ;

            if(delatTime > 0){
                timeTV.setText(delatTime + "秒");
            }else{
                timeTV.setText("未设置");
            }

            JSONObject object = result.getJSONObject("guard_time");
            if(object == null)
                object = new JSONObject();
            time = object.getString("day_time");
            if(TextUtils.isEmpty(time))
                time = "";
            day_of_year = object.getString("day_of_year");
            if(TextUtils.isEmpty(day_of_year))
                day_of_year = "";

            String week_time = object.getString("week_time");
            if(TextUtils.isEmpty(week_time))
                week_time = "";

            boolean state = result.getBooleanValue("guard_timer_state");


            // Maps week_time onto the repeat code and its label; an unrecognised or empty value
            // leaves isCycle and the label as they were.
            if("ONCE".equals(week_time)){
                isCycle = 0;
                timeWeekTV.setText(time + "\n " + "单次 "+day_of_year);
            }else if("EVERYDAY".equals(week_time)){
                isCycle = 1;
                timeWeekTV.setText(time + "\n " + "每天");
            }else if("WEEKDAY".equals(week_time)){
                isCycle = 3;
                timeWeekTV.setText(time + "\n " + "工作日");
            }else if("WEEKEND".equals(week_time)){
                isCycle = 2;
                timeWeekTV.setText(time + "\n " + "周末");
            }else if("USER_DEFINE".equals(week_time)){
                isCycle = 4;
                // User-defined days arrive as a JSON array string and are folded into tixingT; the
                // label is built back from tixingT.
                tixingT = CommomUtil.getTimesWeek(JSONUtil.parseArray(object.getString("user_define_times"),String.class));
                timeWeekTV.setText(time + "\n" + CommomUtil.getTimesWeek(tixingT));
            }
            // The switch reflects guard_timer_state, and lightSet later sends it as is_set.
            swichIV.setSelected(state);
        }else{
            ToastUtils.show(ctx,"查询数据失败");
        }
    }


    /**
     * 设置报警返回
     *
     * @param data
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "guard_setting_re")
    private void getLightSetBack(String data) {

        JSONObject result = JSONUtil.parseObject(data, JSONObject.class);
        if (result == null)
            return;

        // On success it shows a toast and calls postDelayFinish(500); on failure it shows a toast
        // and the screen stays open for another try.
        if ("1".equals(result.getString("ret"))) {

            ToastUtils.show(ctx,"设置成功");
            postDelayFinish(500);
        }else{
            ToastUtils.show(ctx,"设置失败");
        }
    }


    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.itemrl1:
                // The current schedule is passed to the time screen so it opens with these values;
                // request code 10 is matched in onActivityResult.
                bundle.putString("time", time);
                bundle.putInt("isCycle", isCycle);
                bundle.putInt("tixingT", tixingT);
                bundle.putString("day_of_year", day_of_year);
                IntentUtil.startActivityForResult(ctx, BaoJingSetTimeActivity.class,10, bundle);
                break;
            case R.id.swichIV:
                setVibrator();
                // Only the local state changes here; nothing is sent until submit.
                swichIV.setSelected(!swichIV.isSelected());
                break;
            case R.id.itemrl2:
                SelectTimeDialog2 dialog = new SelectTimeDialog2(ctx, 0, sec, 30, new OnItemClickListener<String>() {
                    @Override
                    public void onItemClick(int m1, int m2, String s) {
                        // Accepts only 0 minutes and at most 30 seconds: (0, 20) gives "20秒",
                        // while (1, 0) is rejected with a toast and leaves min and sec unchanged.
                        if(m1 == 0 && m2 <= 30){
                            min = m1;
                            sec = m2;
                            timeTV.setText((min * 60 + sec)+"秒");
                        }else{
                            ToastUtils.show(ctx,"延时布防 1-30（秒）");
                        }
                    }
                });
                dialog.show();
                break;

            case R.id.sumbitTV:
                lightSet();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10 together with result code 10 is handled; any other result leaves
        // the schedule untouched.
        if (requestCode == 10 && resultCode == 10) {
            // Getting a schedule back also turns the switch on.
            swichIV.setSelected(true);
            time = data.getStringExtra("time");
            day_of_year = data.getStringExtra("day_of_year");
            isCycle = data.getIntExtra("isCycle", 0);
            tixingT = data.getIntExtra("tixingT", 0);
            if(isCycle == 0){
                timeWeekTV.setText(time + "\n" + "单次 " + day_of_year);
            }else if(isCycle == 1){
                timeWeekTV.setText(time + "\n" + "每天 ");
            }else if(isCycle == 2){
                timeWeekTV.setText(time + "\n" + "周末 ");
            }else if(isCycle == 3){
                timeWeekTV.setText(time + "\n" + "工作日 ");
            }else if(isCycle == 4){
                timeWeekTV.setText(time + "\n" + CommomUtil.getTimesWeek(tixingT));
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so that later MQTT reply events no longer reach this destroyed screen.
        EventBus.getDefault().unregister(this);
    }
}
