/*
 * Shows the devices of one room in a swipeable list and lets the user switch, configure, open, add
 * or delete them, with all traffic going over MQTT. getRoomDevice publishes a list request tagged
 * with roomId, and the reply arrives on the EventBus tag app_room_devices_re, where it replaces
 * mBeans and the adapter contents. Switch taps, camera requests and deletes publish messages whose
 * app_interface_tag carries page (this fragment's index) and usually the row position. Their *_re
 * replies are dropped unless the page matches, then update mBeans and redraw. A 10-second Handler
 * timeout shows errorIV when no list reply came, and the refresh flag defers a reload to onResume.
 */
package com.sellavia.hoopeu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.classic.adapter.BaseAdapterHelper;
import com.classic.adapter.CommonRecyclerAdapter;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.sellavia.common.utils.DensityUtils;
import com.sellavia.common.utils.IntentUtil;
import com.sellavia.common.utils.StringUtils;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.common.view.VerticalSwipeRefreshLayout;
import com.sellavia.common.view.itemdecoration.RecycleViewDivider;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.main.BaoJingLogListActivity;
import com.sellavia.hoopeu.activity.main.BaoJingSetActivity;
import com.sellavia.hoopeu.activity.main.LightSetActivity;
import com.sellavia.hoopeu.activity.main.MicSetActivity;
import com.sellavia.hoopeu.activity.main.chuangan.SenseSelectActivity;
import com.sellavia.hoopeu.activity.main.jiadian.ControlAirActivity;
import com.sellavia.hoopeu.activity.main.jiadian.ControlAudioActivity;
import com.sellavia.hoopeu.activity.main.jiadian.ControlFanActivity;
import com.sellavia.hoopeu.activity.main.jiadian.ControlIPTVActivity;
import com.sellavia.hoopeu.activity.main.jiadian.ControlPJTActivity;
import com.sellavia.hoopeu.activity.main.jiadian.ControlSTBActivity;
import com.sellavia.hoopeu.activity.main.jiadian.ControlTVActivity;
import com.sellavia.hoopeu.activity.main.jiadian.SelectJiaDianControlListActivity;
import com.sellavia.hoopeu.activity.main.look.PlayActivity;
import com.sellavia.hoopeu.activity.main.shepin.RFManageActivity;
import com.sellavia.hoopeu.activity.main.shepin.RFShowActivity;
import com.sellavia.hoopeu.activity.main.zhineng.SmartManageActivity;
import com.sellavia.hoopeu.activity.main.zidingyi.ZDYManageActivity;
import com.sellavia.hoopeu.activity.main.zidingyi.ZDYShowActivity;
import com.sellavia.hoopeu.bean.DeviceBean;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.common.LazyBaseFragment;
import com.sellavia.hoopeu.engine.MqttEngine;
import com.sellavia.hoopeu.utils.CommomUtil;
import com.sellavia.hoopeu.utils.JSONUtil;
import com.sellavia.hoopeu.view.dialog.UIDialog;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * One instance exists per room page. index tells this instance's replies apart from those of other
 * instances, and roomId filters list replies and refresh events. EventBus subscriptions start in
 * initData and end in onDestroy.
 */
public class Fg_Device extends LazyBaseFragment implements View.OnClickListener {
    public static final String TAG = Fg_Device.class.getSimpleName();
    /**
     * Read from the arguments in initData and compared with .equals against event payloads, so it
     * must be non-null before any subscriber runs. It also doubles as the app_interface_tag of the
     * list request.
     */
    private String roomId;
    /**
     * Written as "page" into every control, camera and delete request; each matching reply handler
     * returns early when the echoed page differs.
     */
    private int index;
    private TextView sumbitTV;
    private VerticalSwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Backing list of the adapter. A successful list reply replaces it with a new list, and the
     * "position" echoed in control replies is used directly as an index into it.
     */
    private ArrayList<DeviceBean> mBeans;
    private CommonRecyclerAdapter<DeviceBean> mAdapter;
    private SwipeMenuRecyclerView swipeMenuRefreshLayout;
    /**
     * Set by the FgDeviceRefresh event or by choosing an add-device option. onResume consumes it
     * to reload exactly once.
     */
    private boolean refresh;
    private TextView errorIV;

    /**
     * Cleared when a list request is sent and set when a reply for this room arrives. The timeout
     * message reads it to decide whether to show the error view.
     */
    private boolean hasDataBack;
    /**
     * new Handler() binds to the looper of the thread that constructs the fragment. Message 0 is
     * the load timeout scheduled by getRoomDevice.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Always stops the spinner. errorIV is shown only if no matching list reply arrived in
            // the 10 seconds since the last request.
            if(msg.what == 0){
                mSwipeRefreshLayout.setRefreshing(false);
                errorIV.setVisibility(hasDataBack?View.GONE:View.VISIBLE);
            }
        }
    };

    /**
     * The index and room id go into the fragment arguments, which Android keeps when it recreates
     * the fragment. initData reads them back from there rather than from fields.
     */
    public static Fg_Device newInstance(int index, String roomId) {
        Fg_Device fragment = new Fg_Device();
        Bundle args = new Bundle();
        args.putString("roomId", roomId);
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View initView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = layoutInflater.inflate(R.layout.fg_device, container, false);
        return view;
    }

    @Override
    protected void initData() {
        // The order matters: errorIV must be bound before getRoomDevice touches it, and mBeans and
        // mAdapter must exist before any list reply is handled.
        roomId = getArguments().getString("roomId");
        index = getArguments().getInt("index");
        errorIV = getView().findViewById(R.id.errorIV);
        errorIV.setOnClickListener(this);
        // Registering before getRoomDevice publishes means the reply cannot arrive while no
        // subscriber is listening.
        EventBus.getDefault().register(this);
        initSwipeRefreshLayout();
        initSwipeRV();
        getRoomDevice();
    }

    private void initSwipeRefreshLayout() {
        //设备列表
        mSwipeRefreshLayout = getView().findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(android.R.color.holo_blue_bright), getResources().getColor(android.R.color.holo_green_light),
                getResources().getColor(android.R.color.holo_orange_light), getResources().getColor(android.R.color.holo_red_light));
        // Pull-to-refresh repeats the same list request. The spinner is stopped either by the
        // matching reply or by the 10-second timeout.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getRoomDevice();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so later resumes without a new event do not fetch
        // again.
        if (refresh) {
            refresh = false;
            getRoomDevice();
        }
    }

    //刷新设备列表
    @Subscriber(mode = ThreadMode.MAIN, tag = "FgDeviceRefresh")
    private void FgDeviceRefresh(String roomId) {
        // Only marks the list stale; the actual reload waits until this fragment resumes. A null
        // payload simply fails the equals check.
        if (this.roomId.equals(roomId)) refresh = true;
    }

    //删除设备成功后刷新
    @Subscriber(mode = ThreadMode.MAIN, tag = "delDevideRefresh")
    private void delDevideRefresh(JSONObject json) {
        // The payload is a JSON object with roomId and deviceId. The row is removed locally
        // without asking the server again.
        if (json == null) return;
        String roomId = json.getString("roomId");
        String deviceId = json.getString("deviceId");
        json.getString("deviceType");

        if (this.roomId.equals(roomId)) {
            int position = -1;
            // The loop keeps the last index whose deviceId matches. When nothing matches, position
            // stays -1 and the list is left unchanged.
            for (int i = 0; i < mBeans.size(); i++) {
                if (deviceId.equals(mBeans.get(i).deviceId)) position = i;
            }
            if (position != -1) {
                mBeans.remove(position);
                // replaceAll receives mBeans itself, which already has the row removed.
                mAdapter.replaceAll(mBeans);
            }

        }
    }

    private void initSwipeRV() {

        swipeMenuRefreshLayout = getView().findViewById(R.id.swipeMenuRefreshLayout);
        // Together with the 10dp top padding, this leaves a gap above the first row while rows
        // still scroll through the padded area.
        swipeMenuRefreshLayout.setClipToPadding(false);
        swipeMenuRefreshLayout.setPadding(0, DensityUtils.dp2px(ctx, 10), 0, 0);//相当于margin 是内边距
        swipeMenuRefreshLayout.setLayoutManager(new LinearLayoutManager(ctx));
        swipeMenuRefreshLayout.addItemDecoration(new RecycleViewDivider(
                ctx, 0,
                DensityUtils.dp2px(ctx, 10), ContextCompat.getColor(ctx, R.color.tv_grayf3), false));//分割线
        // Starts empty so the adapter has a list before the first reply. getRoomDeviceBack later
        // swaps in a fresh list.
        mBeans = new ArrayList<>();

        mAdapter = new CommonRecyclerAdapter<DeviceBean>(ctx, R.layout.item_maindevice, mBeans) {
            @Override
            public void onUpdate(BaseAdapterHelper helper, DeviceBean item, int position) {
                SwipeMenuLayout swipeMenuLayout = helper.getView(R.id.swipeMenuLayout);
                helper.setText(R.id.nameTV, item.name);
                ImageView switchIV = helper.getView(R.id.swichIV);
                switchIV.setSelected("1".equals(item.status));
                switchIV.setVisibility("-1".equals(item.status) ? View.GONE : View.VISIBLE);
                helper.setImageResource(R.id.deviceIV, item.getIconRes());
                swipeMenuLayout.setSwipeEnable(false);
                helper.setVisible(R.id.logTV, false);
                helper.setVisible(R.id.delTV, false);
                helper.setVisible(R.id.setTV, false);
                //灯光：0  安防：1  摄像头：2  mic：3  其他：智能设备
                if ("0".equals(item.deviceType)) {
                    //灯光
                    swipeMenuLayout.setSwipeEnable(true);
                    helper.setVisible(R.id.setTV, true);
                } else if ("1".equals(item.deviceType)) {
                    //安防
                    swipeMenuLayout.setSwipeEnable(true);
                    helper.setVisible(R.id.setTV, true);
                    helper.setVisible(R.id.logTV, true);
                } else if ("2".equals(item.deviceType)) {
                    //摄像头
                } else if ("3".equals(item.deviceType)) {
                    //mic
                    swipeMenuLayout.setSwipeEnable(true);
                    helper.setVisible(R.id.setTV, true);
                } else {
                    //智能
                    swipeMenuLayout.setSwipeEnable(true);
                    helper.setVisible(R.id.delTV, true);
                }
                // The tap sends the opposite of the current state: status "1" asks for off,
                // anything else asks for on. The position captured here is the adapter position at
                // bind time, and the reply uses it to pick the row to update. Other types, such as
                // "ir" or "pt2262", only vibrate.
                switchIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("-1".equals(item.status)) return;
                        ((BaseActivity) ctx).setVibrator();
                        if ("0".equals(item.deviceType)) {
                            if ("1".equals(item.status)) {
                                controLightAndlGuard(position, "ni_light_ctrl", "light_state", "off");
                            } else {
                                controLightAndlGuard(position, "ni_light_ctrl", "light_state", "on");
                            }
                        } else if ("3".equals(item.deviceType)) {
                            if ("1".equals(item.status)) {
                                controLightAndlGuard(position, "mute_ctrl", "mute_state", "off");
                            } else {
                                controLightAndlGuard(position, "mute_ctrl", "mute_state", "on");
                            }
                        } else if ("1".equals(item.deviceType)) {
                            if ("1".equals(item.status)) {
                                controLightAndlGuard(position, "guard_ctrl", "guard_state", "off");
                            } else {
                                controLightAndlGuard(position, "guard_ctrl", "guard_state", "on");
                            }
                        } else if ("sensor".equals(item.deviceType)) {
                            // Sensors use "1" and "0" instead of on and off, and
                            // controSensorSwitchBack checks those same values when it reads them
                            // back from the tag.
                            if ("1".equals(item.status)) {
                                controSensorSwitch(position, item.sensor_id, "0");
                            } else {
                                controSensorSwitch(position, item.sensor_id, "1");
                            }
                        } else if ("switch".equals(item.deviceType)) {
                            if ("1".equals(item.status)) {
                                controSmartSwitch(position, item.switch_id, item.serial_id, "off");
                            } else {
                                controSmartSwitch(position, item.switch_id, item.serial_id, "on");
                            }
                        }
                    }
                });

                helper.setOnClickListener(R.id.delTV, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes the swipe menu before the confirmation dialog opens. The delete
                        // request is sent only if the user confirms.
                        swipeMenuLayout.smoothCloseMenu();
                        showDeleteDevicDialog(position, item);
                    }
                });
                helper.setOnClickListener(R.id.setTV, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The bundle stays empty, so the settings and log screens get no device
                        // data from this fragment.
                        Bundle bundle = new Bundle();
                        if ("0".equals(item.deviceType)) {
                            //灯光设置
                            IntentUtil.startActivity(ctx, LightSetActivity.class, bundle);
                        } else if ("1".equals(item.deviceType)) {
                            //安防设置
                            IntentUtil.startActivity(ctx, BaoJingSetActivity.class, bundle);
                        } else if ("3".equals(item.deviceType)) {
                            IntentUtil.startActivity(ctx, MicSetActivity.class, bundle);
                        }
                        swipeMenuLayout.smoothCloseMenu();
                    }
                });
                helper.setOnClickListener(R.id.logTV, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        if ("1".equals(item.deviceType)) {
                            //安防日志
                            IntentUtil.startActivity(ctx, BaoJingLogListActivity.class, bundle);
                        }
                        swipeMenuLayout.smoothCloseMenu();
                    }
                });

            }
        };
        // The footer holds the add button. Its clicks go to this fragment's onClick, which opens
        // the add-device sheet.
        View footView = getLayoutInflater().inflate(R.layout.layout_adddevice, swipeMenuRefreshLayout, false);
        sumbitTV = footView.findViewById(R.id.addTV);
        sumbitTV.setOnClickListener(this);
        swipeMenuRefreshLayout.addFooterView(footView);
        swipeMenuRefreshLayout.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int i) {
                // The tap opens a different screen depending on deviceType. "2" asks the camera to
                // start pushing video, "pt2262" and "other" open their show screens with deviceId,
                // and "ir" picks a remote-control screen by type_lower, passing deviceId,
                // devicesName and room_id. An ir device whose type_lower is not listed opens
                // nothing. The checks are separate ifs, but since the types differ, at most one
                // matches.
                DeviceBean deviceBean = mBeans.get(i);
                Bundle bundle = new Bundle();
                if ("2".equals(deviceBean.deviceType)) {
                    //摄像头
                    cameraOrder("camera_start_push");
                }
                if ("pt2262".equals(deviceBean.deviceType)) {
                    bundle.putString("deviceId", deviceBean.deviceId);
                    IntentUtil.startActivity(ctx, RFShowActivity.class, bundle);
                }
                if ("other".equals(deviceBean.deviceType)) {
                    bundle.putString("deviceId", deviceBean.deviceId);
                    IntentUtil.startActivity(ctx, ZDYShowActivity.class, bundle);
                }
                if ("ir".equals(deviceBean.deviceType)) {
                    if ("ir_air".equals(deviceBean.type_lower)) {
                        //空调
                        bundle.putString("deviceId", deviceBean.deviceId);
                        bundle.putString("devicesName", deviceBean.name);
                        bundle.putString("room_id", deviceBean.room_id);
                        IntentUtil.startActivity(ctx, ControlAirActivity.class, bundle);
                    } else if ("ir_tv".equals(deviceBean.type_lower)) {//电视
                        bundle.putString("deviceId", deviceBean.deviceId);
                        bundle.putString("devicesName", deviceBean.name);
                        bundle.putString("room_id", deviceBean.room_id);
                        IntentUtil.startActivity(ctx, ControlTVActivity.class, bundle);
                    } else if ("ir_stb".equals(deviceBean.type_lower)) {//机顶盒
                        bundle.putString("deviceId", deviceBean.deviceId);
                        bundle.putString("devicesName", deviceBean.name);
                        bundle.putString("room_id", deviceBean.room_id);
                        IntentUtil.startActivity(ctx, ControlSTBActivity.class, bundle);
                    } else if ("ir_iptv".equals(deviceBean.type_lower)) {//网络电视
                        bundle.putString("deviceId", deviceBean.deviceId);
                        bundle.putString("devicesName", deviceBean.name);
                        bundle.putString("room_id", deviceBean.room_id);
                        IntentUtil.startActivity(ctx, ControlIPTVActivity.class, bundle);
                    } else if ("ir_sound".equals(deviceBean.type_lower)) {//音响
                        bundle.putString("deviceId", deviceBean.deviceId);
                        bundle.putString("devicesName", deviceBean.name);
                        bundle.putString("room_id", deviceBean.room_id);
                        IntentUtil.startActivity(ctx, ControlAudioActivity.class, bundle);
                    } else if ("ir_proj".equals(deviceBean.type_lower)) {//投影
                        bundle.putString("deviceId", deviceBean.deviceId);
                        bundle.putString("devicesName", deviceBean.name);
                        bundle.putString("room_id", deviceBean.room_id);
                        IntentUtil.startActivity(ctx, ControlPJTActivity.class, bundle);
                    } else if ("ir_fan".equals(deviceBean.type_lower)) { //风扇
                        bundle.putString("deviceId", deviceBean.deviceId);
                        bundle.putString("devicesName", deviceBean.name);
                        bundle.putString("room_id", deviceBean.room_id);
                        IntentUtil.startActivity(ctx, ControlFanActivity.class, bundle);
                    }
                }
            }
        });
    }

    //摄像头实时视频控制
    private void cameraOrder(String order) {
        // Sent to the hoopeu_device topic with the page tag, so cameraOrderBack can ignore replies
        // meant for other pages. It is sent with "camera_start_push" on a camera-row tap and
        // "camera_stop_push" when the player returns.
        JSONObject body = new JSONObject();
        body.put("msg_type", "camera_order");
        body.put("device_id", App.getInstance().getUserBean().getDeviceId());
        body.put("user_id", App.getInstance().getUserBean().getPhone());
        JSONObject tag = new JSONObject();
        tag.put("traget", "androidDevice");
        tag.put("page", index);
        body.put("app_interface_tag", tag);
        JSONObject msg = new JSONObject();
        msg.put("order", order);
        body.put("msg", msg);
        MqttEngine.getInstance(ctx).publishLimit(body.toJSONString(), "hoopeu_device");
    }

    //摄像头控制返回
    @Subscriber(mode = ThreadMode.MAIN, tag = "camera_order_re")
    private void cameraOrderBack(String data) {
        // Only camera_start_push replies are acted on. ret "1" opens the player, "0" and "2" show
        // failure toasts, and any other value is ignored.
        JSONObject json = JSONUtil.parseObject(data, JSONObject.class);
        if (json == null) return;
        JSONObject app_interface_tag = JSONUtil.parseObject(json.getString("app_interface_tag"), JSONObject.class);
        if (app_interface_tag == null) return;
        int page = app_interface_tag.getIntValue("page");
        if (page != index) return;
        String order = json.getString("order");
        if ("camera_start_push".equals(order)) {
            String ret = json.getString("ret");
            if ("1".equals(ret)) {
                //开启视频   启动摄像头视频
                if (!App.getInstance().isJump) {
                    App.getInstance().isJump = true;
                    ToastUtils.show(ctx, "请求成功，即将开始播放");
                    startActivityForResult(new Intent(ctx, PlayActivity.class),1000);
                }
            } else if ("0".equals(ret)) {
                ToastUtils.show(ctx, "摄像头打开失败");
            } else if ("2".equals(ret)) {
                ToastUtils.show(ctx, "摄像头权限已关闭");
            }
        }
    }

    //控制灯光返回
    @Subscriber(mode = ThreadMode.MAIN, tag = "ni_light_ctrl_re")
    private void controlLightBack(String data) {
        // The echoed position indexes mBeans directly. With ret "1", light_state "on" sets status
        // "1" and any other state sets "0"; for example, ret "1" with "off" turns the row's switch
        // off. Any ret other than "1" leaves the row unchanged and shows a failure toast.
        JSONObject json = JSONUtil.parseObject(data, JSONObject.class);
        if (json == null) return;
        JSONObject app_interface_tag = JSONUtil.parseObject(json.getString("app_interface_tag"), JSONObject.class);
        if (app_interface_tag == null) return;
        int position = app_interface_tag.getIntValue("position");
        int page = app_interface_tag.getIntValue("page");
        if (page != index) return;
        String ret = json.getString("ret");
        String light_state = json.getString("light_state");
        if ("1".equals(ret)) {
            if ("on".equals(light_state)) {
                ToastUtils.show(ctx, "开启成功");
                mBeans.get(position).status = "1";
            } else {
                ToastUtils.show(ctx, "关闭成功");
                mBeans.get(position).status = "0";
            }
            mAdapter.notifyDataSetChanged();
        } else {
            ToastUtils.show(ctx, "操作失败");
        }
    }

    //控制灯光、安防或mic
    private void controLightAndlGuard(int position, String msg_type, String msgKey, String msgValue) {
        // One sender covers light, guard and mic; the caller picks msg_type and the single key
        // inside msg. Example: a light row at position 2 with status "0" sends msg_type
        // ni_light_ctrl, tag {traget: android, position: 2, page: index} and msg {light_state:
        // on}. The reply echoes the tag, and controlLightBack uses it to update row 2.
        JSONObject body = new JSONObject();
        body.put("device_id", App.getInstance().getUserBean().getDeviceId());
        body.put("msg_type", msg_type);
        JSONObject tag = new JSONObject();
        tag.put("traget", "android");
        tag.put("position", position);
        tag.put("page", index);
        body.put("app_interface_tag", tag);
        body.put("user_id", App.getInstance().getUserBean().getPhone());
        JSONObject msg = new JSONObject();
        msg.put(msgKey, msgValue);
        body.put("msg", msg);
        MqttEngine.getInstance(ctx).publishLimit(body.toJSONString(), "hoopeu_device");
    }


    //控制安防返回
    @Subscriber(mode = ThreadMode.MAIN, tag = "guard_ctrl_re")
    private void controlGuardBack(String data) {
        // Same flow as the light reply but keyed on guard_state. A failed ret opens a centered
        // dialog instead of a toast.
        JSONObject json = JSONUtil.parseObject(data, JSONObject.class);
        if (json == null) return;
        JSONObject app_interface_tag = JSONUtil.parseObject(json.getString("app_interface_tag"), JSONObject.class);
        if (app_interface_tag == null) return;
        int position = app_interface_tag.getIntValue("position");
        int page = app_interface_tag.getIntValue("page");
        if (page != index) return;
        String ret = json.getString("ret");
        String guard_state = json.getString("guard_state");
        if ("1".equals(ret)) {
            if ("on".equals(guard_state)) {
                ToastUtils.show(ctx, "开启成功");
                mBeans.get(position).status = "1";
            } else {
                ToastUtils.show(ctx, "关闭成功");
                mBeans.get(position).status = "0";
            }
            mAdapter.notifyDataSetChanged();
        } else {
            UIDialog.showCenterToastDialog(ctx, "请先处理报警");
        }
    }

    //控制mic返回
    @Subscriber(mode = ThreadMode.MAIN, tag = "mute_ctrl_re")
    private void controlMicBack(String data) {
        // Same flow as the light reply but keyed on mute_state, for rows of type "3".
        JSONObject json = JSONUtil.parseObject(data, JSONObject.class);
        if (json == null) return;
        JSONObject app_interface_tag = JSONUtil.parseObject(json.getString("app_interface_tag"), JSONObject.class);
        if (app_interface_tag == null) return;
        int position = app_interface_tag.getIntValue("position");
        int page = app_interface_tag.getIntValue("page");
        if (page != index) return;
        String ret = json.getString("ret");
        String mute_state = json.getString("mute_state");
        if ("1".equals(ret)) {
            if ("on".equals(mute_state)) {
                ToastUtils.show(ctx, "开启成功");
                mBeans.get(position).status = "1";
            } else {
                ToastUtils.show(ctx, "关闭成功");
                mBeans.get(position).status = "0";
            }
            mAdapter.notifyDataSetChanged();
        } else {
            ToastUtils.show(ctx, "操作失败");
        }
    }


    //控制智能开关
    private void controSmartSwitch(int position, String ctrl_dev_id, String serial_id, String status) {
        // Goes to the api_send topic with token and phone. The ids are converted to ints for the
        // body but kept as strings on the bean. The requested status is also copied into the tag,
        // because the reply handler takes the new state from there.
        JSONObject body = new JSONObject();
        body.put("token", App.getInstance().getUserBean().getAuthorization());
        body.put("msg_type", "app_switch_ctrl");
        body.put("phone", App.getInstance().getUserBean().getPhone());
        JSONObject tag = new JSONObject();
        tag.put("traget", "android");
        tag.put("position", position);
        tag.put("status", status);
        tag.put("page", index);
        body.put("app_interface_tag", tag);
        body.put("ctrl_dev_id", StringUtils.string2Int(ctrl_dev_id));
        body.put("serial_id", StringUtils.string2Int(serial_id));
        body.put("status", status);
        MqttEngine.getInstance(ctx).publishLimit(body.toJSONString(), "api_send");
    }

    //控制智能开关返回
    @Subscriber(mode = ThreadMode.MAIN, tag = "app_switch_ctrl_re")
    private void controSmartSwitchBack(String data) {
        JSONObject json = JSONUtil.parseObject(data, JSONObject.class);
        if (json == null) return;
        JSONObject app_interface_tag = JSONUtil.parseObject(json.getString("app_interface_tag"), JSONObject.class);
        if (app_interface_tag == null) return;
        // The new state comes from the echoed request, not from the reply; the reply only supplies
        // code and msg. code "0" counts as success. A status other than on or off changes no row,
        // though the adapter is still notified.
        String status = app_interface_tag.getString("status");
        int position = app_interface_tag.getIntValue("position");
        int page = app_interface_tag.getIntValue("page");
        if (page != index) return;
        String msg = json.getString("msg");
        String code = json.getString("code");
        if ("0".equals(code)) {
            if ("on".equals(status)) {
                ToastUtils.show(ctx, "开启成功");
                mBeans.get(position).status = "1";
            } else if ("off".equals(status)) {
                ToastUtils.show(ctx, "关闭成功");
                mBeans.get(position).status = "0";
            }
            mAdapter.notifyDataSetChanged();
        } else {
            ToastUtils.show(ctx, msg);
        }
    }


    //控制智能传感器开关
    private void controSensorSwitch(int position, String ctrl_dev_id, String status) {
        // ctrl_state is a boolean derived from status, so "1" becomes true and "0" becomes false.
        // The string status travels in the tag for the reply.
        JSONObject body = new JSONObject();
        body.put("token", App.getInstance().getUserBean().getAuthorization());
        body.put("msg_type", "app_sensor_ctrl");
        body.put("phone", App.getInstance().getUserBean().getPhone());
        JSONObject tag = new JSONObject();
        tag.put("traget", "android");
        tag.put("position", position);
        tag.put("status", status);
        tag.put("page", index);
        body.put("app_interface_tag", tag);
        body.put("ctrl_dev_id", StringUtils.string2Int(ctrl_dev_id));
        body.put("ctrl_state", "1".equals(status));
        MqttEngine.getInstance(ctx).publishLimit(body.toJSONString(), "api_send");
    }

    //控制智能传感器开关返回
    @Subscriber(mode = ThreadMode.MAIN, tag = "app_sensor_ctrl_re")
    private void controSensorSwitchBack(String data) {
        // Same flow as the switch reply, but the echoed status is "1" or "0" instead of on or off.
        JSONObject json = JSONUtil.parseObject(data, JSONObject.class);
        if (json == null) return;
        JSONObject app_interface_tag = JSONUtil.parseObject(json.getString("app_interface_tag"), JSONObject.class);
        if (app_interface_tag == null) return;
        String status = app_interface_tag.getString("status");
        int position = app_interface_tag.getIntValue("position");
        int page = app_interface_tag.getIntValue("page");
        if (page != index) return;
        String msg = json.getString("msg");
        String code = json.getString("code");
        if ("0".equals(code)) {
            if ("1".equals(status)) {
                ToastUtils.show(ctx, "开启成功");
                mBeans.get(position).status = "1";
            } else if ("0".equals(status)) {
                ToastUtils.show(ctx, "关闭成功");
                mBeans.get(position).status = "0";
            }
            mAdapter.notifyDataSetChanged();
        } else {
            ToastUtils.show(ctx, msg);
        }
    }


    //删除智能设备（开关、传感器、pt2262、其它）
    private void controSmartDel(int position, String msg_type, String ctrl_dev_id, String func_id) {
        // The ids go into the body as ints and into the tag as the original strings. The delete
        // reply handlers match rows through the tag's dev_id and func_id rather than the position.
        JSONObject body = new JSONObject();
        body.put("token", App.getInstance().getUserBean().getAuthorization());
        body.put("msg_type", msg_type);
        body.put("phone", App.getInstance().getUserBean().getPhone());
        JSONObject tag = new JSONObject();
        tag.put("traget", "android");
        tag.put("position", position);
        tag.put("page", index);
        tag.put("dev_id", ctrl_dev_id);
        tag.put("func_id", func_id);
        body.put("app_interface_tag", tag);
        body.put("ctrl_dev_id", StringUtils.string2Int(ctrl_dev_id));
        body.put("func_id", StringUtils.string2Int(func_id));
        MqttEngine.getInstance(ctx).publishLimit(body.toJSONString(), "api_send");
    }


    //删除智能开关返回
    @Subscriber(mode = ThreadMode.MAIN, tag = "app_switch_del_re")
    private void controSmartSwitchDelBack(String data) {
        // On code "0" the row is looked up by type and echoed ids. Any other code shows the
        // server's msg.
        JSONObject json = JSONUtil.parseObject(data, JSONObject.class);
        if (json == null) return;
        JSONObject app_interface_tag = JSONUtil.parseObject(json.getString("app_interface_tag"), JSONObject.class);
        if (app_interface_tag == null) return;
        int page = app_interface_tag.getIntValue("page");
        if (page != index) return;
        String msg = json.getString("msg");
        String code = json.getString("code");
        if ("0".equals(code)) {
            ToastUtils.show(ctx, "删除成功");
            // Removes the item matching the ids sent with the request, then resets the adapter from mBeans.
            removeDeletedDevice("switch", app_interface_tag);
        } else {
            ToastUtils.show(ctx, msg);
        }
    }

    //删除智能传感器返回
    @Subscriber(mode = ThreadMode.MAIN, tag = "app_sensor_del_re")
    private void controSmartSenseDelBack(String data) {
        // Sensor rows are matched by sensor_id alone; func_id was sent as "0" and is not compared.
        JSONObject json = JSONUtil.parseObject(data, JSONObject.class);
        if (json == null) return;
        JSONObject app_interface_tag = JSONUtil.parseObject(json.getString("app_interface_tag"), JSONObject.class);
        if (app_interface_tag == null) return;
        int page = app_interface_tag.getIntValue("page");
        if (page != index) return;
        String msg = json.getString("msg");
        String code = json.getString("code");
        if ("0".equals(code)) {
            ToastUtils.show(ctx, "删除成功");
            removeDeletedDevice("sensor", app_interface_tag);
        } else {
            ToastUtils.show(ctx, msg);
        }
    }

    //删除pt2262返回
    @Subscriber(mode = ThreadMode.MAIN, tag = "app_pt2262_del_re")
    private void controSmartPt2262DelBack(String data) {
        // pt2262 rows are matched by deviceId.
        JSONObject json = JSONUtil.parseObject(data, JSONObject.class);
        if (json == null) return;
        JSONObject app_interface_tag = JSONUtil.parseObject(json.getString("app_interface_tag"), JSONObject.class);
        if (app_interface_tag == null) return;
        int page = app_interface_tag.getIntValue("page");
        if (page != index) return;
        String msg = json.getString("msg");
        String code = json.getString("code");
        if ("0".equals(code)) {
            ToastUtils.show(ctx, "删除成功");
            removeDeletedDevice("pt2262", app_interface_tag);
        } else {
            ToastUtils.show(ctx, msg);
        }
    }

    //删除其它返回
    @Subscriber(mode = ThreadMode.MAIN, tag = "app_other_del_re")
    private void controSmartOtherDelBack(String data) {
        // Rows of type "other" are matched by deviceId.
        JSONObject json = JSONUtil.parseObject(data, JSONObject.class);
        if (json == null) return;
        JSONObject app_interface_tag = JSONUtil.parseObject(json.getString("app_interface_tag"), JSONObject.class);
        if (app_interface_tag == null) return;
        int page = app_interface_tag.getIntValue("page");
        if (page != index) return;
        String msg = json.getString("msg");
        String code = json.getString("code");
        if ("0".equals(code)) {
            ToastUtils.show(ctx, "删除成功");
            removeDeletedDevice("other", app_interface_tag);
        } else {
            ToastUtils.show(ctx, msg);
        }
    }


    //删除红外
    private void controIRDel(int position, String ir_id) {
        // The tag carries the ir id as dev_id and a fixed func_id of "0", so removeDeletedDevice
        // can match the row by deviceId as it does for other non-switch types.
        JSONObject body = new JSONObject();
        body.put("token", App.getInstance().getUserBean().getAuthorization());
        body.put("msg_type", "app_ir_del");
        body.put("phone", App.getInstance().getUserBean().getPhone());
        JSONObject tag = new JSONObject();
        tag.put("traget", "android");
        tag.put("position", position);
        tag.put("page", index);
        tag.put("dev_id", ir_id);
        tag.put("func_id", "0");
        body.put("app_interface_tag", tag);
        body.put("ir_id", StringUtils.string2Int(ir_id));
        MqttEngine.getInstance(ctx).publishLimit(body.toJSONString(), "api_send");
    }

    //删除红外返回
    @Subscriber(mode = ThreadMode.MAIN, tag = "app_ir_del_re")
    private void controIRDelBack(String data) {
        // Same flow as the other delete replies, matching "ir" rows by deviceId.
        JSONObject json = JSONUtil.parseObject(data, JSONObject.class);
        if (json == null) return;
        JSONObject app_interface_tag = JSONUtil.parseObject(json.getString("app_interface_tag"), JSONObject.class);
        if (app_interface_tag == null) return;
        int page = app_interface_tag.getIntValue("page");
        if (page != index) return;
        String msg = json.getString("msg");
        String code = json.getString("code");
        if ("0".equals(code)) {
            ToastUtils.show(ctx, "删除成功");
            removeDeletedDevice("ir", app_interface_tag);
        } else {
            ToastUtils.show(ctx, msg);
        }
    }

    //按请求中回传的设备标识删除列表项
    private void removeDeletedDevice(String deviceType, JSONObject tag) {
        // Only rows of the given type are considered. Switch rows compare switch_id and serial_id,
        // sensor rows compare sensor_id, and all other types compare deviceId. Concatenating with
        // "" turns a null id into "null" instead of throwing. Example: a switch reply with dev_id
        // "12" and func_id "3" removes the first switch row whose switch_id is "12" and serial_id
        // is "3".
        String devId = tag.getString("dev_id");
        String funcId = tag.getString("func_id");
        for (int i = 0; i < mBeans.size(); i++) {
            DeviceBean bean = mBeans.get(i);
            if (!deviceType.equals(bean.deviceType)) continue;
            String beanId = "switch".equals(deviceType) ? bean.switch_id : "sensor".equals(deviceType) ? bean.sensor_id : bean.deviceId;
            if (("" + beanId).equals(devId) && (!"switch".equals(deviceType) || ("" + bean.serial_id).equals(funcId))) {
                // Returning right after the removal means only the first match goes and the loop
                // never runs on shifted indexes. When no row matches, nothing changes.
                mBeans.remove(i);
                mAdapter.replaceAll(mBeans);
                return;
            }
        }
    }

    //设备状态上报
    @Subscriber(mode = ThreadMode.MAIN, tag = "device_state_report")
    private void deviceStateReport(String msgJson) {
        // Reports can arrive before initSwipeRV has created the list, so this guard skips them.
        if (mBeans == null) return;
        JSONObject json = JSONUtil.parseObject(msgJson, JSONObject.class);
        if (json == null) return;
        JSONObject msg = json.getJSONObject("msg");
        if (msg == null) return;
        // Prefixing "" turns missing fields into "null" rather than null, so the equals calls
        // below cannot throw. A missing dev_state reads as false.
        String dev_id = "" + msg.getString("dev_id");
        String func_id = "" + msg.getString("func_id");
        String dev_type = "" + msg.getString("dev_type");
        boolean dev_state = msg.getBooleanValue("dev_state");

        // light, guard, mic and mute reports set the status of every row of the matching
        // deviceType, whatever its id; mic and mute both target type "3". Switch reports change
        // only rows whose switch_id and serial_id equal the reported ids. For example, dev_type
        // "switch", dev_id "5", func_id "1", dev_state true sets status "1" on those rows. Other
        // dev_type values change no row, but the adapter is still redrawn.
        for (int i = 0; i < mBeans.size(); i++) {
            if ("light".equals(dev_type)) {
                if ("0".equals(mBeans.get(i).deviceType)) {
                    mBeans.get(i).status = dev_state ? "1" : "0";
                }
            } else if ("guard".equals(dev_type)) {
                if ("1".equals(mBeans.get(i).deviceType)) {
                    mBeans.get(i).status = dev_state ? "1" : "0";
                }
            } else if ("switch".equals(dev_type)) {
                if (dev_id.equals(mBeans.get(i).switch_id) && func_id.equals(mBeans.get(i).serial_id)) {
                    mBeans.get(i).status = dev_state ? "1" : "0";
                }
            } else if ("mic".equals(dev_type)) {
                if ("3".equals(mBeans.get(i).deviceType)) {
                    mBeans.get(i).status = dev_state ? "1" : "0";
                }
            } else if ("mute".equals(dev_type)) {
                if ("3".equals(mBeans.get(i).deviceType)) {
                    mBeans.get(i).status = dev_state ? "1" : "0";
                }
            }
        }
        mAdapter.replaceAll(mBeans);
    }


    @Override
    public void onClick(View v) {
        // The footer's add button is the only view whose clicks are acted on here.
        if (v.getId() == R.id.addTV) showDevices();
    }

    //添加设备
    private void showDevices() {
        // Sheet items are indexed from 0 in the order of this array, and onOperItemClick maps
        // positions 0 to 4 to the matching management screens.
        final String[] names = {"家电控制", "智能开关", "射频遥控", "传感设备", "自定义遥控"};
        final ActionSheetDialog dialog = new ActionSheetDialog(ctx, names,
                null);
        dialog.itemTextColor(ContextCompat.getColor(ctx, R.color.tv_gray51));
        dialog.isTitleShow(false).show();
        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                // Marks the list stale so it reloads when the user comes back, and caches the
                // current room first. The cast requires the parent fragment to be a Tab_Main.
                refresh = true;
                //缓存当前房间
                ((Tab_Main) getParentFragment()).setCurrentCacheRoom();
                if (position == 0) {
                    IntentUtil.startActivity(ctx, SelectJiaDianControlListActivity.class);
                } else if (position == 1) {
                    IntentUtil.startActivity(ctx, SmartManageActivity.class);
                } else if (position == 2) {
                    IntentUtil.startActivity(ctx, RFManageActivity.class);
                } else if (position == 3) {
                    IntentUtil.startActivity(ctx, SenseSelectActivity.class);
                } else if (position == 4) {
                    IntentUtil.startActivity(ctx, ZDYManageActivity.class);
                }
            }
        });
    }

    private void showDeleteDevicDialog(int position, DeviceBean deviceBean) {
        // Runs only after confirmation. The delete message depends on deviceType: a switch sends
        // its serial_id as func_id, while sensor, pt2262 and other rows send "0". ir rows go
        // through controIRDel, and other types send nothing.
        UIDialog.showCenterDialog(ctx, "是否确定删除此智能设备？", "确认", new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                if ("switch".equals(deviceBean.deviceType)) {
                    controSmartDel(position, "app_switch_del", deviceBean.switch_id, deviceBean.serial_id);
                } else if ("sensor".equals(deviceBean.deviceType)) {
                    controSmartDel(position, "app_sensor_del", deviceBean.sensor_id, "0");
                } else if ("pt2262".equals(deviceBean.deviceType)) {
                    controSmartDel(position, "app_pt2262_del", deviceBean.deviceId, "0");
                } else if ("other".equals(deviceBean.deviceType)) {
                    controSmartDel(position, "app_other_del", deviceBean.deviceId, "0");
                } else if ("ir".equals(deviceBean.deviceType)) {
                    controIRDel(position, deviceBean.deviceId);
                }
            }
        });
    }

    private void getRoomDevice() {
        // Unlike the control requests, this uses publish instead of publishLimit, and its
        // app_interface_tag is the plain roomId string, which getRoomDeviceBack compares against.
        JSONObject body = new JSONObject();
        body.put("token", App.getInstance().getUserBean().getAuthorization());
        body.put("msg_type", "app_room_devices");
        body.put("app_interface_tag", roomId);
        body.put("phone", App.getInstance().getUserBean().getPhone());
        body.put("room_id", roomId);
        MqttEngine.getInstance(ctx).publish(body.toJSONString(), "api_send");
        // The order is deliberate: mark no reply yet, cancel any earlier timeout so repeated pulls
        // keep a single timer, then schedule a new one for 10000 ms and hide the error view.
        hasDataBack = false;
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0,10000);
        errorIV.setVisibility(View.GONE);
    }

    //获取设备数据返回
    @Subscriber(mode = ThreadMode.MAIN, tag = "app_room_devices_re")
    private void getRoomDeviceBack(String data) {
        // Replies whose tag is another room are ignored, so each room page consumes only its own
        // list.
        JSONObject json = JSONUtil.parseObject(data, JSONObject.class);
        if (json == null) return;

        String msg = json.getString("msg");
        String tag = json.getString("app_interface_tag");
        String code = json.getString("code");
        if (!roomId.equals(tag)) return;
        // Once a reply for this room arrives, the pending timeout will not show the error view,
        // even when code reports an error. Other subscribers are notified through an empty
        // "deviceDataBack" post.
        hasDataBack= true;

        mSwipeRefreshLayout.setRefreshing(false);
        EventBus.getDefault().post("", "deviceDataBack");
        errorIV.setVisibility(View.GONE);
        if ("0".equals(code)) {
            ArrayList<DeviceBean> beans = CommomUtil.parseDeviceData(roomId, json.getString("data"));
            if (beans != null) {
                // The assignment makes mBeans and the adapter share the newly parsed list, so
                // later position-based updates index the fresh data. A null parse result keeps the
                // old list and shows a toast.
                mAdapter.replaceAll(mBeans = beans);
            } else {
                ToastUtils.show(ctx, "数据异常");
            }
        } else {
            ToastUtils.show(ctx, msg);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the request code used to launch PlayActivity. Whatever the result code,
        // returning from the player tells the camera to stop pushing.
        if(requestCode==1000){
            //关闭视频
            cameraOrder("camera_stop_push");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending timeout keeps handleMessage from touching the views of a destroyed
        // fragment. Unregistering stops the EventBus subscribers from running after destruction.
        if(handler!=null){
            handler.removeMessages(0);
        }
        handler = null;
        EventBus.getDefault().unregister(this);
    }
}
