/*
 * Lets the user name an RF remote and choose its room, then sends an add or edit request over MQTT
 * and reacts to the reply. onCreate reads the controller id, function number, mode, room and
 * current name from the launching bundle. Submit checks the name and room, then calls
 * sendEditDevice or sendCreateDevice depending on whether type is "editType". The room list is
 * loaded over HTTP only when first needed, and both it and the MQTT replies arrive through
 * EventBus subscribers that are registered in onCreate and unregistered in onDestroy. A success
 * dialog tells other screens the room id and closes this screen and RFManageActivity.
 */
package com.sellavia.hoopeu.activity.main.shepin;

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

public class RFNamedActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = RFNamedActivity.class.getSimpleName();
    private EditText nameET;
    private TextView roomTV;
    /**
     * Cached room list, null until the first non-empty getDeviceRooms reply; its order matches the
     * names shown in the room picker, so a picked position indexes straight back into it.
     */
    private ArrayList<RoomBean> roomBeans;
    //方法序号
    private String func_num;
    //父设备ID
    private String ctrl_dev_id;
    //子设备序号数组
    private JSONArray jsonArray;
    /**
     * Room id and name start from the bundle and are replaced when the user picks a room; an empty
     * roomID blocks submission.
     */
    private String roomID;
    private String roomName;
    /**
     * When it equals "editType", submit sends an edit request; any other value, including null,
     * sends an add request.
     */
    private String type;
    private String ctrl_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rfnamed);
        setStatusBarLightMode();
        // Registering here lets the private @Subscriber methods receive the room list and the MQTT
        // replies; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        ctrl_dev_id = getIntentFromBundle("ctrl_dev_id");
        //方法序号
        func_num = getIntentFromBundle("func_num");
        type = getIntentFromBundle("type");
        roomID = getIntentFromBundle("room_id");
        roomName = getIntentFromBundle("room_name");
        ctrl_name = getIntentFromBundle("ctrl_name");
        //子设备序号数组
        jsonArray = JSONUtil.parseObject(getIntentFromBundle("functions"), JSONArray.class);
        if (jsonArray == null) {
            jsonArray = new JSONArray();
        }
        initView();
        InputManagerHelper.attachToActivity(ctx).
                bind((KeyboardListenLayout) findViewById(R.id.containerll))
                .offset(10);
    }

    private void initView() {
        setBack();
        setTopTitle("射频遥控命名");
        roomTV = (TextView) findViewById(R.id.roomTV);
        nameET = (EditText) findViewById(R.id.nameET);
        findViewById(R.id.selectTV).setOnClickListener(this);
        findViewById(R.id.sumbitTV).setOnClickListener(this);
        nameET.setText(ctrl_name);
        // Puts the cursor after the prefilled name so typing appends to it.
        nameET.setSelection(nameET.length());
        roomTV.setText(roomName);
        nameET.setFilters(new InputFilter[]{new MyInputFilter()});
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.selectTV:
                getRoomList();
                break;
            case R.id.sumbitTV:
                // The keyboard is hidden first; the trimmed name must be non-empty and a room
                // chosen before anything is sent, so a name of only spaces trims to "" and is
                // rejected.
                KeyboardUtils.hideSoftInput(ctx);
                String name = this.nameET.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.show(ctx, "名字不能为空");
                    return;
                }
                if (TextUtils.isEmpty(roomID)) {
                    ToastUtils.show(ctx, "请选择房间");
                    return;
                }
                // Calling equals on the constant keeps a null type from throwing and sends it down
                // the add path.
                if ("editType".equals(type)) {
                    sendEditDevice(name);
                } else {
                    sendCreateDevice(name);
                }
                break;
        }
    }

    //获取所有房间
    private void getRoomList() {
        // The first tap starts the HTTP fetch and returns without a dialog; the reply reaches
        // getDevicesRooms, which caches the list and calls back here so the else branch builds the
        // names and shows the picker.
        if (roomBeans == null) {
            HttpService.getInstance().getDeviceRooms(ctx, "getDeviceRooms", App.getInstance().getUserBean().getDeviceId());
        } else {
            String[] names = new String[roomBeans.size()];
            for (int i = 0; i < roomBeans.size(); i++) {
                names[i] = roomBeans.get(i).roomName;
            }
            showRoomSelect(names);
        }
    }

    //获取所有房间 返回
    @Subscriber(mode = ThreadMode.MAIN, tag = "getDeviceRooms")
    private void getDevicesRooms(ArrayList<RoomBean> beans) {
        // An empty or null list leaves roomBeans null, so the next tap fetches again instead of
        // opening an empty picker.
        if (beans == null || beans.size() == 0) {
            ToastUtils.show(ctx, "暂无房间");
            return;
        }
        roomBeans = beans;
        getRoomList();
    }

    private void showRoomSelect(final String[] rooms) {
        final ActionSheetDialog dialog = new ActionSheetDialog(ctx, rooms, null);
        dialog.itemTextColor(ContextCompat.getColor(ctx, R.color.tv_gray51));
        dialog.isTitleShow(false).show();
        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                //设置房间信息
                dialog.dismiss();
                roomTV.setText(rooms[position]);
                roomName = rooms[position];
                // Position is valid in roomBeans because rooms was built from it in the same
                // order.
                roomID = roomBeans.get(position).roomId;
            }
        });
    }

    //创建设备
    private void sendCreateDevice(String name) {
        // Builds the add request from the user token and phone, the numeric forms of the bundle
        // ids, the chosen room and study_state "1"; the reply is handled by sendCreateDeviceBack
        // on tag app_pt2262_add_re.
        JSONObject object = new JSONObject();
        object.put("token", App.getInstance().getUserBean().getAuthorization());
        object.put("msg_type", "app_pt2262_add");
        object.put("app_interface_tag", "android");
        object.put("phone", App.getInstance().getUserBean().getPhone());
        //父设备ID
        object.put("ctrl_dev_id", StringUtils.string2Int(ctrl_dev_id));
        //子设备名称
        object.put("ctrl_dev_name", name);
        //方法序号
        object.put("func_num", StringUtils.string2Int(func_num));
        //子设备序号数组
        object.put("functions", jsonArray);
        //房间id
        object.put("room_id", StringUtils.string2Int(roomID));
        //房间名
        object.put("room_name", roomName);
        //学习状态
        object.put("study_state", "1");
        MqttEngine.getInstance(ctx).publishLimit(object.toJSONString(), "api_send");
    }

    //修改设备
    private void sendEditDevice(String name) {
        JSONObject object = new JSONObject();
        object.put("token", App.getInstance().getUserBean().getAuthorization());
        // The payload matches sendCreateDevice except for msg_type, so a field change has to be
        // made in both; the reply arrives on app_pt2262_edit_re.
        object.put("msg_type", "app_pt2262_edit");
        object.put("app_interface_tag", "android");
        object.put("phone", App.getInstance().getUserBean().getPhone());
        //父设备ID
        object.put("ctrl_dev_id", StringUtils.string2Int(ctrl_dev_id));
        //子设备名称
        object.put("ctrl_dev_name", name);
        //方法序号
        object.put("func_num", StringUtils.string2Int(func_num));
        //子设备序号数组
        object.put("functions", jsonArray);
        //房间id
        object.put("room_id", StringUtils.string2Int(roomID));
        //房间名
        object.put("room_name", roomName);
        //学习状态
        object.put("study_state", "1");
        MqttEngine.getInstance(ctx).publishLimit(object.toJSONString(), "api_send");
    }

    //修改设备回传
    @Subscriber(mode = ThreadMode.MAIN, tag = "app_pt2262_edit_re")
    private void sendEditDeviceBack(String state) {
        // Replies that fail to parse are dropped silently; a code other than "0" shows the server
        // message, and only "0" opens the success dialog.
        JSONObject jsonObj = JSONUtil.parseObject(state, JSONObject.class);
        if (jsonObj == null) {
            return;
        }
        String msg = jsonObj.getString("msg");
        String code = jsonObj.getString("code");
        if (!"0".equals(code)) {
            ToastUtils.show(ctx, msg);
            return;
        }
        showControlDialog("射频遥控器修改成功");
    }

    //创建设备回传
    @Subscriber(mode = ThreadMode.MAIN, tag = "app_pt2262_add_re")
    private void sendCreateDeviceBack(String state) {
        // Handles the reply the same way as sendEditDeviceBack and differs only in the success
        // text.
        JSONObject jsonObj = JSONUtil.parseObject(state, JSONObject.class);
        if (jsonObj == null) {
            return;
        }
        String msg = jsonObj.getString("msg");
        String code = jsonObj.getString("code");
        if (!"0".equals(code)) {

            ToastUtils.show(ctx, msg);
            return;
        }
        showControlDialog("射频遥控器添加成功");
    }

    private void showControlDialog(String data) {
        final NormalDialog dialog = new NormalDialog(ctx);
        dialog.isTitleShow(false)
                .content(data)
                .contentGravity(Gravity.CENTER)
                .showAnim(new ZoomInEnter())
                .dismissAnim(new ZoomOutExit())
                .contentTextSize(16)
                .btnNum(1)
                .btnText("我知道了")
                .btnTextColor(ContextCompat.getColor(ctx, R.color.tv_blue))
                .widthScale(0.8f)
                .show();
        // Back and outside taps cannot dismiss the dialog, so the button is the only way out and
        // its refresh and close steps always run once the dialog is shown.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnBtnClickL(new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                dialog.superDismiss();
                // Posts the chosen room id on two tags so listening screens can refresh and switch
                // to that room, then asks ActivityManager to close the screen registered under
                // RFManageActivity.TAG before postDelayFinish(500) closes this one.
                EventBus.getDefault().post(roomID, "FgDeviceRefresh");
                EventBus.getDefault().post(roomID, "MainSelectRoom");
                ActivityManager.getInstance().finsihActivity(RFManageActivity.TAG);
                postDelayFinish(500);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
