/*
 * Lets the user pick one room from a server-supplied list and register it through MQTT. onCreate
 * registers with EventBus, builds a three-column grid with a header that echoes the chosen name
 * and a footer submit button, then fetches the room list over HTTP. Tapping an item records its
 * adapter position in selectIndex. Submitting publishes an app_room_add message, and the reply
 * comes back as an EventBus event tagged app_room_add_re. On success another event asks other
 * subscribers to reload rooms, and the screen closes shortly after.
 */
package com.sellavia.hoopeu.activity.sidebar;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.classic.adapter.BaseAdapterHelper;
import com.classic.adapter.CommonRecyclerAdapter;
import com.sellavia.common.net.HttpUtils;
import com.sellavia.common.utils.DensityUtils;
import com.sellavia.common.utils.StringUtils;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.bean.RoomBean;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.dataresult.BaseData;
import com.sellavia.hoopeu.dataresult.BaseDataUtil;
import com.sellavia.hoopeu.dataresult.StringCallbackDefault;
import com.sellavia.hoopeu.engine.MqttEngine;
import com.sellavia.hoopeu.utils.JSONUtil;
import com.lzy.okgo.request.GetRequest;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class AddRoomActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = AddRoomActivity.class.getSimpleName();
    private SwipeMenuRecyclerView swipeMenuRefreshLayout;
    /**
     * This is always the list the adapter shows, because getData reassigns it in the same step as
     * replaceAll; addRoomToDevice reads the chosen room from it by selectIndex.
     */
    private ArrayList<RoomBean> mBeans;
    private CommonRecyclerAdapter<RoomBean> mAdapter;
    /**
     * Position of the chosen item, or -1 when nothing has been picked; onClick refuses to submit
     * while it is -1.
     */
    private int selectIndex = -1;
    private TextView itemNameTV;
    private TextView sumbitTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addroom);
        setStatusBarLightMode();
        // Registering here, before any publish can happen, lets the app_room_add_re reply reach
        // addRoomToDeviceBack; onDestroy undoes it.
        EventBus.getDefault().register(this);
        initView();
        getData();
    }

    private void initView() {
        setBack();
        setTopTitle("添加房间");
        initSwipeRV();
    }

    private void initSwipeRV() {
        swipeMenuRefreshLayout = (SwipeMenuRecyclerView) findViewById(R.id.swipeMenuRefreshLayout);
        // Lets the grid content scroll into the padding set below instead of being clipped at it.
        swipeMenuRefreshLayout.setClipToPadding(false);
        // Horizontal offset for each side of a cell: the screen width minus three 102dp columns
        // minus the 15dp left and right padding, shared over six gaps (two per column). At density
        // 1 on a 360px screen: (360 - 306 - 30) / 6 = 4px on each side.
        int width = (DensityUtils.getScreenWidth(ctx) - DensityUtils.dp2px(ctx, 102) * 3 - DensityUtils.dp2px(ctx, 30)) / 6;
        int padding = DensityUtils.dp2px(ctx, 15);
        int bottomspace = DensityUtils.dp2px(ctx, 10);
        swipeMenuRefreshLayout.setPadding(padding, DensityUtils.dp2px(ctx, 10), padding, 0);
        swipeMenuRefreshLayout.setLayoutManager(new GridLayoutManager(ctx, 3));
        swipeMenuRefreshLayout.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(width, 0, width, bottomspace);
            }
        });

        mBeans = new ArrayList<>();
        mAdapter = new CommonRecyclerAdapter<RoomBean>(ctx,
                R.layout.item_addroom, mBeans) {

            @Override
            public void onUpdate(BaseAdapterHelper helper, final RoomBean item, final int position) {
                TextView itemTV = helper.getView(R.id.itemTV);

                itemTV.setText(item.roomName);
                // Only the cell at selectIndex is drawn selected; notifyDataSetChanged in the
                // click handler redraws every cell so the previous choice is cleared.
                itemTV.setSelected(selectIndex == position);
                // Only rooms whose status is the string "0" are enabled; any other value,
                // including null, disables the cell.
                itemTV.setEnabled("0".equals(item.status));

                itemTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectIndex = position;
                        mAdapter.notifyDataSetChanged();
                        itemNameTV.setText(item.roomName);
                    }
                });
            }
        };
        swipeMenuRefreshLayout.setAdapter(mAdapter);

        // Header and footer are inflated with the list as parent for layout params but not
        // attached; addHeaderView and addFooterView attach them below.
        View headView = getLayoutInflater().inflate(R.layout.layout_addroomhead, swipeMenuRefreshLayout, false);
        itemNameTV = (TextView) headView.findViewById(R.id.itemNameTV);

        View footView = getLayoutInflater().inflate(R.layout.layout_addroomfoot, swipeMenuRefreshLayout, false);
        sumbitTV = (TextView) footView.findViewById(R.id.sumbitTV);
        sumbitTV.setOnClickListener(this);

        swipeMenuRefreshLayout.addHeaderView(headView);
        swipeMenuRefreshLayout.addFooterView(footView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sumbitTV:
                if (selectIndex == -1) {
                    ToastUtils.show(ctx, "还没选择房间");
                } else {
                    addRoomToDevice();
                }
                break;
        }
    }

    private void addRoomToDevice() {
        showLoading();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", App.getInstance().getUserBean().getAuthorization());
        jsonObject.put("msg_type", "app_room_add");
        jsonObject.put("app_interface_tag", "android");
        jsonObject.put("phone", App.getInstance().getUserBean().getPhone());
        // The id is a string in RoomBean but is sent as an integer, converted by
        // StringUtils.string2Int.
        jsonObject.put("room_id", StringUtils.string2Int(mBeans.get(selectIndex).id));
        jsonObject.put("room_name", mBeans.get(selectIndex).roomName);
        // The publish returns no result; the outcome arrives only through addRoomToDeviceBack,
        // which also hides the loading indicator shown above.
        MqttEngine.getInstance(ctx).publish(jsonObject.toJSONString(), "api_send");
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "app_room_add_re")
    private void addRoomToDeviceBack(String json) {
        // Hidden before parsing so the indicator is cleared even when the reply cannot be parsed
        // and the method returns early.
        hideLoading();
        JSONObject backBean = JSONUtil.parseObject(json, JSONObject.class);
        if (backBean == null) {
            return;
        }
        String msg = backBean.getString("msg");
        // Code "0" means success; any other code shows the server's msg text.
        if ("0".equals(backBean.getString("code"))) {
            ToastUtils.show(ctx, "添加成功");
            // Broadcasts with tag updateRooms so other subscribers can reload their room lists
            // before this screen closes 500 ms later.
            EventBus.getDefault().post("updateRooms", "updateRooms");
            postDelayFinish(500);
        } else {
            ToastUtils.show(ctx, msg);
        }
    }

    private void getData() {
        HashMap<String, String> params = new HashMap<>();
        String Authorization = App.getInstance().getUserBean().getAuthorization();
        GetRequest request = HttpUtils.getRequest(ctx, "http://www.service-host.example/app/room/list");
        request.params(params).headers("Authorization", Authorization).execute(new StringCallbackDefault(ctx) {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    BaseData<ArrayList<RoomBean>> data = BaseDataUtil.getDataArray(s, RoomBean.class);
                    if (data.isBackOK()) {
                        // Reassigning mBeans keeps the selectIndex lookups in addRoomToDevice
                        // aligned with what the grid shows.
                        mAdapter.replaceAll(mBeans = data.data);
                        // An empty list leaves nothing to pick, so submit is disabled.
                        sumbitTV.setEnabled(mBeans.size() > 0);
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
        EventBus.getDefault().unregister(this);
    }
}
