/*
 * Collects the settings for a new smart switch: a room, a type with one, two or three channels,
 * and a switch name for each active channel. It then publishes an app_switch_add request through
 * MqttEngine. Room and switch lists are requested from HttpService under a tag, and the matching
 * @Subscriber methods take the results on the main thread and call back into getRoomList and
 * getRoomSwitch to open the pickers. On a success reply the returned control-device id is passed
 * to SmartControlActivity, which later finishes this screen by its TAG. The click handlers,
 * pickers and submit check all read the room fields, switch_type and selectSwitch.
 */
package com.sellavia.hoopeu.activity.main.zhineng;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.sellavia.common.listener.OnItemClickListener;
import com.sellavia.common.utils.IntentUtil;
import com.sellavia.common.utils.StringUtils;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.bean.RoomBean;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.engine.MqttEngine;
import com.sellavia.hoopeu.utils.HttpService;
import com.sellavia.hoopeu.utils.JSONUtil;
import com.sellavia.hoopeu.view.dialog.SmartSwichDialog;
import com.sellavia.hoopeu.view.dialog.UIDialog;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * APP 智能开关管理
 */

public class SmartManageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * SmartControlActivity finishes this screen by this tag once learning succeeds.
     */
    public static final String TAG = SmartManageActivity.class.getSimpleName();
    private LinearLayout itemll1, itemll2, itemll3, roomll, headbgll;
    private TextView swichTV1, swichTV2, swichTV3, roomNameTV;
    private ImageView sswichIV1, sswichIV2, sswichIV3, swichIV1, swichIV2, swichIV3;
    private ArrayList<RoomBean> roomBeans;
    /**
     * Both start from the app-wide current room and change together when a room is picked; submit
     * checks roomID, while the switch picker checks roomName.
     */
    private String roomID = "", roomName = "";
    /**
     * One of single, twins or triplets; decides which channel rows accept taps, which names submit
     * requires and how many go into the request.
     */
    private String switch_type = "single";
    /**
     * Channel, 1 to 3, that receives the next picked switch name; it is set before the
     * asynchronous switch-list request so the reply knows where to write.
     */
    private int selectSwitch = -1;
    /**
     * Id from the add reply, handed on to SmartControlActivity.
     */
    private String ctrl_dev_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smartmanage);
        setStatusBarLightMode();
        EventBus.getDefault().register(this); // 注册EventBus
        initView();
    }

    private void initView() {
        setBack();
        setTopTitle("智能开关");
        headbgll = (LinearLayout) findViewById(R.id.headbgll);
        roomll = (LinearLayout) findViewById(R.id.roomll);
        roomNameTV = (TextView) findViewById(R.id.roomNameTV);
        sswichIV1 = (ImageView) findViewById(R.id.sswichIV1);
        sswichIV2 = (ImageView) findViewById(R.id.sswichIV2);
        sswichIV3 = (ImageView) findViewById(R.id.sswichIV3);
        swichIV1 = (ImageView) findViewById(R.id.swichIV1);
        swichIV2 = (ImageView) findViewById(R.id.swichIV2);
        swichIV3 = (ImageView) findViewById(R.id.swichIV3);
        swichTV1 = (TextView) findViewById(R.id.swichTV1);
        swichTV2 = (TextView) findViewById(R.id.swichTV2);
        swichTV3 = (TextView) findViewById(R.id.swichTV3);

        findViewById(R.id.swichll1).setOnClickListener(this);
        findViewById(R.id.swichll2).setOnClickListener(this);
        findViewById(R.id.swichll3).setOnClickListener(this);

        roomll.setOnClickListener(this);

        itemll1 = (LinearLayout) findViewById(R.id.itemll1);
        itemll1.setOnClickListener(this);
        itemll2 = (LinearLayout) findViewById(R.id.itemll2);
        itemll2.setOnClickListener(this);
        itemll3 = (LinearLayout) findViewById(R.id.itemll3);
        itemll3.setOnClickListener(this);
        findViewById(R.id.sumbitTV).setOnClickListener(this);

        roomID = App.getInstance().roomID;
        roomName = App.getInstance().roomName;
        roomNameTV.setText(roomName);
    }

    /**
     * The room list is fetched once. The first call only sends the request; the getDeviceRooms
     * reply stores the list and calls back in, which then builds names in roomBeans order and
     * shows the sheet.
     */
    private void getRoomList() {
        if (roomBeans == null) {
            HttpService.getInstance().getDeviceRooms(ctx, "getDeviceRooms", App.getInstance().getUserBean().getDeviceId());
        } else {
            String[] items = new String[roomBeans.size()];
            for (int i = 0; i < roomBeans.size(); i++) {
                items[i] = roomBeans.get(i).roomName;
            }
            showRoomSelect(items);
        }
    }

    /**
     * Passing null requests the room's switch names; the getRoomSwitch reply calls back with the
     * list, which opens the picker. The list is not kept, so each channel tap fetches it again.
     */
    private void getRoomSwitch(ArrayList<String> list){
        // Checked first, so no lookup is sent without a room name.
        if (TextUtils.isEmpty(roomName)) {
            ToastUtils.show(ctx, "先选择房间");
            return;
        }
        if (list == null) {
            HttpService.getInstance().getDeviceSwitch(ctx, "getRoomSwitch", roomName);
        } else {
            new SmartSwichDialog(ctx, list, new OnItemClickListener<String>() {
                @Override
                public void onItemClick(int tag, int position, String u) {
                    // Any other selectSwitch value leaves all three fields unchanged.
                    if (selectSwitch == 1) {
                        swichTV1.setText(u);
                    } else if (selectSwitch == 2) {
                        swichTV2.setText(u);
                    } else if (selectSwitch == 3) {
                        swichTV3.setText(u);
                    }
                }
            }).show();
        }
    }

    private void showRoomSelect(final String[] items) {
        final ActionSheetDialog dialog = new ActionSheetDialog(ctx, items, null);
        dialog.itemTextColor(ContextCompat.getColor(ctx, R.color.tv_gray51));
        dialog.isTitleShow(false).show();
        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                roomll.setSelected(true);
                roomNameTV.setText(items[position]);
                roomName = items[position];
                // position indexes both items and roomBeans, which line up because items was built
                // from roomBeans in order.
                roomID = roomBeans.get(position).roomId;
                // Names picked from the previous room's switch list are cleared.
                swichTV1.setText("");
                swichTV2.setText("");
                swichTV3.setText("");
            }
        });
    }

    /**
     * 获取房间回执
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "getDeviceRooms")
    private void getDevicesRooms(ArrayList<RoomBean> s) {
        // An empty or missing list leaves roomBeans null, so the next tap on the room row asks
        // again.
        if (s == null || s.size() == 0) {
            ToastUtils.show(ctx, "暂无房间");
        } else {
            roomBeans = s;
            getRoomList();
        }
    }

    /**
     * 房间智能开关回执
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "getRoomSwitch")
    private void getDevicesRoomsSwitch(ArrayList<String> list) {
        if (list == null || list.size() == 0) {
            ToastUtils.show(ctx, "暂无智能开关");
        } else {
            getRoomSwitch(list);
        }
    }

    /**
     * Marks the header and clears every type and channel highlight; each type case then relights
     * only its own rows, so going from three channels to one leaves rows 2 and 3 unlit.
     */
    private void resetUI() {
        headbgll.setSelected(true);
        sswichIV1.setSelected(false);
        sswichIV2.setSelected(false);
        sswichIV3.setSelected(false);
        itemll1.setSelected(false);
        itemll2.setSelected(false);
        itemll3.setSelected(false);
        swichIV1.setSelected(false);
        swichIV2.setSelected(false);
        swichIV3.setSelected(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.roomll: // 房间
                getRoomList();
                break;
            case R.id.swichll1: // 单
                resetUI();
                sswichIV1.setSelected(true);
                itemll1.setSelected(true);
                swichIV1.setSelected(true);
                // Names in channels this type no longer uses are cleared, so widening the type
                // again requires picking them anew.
                switch_type = "single";
                swichTV2.setText("");
                swichTV3.setText("");
                break;
            case R.id.swichll2: // 双
                resetUI();
                sswichIV2.setSelected(true);
                itemll1.setSelected(true);
                swichIV1.setSelected(true);
                itemll2.setSelected(true);
                swichIV2.setSelected(true);
                switch_type = "twins";
                swichTV3.setText("");
                break;
            case R.id.swichll3: // 三
                resetUI();
                sswichIV3.setSelected(true);
                itemll1.setSelected(true);
                itemll2.setSelected(true);
                itemll3.setSelected(true);

                swichIV1.setSelected(true);
                swichIV2.setSelected(true);
                swichIV3.setSelected(true);
                switch_type = "triplets";
                break;
            case R.id.itemll1: // 一路
                selectSwitch = 1;
                getRoomSwitch(null);
                break;
            case R.id.itemll2: // 二路
                // Channel 2 ignores taps for single and channel 3 for anything but triplets, so
                // selectSwitch never names a channel the type lacks.
                if ("single".equals(switch_type)) break;
                selectSwitch = 2;
                getRoomSwitch(null);
                break;
            case R.id.itemll3: // 三路
                if (!"triplets".equals(switch_type)) break;
                selectSwitch = 3;
                getRoomSwitch(null);
                break;
            case R.id.sumbitTV: // 提交
                // Checks stop at the first gap; example: for twins with channel 1 set and channel
                // 2 empty, the toast asks for the second channel and nothing is sent.
                if (TextUtils.isEmpty(roomID)) {
                    ToastUtils.show(ctx, "请选择房间");
                    return;
                }
                if (TextUtils.isEmpty(swichTV1.getText().toString())) {
                    ToastUtils.show(ctx, "请选择第一路智能开关");
                    return;
                }
                if (!"single".equals(switch_type) && TextUtils.isEmpty(swichTV2.getText().toString())) {
                    ToastUtils.show(ctx, "请选择第二路智能开关");
                    return;
                }
                if ("triplets".equals(switch_type) && TextUtils.isEmpty(swichTV3.getText().toString())) {
                    ToastUtils.show(ctx, "请选择第三路智能开关");
                    return;
                }
                smartSwitchAdd();
                break;
        }
    }

    /**
     * 新增开关
     */
    private void smartSwitchAdd() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", App.getInstance().getUserBean().getAuthorization());
        jsonObject.put("msg_type", "app_switch_add");
        jsonObject.put("app_interface_tag", "android");
        jsonObject.put("phone", App.getInstance().getUserBean().getPhone());
        // roomID stays a string elsewhere and is converted only here.
        jsonObject.put("room_id", StringUtils.string2Int(roomID));
        jsonObject.put("switch_type", switch_type);
        // Names go in channel order; example: triplets sends three names, twins two, single only
        // channel 1.
        ArrayList<String> list = new ArrayList();
        list.add(swichTV1.getText().toString());
        if ("twins".equals(switch_type)) {
            list.add(swichTV2.getText().toString());
        }
        if ("triplets".equals(switch_type)) {
            list.add(swichTV2.getText().toString());
            list.add(swichTV3.getText().toString());
        }
        jsonObject.put("switchs", list);
        MqttEngine.getInstance(ctx).publishLimit(jsonObject.toJSONString(), "api_send");
    }

    /**
     * 生成智能开关回执
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "app_switch_add_re")
    private void smartSwitchAddBack(String s) {
        JSONObject data = JSONUtil.parseObject(s, JSONObject.class);
        if (data == null) return;
        String msg = data.getString("msg");
        // Any code other than the string 0 shows the server message and leaves the form as it was
        // for another try.
        if (!"0".equals(data.getString("code"))) {
            ToastUtils.show(ctx, msg);
        } else {
            // The data field carries the new control-device id that the learning screen needs.
            ctrl_dev_id = data.getString("data");
            showAddSuccess();
        }
    }

    /**
     * 功能配置 成功
     */
    private void showAddSuccess() {
        UIDialog.showCenterDialog(ctx, "智能开关添加成功!", new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                Bundle bundle = new Bundle();
                bundle.putString("ctrl_dev_id", ctrl_dev_id + "");
                // Subscribers of these two tags receive the room id of the new switch.
                EventBus.getDefault().post(roomID, "FgDeviceRefresh");
                EventBus.getDefault().post(roomID, "MainSelectRoom");
                // This screen stays open underneath; SmartControlActivity finishes it after
                // learning succeeds.
                IntentUtil.startActivity(ctx, SmartControlActivity.class, bundle);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
