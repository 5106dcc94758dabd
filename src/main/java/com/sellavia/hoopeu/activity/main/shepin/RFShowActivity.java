/*
 * Shows the buttons of one RF remote in a four-column grid and sends a control command over MQTT
 * when one is tapped. onCreate takes deviceId from the bundle, and getData posts it over HTTP. The
 * reply fills in the controller id, room, name and the button list that every later command uses.
 * The top-right menu either opens RFManageActivity in edit mode, setting refresh so that onRestart
 * reloads once, or asks for confirmation and publishes a delete. The MQTT replies for control and
 * delete come back through EventBus subscribers that are registered in onCreate and unregistered
 * in onDestroy.
 */
package com.sellavia.hoopeu.activity.main.shepin;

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
 * 射频遥控主界面
 */

public class RFShowActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = RFShowActivity.class.getSimpleName();
    private SwipeRecyclerView mSwipeRecyclerView;
    private CommonRecyclerAdapter mAdapter;
    /**
     * Backing list for the adapter, rebuilt from the child array of each getData reply; its
     * positions are the grid positions used on click.
     */
    private ArrayList<RFBean> mBeans;
    private String deviceId;
    /**
     * ctrl_dev_id and ctrl_name are null, and room_id and room_name empty, until a successful
     * getData reply sets them; control, delete and the edit bundle all read these fields.
     */
    private String ctrl_dev_id;
    private String room_id = "";
    private String room_name = "";
    private String ctrl_name;
    /**
     * Set when the edit screen is opened and cleared in onRestart after one reload, so returning
     * from other screens does not refetch.
     */
    private boolean refresh;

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
        setTopTitle("射频遥控");
        setTopRightIV(R.mipmap.controlset_icon).setOnClickListener(this);
        initSwipeRV();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (refresh) {
            refresh = false;
            getData();
        }
    }

    private void initSwipeRV() {
        mSwipeRecyclerView = (SwipeRecyclerView) findViewById(R.id.swipeRefreshLayout);
        // Four columns; with space = 5 dp each cell gets 5 dp on each side, so neighbouring cells
        // sit 10 dp apart, with 10 dp below; at density 2 that is 10 px on the sides and 20 px at
        // the bottom.
        mSwipeRecyclerView.getRecyclerView().setLayoutManager(new GridLayoutManager(ctx, 4));
        final int space = DensityUtils.dp2px(ctx, 5);
        mSwipeRecyclerView.getRecyclerView().addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = space * 2;
                outRect.left = space;
                outRect.right = space;
            }
        });
        mBeans = new ArrayList<>();
        mAdapter = new CommonRecyclerAdapter<RFBean>(ctx, R.layout.item_rfshow, mBeans) {
            @Override
            public void onUpdate(BaseAdapterHelper helper, RFBean item, int position) {
                helper.setText(R.id.nameTV, item.name);
            }
        };
        mSwipeRecyclerView.setAdapter(mAdapter);
        // Pull-to-refresh and load-more are both off, so the list reloads only through getData.
        mSwipeRecyclerView.setLoadMoreEnable(false);
        mSwipeRecyclerView.setRefreshEnable(false);
        mAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder clickView, View view, int position) {
                setVibrator();
                // Vibrates as tap feedback, then sends the command for the tapped button.
                rfControl(mBeans.get(position));
            }
        });
    }

    /**
     * Addresses the controller by ctrl_dev_id and the button by its func_id, with func_num fixed
     * at 1, ctrl_test false and an empty code; the outcome is reported by rfControlBack on tag
     * app_pt2262_ctrl_re.
     */
    private void rfControl(RFBean bean) {
        JSONObject object = new JSONObject();
        object.put("token", App.getInstance().getUserBean().getAuthorization());
        object.put("msg_type", "app_pt2262_ctrl");
        object.put("app_interface_tag", "android");
        object.put("phone", App.getInstance().getUserBean().getPhone());
        object.put("ctrl_dev_id", StringUtils.string2Int(ctrl_dev_id));
        //方法序号
        object.put("func_num", 1);
        object.put("func_id", StringUtils.string2Int(bean.func_id));
        object.put("ctrl_test", false);
        object.put("code", "");
        MqttEngine.getInstance(ctx).publishLimit(object.toJSONString(), "api_send");
    }

    //射频遥控器操作回传
    @Subscriber(mode = ThreadMode.MAIN, tag = "app_pt2262_ctrl_re")
    private void rfControlBack(String state) {
        // Replies that fail to parse are dropped silently; code "0" gives a success toast, and any
        // other code shows the server msg.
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
        ToastUtils.show(ctx, "操作成功");
    }

    //删除设备
    private void deleteDevice() {
        // Nothing is sent unless the user confirms in the dialog.
        UIDialog.showCenterDialog(ctx, "确定要删除此遥控器？", "确定", new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                deleteRFOrder();
            }
        });
    }

    //射频遥控器删除指令
    private void deleteRFOrder() {
        // Only the controller id says what to delete; the result arrives on app_pt2262_del_re.
        JSONObject object = new JSONObject();
        object.put("token", App.getInstance().getUserBean().getAuthorization());
        object.put("msg_type", "app_pt2262_del");
        object.put("app_interface_tag", "android");
        object.put("phone", App.getInstance().getUserBean().getPhone());
        object.put("ctrl_dev_id", StringUtils.string2Int(ctrl_dev_id));
        MqttEngine.getInstance(ctx).publishLimit(object.toJSONString(), "api_send");
    }

    //射频遥控器删除指令回传
    @Subscriber(mode = ThreadMode.MAIN, tag = "app_pt2262_del_re")
    private void smartSwitchBackBack(String state) {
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
        ToastUtils.show(ctx, "删除成功");
        // On success, posts the room id, the device id and type "pt2262" on delDevideRefresh so
        // other screens can drop the device, then closes this screen through postDelayFinish(500).
        JSONObject object = new JSONObject();
        object.put("roomId", room_id);
        object.put("deviceId", deviceId);
        object.put("deviceType", "pt2262");
        EventBus.getDefault().post(object, "delDevideRefresh");
        postDelayFinish(500);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tb_rightiv:
                // Menu position 0 opens the edit flow, and any other position starts deletion.
                new ControlSetDialog(ctx, 1, new OnItemClickListener<String>() {
                    @Override
                    public void onItemClick(int group, int position, String item) {
                        if (position == 0) {
                            // Set before launching so that onRestart reloads the list after
                            // editing.
                            refresh = true;
                            Bundle bundle = new Bundle();
                            // Hands the current buttons, serialised to JSON, and the controller's
                            // id, room and name to RFManageActivity with type editType.
                            bundle.putString("data", JSONUtil.toJSON(mBeans));
                            bundle.putString("ctrl_dev_id", ctrl_dev_id);
                            bundle.putString("type", "editType");
                            bundle.putString("room_id", room_id);
                            bundle.putString("room_name", room_name);
                            bundle.putString("ctrl_name", ctrl_name);
                            IntentUtil.startActivity(ctx, RFManageActivity.class, bundle);
                        } else {
                            deleteDevice();
                        }
                    }
                }).show();
                break;
        }
    }

    /**
     * 获取数据
     */
    private void getData() {
        // Posts deviceId with the user's Authorization header and fills this screen's fields from
        // the reply.
        Map<String, String> data = new HashMap<>();
        data.put("id", deviceId);
        String auth = App.getInstance().getUserBean().getAuthorization();
        HttpUtils
                .postRequest(ctx, "https://api.home-control.example/app/homeCtrl/other")
                .params(data)
                .headers("Authorization", auth)
                .execute(new StringCallbackDefault(ctx) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // Any exception thrown while reading the reply is caught and printed, so a
                        // malformed body does not crash the screen.
                        try {
                            BaseData baseData = BaseDataUtil.getDataObject(s, JSONObject.class);
                            if (baseData.isBackOK()) {
                                JSONObject jsonObj = (JSONObject) baseData.data;
                                // A successful reply with no data leaves all the fields and the
                                // list untouched.
                                if (jsonObj == null) {
                                    return;
                                }
                                ctrl_name = jsonObj.getString("ctrl_name");
                                // The title changes from the default to the controller's own name.
                                setTopTitle(ctrl_name);
                                ctrl_dev_id = jsonObj.getString("id");
                                room_id = jsonObj.getString("room_id");
                                room_name = jsonObj.getString("room_name");
                                JSONArray childJSONArray = jsonObj.getJSONArray("child");
                                // Clearing before refilling keeps a reload from duplicating
                                // buttons; each child supplies its name, func_id and study_code,
                                // and deviceType is set to 0 for all of them.
                                mBeans.clear();
                                for (int i = 0; i < childJSONArray.size(); i++) {
                                    RFBean rfBean = new RFBean();
                                    rfBean.name = childJSONArray.getJSONObject(i).getString("ctrl_name");
                                    rfBean.func_id = childJSONArray.getJSONObject(i).getString("func_id");
                                    rfBean.data = childJSONArray.getJSONObject(i).getString("study_code");
                                    rfBean.deviceType = 0;
                                    mBeans.add(rfBean);
                                }
                                mAdapter.replaceAll(mBeans);
                            } else {
                                // Non-OK replies show the server message and keep the current
                                // list.
                                ToastUtils.show(ctx, baseData.msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAfter(String s, Exception e) {
                        super.onAfter(s, e);
                        // Runs after success or failure to end the list's loading state.
                        mSwipeRecyclerView.complete();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
