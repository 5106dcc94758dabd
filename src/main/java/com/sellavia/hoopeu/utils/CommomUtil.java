/*
 * Groups stateless static helpers used across the app. Alarm repeat days are packed into an int
 * with one bit per day, Monday at bit 0 and each following day four bits higher, up to Sunday at
 * bit 24. getTimesWeek(int) renders that int as Chinese labels, getWeekInfo() turns it into
 * EVERY_* names, and getTimesWeek(ArrayList) packs those names back, so the last two round-trip.
 * The other helpers compute this week's dates, flatten a device JSON reply into DeviceBean rows,
 * convert step counts to distance and calories, and map a repeat mode index to its name.
 */
package com.sellavia.hoopeu.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sellavia.hoopeu.bean.DeviceBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 处理通用问题
 */

public class CommomUtil {
    //把周一到周日  每一天对应的二进制位 数转化成文字
    public static String getTimesWeek(int week) {

        // Whole-week and weekday groups are checked before single days: 0x1111111 holds all seven
        // day bits and returns at once, 0x11111 covers Monday to Friday, and 0x1100000 covers
        // Saturday and Sunday. For example, 0x1100001 gives the Monday label plus the weekend
        // label, 0 gives an empty string, and every non-empty result ends in a space.
        StringBuilder result = new StringBuilder();
        if ((week & 0x1111111) == 0x1111111) {
            result.append("每天 ");
            return result.toString();
        }
        if ((week & 0x11111) == 0x11111) {
            result.append("工作日 ");
        } else {
            if ((week & 1) == 1) {
                result.append("周一 ");
            }
            if ((week & 1 << 4) == 1 << 4) {
                result.append("周二 ");
            }
            if ((week & 1 << 8) == 1 << 8) {
                result.append("周三 ");
            }
            if ((week & 1 << 12) == 1 << 12) {
                result.append("周四 ");
            }
            if ((week & 1 << 16) == 1 << 16) {
                result.append("周五 ");
            }
        }
        if ((week & 0x1100000) == 0x1100000) {
            result.append("周末 ");
        } else {
            if ((week & 1 << 20) == 1 << 20) {
                result.append("周六 ");
            }
            if ((week & 1 << 24) == 1 << 24) {
                result.append("周日 ");
            }
        }

        return result.toString();
    }
    /**
     * Emits names in Monday-to-Sunday order and ignores any bits outside the seven day positions.
     */
    public static ArrayList<String> getWeekInfo(int weekInfo){
        ArrayList<String> weekList = new ArrayList<>();
        if ((weekInfo & 1) == 1) {
            weekList.add("EVERY_MONDAY");
        }
        if ((weekInfo & 1 << 4) == 1 << 4) {
            weekList.add("EVERY_TUESDAY");
        }
        if ((weekInfo & 1 << 8) == 1 << 8) {
            weekList.add("EVERY_WEDNESDAY");
        }
        if ((weekInfo & 1 << 12) == 1 << 12) {
            weekList.add("EVERY_THURSDAY");
        }
        if ((weekInfo & 1 << 16) == 1 << 16) {
            weekList.add("EVERY_FRIDAY");
        }
        if ((weekInfo & 1 << 20) == 1 << 20) {
            weekList.add("EVERY_SATURDAY");
        }
        if ((weekInfo & 1 << 24) == 1 << 24) {
            weekList.add("EVERY_SUNDAY");
        }
        return weekList;
    }
    /**
     * Each name found sets its day bit; for example, EVERY_MONDAY and EVERY_SUNDAY give 1 | 1<<24
     * = 0x1000001. Duplicates and unknown names add nothing, and a null list throws
     * NullPointerException.
     */
    public static int getTimesWeek(ArrayList<String> weekList){
        int weekFlag  = 0;
        if(weekList.contains("EVERY_MONDAY")){
            weekFlag = weekFlag | 1;
        }
        if(weekList.contains("EVERY_TUESDAY")){
            weekFlag = weekFlag | 1<<4;
        }
        if(weekList.contains("EVERY_WEDNESDAY")){
            weekFlag = weekFlag | 1<<8;
        }
        if(weekList.contains("EVERY_THURSDAY")){
            weekFlag = weekFlag | 1<<12;
        }
        if(weekList.contains("EVERY_FRIDAY")){
            weekFlag = weekFlag | 1<<16;
        }
        if(weekList.contains("EVERY_SATURDAY")){
            weekFlag = weekFlag | 1<<20;
        }
        if(weekList.contains("EVERY_SUNDAY")){
            weekFlag = weekFlag | 1<<24;
        }
        return weekFlag;
    }
    /**
     * 获得本周一到周日每天的日期
     */
    public static String[] getCurrentWeekDate(){
        // Holds seven yyyy-MM-dd strings, Monday first; if an exception stops the fill, the later
        // slots stay null.
        String[] weekDate = new String[7];
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        try
        {
            Calendar cal = Calendar.getInstance();
            //首日为周一
            cal.setFirstDayOfWeek(Calendar.MONDAY);
            // DAY_OF_WEEK counts Sunday as 1 and Monday as 2, so without the remap below a Sunday
            // would move forward to the next Monday.
            int day = cal.get(Calendar.DAY_OF_WEEK);
            //周日视为本周的第8天
            if(day==1){
                day = 8;
            }
            //得到本周一的日期
            cal.add(Calendar.DATE, cal.getFirstDayOfWeek()-day);
            // The shift above is MONDAY minus the day; for example, Wednesday (4) moves back 2
            // days and Sunday (8) moves back 6.
            weekDate[0] = dateFormat.format(cal.getTime());
            for(int i = 1;i < 7; i++){
                //日期依次加1
                cal.add(Calendar.DATE, 1);
                Date monday = cal.getTime();
                weekDate[i]=dateFormat.format(monday);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return weekDate;
    }

    /**
     * 获得本周一与周日的日期 只返回周一与周日
     */
    public static String[] getCurrentWeekDateSW(){
        // Uses the same Monday search as getCurrentWeekDate(), but keeps only the first and last
        // dates of the week.
        String[] weekDate = new String[2];
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        try
        {
            Calendar cal = Calendar.getInstance();
            //首日为周一
            cal.setFirstDayOfWeek(Calendar.MONDAY);
            int day = cal.get(Calendar.DAY_OF_WEEK);
            //周日视为本周的第8天
            if(day==1){
                day = 8;
            }
            //得到本周一的日期
            cal.add(Calendar.DATE, cal.getFirstDayOfWeek()-day);
            weekDate[0] = dateFormat.format(cal.getTime());
            // Six days after Monday is the Sunday of the same week.
            cal.add(Calendar.DATE,6);
            weekDate[1] = dateFormat.format(cal.getTime());
        }catch (Exception e){
            e.printStackTrace();
        }
        return weekDate;
    }

    /**
     * Returns null when the reply does not parse to an object. Rows come out in a fixed order: the
     * four built-in entries when exist is "1", then switches, sensors and device entries; a
     * missing array key counts as an empty array.
     */
    public static ArrayList<DeviceBean> parseDeviceData(String room_id,String deviceInfo){

        ArrayList<DeviceBean> deviceList = new ArrayList<>();
        //服务端返回的字符串解析成JSON数据
        JSONObject jsonObject = JSONUtil.parseObject(deviceInfo, JSONObject.class);
        if (jsonObject == null) return null;
        //是否有语音盒子设备
        boolean exist = "1".equals(jsonObject.getString("exist"));
        if (exist) {
            boolean light = jsonObject.getBooleanValue("light");
            boolean indoor = jsonObject.getBooleanValue("guard");
            boolean mute = jsonObject.getBooleanValue("mute");
            String lightState = light ? "1" : "0";
            String indoorState = indoor ? "1" : "0";
            String muteState = mute?"1":"0";
            // The built-in entries are added with ids 0, 1, 3, 2 in that order; the last has state
            // -1, which is also used for device rows that have no on/off state.
            deviceList.add(new DeviceBean("0", "小夜灯", lightState));
            deviceList.add(new DeviceBean("1", "防盗报警", indoorState));
            deviceList.add(new DeviceBean("3", "静音", muteState));
            deviceList.add(new DeviceBean("2", "爱心看护", "-1"));
        }
        JSONArray switchs = null;
        if (jsonObject.containsKey("switchs")) {
            switchs = jsonObject.getJSONArray("switchs");
        } else {
            switchs = new JSONArray();
        }
        for (int i = 0; i < switchs.size(); i++) {
            JSONObject jsonobj = switchs.getJSONObject(i);
            String serial_id = jsonobj.getString("serial_id");
            String room_id2 = jsonobj.getString("room_id");
            String switch_name = jsonobj.getString("switch_name");
            String switch_id = jsonobj.getString("switch_id");
            // Only the exact string "on" maps to "1"; anything else, including a missing state,
            // maps to "0".
            String state = "on".equals(jsonobj.getString("state")) ? "1" : "0";
            DeviceBean deviceBean = new DeviceBean("switch", switch_name, state);
            deviceBean.room_id = room_id2;
            deviceBean.serial_id = serial_id;
            deviceBean.switch_id = switch_id;
            deviceBean.switch_name = switch_name;
            deviceList.add(deviceBean);
        }
        JSONArray sensors = null;
        if (jsonObject.containsKey("sensors")) {
            sensors = jsonObject.getJSONArray("sensors");
        } else {
            sensors = new JSONArray();
        }
        for (int i = 0; i < sensors.size(); i++) {
            JSONObject jsonobj = sensors.getJSONObject(i);
            String sensor_id = jsonobj.getString("sensor_id");
            boolean state = jsonobj.getBoolean("state");
            String sensor_name = jsonobj.getString("sensor_name");
            String state2 = state ? "1" : "0";
            DeviceBean deviceBean = new DeviceBean("sensor", sensor_name, state2);
            deviceBean.sensor_id = sensor_id;
            deviceBean.switch_id = sensor_id;
            deviceList.add(deviceBean);
        }
        JSONArray devices = null;
        if (jsonObject.containsKey("device")) {
            devices = jsonObject.getJSONArray("device");
        } else {
            devices = new JSONArray();
        }
        for (int i = 0; i < devices.size(); i++) {
            JSONObject jsonobj = devices.getJSONObject(i);
            String type = jsonobj.getString("type");
            // 设备名称
            String ctrl_name = jsonobj.getString("ctrl_name");
            // 设备id
            String id = jsonobj.getString("id");
            // 设备类别
            String mobile_type = jsonobj.getString("mobile_type");
            String type_lower = "";
            if (jsonobj.containsKey("type_lower")) {
                type_lower = jsonobj.getString("type_lower");
            }
            String state2 = "";
            if ("sensor".equals(type)) {
                String state = jsonobj.getString("state");
                state2 = "on".equals(state) ? "1" : "0";
            } else {
                state2 = "-1";
            }
            DeviceBean deviceBean = new DeviceBean(type, ctrl_name, state2);
            deviceBean.deviceId = id;
            deviceBean.sensor_id = id; // a sensor row is switched and deleted by sensor_id, as in the sensors[] loop
            // Device rows take the room_id argument, whereas switch rows keep the room_id from
            // their own JSON entry.
            deviceBean.room_id = room_id;
            deviceBean.type_lower = type_lower;
            // ir entries are kept only when mobile_type is "android"; every other type is kept as
            // is.
            if ("ir".equals(type)) {
                //过滤掉不是安卓的红外按钮
                if ("android".equals(mobile_type)) {
                    deviceList.add(deviceBean);
                }
            } else {
                deviceList.add(deviceBean);
            }
        }
        return deviceList;
    }

    /**
     * 根据步数返回距离(公里)=步数*0.6/1000
     */
    public static String getDistanceByStep(float steps) {
        // Uses 0.6 m per step, so 10000 steps give 6.00. String.format follows the default locale,
        // so the decimal separator can be a comma.
        float distance = steps * 0.6f / 1000.0f;
        String result = String.format("%.2f", distance);
        return result;
    }

    /**
     * 根据步数计算卡路里
     */
    public static String getCalorieByStep(float steps) {
        // Multiplies the distance in metres by 60 and by 1.036, then divides by 1000; for example,
        // 10000 steps give 372.96, shown as "373.0".
        float distance = steps * 0.6f * 60 * 1.036f / 1000f;
        String result = String.format("%.1f", distance);
        return result;
    }

    /**
     * 返回闹钟 重复有效天数
     */
    public static String getWeekTime(int checkMode) {
        //ONCE：单次、EVERYDAY：每天、WEEKEND：周末、 WEEKDAY：工作日、USER_DEFINE：自定义
        if(checkMode==0){
            // Modes 0 to 4 map to ONCE, EVERYDAY, WEEKEND, WEEKDAY and USER_DEFINE.
            return "ONCE";
        }
        else if(checkMode == 1){
            return "EVERYDAY";
        }
        else if(checkMode == 2){
            return "WEEKEND";
        }
        else if(checkMode == 3){
            return "WEEKDAY";
        }
        else if(checkMode == 4){
            return "USER_DEFINE";
        }
        // Any other mode, such as -1 or 5, also falls back to ONCE.
        return "ONCE";
    }
}
