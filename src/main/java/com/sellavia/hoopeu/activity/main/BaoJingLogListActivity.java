/*
 * Lists log entries (BaoJingLogBean) fetched with the user's Authorization header and lets the
 * user mark, open or delete them. getData replaces the adapter contents on open, on
 * pull-to-refresh (500 ms later) and after handling a non-"guard" entry; tapping an unhandled
 * "guard" entry opens its detail screen and sets a flag so onResume reloads once. A long press
 * confirms and deletes by position. The "解除" title button confirms, then publishes a cancel_alarm
 * message over MQTT, and the reply comes back through the EventBus tag cancel_alarm_re.
 */
package com.sellavia.hoopeu.activity.main;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.classic.adapter.BaseAdapterHelper;
import com.classic.adapter.CommonRecyclerAdapter;
import com.flyco.dialog.listener.OnBtnClickL;
import com.sellavia.common.net.HttpUtils;
import com.sellavia.common.utils.IntentUtil;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.common.view.SwipeRecyclerView;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.bean.BaoJingLogBean;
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

public class BaoJingLogListActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = BaoJingLogListActivity.class.getSimpleName();

    private SwipeRecyclerView mSwipeRecyclerView;
    private CommonRecyclerAdapter mAdapter;
    private ArrayList<BaoJingLogBean> mBeans;
    /**
     * Set only when an unhandled "guard" entry is opened; onResume clears it and reloads once, so
     * returning from the detail screen shows the updated state.
     */
    private boolean refresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recyleviewline);
        setStatusBarLightMode();
        EventBus.getDefault().register(this);
        initView();
    }

    private void initView() {
        setBack();
        setTopTitle("报警日志");
        // The icon opens ContactActivity and the text button opens the confirm dialog, as routed
        // in onClick.
        setTopRightIV(R.mipmap.lianxiren_icon).setOnClickListener(this);
        setTopRightTitle("解除").setOnClickListener(this);
        initSwipeRV();
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (refresh) {
            refresh = false;
            getData();
        }
    }

    private void initSwipeRV() {
        mSwipeRecyclerView = (SwipeRecyclerView) findViewById(R.id.swipeRefreshLayout);
        mSwipeRecyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(ctx));
        View emptyView = LayoutInflater.from(ctx).inflate(R.layout.layout_empty, null);
        mSwipeRecyclerView.setEmptyView(emptyView, "暂无日志");

        mBeans = new ArrayList<>();
        mAdapter = new CommonRecyclerAdapter<BaoJingLogBean>(ctx, R.layout.item_baojinglog, mBeans) {
            @Override
            public void onUpdate(BaseAdapterHelper helper, final BaoJingLogBean item, int position) {
                // Each row shows time followed by typeName in full-width parentheses; handleTV is
                // visible only while handle is "0", the value the click handler treats as
                // unhandled.
                helper.setText(R.id.nameTV, item.time + "（" + item.typeName + "）");
                helper.setVisible(R.id.handleTV, "0".equals(item.handle));
            }
        };
        mSwipeRecyclerView.setAdapter(mAdapter);
        // Paging is off, so the whole list comes from one request and onLoadMore does nothing.
        mSwipeRecyclerView.setLoadMoreEnable(false);

        mSwipeRecyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // The reload runs 500 ms after the pull; the spinner is stopped in getData's
                // onAfter, not here.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getData();
                    }
                }, 500);
            }

            @Override
            public void onLoadMore() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                    }
                }, 100);
            }
        });
        mAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                // Lookups read the mBeans field at click time, so they use the list from the
                // latest getData.
                if ("guard".equals(mBeans.get(position).type)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", mBeans.get(position).id);
                    IntentUtil.startActivity(ctx, BaoJingLogListInfoActivity.class, bundle);
                    // The detail screen is started before the handle request, and this call passes
                    // false so it does not reload; the reload waits for onResume through the
                    // refresh flag.
                    if ("0".equals(mBeans.get(position).handle)) {
                        refresh = true;
                        doHandle(mBeans.get(position).id, false);
                    }
                } else {
                    // Other types have no detail screen: an unhandled entry is marked and the list
                    // reloads after success, while an entry already handled does nothing.
                    if ("0".equals(mBeans.get(position).handle)) {
                        doHandle(mBeans.get(position).id, true);
                    }
                }
            }
        });
        mAdapter.setOnItemLongClickListener(new CommonRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(RecyclerView.ViewHolder holder, View view, final int position) {
                // The position is captured when pressed and used to remove the row only after the
                // server confirms the delete.
                UIDialog.showCenterDialog(ctx, "是否删除该警报？", "取消", "确定",
                        new OnBtnClickL() {
                            @Override
                            public void onBtnClick() {
                                delBaoJing(position, mBeans.get(position).id);
                            }
                        });
                return true;
            }
        });
    }

    private void showDialog() {
        UIDialog.showCenterDialog(ctx, "是否解除警报？", "已解除", "去处理",
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        // Runs when UIDialog invokes the listener passed here.
                        getHandleJingBao();
                    }
                });
    }

    private void getHandleJingBao() {
        JSONObject jsonObject = new JSONObject();
        // The payload names the device and the user's phone and is published to the
        // "hoopeu_device" topic; the outcome arrives later in getLightBack, not from this call.
        jsonObject.put("msg_type", "cancel_alarm");//设置消息体内容
        jsonObject.put("app_interface_tag", "android");
        jsonObject.put("device_id", App.getInstance().getUserBean().getDeviceId());
        jsonObject.put("user_id", App.getInstance().getUserBean().getPhone());
        MqttEngine.getInstance(ctx).publish(jsonObject.toJSONString(), "hoopeu_device");

        // The event is posted under the "showBaoJIngDialog" tag to whatever subscribes to it; both
        // its tag and its payload are that string.
        EventBus.getDefault().post("showBaoJIngDialog", "showBaoJIngDialog");
    }

    /**
     * Handles the device's reply to cancel_alarm: "ret" equal to "1" shows the success toast and
     * any other value the failure toast, while an unparseable message is ignored.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "cancel_alarm_re")
    private void getLightBack(String msg) {
        JSONObject json = JSONUtil.parseObject(msg, JSONObject.class);
        if (json == null) return;
        if ("1".equals(json.getString("ret"))) {
            ToastUtils.show(ctx, "报警解除成功");
        } else {
            ToastUtils.show(ctx, "报警解除失败");
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tb_rightiv:
                IntentUtil.startActivity(ctx, ContactActivity.class);
                break;
            case R.id.tb_rtv:
                showDialog();
                break;
        }
    }

    private void getData() {
        Map<String, String> maps = new HashMap<>();
        String authStr = App.getInstance().getUserBean().getAuthorization();
        GetRequest request = HttpUtils.getRequest(ctx, "http://www.device.example/app/homeCtrl/alarmLog").params(maps).headers("Authorization", authStr);
        request.execute(new StringCallbackDefault(ctx) {
            @Override
            public void onSuccess(String response, Call call, Response response2) {
                try {
                    BaseData<ArrayList<BaoJingLogBean>> baseData = BaseDataUtil.getDataArray(response, BaoJingLogBean.class);
                    if (baseData.isBackOK()) {
                        // The field is replaced with the server list, so the click, long-press and
                        // delete handlers index this new list.
                        mBeans = baseData.data;
                        mAdapter.replaceAll(mBeans);
                    } else {
                        ToastUtils.show(ctx, baseData.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAfter(String response, Exception e) {
                super.onAfter(response, e);
                mSwipeRecyclerView.complete();
            }
        });
    }

    private void doHandle(String alertId, final boolean showLoading) {
        Map<String, String> maps = new HashMap<>();
        maps.put("id", alertId);
        String authStr = App.getInstance().getUserBean().getAuthorization();
        GetRequest request = HttpUtils.getRequest(ctx, "http://www.device.example/app/alert/handle").params(maps).headers("Authorization", authStr);
        request.execute(new StringCallbackDefault(ctx, false) {
            @Override
            public void onSuccess(String response, Call call, Response response2) {
                try {
                    // Only the response status matters here; on success a reload follows only when
                    // showLoading is true.
                    BaseData baseData = BaseDataUtil.getDataString(response);
                    if (baseData.isBackOK()) {
                        if (showLoading) {
                            getData();
                        }
                    } else {
                        ToastUtils.show(ctx, baseData.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAfter(String response, Exception e) {

            }
        });
    }

    private void delBaoJing(final int position, String id) {
        Map<String, String> maps = new HashMap<>();
        maps.put("id", id);
        String authStr = App.getInstance().getUserBean().getAuthorization();
        // The id is sent both as the last path segment and as an "id" parameter.
        GetRequest request = HttpUtils.getRequest(ctx, "http://www.device.example/app/homeCtrl/alarmLog/del/log/" + id).params(maps).headers("Authorization", authStr);
        request.execute(new StringCallbackDefault(ctx) {
            @Override
            public void onSuccess(String response, Call call, Response response2) {
                try {
                    BaseData baseData = BaseDataUtil.getDataNull(response);
                    if (baseData.isBackOK()) {
                        ToastUtils.show(ctx, "删除成功");
                        // The row is removed from the local list by its captured position, and the
                        // adapter is refilled from it without fetching again.
                        mBeans.remove(position);
                        mAdapter.replaceAll(mBeans);

                    } else {
                        ToastUtils.show(ctx, baseData.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration from onCreate so the cancel_alarm_re subscriber stops receiving
        // replies.
        EventBus.getDefault().unregister(this);
    }
}
