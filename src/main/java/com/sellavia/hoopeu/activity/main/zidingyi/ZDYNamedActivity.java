/*
 * Collects a name and a room for a custom remote controller and sends them over MQTT as either an
 * add or an edit request, depending on the "type" extra. The launching screen's extras fill the
 * fields in onCreate. The room list is fetched over HTTP on the first tap of the room selector,
 * arrives through an EventBus subscriber and is then cached. Replies to the MQTT requests also
 * arrive on EventBus tags. A successful reply shows a dialog whose button closes the manage
 * screen, notifies other screens and finishes this one. The activity registers with EventBus in
 * onCreate and unregisters in onDestroy.
 */
package com.sellavia.hoopeu.activity.main.zidingyi;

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
 * 自定义遥控器命名
 */
public class ZDYNamedActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = ZDYNamedActivity.class.getSimpleName();
    /**
     * ctrl_dev_id and func_num keep the strings received in the intent and are converted with
     * StringUtils.string2Int only when a request is built.
     */
    private String ctrl_dev_id;
    private String func_num;
    private EditText nameET;
    private TextView roomTV;
    /**
     * roomID starts from the "room_id" extra and is replaced when a room is picked; submit refuses
     * to send while it is empty.
     */
    private String roomID, roomName, ctrl_name;
    /**
     * Function list sent unchanged as the "functions" field of both add and edit requests.
     */
    private JSONArray jsonArray;
    /**
     * Equal to "editType" selects an edit request on submit; any other value, including null,
     * selects an add request.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zdynamed);
        setStatusBarLightMode();
        // Registered before any request can be sent, so the room-list, add and edit replies
        // published on EventBus reach the subscribers below.
        EventBus.getDefault().register(this);
        ctrl_dev_id = getIntentFromBundle("ctrl_dev_id");
        func_num = getIntentFromBundle("func_num");
        type = getIntentFromBundle("type");
        roomID = getIntentFromBundle("room_id");
        roomName = getIntentFromBundle("room_name");
        ctrl_name = getIntentFromBundle("ctrl_name");
        jsonArray = JSONUtil.parseObject(getIntentFromBundle("functions"), JSONArray.class);
        // If parsing yields null, an empty array is used, so requests carry [] rather than null
        // for "functions".
        if (jsonArray == null) jsonArray = new JSONArray();
        initView();
        InputManagerHelper.attachToActivity(ctx).bind((KeyboardListenLayout) findViewById(R.id.containerll)).offset(10);
    }

    private void initView() {
        setBack();
        setTopTitle("自定义遥控器命名");
        roomTV = findViewById(R.id.roomTV);
        nameET = findViewById(R.id.nameET);
        findViewById(R.id.selectTV).setOnClickListener(this);
        findViewById(R.id.sumbitTV).setOnClickListener(this);
        nameET.setText(ctrl_name);
        // Puts the cursor after the prefilled name so typing continues at its end.
        nameET.setSelection(nameET.length());
        roomTV.setText(roomName);
        // setFilters replaces the field's filter array, so MyInputFilter is the only filter on the
        // name input.
        nameET.setFilters(new InputFilter[]{new MyInputFilter()});
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selectTV:
                getRoomList();
                break;
            case R.id.sumbitTV:
                KeyboardUtils.hideSoftInput(ctx);
                // The name is trimmed, so input made only of spaces counts as empty and is
                // rejected.
                String name = nameET.getText().toString().trim();
                // The name is checked before the room, so with both missing only the name message
                // shows.
                if (TextUtils.isEmpty(name)) ToastUtils.show(ctx, "名字不能为空");
                else if (TextUtils.isEmpty(roomID)) ToastUtils.show(ctx, "请选择房间");
                else {
                    if ("editType".equals(type)) sendEditDevice(name);
                    else sendCreateDevice(name);
                }
                break;
        }
    }

    /**
     * Null until the first non-empty room list arrives; after that the cached list is reused and
     * not fetched again while this activity lives.
     */
    private ArrayList<RoomBean> roomBeans;

    private void getRoomList() {
        // The first call only requests rooms. The reply reaches getDevicesRooms, which stores the
        // list and calls back here, so the second pass builds the names and opens the sheet.
        if (roomBeans == null) HttpService.getInstance().getDeviceRooms(ctx, "getDeviceRooms", App.getInstance().getUserBean().getDeviceId());
        else {
            String[] data = new String[this.roomBeans.size()];
            // Names are built in roomBeans order, so a sheet position indexes both the name array
            // and roomBeans.
            for (int i = 0; i < this.roomBeans.size(); i++) data[i] = roomBeans.get(i).roomName;
            showRoomSelect(data);
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "getDeviceRooms")
    private void getDevicesRooms(ArrayList<RoomBean> beans) {
        // A null or empty reply leaves roomBeans null, so the next tap on the selector requests
        // the list again.
        if (beans == null || beans.size() == 0) {
            ToastUtils.show(ctx, "暂无房间");
            return;
        }
        this.roomBeans = beans;
        getRoomList();
    }

    private void showRoomSelect(final String[] data) {
        final ActionSheetDialog dialog = new ActionSheetDialog(ctx, data, null);
        dialog.itemTextColor(ContextCompat.getColor(ctx, R.color.tv_gray51));
        dialog.isTitleShow(false).show();
        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                roomTV.setText(data[position]);
                roomName = data[position];
                // Relies on data having been built from roomBeans in the same order; for example,
                // position 2 gives the third name and the third room's roomId.
                roomID = roomBeans.get(position).roomId;
            }
        });
    }

    /**
     * Builds the add request. It differs from sendEditDevice only in msg_type, and its reply comes
     * back on the "app_other_add_re" tag.
     */
    private void sendCreateDevice(String name) {
        JSONObject object = new JSONObject();
        object.put("token", App.getInstance().getUserBean().getAuthorization());
        object.put("msg_type", "app_other_add");
        object.put("app_interface_tag", "android");
        object.put("phone", App.getInstance().getUserBean().getPhone());
        object.put("ctrl_dev_id", StringUtils.string2Int(ctrl_dev_id));
        object.put("ctrl_dev_name", name);
        object.put("func_num", StringUtils.string2Int(func_num));
        object.put("functions", jsonArray);
        object.put("room_id", StringUtils.string2Int(roomID));
        object.put("room_name", roomName);
        MqttEngine.getInstance(ctx).publishLimit(object.toJSONString(), "api_send");
    }

    /**
     * Same fields as an add request but with msg_type "app_other_edit"; the reply arrives on
     * "app_other_edit_re".
     */
    private void sendEditDevice(String name) {
        JSONObject object = new JSONObject();
        object.put("token", App.getInstance().getUserBean().getAuthorization());
        object.put("msg_type", "app_other_edit");
        object.put("app_interface_tag", "android");
        object.put("phone", App.getInstance().getUserBean().getPhone());
        object.put("ctrl_dev_id", StringUtils.string2Int(ctrl_dev_id));
        object.put("ctrl_dev_name", name);
        object.put("func_num", StringUtils.string2Int(func_num));
        object.put("functions", jsonArray);
        object.put("room_id", StringUtils.string2Int(roomID));
        object.put("room_name", roomName);
        MqttEngine.getInstance(ctx).publishLimit(object.toJSONString(), "api_send");
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "app_other_edit_re")
    private void sendEditDeviceBack(String msg) {
        // Only code "0" counts as success; any other code, including a missing one, shows the
        // reply's msg as a toast. A reply that does not parse to an object is ignored without a
        // message.
        JSONObject object = JSONUtil.parseObject(msg, JSONObject.class);
        if (object == null) return;
        String error = object.getString("msg");
        String code = object.getString("code");
        if (!"0".equals(code)) {
            ToastUtils.show(ctx, error);
            return;
        }
        showControlDialog("遥控器修改成功");
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "app_other_add_re")
    private void sendCreateDeviceBack(String msg) {
        JSONObject object = JSONUtil.parseObject(msg, JSONObject.class);
        if (object == null) return;
        String error = object.getString("msg");
        String code = object.getString("code");
        if (!"0".equals(code)) {
            ToastUtils.show(ctx, error);
            return;
        }
        showControlDialog("遥控器添加成功");
    }

    private void showControlDialog(String msg) {
        final NormalDialog dialog = new NormalDialog(ctx);
        dialog.isTitleShow(false)
                .content(msg)
                .contentGravity(Gravity.CENTER)
                .showAnim(new ZoomInEnter()).dismissAnim(new ZoomOutExit())
                .contentTextSize(16)
                .btnNum(1)
                .btnText("我知道了")
                .btnTextColor(ContextCompat.getColor(ctx, R.color.tv_blue))
                .widthScale(0.8f)
                .show();
        // With both flags off, the dialog closes only through its button, so the steps in the
        // button handler are the only way out of it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnBtnClickL(new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                dialog.superDismiss();
                ActivityManager.getInstance().finsihActivity(ZDYManageActivity.TAG);//关闭上一个页面
                // Both events carry the chosen roomID, under the "FgDeviceRefresh" and
                // "MainSelectRoom" tags, to their subscribers elsewhere in the app.
                EventBus.getDefault().post(ZDYNamedActivity.this.roomID, "FgDeviceRefresh");
                EventBus.getDefault().post(ZDYNamedActivity.this.roomID, "MainSelectRoom");
                postDelayFinish(500);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops replies that arrive after the screen closes from reaching this
        // instance.
        EventBus.getDefault().unregister(this);
    }
}
