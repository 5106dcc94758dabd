/*
 * Lets the user pick sensors as scene conditions and hands the picks back through an event bus. On
 * create it registers with the bus, reads the already chosen sensor ids, and publishes a sensor
 * query over MQTT. The reply arrives as an event tagged app_sensor_query_re; its sensors are
 * marked selected where their id is in ctrlIds, then shown. Taps toggle selection, and the submit
 * view posts the selected beans under the tag selectCondition and closes shortly after.
 * Registration in onCreate is paired with unregistration in onDestroy.
 */
package com.sellavia.hoopeu.activity.sidebar.smartscene;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.classic.adapter.BaseAdapterHelper;
import com.classic.adapter.CommonRecyclerAdapter;
import com.sellavia.common.net.HttpUtils;
import com.sellavia.common.utils.DensityUtils;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.common.view.SwipeRecyclerView;
import com.sellavia.common.view.itemdecoration.RecycleViewDivider;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.bean.ConditionBean;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.dataresult.BaseData;
import com.sellavia.hoopeu.dataresult.BaseDataUtil;
import com.sellavia.hoopeu.dataresult.StringCallbackDefault;
import com.sellavia.hoopeu.engine.MqttEngine;
import com.sellavia.hoopeu.utils.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class ConditionListActivity extends BaseActivity implements View.OnClickListener {


    public static final String TAG = ConditionListActivity.class.getSimpleName();
    private SwipeRecyclerView mSwipeRecyclerView;
    private CommonRecyclerAdapter mAdapter;
    /**
     * The sensors shown; each response replaces it wholesale, and the click and submit handlers
     * index into it, so it must be the same list last passed to replaceAll.
     */
    private ArrayList<ConditionBean> mBeans;

    /**
     * Sensor ids already chosen before this screen opened, used only to pre-select matching rows;
     * initView guarantees it is not null.
     */
    private ArrayList<String> ctrlIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recyleviewwithadd);
        setStatusBarLightMode();
        // Registration comes before getDataSend, so the subscriber exists before the query goes
        // out.
        EventBus.getDefault().register(this);

        // Null when the caller passes no list; initView swaps null for an empty list before any
        // reply can arrive, because both response handlers call contains on it.
        ctrlIds = getIntent().getStringArrayListExtra("ctrlIds");
        initView();

        getDataSend();
    }


    private void initView() {
        setBack();
        setTopTitle("添加条件");

        if (ctrlIds == null) {
            ctrlIds = new ArrayList<>();
        }
        findViewById(R.id.sumbitTV).setOnClickListener(this);
        initSwipeRV();

    }

    private void initSwipeRV() {
        mSwipeRecyclerView = (SwipeRecyclerView) findViewById(R.id.swipeRefreshLayout);
        mSwipeRecyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(ctx));
        // With clipToPadding off, the 12dp top padding leaves a gap above the first row while rows
        // still scroll through the padded area.
        mSwipeRecyclerView.getRecyclerView().setClipToPadding(false);
        mSwipeRecyclerView.getRecyclerView().setPadding(0, DensityUtils.dp2px(ctx, 12), 0, 0);
        // Draws a 10dp divider in the light gray color between rows.
        mSwipeRecyclerView.getRecyclerView().addItemDecoration(
                new RecycleViewDivider(ctx, LinearLayoutManager.HORIZONTAL,
                        DensityUtils.dp2px(ctx, 10), ContextCompat.getColor(ctx, R.color.tv_grayf3)
                        , false));
        // The list shows this view with the given text whenever it has no items.
        View emptyView = LayoutInflater.from(ctx).inflate(R.layout.layout_empty, null);
        mSwipeRecyclerView.setEmptyView(emptyView, "暂无传感器");
        mBeans = new ArrayList<>();
        mAdapter = new CommonRecyclerAdapter<ConditionBean>(ctx,
                R.layout.item_condition
                , mBeans) {
            @Override
            public void onUpdate(BaseAdapterHelper helper, ConditionBean item, int position) {
                TextView roomNameTV = helper.getView(R.id.roomNameTV);
                TextView nameTV = helper.getView(R.id.nameTV);
                roomNameTV.setText(item.roomName);
                nameTV.setText(item.sensorName);

                // Both labels take the bean's isSelect as their selected state, so a toggled bean
                // redraws in its new state after notifyDataSetChanged.
                roomNameTV.setSelected(item.isSelect);
                nameTV.setSelected(item.isSelect);
            }
        };
        mSwipeRecyclerView.setAdapter(mAdapter);

        mSwipeRecyclerView.setLoadMoreEnable(false);
        mSwipeRecyclerView.setRefreshEnable(false);

        mAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int pos) {
                // Toggles the flag on the bean itself, then redraws every row; for example,
                // tapping an unselected row twice leaves it unselected.
                mBeans.get(pos).isSelect = !mBeans.get(pos).isSelect;
                mAdapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.sumbitTV:
                // Collects the selected beans in list order; if none are selected, an empty list
                // is still posted.
                ArrayList<ConditionBean> datas = new ArrayList<>();
                for (int i = 0; i < mBeans.size(); i++) {
                    if (mBeans.get(i).isSelect) {
                        datas.add(mBeans.get(i));
                    }
                }

                // Subscribers on the selectCondition tag receive the list; the activity then
                // finishes after 200 ms.
                EventBus.getDefault().post(datas, "selectCondition");
                postDelayFinish(200);
                break;
        }
    }


    /**
     * Fetches the default condition list over HTTP with the user's authorization header and
     * applies the same pre-selection as the MQTT reply; a parse failure is only logged, with no
     * toast.
     */
    private void getData() {
        HashMap<String, String> map = new HashMap<>();
        String accessToken = App.getInstance().getUserBean().getAuthorization();
        HttpUtils.getRequest(ctx, "http://www.service.example/app/scene/default/condition")
                .params(map)
                .headers("Authorization", accessToken)
                .execute(new StringCallbackDefault(ctx) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            BaseData<ArrayList<ConditionBean>> data = BaseDataUtil.getDataArray(s, ConditionBean.class);
                            if (data.isBackOK()) {
                                mBeans = (ArrayList<ConditionBean>) data.data;

                                for (int i = 0; i < mBeans.size(); i++) {
                                    // Pre-selection by sensor id: if ctrlIds holds one id that
                                    // matches the second sensor, only that row starts selected.
                                    mBeans.get(i).isSelect = ctrlIds.contains(mBeans.get(i).sensorId);
                                }

                                mAdapter.replaceAll(mBeans);

                            } else {
                                ToastUtils.show(ctx, data.msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAfter(String s, Exception e) {
                        super.onAfter(s, e);
                        mSwipeRecyclerView.complete();
                    }
                });
    }

    private void getDataSend() {

        // The query carries the auth token, message type, platform tag and phone; the reply
        // subscriber below listens on this msg_type with "_re" appended.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", App.getInstance().getUserBean().getAuthorization());
        jsonObject.put("msg_type", "app_sensor_query");
        jsonObject.put("app_interface_tag", "android");
        jsonObject.put("phone", App.getInstance().getUserBean().getPhone());

        // Published to the api_send topic; the answer comes back later through the event bus, not
        // as a return value.
        MqttEngine.getInstance(ctx).publish(jsonObject.toJSONString(), "api_send");
    }

    /**
     * Runs on the main thread, so it can update the adapter directly. A reply that doesn't parse
     * as a JSON object is ignored and leaves the list unchanged.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "app_sensor_query_re")
    private void getDataSendBack(String backData) {
        JSONObject json = JSONUtil.parseObject(backData, JSONObject.class);
        if (json == null) {
            return;
        }
        // The "data" field is parsed as the sensor list, which then goes through the same
        // pre-selection by sensorId before it replaces the shown rows.
        mBeans = JSONUtil.parseArray(json.getString("data"), ConditionBean.class);
        for (int i = 0; i < mBeans.size(); i++) {
            mBeans.get(i).isSelect = ctrlIds.contains(mBeans.get(i).sensorId);
        }
        mAdapter.replaceAll(mBeans);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops reply and other tagged events from being delivered to the destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }
}
