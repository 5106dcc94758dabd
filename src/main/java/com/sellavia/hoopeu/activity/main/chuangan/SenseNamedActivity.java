/*
 * Names a newly learned sensor, assigns it to a room and registers it with the controller over
 * MQTT. It receives the controller id, the device type and the learned data as JSON array text
 * from SenseDeviceActivity. The room starts as the app's current room and can be changed with an
 * action sheet; the room list is fetched once through HttpService and comes back on EventBus tag
 * "getDeviceRooms". Submitting checks the name and room, then publishes "app_sensor_add". A reply
 * with code "0" on "app_sensor_add_re" shows a confirmation whose button refreshes other screens
 * and closes the whole add flow.
 */
package com.sellavia.hoopeu.activity.main.chuangan;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.flyco.animation.ZoomEnter.ZoomInEnter;
import com.flyco.animation.ZoomExit.ZoomOutExit;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.flyco.dialog.widget.NormalDialog;
import com.sellavia.common.utils.ActivityManager;
import com.sellavia.common.utils.StringUtils;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.common.view.keybroad.InputManagerHelper;
import com.sellavia.common.view.keybroad.KeyboardListenLayout;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.bean.RoomBean;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.engine.MqttEngine;
import com.sellavia.hoopeu.utils.HttpService;
import com.sellavia.hoopeu.utils.JSONUtil;
import com.sellavia.hoopeu.utils.KeyboardUtils;
import com.sellavia.hoopeu.utils.MyInputFilter;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 传感器设备命名
 */
public class SenseNamedActivity extends BaseActivity implements View.OnClickListener{
    /**
     * This is the TAG that other screens can pass to ActivityManager to finish this activity.
     */
    public static final String TAG =  SenseNamedActivity.class.getSimpleName();
    private EditText nameET;
    private TextView roomTV;
    /**
     * roomID starts as App's current room and is replaced by the picker choice. Submitting is
     * refused while it is empty.
     */
    private String roomID, roomName;
    /**
     * Cached room list, null until the first successful fetch. getRoomList uses that null to
     * choose between fetching and showing the picker, and its order matches the picker titles.
     */
    private ArrayList<RoomBean> roomBeans;
    private String ctrl_dev_id;
    /**
     * The learned data as JSON array text, built in SenseDeviceActivity from the study reply.
     */
    private String data;
    private String ctrl_dev_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensenamed);
        setStatusBarLightMode();
        EventBus.getDefault().register(this);
        ctrl_dev_id = getIntentFromBundle("ctrl_dev_id");
        data = getIntentFromBundle("data");
        ctrl_dev_type = getIntentFromBundle("ctrl_dev_type");
        initView();
        InputManagerHelper.attachToActivity(ctx).bind((KeyboardListenLayout) findViewById(R.id.containerll)).offset(10);
    }
    private void initView(){
        setBack();
        setTopTitle("传感器设备命名");
        roomTV = (TextView)findViewById(R.id.roomTV);
        nameET = (EditText)findViewById(R.id.nameET);
        findViewById(R.id.selectTV).setOnClickListener(this);
        findViewById(R.id.sumbitTV).setOnClickListener(this);
        // The hints use the same type numbers as SenseSelectActivity's labels; any other type
        // keeps the layout's own hint.
        if ("1".equals(ctrl_dev_type)) {
            nameET.setHint("如：求助设备");
        } else if ("2".equals(ctrl_dev_type)) {
            nameET.setHint("如：门磁设备");
        } else if ("3".equals(ctrl_dev_type)){
            nameET.setHint("如：防盗设备");
        }else if ("4".equals(ctrl_dev_type)){
            nameET.setHint("如：烟雾报警设备");
        }else if ("5".equals(ctrl_dev_type)){
            nameET.setHint("如：煤气报警设备");
        } else if ("6".equals(ctrl_dev_type)) {
            nameET.setHint("如：水溢传感器");
        } else if ("7".equals(ctrl_dev_type)) {
            nameET.setHint("如：通用传感器");
        }
        roomID = App.getInstance().roomID;
        roomName = App.getInstance().roomName;
        roomTV.setText(roomName);
        //输入名字过滤器
        nameET.setFilters(new InputFilter[]{new MyInputFilter()});
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.selectTV:
                getRoomList();
                break;
            case R.id.sumbitTV:
                KeyboardUtils.hideSoftInput(ctx);
                // The name is trimmed first, so a name made only of spaces is rejected as empty.
                String name = nameET.getText().toString().trim();
                if(TextUtils.isEmpty(name)){
                    ToastUtils.show(ctx, "名字不能为空");
                    return;
                }
                // roomID can still be empty here if the app had no current room and the user never
                // picked one.
                if(TextUtils.isEmpty(roomID)){
                    ToastUtils.show(ctx, "请选择房间");
                    return;
                }
                sendCreateDevice(name);
                break;
        }
    }
    private void sendCreateDevice(String name) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", App.getInstance().getUserBean().getAuthorization());
        jsonObject.put("msg_type", "app_sensor_add");
        jsonObject.put("app_interface_tag", "android");
        jsonObject.put("phone", App.getInstance().getUserBean().getPhone());
        // The ids are converted with string2Int. The type goes out as an integer here, while the
        // study request sent it as a string.
        jsonObject.put("room_id", StringUtils.string2Int(roomID));
        jsonObject.put("ctrl_dev_name", name);
        jsonObject.put("ctrl_dev_id", StringUtils.string2Int(ctrl_dev_id));
        jsonObject.put("ctrl_dev_type", StringUtils.string2Int(ctrl_dev_type));
        // Parsed back into the one-element array that SenseDeviceActivity built from the learning
        // reply.
        JSONArray codes = JSONUtil.parseObject(data, JSONArray.class);
        jsonObject.put("codes", codes);
        // A door magnet (type "2") is registered with two functions; every other type gets one.
        if ("2".equals(ctrl_dev_type)) {
            jsonObject.put("func_num", 2);
        }else{
            jsonObject.put("func_num", 1);
        }
        String sendStr = jsonObject.toJSONString();
        MqttEngine.getInstance(ctx).publishLimit(sendStr, "api_send");
    }
    @Subscriber(mode = ThreadMode.MAIN, tag = "app_sensor_add_re")
    private void sendCreateDeviceBack(String json) {
        JSONObject jsonObject = JSONUtil.parseObject(json, JSONObject.class);
        if (jsonObject == null) return;
        String msg = jsonObject.getString("msg");
        // The code is compared as text; fastjson's getString also turns a numeric 0 into "0", so
        // both forms count as success.
        if ("0".equals(jsonObject.getString("code"))) {
            showAddOK();
        } else {
            ToastUtils.show(ctx, msg);
        }
    }

    private void showAddOK() {
        final NormalDialog dialog = new NormalDialog(ctx);
        dialog.isTitleShow(false)
                .content("传感器设备添加成功!")
                .contentGravity(Gravity.CENTER)
                .showAnim(new ZoomInEnter())
                .dismissAnim(new ZoomOutExit())
                .contentTextSize(16)
                .btnNum(1)
                .btnText("我知道了")
                .btnTextColor(ContextCompat.getColor(ctx, R.color.tv_blue))
                .widthScale(0.8f)
                .show();
        // The dialog cannot be cancelled, so the user must press the button, which is the step
        // that does the clean-up.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnBtnClickL(new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                dialog.superDismiss();
                // roomID is posted under two tags so the device list and the main room selection
                // both move to the room that received the sensor.
                EventBus.getDefault().post(roomID, "FgDeviceRefresh");
                EventBus.getDefault().post(roomID, "MainSelectRoom");
                // The learning screen and the type picker are closed by TAG, and this screen
                // closes after a 500 ms delay.
                ActivityManager.getInstance().finsihActivity(SenseDeviceActivity.TAG);
                ActivityManager.getInstance().finsihActivity(SenseSelectActivity.TAG);
                postDelayFinish(500);
            }
        });
    }

    /**
     * The first call starts a fetch. The response handler stores the list and calls back here, and
     * that second call builds titles in list order, for example rooms A and B give ["A","B"].
     */
    private void getRoomList() {
        if (roomBeans == null) {
            HttpService.getInstance().getDeviceRooms(ctx, "getDeviceRooms", App.getInstance().getUserBean().getDeviceId());
        } else {
            String[] title = new String[roomBeans.size()];
            for (int i = 0; i < roomBeans.size(); i++) {
                title[i] = roomBeans.get(i).roomName;
            }
            showRoomSelect(title);
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "getDeviceRooms")
    private void getDevicesRooms(ArrayList<RoomBean> roomBeans) {
        // A null or empty list leaves roomBeans null, so the next tap fetches again.
        if (roomBeans == null || roomBeans.size() == 0) {
            ToastUtils.show(ctx, "暂无房间");
            return;
        }
        this.roomBeans = roomBeans;
        getRoomList();
    }
    private void showRoomSelect(final String[] rooms) {
        final ActionSheetDialog dialog = new ActionSheetDialog(ctx, rooms, null);
        dialog.itemTextColor(ContextCompat.getColor(ctx, R.color.tv_gray51));
        dialog.isTitleShow(false).show();
        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                roomTV.setText(rooms[position]);
                // position indexes both the titles and roomBeans, which line up because the titles
                // were built from roomBeans in the same order.
                roomID = roomBeans.get(position).roomId;
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering ends delivery of both subscriber tags to this activity.
        EventBus.getDefault().unregister(this);
    }

}
