/*
 * Lets the user build a custom remote: a two-column grid of keys with a trailing add tile, where
 * each key is given a function id by the server and then taught an IR code. onCreate reads the
 * intent extras and, when no controller id was passed, fetches one over HTTP. Tapping a tile
 * obtains or reuses a function id, then the study dialog publishes a study request over MQTT and
 * waits for the EventBus reply. A successful reply lets the user name the key or test it. The
 * submit button packs every key into JSON for ZDYNamedActivity. currentStydyPosition ties these
 * steps to a single entry in mBeans.
 */
package com.sellavia.hoopeu.activity.main.irdenfine;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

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
import com.sellavia.hoopeu.activity.main.zidingyi.ZDYNamedActivity;
import com.sellavia.hoopeu.bean.RFBean;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.dataresult.BaseData;
import com.sellavia.hoopeu.dataresult.BaseDataUtil;
import com.sellavia.hoopeu.dataresult.StringCallbackDefault;
import com.sellavia.hoopeu.engine.MqttEngine;
import com.sellavia.hoopeu.utils.JSONUtil;
import com.sellavia.hoopeu.view.dialog.RFReceiveDialog;
import com.sellavia.hoopeu.view.dialog.RFReceiveNameDialog;
import com.sellavia.hoopeu.view.dialog.UIDialog;
import com.sellavia.hoopeu.view.dialog.WaitingReceiveDialog;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 自定义遥控器
 */
public class IRDManageActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = IRDManageActivity.class.getSimpleName();

    /**
     * Wraps the RecyclerView; refresh and load-more are switched off in initSwipeRV, so the list
     * only changes through replaceAll or notifyDataSetChanged.
     */
    private SwipeRecyclerView mSwipeRecyclerView;
    private CommonRecyclerAdapter mAdapter;

    /**
     * Raw JSON array of existing keys from the intent; it is parsed once in initSwipeRV.
     */
    private String data;
    /**
     * Controller id sent with every request; when it is empty, key taps and submit are refused
     * until getHomeCtrlId(0, …) fills it.
     */
    private String ctrl_dev_id;
    private String type;
    /**
     * Backing list shared with the adapter: real keys (deviceType 0) followed by the single add
     * tile (deviceType 1), which must stay last.
     */
    private ArrayList<RFBean> mBeans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rfmanage);
        setStatusBarLightMode();
        // Needed for the @Subscriber replies below; it is balanced by the unregister in onDestroy.
        EventBus.getDefault().register(this);
        data = getIntentFromBundle("data");
        ctrl_dev_id = getIntentFromBundle("ctrl_dev_id");
        type = getIntentFromBundle("type");
        initView();
        // Only when no id came with the intent: type 0 stores the server's info as ctrl_dev_id and
        // leaves the list untouched.
        if (TextUtils.isEmpty(ctrl_dev_id)) {
            getHomeCtrlId(0, -1, "");
        }

    }

    private void initView() {
        setBack();
        setTopTitle("自定义遥控器");
        setTopRightIV(R.mipmap.controlset_icon).setOnClickListener(this);
        findViewById(R.id.sumbitTV).setOnClickListener(this);
        initSwipeRV();
    }

    private void initSwipeRV() {
        mSwipeRecyclerView = (SwipeRecyclerView) findViewById(R.id.swipeRefreshLayout);

        mSwipeRecyclerView.getRecyclerView().setLayoutManager(new GridLayoutManager(ctx, 2));
        // With the 2-column grid, even positions (left column) get a right inset and odd ones a
        // left inset. At 5dp that puts a 10dp gap between columns and 10dp below each row, with no
        // outer inset.
        final int space = DensityUtils.dp2px(ctx, 5);
        mSwipeRecyclerView.getRecyclerView().addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = space * 2;
                if (parent.getChildLayoutPosition(view) % 2 == 1) {
                    outRect.left = space;
                } else {
                    outRect.right = space;
                }
            }
        });
        mBeans = new ArrayList<>();
        // An empty or missing extra leaves the list holding only the add tile.
        if (!TextUtils.isEmpty(data)) {
            ArrayList<RFBean> beans = JSONUtil.parseArray(data, RFBean.class);
            mBeans.addAll(beans);
        }

        // trailing "add" item
        mBeans.add(new RFBean(1));
        mAdapter = new CommonRecyclerAdapter<RFBean>(ctx, R.layout.item_rfmanage, mBeans) {
            @Override
            public int getLayoutResId(RFBean bean, int position) {
                // Picks the layout per item so the add tile and the key tiles can share one
                // adapter.
                if (bean.deviceType == 1) {
                    return R.layout.item_rfmanageadd;
                } else {
                    return R.layout.item_rfmanage;
                }
            }

            @Override
            public void onUpdate(BaseAdapterHelper helper, RFBean bean, final int position) {
                // Only key tiles are bound; the add tile's layout has no name, selection or delete
                // views to fill.
                if (bean.deviceType == 0) {
                    FrameLayout flaout = helper.getView(R.id.flaout);
                    // Highlights the key currently being studied; the item-click handler calls
                    // notifyDataSetChanged so this re-runs after the index changes.
                    flaout.setSelected(position == currentStydyPosition);
                    helper.setVisible(R.id.delIV, true);
                    helper.setText(R.id.nameTV, bean.name);
                    helper.setOnClickListener(R.id.delIV, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // position is captured at bind time, so deleteDevice removes whatever
                            // index that was when the row was last bound.
                            deleteDevice(position);
                        }
                    });
                }

            }

        };
        mSwipeRecyclerView.setAdapter(mAdapter);
        mSwipeRecyclerView.setLoadMoreEnable(false);
        mSwipeRecyclerView.setRefreshEnable(false);
        mAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int i) {
                // Add tile: currentStydyPosition is set to 0 before the request because the new
                // key is later inserted at index 0. For example, with keys [A, B, add], the new
                // key becomes index 0 and A moves to 1.
                if (mBeans.get(i).deviceType == 1) {
                    if (TextUtils.isEmpty(ctrl_dev_id)) {
                        return;
                    }
                    currentStydyPosition = 0;
                    getHomeCtrlId(1, -1, ctrl_dev_id);
                } else {
                    if (TextUtils.isEmpty(ctrl_dev_id)) {
                        return;
                    }
                    currentStydyPosition = i;
                    // A key that already has a function id goes straight to study. Otherwise one
                    // is first requested for this position, and showAddStydy runs after it
                    // arrives.
                    if (!TextUtils.isEmpty(mBeans.get(i).func_id)) {
                        showAddStydy();
                    } else {
                        getHomeCtrlId(1, currentStydyPosition, ctrl_dev_id);
                    }

                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * type 0 fetches the controller id; otherwise a function id, added as a new key
     * (position -1) or assigned to the key at position.
     */
    private void getHomeCtrlId(final int type, final int position, String devId) {


        Map<String, String> paramsMap = new HashMap<String, String>();
        if (!TextUtils.isEmpty(devId)) {
            paramsMap.put("id", devId);
        }
        String Authorization = App.getInstance().getUserBean().getAuthorization();
        PostRequest postRequest = (PostRequest) HttpUtils.postRequest(ctx, "https://www.vendor.example/app/homeCtrl")
                .params(paramsMap).headers("Authorization", Authorization);

        postRequest.execute(new StringCallbackDefault(ctx) {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    BaseData baseData = BaseDataUtil.getDataString(s);
                    if (baseData.isBackOK()) {
                        // type is the method parameter here, not the activity field with the same
                        // name.
                        if (type == 0) {
                            ctrl_dev_id = baseData.info;
                        } else {
                            if (position == -1) {
                                // A new key is stored at the front, matching the
                                // currentStydyPosition of 0 that the add-tile click already set,
                                // so sendOrderStudy reads this new key's func_id.
                                mBeans.add(0, new RFBean(0, baseData.info));
                            } else {
                                mBeans.get(position).func_id = baseData.info;
                            }
                            // The list is refreshed before the study dialog opens, so the new or
                            // updated key is already on screen.
                            mAdapter.replaceAll(mBeans);
                            showAddStydy();
                        }
                    } else {
                        // A response that is not OK shows the server's message. Any exception
                        // thrown while parsing or updating shows a generic retry toast.
                        ToastUtils.show(ctx, baseData.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show(ctx, "请求失败，请重试");
                }
            }
        });
    }


    private void showAddStydy() {
        UIDialog.showCenterDialog(ctx, "将遥控器对准叮当宝!\n点击“开始学习”", "开始学习", new OnBtnClickL() {

            @Override
            public void onBtnClick() {
                // The waiting dialog opens right away, but the MQTT study request goes out one
                // second later on the main-thread Handler.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        sendOrderStudy();
                    }
                }, 1000);
                waitingReceiveDialog();
            }
        });
    }

    private WaitingReceiveDialog mWaitingReceiveDialog;

    /**
     * Publishes a study request for the key at currentStydyPosition. The controller and function
     * ids are converted to integers before they are sent.
     */
    private void sendOrderStudy() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", App.getInstance().getUserBean().getAuthorization());
        jsonObject.put("msg_type", "app_other_study");
        jsonObject.put("app_interface_tag", "android");
        jsonObject.put("phone", App.getInstance().getUserBean().getPhone());
        jsonObject.put("ctrl_dev_id", StringUtils.string2Int(ctrl_dev_id));
        jsonObject.put("func_num", "1");
        jsonObject.put("func_id", StringUtils.string2Int(mBeans.get(currentStydyPosition).func_id));
        jsonObject.put("study_state", "0");

        MqttEngine.getInstance(ctx).publishLimit(jsonObject.toJSONString(), "api_send");
    }

    /**
     * Delivered on the main thread for the tag "app_other_study_re". Only code "0" counts as
     * success. Any other code shows msg and leaves the waiting dialog open.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "app_other_study_re")
    private void sendOrderStudyBack(String msg) {
        JSONObject resultEntity = JSONUtil.parseObject(msg, JSONObject.class);
        if (resultEntity == null) {
            return;
        }
        String msgString = resultEntity.getString("msg");
        String status = resultEntity.getString("code");
        if (!"0".equals(status)) {
            ToastUtils.show(ctx, msgString);
            return;
        } else {
            if (mWaitingReceiveDialog != null && mWaitingReceiveDialog.isShowing()) {
                mWaitingReceiveDialog.dismiss();
            }
            // The learned code sits in data.code. It is carried through the success dialog to
            // reNameDialog, which stores it in the bean.
            receiveSucessDialog(resultEntity.getJSONObject("data").getString("code"));
        }
    }

    /**
     * Index into mBeans of the key being studied, renamed or tested. Add-tile taps reset it to 0,
     * and key taps set it to the tapped row.
     */
    private int currentStydyPosition = 0;

    private void waitingReceiveDialog() {
        // Kept in a field so sendOrderStudyBack can dismiss it. Whenever the dialog fires its
        // listener, the failure dialog opens.
        mWaitingReceiveDialog = new WaitingReceiveDialog(ctx, "单击遥控器按键\n请勿长按", new OnItemClickListener<String>() {
            @Override
            public void onItemClick(int position, int id, String data) {
                receiveFaileDialog();
            }
        });
        mWaitingReceiveDialog.show();
    }

    private void receiveFaileDialog() {
        // Retry repeats showAddStydy's sequence: the waiting dialog now, and the study request one
        // second later.
        UIDialog.showCenterDialog(ctx, "学习失败，请重新尝试", "重新配置", new OnBtnClickL() {

            @Override
            public void onBtnClick() {
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        sendOrderStudy();
                    }
                }, 1000);
                waitingReceiveDialog();
            }
        });
    }

    private void receiveSucessDialog(final String data) {
        RFReceiveDialog mDialog = new RFReceiveDialog(ctx, new OnItemClickListener<String>() {
            @Override
            public void onItemClick(int position, int id, String value) {
                // The dialog reports the chosen action by id: 0 does nothing here, 1 saves the
                // learned code under a name, and 2 sends a test command for the key.
                switch (id) {
                    case 0:
                        break;
                    case 1:
                        reNameDialog(data);
                        break;
                    case 2:
                        sendOrderControl();
                        break;
                }
            }
        });
        mDialog.show();
    }

    /**
     * Same payload shape as sendOrderStudy but with msg_type app_other_ctrl, and the ids go out as
     * strings rather than integers.
     */
    private void sendOrderControl() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", App.getInstance().getUserBean().getAuthorization());
        jsonObject.put("msg_type", "app_other_ctrl");
        jsonObject.put("app_interface_tag", "android");
        jsonObject.put("phone", App.getInstance().getUserBean().getPhone());
        jsonObject.put("ctrl_dev_id", ctrl_dev_id);
        jsonObject.put("func_num", "1");
        jsonObject.put("func_id", mBeans.get(currentStydyPosition).func_id);
        jsonObject.put("study_state", "0");
        MqttEngine.getInstance(ctx).publishLimit(jsonObject.toJSONString(), "api_send");
    }

    /**
     * Receives the reply to the test command on the main thread; a message that does not parse
     * returns at once.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "app_other_ctrl_re")
    private void sendOrderControlBack(String msg) {
        JSONObject resultEntity = JSONUtil.parseObject(msg, JSONObject.class);
        if (resultEntity == null) {
            return;
        }

    }

    private void reNameDialog(final String data) {
        // The dialog opens prefilled with the key's current name. On confirm, the name and the
        // learned code are both written to the same bean.
        RFReceiveNameDialog mNameDialog = new RFReceiveNameDialog(ctx, mBeans.get(currentStydyPosition).name, new OnItemClickListener<String>() {
            @Override
            public void onItemClick(int position, int id, String name) {
                mBeans.get(currentStydyPosition).name = name;
                mBeans.get(currentStydyPosition).data = data;
                mAdapter.replaceAll(mBeans);
            }
        });
        mNameDialog.show();
    }


    private void deleteDevice(final int position) {
        UIDialog.showCenterDialog(ctx, "确定要删除此按键？", "确定", new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                // Removal happens only after the user confirms. Afterwards currentStydyPosition is
                // not adjusted, so it may point at a different key.
                mBeans.remove(position);
                mAdapter.replaceAll(mBeans);
            }
        });
    }

    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.sumbitTV:

                // The id is checked first, then the size. A size of 1 means only the add tile is
                // left.
                if (TextUtils.isEmpty(ctrl_dev_id)) {
                    ToastUtils.show(ctx, "获取设备id失败");
                } else if (mBeans.size() <= 1) {
                    ToastUtils.show(ctx, "请添加设备");
                } else {
                    bundle.putString("ctrl_dev_id", ctrl_dev_id);
                    // The add tile is not counted: three keys plus the tile give size 4 and
                    // func_num "3".
                    bundle.putString("func_num", (mBeans.size() - 1) + "");
                    bundle.putString("type", type);
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < mBeans.size(); i++) {
                        if (mBeans.get(i).deviceType != 1) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("func_id", mBeans.get(i).func_id);
                            jsonObject.put("func_name", mBeans.get(i).name);
                            jsonObject.put("code", mBeans.get(i).data);

                            // func_type is chosen from the name: a name containing "开" maps to
                            // switch_open, since that check runs first, even if "关" also appears.
                            // A name containing only "关" maps to switch_close, and any other name
                            // gets an empty type.
                            if (mBeans.get(i).name.contains("开")) {
                                jsonObject.put("func_type", "switch_open");
                            } else if (mBeans.get(i).name.contains("关")) {
                                jsonObject.put("func_type", "switch_close");
                            } else {
                                jsonObject.put("func_type", "");
                            }

                            jsonArray.add(jsonObject);
                        }
                    }

                    // The next screen receives the controller id, the key count, the incoming type
                    // and the serialized key list.
                    bundle.putString("functions", JSONUtil.toJSON(jsonArray));
                    IntentUtil.startActivity(ctx, ZDYNamedActivity.class, bundle);
                }
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops EventBus from delivering study and control replies to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

}
