/*
 * Lists the signed-in user's rooms and lets the user add or delete them. The list comes from an
 * authorized HTTP GET in getData, which runs on create, after a successful delete, and once on
 * restart after the add screen was opened. A long press on a non-default room opens a confirm
 * dialog, and confirming publishes an app_room_del request over MQTT. The reply comes back through
 * EventBus, tagged app_room_del_re, to delRoomBack on the main thread. That reply clears the
 * loading state, broadcasts updateRooms and reloads the list.
 */
package com.sellavia.hoopeu.activity.sidebar;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.classic.adapter.BaseAdapterHelper;
import com.classic.adapter.CommonRecyclerAdapter;
import com.flyco.dialog.listener.OnBtnClickL;
import com.sellavia.common.net.HttpUtils;
import com.sellavia.common.utils.DensityUtils;
import com.sellavia.common.utils.IntentUtil;
import com.sellavia.common.utils.StringUtils;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.common.view.SwipeRecyclerView;
import com.sellavia.common.view.itemdecoration.RecycleViewDivider;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.bean.RoomBean;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.dataresult.BaseData;
import com.sellavia.hoopeu.dataresult.BaseDataUtil;
import com.sellavia.hoopeu.dataresult.StringCallbackDefault;
import com.sellavia.hoopeu.engine.MqttEngine;
import com.sellavia.hoopeu.utils.JSONUtil;
import com.sellavia.hoopeu.view.dialog.UIDialog;
import com.lzy.okgo.request.GetRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * @desc 房间设置
 */
public class RoomManageActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = RoomManageActivity.class.getSimpleName();
    private SwipeRecyclerView mSwipeRecyclerView;
    private CommonRecyclerAdapter mAdapter;
    /**
     * Holds the rooms that the long-press handler reads by position. getData reassigns it to each
     * successful response before handing it to the adapter.
     */
    private ArrayList<RoomBean> mBeans;
    /**
     * Set only when the add screen is launched. onRestart clears it and reloads, so returning from
     * other screens does not refetch.
     */
    private boolean refresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roommanage);
        setStatusBarLightMode();
        // Registered before any delete can be published, so the app_room_del_re reply can reach
        // delRoomBack. It is unregistered in onDestroy.
        EventBus.getDefault().register(this);
        initView();
        getData();
    }

    private void initView() {
        setBack();
        setTopTitle("房间管理");
        findViewById(R.id.addTV).setOnClickListener(this);
        initSwipeRV();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (refresh) {
            // Cleared before fetching, so one trip to the add screen causes exactly one reload.
            refresh = false;
            getData();
        }
    }

    //设置内容显示
    private void initSwipeRV() {
        mSwipeRecyclerView = findViewById(R.id.swipeRefreshLayout);
        mSwipeRecyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(ctx));
        mSwipeRecyclerView.getRecyclerView().setClipToPadding(false);
        // With clipToPadding off, the 10dp top gap scrolls away with the items instead of clipping
        // them.
        mSwipeRecyclerView.getRecyclerView().setPadding(0, DensityUtils.dp2px(ctx, 10), 0, 0);
        mSwipeRecyclerView.getRecyclerView().addItemDecoration(new RecycleViewDivider(ctx, LinearLayoutManager.HORIZONTAL,
                DensityUtils.dp2px(ctx, 10), ContextCompat.getColor(ctx, R.color.tv_grayf3), false));

        // Inflated with no parent. The SwipeRecyclerView shows it, with the "no rooms" text, while
        // the adapter has no items.
        View view = LayoutInflater.from(ctx).inflate(R.layout.layout_empty, null);
        mSwipeRecyclerView.setEmptyView(view, "暂无房间");
        mBeans = new ArrayList<>();
        mAdapter = new CommonRecyclerAdapter<RoomBean>(ctx, R.layout.item_device, mBeans) {
            @Override
            public void onUpdate(BaseAdapterHelper helper, RoomBean bean, int position) {
                helper.setText(R.id.nameTV, bean.roomName);
            }
        };
        mSwipeRecyclerView.setAdapter(mAdapter);
        // Pull-to-refresh and load-more are both off, so the list changes only through getData.
        mSwipeRecyclerView.setLoadMoreEnable(false);
        mSwipeRecyclerView.setRefreshEnable(false);
        mAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, View view, final int position) {
            }
        });
        mAdapter.setOnItemLongClickListener(new CommonRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(RecyclerView.ViewHolder vh, View view, final int position) {
                // Ids are strings parsed to int, and ids up to 4 are treated as default rooms: "3"
                // gives 3 and is refused with a toast, "5" gives 5 and opens the dialog. Returning
                // false leaves the long press unconsumed.
                if (StringUtils.string2Int(mBeans.get(position).roomId) <= 4) {
                    ToastUtils.show(ctx, "默认房间不能删除");
                    return false;
                }
                showDaialog(mBeans.get(position).roomId);
                return true;
            }
        });
    }

    //询问是否删除
    private void showDaialog(final String roomID) {
        // delRoom runs only from the confirm button; dismissing the dialog sends nothing.
        UIDialog.showCenterDialog(ctx, "是否删除该房间及其设备？", "确定", new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                delRoom(roomID);
            }
        });
    }

    private void delRoom(String roomId) {
        // The loading indicator stays up until delRoomBack receives a reply.
        showLoading();
        JSONObject object = new JSONObject();
        object.put("token", App.getInstance().getUserBean().getAuthorization());
        object.put("msg_type", "app_room_del");
        object.put("app_interface_tag", "android");
        object.put("phone", App.getInstance().getUserBean().getPhone());
        // The token and phone come from the current user, and room_id goes as a number. The result
        // arrives asynchronously on the app_room_del_re tag, not as a return value.
        object.put("room_id",  StringUtils.string2Int(roomId));
        MqttEngine.getInstance(ctx).publish(object.toJSONString(), "api_send");
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "app_room_del_re")
    private void delRoomBack(String str) {
        // Hidden before parsing, so even an unparseable reply clears the loading state.
        hideLoading();
        JSONObject jsonObject = JSONUtil.parseObject(str, JSONObject.class);
        if (jsonObject == null) {
            return;
        }
        String msg = jsonObject.getString("msg");
        // Code "0" means success; any other code shows the server's msg.
        if ("0".equals(jsonObject.getString("code"))) {
            ToastUtils.show(ctx, "删除成功");
            // The updateRooms event lets other subscribers refresh their room data before this
            // screen reloads its own list.
            EventBus.getDefault().post("updateRooms", "updateRooms");
            //更新房间列表
            getData();
        } else {
            ToastUtils.show(ctx, msg);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addTV:
                // Set before launching so that onRestart reloads the list after the add screen
                // closes.
                refresh = true;
                Bundle bundle = new Bundle();
                IntentUtil.startActivity(ctx, AddRoomActivity.class, bundle);
                break;
        }
    }

    //获取房间列表
    private void getData() {
        // The map stays empty, so the request carries only the Authorization header.
        Map<String, String> map = new HashMap<>();
        String accessToken = App.getInstance().getUserBean().getAuthorization();
        GetRequest request = HttpUtils.getRequest(ctx, "https://api.robot-vendor.example/app/room/deviceRoomList").params(map);
        request.headers("Authorization", accessToken).execute(new StringCallbackDefault(ctx) {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    // On success the list is replaced wholesale; otherwise the server msg is
                    // shown. Parse exceptions are caught and printed, leaving the current list
                    // unchanged.
                    BaseData<ArrayList<RoomBean>> dataArray = BaseDataUtil.getDataArray(s, RoomBean.class);
                    if (dataArray.isBackOK()) {
                        mBeans = dataArray.data;
                        mAdapter.replaceAll(mBeans);
                    } else {
                        ToastUtils.show(ctx, dataArray.msg);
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
