/*
 * Shows the user's devices and marks which ones are reachable. getData fetches the list over HTTP
 * into mBeans, then publishes one MQTT online query per device, tagged with its list index.
 * getDeviceStatusBack receives the replies through EventBus and sets that entry to online. Tapping
 * an online device opens DeviceSetActivity and the add button opens ConnectJudgeActivity; both set
 * refresh, so onRestart reloads the list on return. mBeans is public and is read by
 * DeviceUnBundleActivity to offer replacement devices.
 */
package com.sellavia.hoopeu.activity.sidebar.device;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.classic.adapter.BaseAdapterHelper;
import com.classic.adapter.CommonRecyclerAdapter;
import com.sellavia.common.net.HttpUtils;
import com.sellavia.common.utils.DensityUtils;
import com.sellavia.common.utils.IntentUtil;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.common.view.SwipeRecyclerView;
import com.sellavia.common.view.itemdecoration.RecycleViewDivider;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.connectdevice.ConnectJudgeActivity;
import com.sellavia.hoopeu.bean.RobotBean;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.dataresult.BaseData;
import com.sellavia.hoopeu.dataresult.BaseDataUtil;
import com.sellavia.hoopeu.dataresult.StringCallbackDefault;
import com.sellavia.hoopeu.engine.MqttEngine;
import com.sellavia.hoopeu.utils.JSONUtil;
import com.lzy.okgo.request.GetRequest;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * Description：设备管理
 */
public class DevicesListActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = DevicesListActivity.class.getSimpleName();
    /**
     * Set when leaving for another screen. onRestart consumes it and reloads without a progress
     * dialog, while the first load in onCreate shows one.
     */
    private boolean refresh = false;

    /**
     * Replaced by each successful getData response; DeviceUnBundleActivity reads this field
     * directly.
     */
    public ArrayList<RobotBean> mBeans;
    private SwipeRecyclerView mSwipeRecyclerView;
    private CommonRecyclerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deviceslist);
        setStatusBarLightMode();
        EventBus.getDefault().register(this);
        initView();
        getData(true);
    }

    private void initView() {
        setBack();
        setTopTitle("设备管理");
        findViewById(R.id.addTV).setOnClickListener(this);
        initSwipeRV();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (refresh) {
            refresh = false;
            getData(false);
        }
    }

    private void initSwipeRV() {
        mSwipeRecyclerView = (SwipeRecyclerView) findViewById(R.id.swipeRefreshLayout);
        mSwipeRecyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(ctx));
        mSwipeRecyclerView.getRecyclerView().setClipToPadding(false);
        // Top padding of 10dp with clipToPadding off lets items scroll through the gap above the
        // first row.
        mSwipeRecyclerView.getRecyclerView().setPadding(0, DensityUtils.dp2px(ctx, 10), 0, 0);
        mSwipeRecyclerView.getRecyclerView().addItemDecoration(new RecycleViewDivider(ctx, 0,
                DensityUtils.dp2px(ctx, 10), ContextCompat.getColor(ctx, R.color.tv_grayf3), false));
        View view = LayoutInflater.from(ctx).inflate(R.layout.layout_empty, null);
        mSwipeRecyclerView.setEmptyView(view, "暂无设备");

        mBeans = new ArrayList<>();
        mAdapter = new CommonRecyclerAdapter<RobotBean>(ctx, R.layout.item_device2, mBeans) {
            @Override
            public void onUpdate(BaseAdapterHelper helper, RobotBean item, int position) {
                // Status 1 adds the "in use" suffix to the name. Online devices are drawn in blue
                // and the others in gray.
                if (item.status == 1) {
                    helper.setText(R.id.nameTV, item.deviceName + "（使用中）");
                } else {
                    helper.setText(R.id.nameTV, item.deviceName);
                }

                helper.setText(R.id.deviceidTV, item.deviceId);
                if (item.online) {
                    helper.setTextColorRes(R.id.nameTV, R.color.tv_blue);
                    helper.setTextColorRes(R.id.deviceidTV, R.color.tv_blue);
                } else {
                    helper.setTextColorRes(R.id.nameTV, R.color.tv_gray51);
                    helper.setTextColorRes(R.id.deviceidTV, R.color.tv_gray999);
                }
            }
        };
        mSwipeRecyclerView.setAdapter(mAdapter);
        // Pull-to-refresh and load-more are off, so the list changes only through getData and
        // online replies.
        mSwipeRecyclerView.setLoadMoreEnable(false);
        mSwipeRecyclerView.setRefreshEnable(false);
        mAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View v, int position) {
                // Offline devices cannot be opened. The bundle passes status as a string, so a
                // device in use arrives in DeviceSetActivity as "1".
                if (!mBeans.get(position).online) {
                    ToastUtils.show(ctx, "所选设备不在线");
                    return;
                }
                refresh = true;
                Bundle bundle = new Bundle();
                bundle.putString("deviceId", mBeans.get(position).deviceId);
                bundle.putString("deviceName", mBeans.get(position).deviceName);
                bundle.putString("roomName", mBeans.get(position).roomName);
                bundle.putBoolean("online", mBeans.get(position).online);
                bundle.putString("status", mBeans.get(position).status + "");
                IntentUtil.startActivity(ctx, DeviceSetActivity.class, bundle);
            }
        });
    }

    /**
     * Publishes a query_online request on topic hoopeu_device. app_interface_tag is a nested
     * object holding traget "androidList" and the list index, which the reply echoes so the answer
     * can be matched to its row. For example, the third device sends
     * {"traget":"androidList","position":2}.
     */
    private void getDeviceStatus(int position, String deviceId) {
        JSONObject jsonData = new JSONObject();
        jsonData.put("token", App.getInstance().getUserBean().getAuthorization());
        jsonData.put("msg_type", "query_online");
        jsonData.put("user_id", App.getInstance().getUserBean().getPhone());
        jsonData.put("device_id", deviceId);
        JSONObject appTag = new JSONObject();
        appTag.put("traget", "androidList");
        appTag.put("position", position);
        jsonData.put("app_interface_tag", appTag);
        MqttEngine.getInstance(ctx).publish(jsonData.toJSONString(), "hoopeu_device");
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "query_online_re")
    private void getDeviceStatusBack(String body) {
        // A tag that is the plain string "androidMain" is dropped before parsing. Only tags naming
        // traget androidList update this list. A reply only ever sets online to true, so a device
        // that never answers keeps the online value from the list response. An index outside
        // mBeans throws, and the catch below only prints it.
        try {
            JSONObject jsonData = JSONUtil.parseObject(body, JSONObject.class);
            if (jsonData == null) return;
            String app_interface_tag = jsonData.getString("app_interface_tag");
            if ("androidMain".equals(app_interface_tag)) return;
            JSONObject appTag = JSONUtil.parseObject(app_interface_tag, JSONObject.class);
            if (appTag == null) return;
            int position = appTag.getIntValue("position");
            String traget = appTag.getString("traget");
            if (!"androidList".equals(traget)) return;
            mBeans.get(position).online = true;
            mAdapter.replaceAll(mBeans);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addTV:
                refresh = true;
                IntentUtil.startActivity(ctx, ConnectJudgeActivity.class);
                break;
        }
    }

    //请求设备列表
    private void getData(final boolean showDialog) {
        // No query parameters are sent; the user is identified only by the Authorization header.
        final HashMap<String, String> map = new HashMap<>();
        String token = App.getInstance().getUserBean().getAuthorization();
        GetRequest request = HttpUtils.getRequest(ctx, "http://www.device-cloud.example/app/device/userlist").params(map)
                .headers("Authorization", token);
        request.execute(new StringCallbackDefault(ctx, showDialog) {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    BaseData data = BaseDataUtil.getDataArray(s, RobotBean.class);
                    if (data.isBackOK()) {
                        // The new list replaces mBeans and is shown before the online queries go
                        // out, each query using the device's index in this list.
                        mBeans = (ArrayList<RobotBean>) data.data;
                        mAdapter.replaceAll(mBeans);
                        for (int i = 0; i < mBeans.size(); i++) {
                            getDeviceStatus(i, mBeans.get(i).deviceId);
                        }
                    } else {
                        ToastUtils.show(ctx, data.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops late query_online_re replies from reaching a destroyed screen.
        EventBus.getDefault().unregister(this);
    }
}
