/*
 * Shows the keys of one custom infrared remote in a four-column grid and sends a control command
 * over MQTT when a key is tapped. getData posts the deviceId with the user's Authorization header.
 * From the reply it fills the title, the controller id, the room fields and the key list;
 * ctrl_dev_id stays null until that reply arrives. The top-right icon opens a dialog that either
 * launches the edit flow or asks to delete the controller. Replies to control and delete requests
 * come back through EventBus subscribers registered in onCreate and removed in onDestroy. After an
 * edit, the list reloads once when the user returns to this screen.
 */
package com.sellavia.hoopeu.activity.main.zidingyi;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.classic.adapter.BaseAdapterHelper;
import com.classic.adapter.CommonRecyclerAdapter;
import com.flyco.dialog.listener.OnBtnClickL;
import com.sellavia.common.listener.OnItemClickListener;
import com.sellavia.common.net.HttpUtils;
import com.sellavia.common.utils.DensityUtils;
import com.sellavia.common.utils.IntentUtil;
import com.sellavia.common.utils.StringUtils;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.common.view.SwipeRecyclerView;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.bean.RFBean;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.dataresult.BaseData;
import com.sellavia.hoopeu.dataresult.BaseDataUtil;
import com.sellavia.hoopeu.dataresult.StringCallbackDefault;
import com.sellavia.hoopeu.engine.MqttEngine;
import com.sellavia.hoopeu.utils.JSONUtil;
import com.sellavia.hoopeu.view.dialog.ControlSetDialog;
import com.sellavia.hoopeu.view.dialog.UIDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 自定义遥控器展示
 */
public class ZDYShowActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = ZDYShowActivity.class.getSimpleName();
    private SwipeRecyclerView mSwipeRecyclerView;
    private ArrayList<RFBean> mBeans;
    private CommonRecyclerAdapter mAdapter;
    /**
     * deviceId comes from the launching intent and keys the HTTP query; ctrl_dev_id is the
     * controller id read from the reply and placed in every MQTT request here.
     */
    private String deviceId, ctrl_dev_id;
    /**
     * Start as empty strings, so before getData succeeds the edit bundle and the delete event
     * carry "" rather than null.
     */
    private String room_id = "";
    private String room_name = "";
    private String ctrl_name;//遥控器名字，用于编辑

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycleviewpadd);
        setStatusBarLightMode();
        EventBus.getDefault().register(this);
        deviceId = getIntentFromBundle("deviceId");
        initView();
        getData();
    }

    private void initView() {
        setBack();
        setTopTitle("红外遥控");
        setTopRightIV(R.mipmap.controlset_icon).setOnClickListener(this);
        initSwipeRV();
    }

    /**
     * Set when the editor is launched and consumed in onRestart, so one reload follows coming back
     * from editing.
     */
    private boolean refresh;

    @Override
    protected void onRestart() {
        super.onRestart();
        // The flag is cleared first, so later restarts, such as returning from another app, do not
        // reload the list.
        if (refresh) {
            refresh = false;
            getData();
        }
    }

    private void initSwipeRV() {
        mSwipeRecyclerView = findViewById(R.id.swipeRefreshLayout);
        mSwipeRecyclerView.getRecyclerView().setLayoutManager(new GridLayoutManager(ctx, 4));
        final int space = DensityUtils.dp2px(ctx, 5);
        // Every cell gets space on each side and twice that below. With space at 5 dp,
        // neighbouring cells end up 10 dp apart horizontally and rows 10 dp apart vertically.
        mSwipeRecyclerView.getRecyclerView().addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = 2 * space;
                outRect.left = space;
                outRect.right = space;
            }
        });
        // The adapter is built over this same list, and getData refills it in place, so click
        // positions index mBeans directly.
        mBeans = new ArrayList<>();
        mAdapter = new CommonRecyclerAdapter<RFBean>(ctx, R.layout.item_rfshow, mBeans) {
            @Override
            public void onUpdate(BaseAdapterHelper helper, RFBean item, int position) {
                helper.setText(R.id.nameTV, item.name);
            }
        };
        mSwipeRecyclerView.setAdapter(mAdapter);
        // Paging and pull-to-refresh are off, so the list changes only through getData.
        mSwipeRecyclerView.setLoadMoreEnable(false);
        mSwipeRecyclerView.setRefreshEnable(false);
        mAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int position) {
                setVibrator();
                rfControl(mBeans.get(position));
            }
        });
    }

    /**
     * Sends a single key press: func_num is fixed at 1, func_id picks the key, ctrl_test is false
     * and code is empty. The result returns on the "app_other_ctrl_re" tag.
     */
    private void rfControl(RFBean bean) {
        JSONObject object = new JSONObject();
        object.put("token", App.getInstance().getUserBean().getAuthorization());
        object.put("msg_type", "app_other_ctrl");
        object.put("app_interface_tag", "android");
        object.put("phone", App.getInstance().getUserBean().getPhone());
        object.put("ctrl_dev_id", StringUtils.string2Int(ctrl_dev_id));
        object.put("func_num", 1);
        object.put("func_id", StringUtils.string2Int(bean.func_id));
        object.put("ctrl_test", false);
        object.put("code", "");
        MqttEngine.getInstance(ctx).publishLimit(object.toJSONString(), "api_send");
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "app_other_ctrl_re")
    private void rfControlBack(String msg) {
        // Code "0" shows a success toast; any other code, including none, shows the reply's msg.
        // Replies that do not parse are ignored.
        JSONObject object = JSONUtil.parseObject(msg, JSONObject.class);
        if (object == null) return;
        String s = object.getString("msg");
        String code = object.getString("code");
        if (!"0".equals(code)) {
            ToastUtils.show(ctx, s);
            return;
        }
        ToastUtils.show(ctx, "操作成功");
    }

    /**
     * Only the dialog's confirm button sends the delete request.
     */
    private void deleteDevice() {
        UIDialog.showCenterDialog(ctx, "确定要删除此遥控器？", "确定", new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                deleteRFOrder();
            }
        });
    }

    private void deleteRFOrder() {
        JSONObject object = new JSONObject();
        object.put("token", App.getInstance().getUserBean().getAuthorization());
        object.put("msg_type", "app_other_del");
        object.put("app_interface_tag", "android");
        object.put("phone", App.getInstance().getUserBean().getPhone());
        object.put("ctrl_dev_id", StringUtils.string2Int(ctrl_dev_id));
        // Unlike the other requests on this screen, this one goes through publish rather than
        // publishLimit.
        MqttEngine.getInstance(ctx).publish(object.toJSONString(), "api_send");
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "app_other_del_re")
    private void smartSwitchBackBack(String msg) {
        // Failure codes keep the screen open and show the server's msg. Only code "0" posts the
        // deletion event and finishes.
        JSONObject object = JSONUtil.parseObject(msg, JSONObject.class);
        if (object == null) return;
        String error = object.getString("msg");
        String code = object.getString("code");
        if (!"0".equals(code)) {
            ToastUtils.show(ctx, error);
            return;
        }
        ToastUtils.show(ctx, "删除成功");
        JSONObject sendData = new JSONObject();
        // room_id is whatever getData last stored, or "" if it never succeeded.
        sendData.put("roomId", room_id);
        sendData.put("deviceId", deviceId);
        sendData.put("deviceType", "other");
        EventBus.getDefault().post(sendData, "delDevideRefresh");
        postDelayFinish(500);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tb_rightiv:
                // The listener's time argument picks the action: 0 opens the editor, and any other
                // value starts deletion.
                new ControlSetDialog(ctx, 1, new OnItemClickListener<String>() {
                    @Override
                    public void onItemClick(int position, int time, String data) {
                        if (time == 0) {//编辑
                            refresh = true;
                            Bundle bundle = new Bundle();
                            // The current key list goes as JSON under "data", together with the
                            // controller id, room and name, and with type "editType".
                            bundle.putString("data", JSONUtil.toJSON(mBeans));
                            bundle.putString("ctrl_dev_id", ctrl_dev_id);
                            bundle.putString("type", "editType");
                            bundle.putString("room_id", room_id);
                            bundle.putString("room_name", room_name);
                            bundle.putString("ctrl_name", ctrl_name);
                            IntentUtil.startActivity(ctx, ZDYManageActivity.class, bundle);
                        } else deleteDevice();
                    }
                }).show();
                break;
        }
    }

    private void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("id", deviceId);
        String Authorization = App.getInstance().getUserBean().getAuthorization();
        HttpUtils.postRequest(ctx, "https://app.example/app/homeCtrl/other").params(params).headers("Authorization", Authorization).execute(new StringCallbackDefault(ctx) {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    BaseData<JSONObject> baseData = BaseDataUtil.getDataObject(s, JSONObject.class);
                    // A reply that is not OK shows its msg and leaves the title, ids and list as
                    // they were.
                    if (baseData.isBackOK()) {
                        JSONObject data = baseData.data;
                        // A null data object returns before any field is touched, so the previous
                        // title and ids stay.
                        if (data == null) return;
                        //控制器基本信息
                        ctrl_name = data.getString("ctrl_name");
                        setTopTitle(ctrl_name);
                        // ctrl_dev_id is set only here, from the reply's "id", and every MQTT
                        // request on this screen then uses it.
                        ctrl_dev_id = data.getString("id");
                        room_id = data.getString("room_id");
                        room_name = data.getString("room_name");
                        //设备信息
                        JSONArray child = data.getJSONArray("child");
                        // The list is cleared only after "child" has been read, so a reply without
                        // it returns before the list is changed. Exceptions here are only printed,
                        // and the adapter is left as it was.
                        if (child == null) return;
                        mBeans.clear();
                        // Each child becomes one RFBean: ctrl_name is the key label, func_id is
                        // sent on tap, and study_code is kept in data.
                        for (int i = 0; i < child.size(); i++) {
                            RFBean bean = new RFBean();
                            bean.name = child.getJSONObject(i).getString("ctrl_name");
                            bean.func_id = child.getJSONObject(i).getString("func_id");
                            bean.data = child.getJSONObject(i).getString("study_code");
                            bean.deviceType = 0;
                            mBeans.add(bean);
                        }
                        // replaceAll is passed mBeans itself, the same list the adapter was
                        // created with.
                        mAdapter.replaceAll(mBeans);
                    } else ToastUtils.show(ctx, baseData.msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
                // onAfter receives both the body and any exception, so completing the list view
                // here rather than in onSuccess also resets it after a failed request.
                mSwipeRecyclerView.complete();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops control and delete replies from reaching this instance after it
        // closes.
        EventBus.getDefault().unregister(this);
    }
}
