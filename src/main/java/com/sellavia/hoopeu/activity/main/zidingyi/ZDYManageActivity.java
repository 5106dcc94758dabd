/*
 * Builds a custom remote as a two-column grid of learned buttons followed by a trailing add tile,
 * teaching each button by publishing a study request over MQTT and waiting for a reply event that
 * carries the captured code. Intent extras seed the button list, controller id and room; a missing
 * controller id is fetched with an authorized POST. currentStydyPosition is shared state: item
 * clicks set it, and the study, test, rename and bind steps all act on the bean at that index.
 * Replies arrive through EventBus subscribers on the main thread, so registration in onCreate is
 * paired with unregistration in onDestroy. Submitting packs every non-add bean into a JSON
 * functions array and opens ZDYNamedActivity.
 */
package com.sellavia.hoopeu.activity.main.zidingyi;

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

public class ZDYManageActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = ZDYManageActivity.class.getSimpleName();
    /**
     * data is a JSON array of RFBean passed in by the caller; the other strings travel unchanged
     * into the submit bundle, except ctrl_dev_id and the room pair, which may be filled in here.
     */
    private String data, ctrl_dev_id, type, room_id, room_name, ctrl_name;
    private SwipeRecyclerView mSwipeRecyclerView;
    private ArrayList<RFBean> mBeans;
    private CommonRecyclerAdapter mAdapter;
    /**
     * Index into mBeans of the button being learned; it starts at 0 because a newly added button
     * is inserted at the head of the list.
     */
    private int currentStydyPosition = 0;
    /**
     * Held in a field so the study reply handler can dismiss the dialog that the study prompt
     * opened.
     */
    private WaitingReceiveDialog mWaitingReceiveDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rfmanage);
        setStatusBarLightMode();
        EventBus.getDefault().register(this);
        data = getIntentFromBundle("data");
        ctrl_dev_id = getIntentFromBundle("ctrl_dev_id");
        type = getIntentFromBundle("type");
        room_id = getIntentFromBundle("room_id");
        room_name = getIntentFromBundle("room_name");
        ctrl_name = getIntentFromBundle("ctrl_name");

        initView();
        // Type 0 fetches the controller id asynchronously; until it arrives, item clicks return
        // early and submit shows an error toast.
        if (TextUtils.isEmpty(ctrl_dev_id)) getHomeCtrlId(0, -1, "");
        // With no room in the intent, the app-wide current room is used for both id and name.
        if (TextUtils.isEmpty(room_id)) {
            room_id = App.getInstance().roomID;
            room_name = App.getInstance().roomName;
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
        mSwipeRecyclerView = findViewById(R.id.swipeRefreshLayout);
        mSwipeRecyclerView.getRecyclerView().setLayoutManager(new GridLayoutManager(ctx, 2));
        final int space = DensityUtils.dp2px(ctx, 5);
        mSwipeRecyclerView.getRecyclerView().addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // With space = dp2px(5), every cell gets a 10dp bottom gap; odd positions (right
                // column) get a 5dp left gap and even ones a 5dp right gap, giving 10dp between
                // the columns.
                outRect.bottom = space * 2;
                if (parent.getChildLayoutPosition(view) % 2 == 1)
                    outRect.left = space;
                else
                    outRect.right = space;
            }
        });
        mBeans = new ArrayList<>();
        if (!TextUtils.isEmpty(data)) {
            ArrayList<RFBean> arrayList = JSONUtil.parseArray(data, RFBean.class);
            mBeans.addAll(arrayList);
        }
        // Add tile with deviceType 1, appended after the parsed buttons; submit relies on it to
        // count buttons as size minus one.
        mBeans.add(new RFBean(1));
        mAdapter = new CommonRecyclerAdapter<RFBean>(ctx, R.layout.item_rfmanage, mBeans) {
            @Override
            public int getLayoutResId(RFBean rfBean, int position) {
                // deviceType 1 selects the add layout; every other bean uses the normal button
                // layout.
                if (rfBean.deviceType == 1)
                    return R.layout.item_rfmanageadd;
                else
                    return R.layout.item_rfmanage;
            }

            @Override
            public void onUpdate(BaseAdapterHelper helper, final RFBean mRFBean, final int position) {
                // Only real buttons are bound; the frame is marked selected when its position
                // equals currentStydyPosition, which highlights the button being learned.
                if (mRFBean.deviceType == 0) {
                    ((FrameLayout) helper.getView(R.id.flaout)).setSelected(position == currentStydyPosition);
                    helper.setVisible(R.id.delIV, true)
                            .setText(R.id.nameTV, mRFBean.name)
                            .setOnClickListener(R.id.delIV, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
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
            public void onItemClick(RecyclerView.ViewHolder holder, View v, int position) {
                // Add tile: a new bean is inserted at index 0, so currentStydyPosition is reset to
                // 0 to point at it.
                if (mBeans.get(position).deviceType == 1) {
                    if (TextUtils.isEmpty(ctrl_dev_id)) return;
                    currentStydyPosition = 0;
                    getHomeCtrlId(1, -1, ctrl_dev_id);
                } else {
                    if (TextUtils.isEmpty(ctrl_dev_id)) return;
                    currentStydyPosition = position;
                    // A button without a func_id is given one before learning; one that already
                    // has an id goes straight to the study prompt.
                    if (TextUtils.isEmpty(mBeans.get(position).func_id)) {
                        getHomeCtrlId(1, currentStydyPosition, ctrl_dev_id);
                    } else {
                        showAddStydy();
                    }
                }
                // Rebinds every cell so the selection highlight follows the new
                // currentStydyPosition.
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns one more than the highest numeric func_id in mBeans, as a string; for ids "1" and
     * "3" the loop keeps 3 and returns "4", and when no id exceeds 0 it returns "1".
     */
    private String getMaxFunid() {
        int id = 0;
        for (int i = 0; i < mBeans.size(); i++) {
            if (id < StringUtils.string2Int(mBeans.get(i).func_id)) {
                id = StringUtils.string2Int(mBeans.get(i).func_id);
            }
        }
        return (id + 1) + "";
    }

    /**
     * 获取homeCtrlId
     */
    private void getHomeCtrlId(final int type, final int position, String ctrl_dev_id) {
        // Type 1 allocates a func_id locally and returns without a request: position -1 inserts a
        // fresh bean at the head, otherwise the existing bean is renumbered unless its func_id is
        // "0".
        if (type == 1) {
            if (position == -1) {
                mBeans.add(0, new RFBean(0, getMaxFunid()));
            } else {
                if (!"0".equals(mBeans.get(position).func_id))
                    mBeans.get(position).func_id = getMaxFunid();
            }
            mAdapter.replaceAll(mBeans);
            showAddStydy();
            return;
        }
        // Type 0 path: the controller id is sent only when known, with the user's authorization
        // token as a header.
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(ctrl_dev_id))
            params.put("id", ctrl_dev_id);
        String token = App.getInstance().getUserBean().getAuthorization();
        PostRequest request = HttpUtils.postRequest(ctx, "https://api.example/app/homeCtrl");
        request.params(params);
        request.headers("Authorization", token);
        request.execute(new StringCallbackDefault(ctx) {
            @Override
            public void onSuccess(String mS, Call call, Response response) {
                try {
                    // A successful reply carries the new id in info; for type 0 it becomes this
                    // activity's ctrl_dev_id, while any failure shows the server message.
                    BaseData baseData = BaseDataUtil.getDataString(mS);
                    if (baseData.isBackOK()) {
                        if (type == 0) {
                            ZDYManageActivity.this.ctrl_dev_id = baseData.info;
                        } else {
                            if (position == -1) {
                                mBeans.add(0, new RFBean(0, baseData.info));
                            } else {
                                mBeans.get(position).func_id = baseData.info;
                            }
                            mAdapter.replaceAll(mBeans);
                            showAddStydy();
                        }
                    } else {
                        ToastUtils.show(ctx, baseData.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Confirming the prompt opens the waiting dialog at once and publishes the study command one
     * second later.
     */
    private void showAddStydy() {
        UIDialog.showCenterDialog(ctx, "将遥控器对准叮当宝贝!\n点击“开始学习”", "开始学习", new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                // A Handler created without a looper argument binds to the calling thread's
                // looper, here the main thread running the click.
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

    /**
     * Study command for one function: func_num is fixed at "1" and func_id comes from the bean at
     * currentStydyPosition, published to the api_send topic.
     */
    private void sendOrderStudy() {
        JSONObject obj = new JSONObject();
        obj.put("token", App.getInstance().getUserBean().getAuthorization());
        obj.put("msg_type", "app_other_study");
        obj.put("app_interface_tag", "android");
        obj.put("phone", App.getInstance().getUserBean().getPhone());
        obj.put("ctrl_dev_id", ctrl_dev_id);
        obj.put("func_num", "1");
        obj.put("func_id", mBeans.get(currentStydyPosition).func_id);
        MqttEngine.getInstance(ctx).publishLimit(obj.toJSONString(), "api_send");
    }

    /**
     * Any ret other than 2 dismisses the waiting dialog. With code 0, ret 1 and a non-empty key
     * open the success dialog, and ret 0 shows a failure toast; a nonzero code shows msg. A
     * missing data object is replaced by an empty one, so fastjson's getIntValue yields ret 0 and
     * the failure path.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "app_other_study_re")
    private void sendOrderStudyBack(String jsonString) {
        JSONObject jsonObject = JSONUtil.parseObject(jsonString, JSONObject.class);
        if (jsonObject == null) return;
        String msg = jsonObject.getString("msg");
        int code = jsonObject.getIntValue("code");
        JSONObject mO = jsonObject.getJSONObject("data");
        if (mO == null) mO = new JSONObject();
        int ret = mO.getIntValue("ret");
        if (ret != 2) {
            if (mWaitingReceiveDialog != null && mWaitingReceiveDialog.isShowing())
                mWaitingReceiveDialog.dismiss();
        }
        if (code == 0) {
            String key = mO.getString("code");
            if (ret == 1) {
                if (TextUtils.isEmpty(key)) {
                    ToastUtils.show(ctx, "学习码为空");
                    return;
                }
                receiveSucessDialog(key);
            } else if (ret == 0) {
                ToastUtils.show(ctx, "获取学习码失败");
            }
        } else {
            ToastUtils.show(ctx, msg);
        }
    }

    /**
     * The dialog's listener leads to the failure prompt, which can restart the study cycle.
     */
    private void waitingReceiveDialog() {
        mWaitingReceiveDialog = new WaitingReceiveDialog(ctx, "单击遥控器按键\n请勿长按",
                new OnItemClickListener<String>() {
                    @Override
                    public void onItemClick(int position, int which, String data) {
                        receiveFaileDialog();
                    }
                });
        mWaitingReceiveDialog.show();
    }

    /**
     * Retry repeats the prompt sequence with the same currentStydyPosition, so the same func_id is
     * learned again.
     */
    private void receiveFaileDialog() {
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

    /**
     * which 1 opens the rename dialog and which 2 sends the captured code as a test; which 0 does
     * nothing, and the code is then kept only in this closure.
     */
    private void receiveSucessDialog(final String data) {
        new RFReceiveDialog(ctx, new OnItemClickListener<String>() {
            @Override
            public void onItemClick(int position, int which, String result) {
                switch (which) {
                    case 0:
                        break;
                    case 1:// 设置名称
                        reNameDialog(data);
                        break;
                    case 2:// 自检
                        sendOrderControl(data);
                        break;
                }
            }
        }).show();
    }

    /**
     * Test command replays the learned code for the current func_id with ctrl_test set; unlike the
     * study command, ctrl_dev_id is sent as an int.
     */
    private void sendOrderControl(String data) {
        JSONObject obj = new JSONObject();
        obj.put("token", App.getInstance().getUserBean().getAuthorization());
        obj.put("msg_type", "app_other_ctrl");
        obj.put("app_interface_tag", "android");
        obj.put("phone", App.getInstance().getUserBean().getPhone());
        obj.put("ctrl_dev_id", StringUtils.string2Int(ctrl_dev_id));
        obj.put("func_id", mBeans.get(currentStydyPosition).func_id);
        obj.put("ctrl_test", true);
        obj.put("code", data);
        MqttEngine.getInstance(ctx).publishLimit(obj.toJSONString(), "api_send");
    }

    /**
     * Reply to the test command is parsed and then ignored; no dialog is closed here.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "app_other_ctrl_re")
    private void sendOrderControlBack(String jsonString) {
        JSONObject jsonObject = JSONUtil.parseObject(jsonString, JSONObject.class);
        if (jsonObject == null) return;
    }

    /**
     * The learned code is stored on the bean together with the new name only when the name dialog
     * calls back; data1 is the entered name and data is the code.
     */
    private void reNameDialog(final String data) {
        final String name = mBeans.get(currentStydyPosition).name;
        new RFReceiveNameDialog(ctx, name, new OnItemClickListener<String>() {
            @Override
            public void onItemClick(int position, int which, String data1) {
                mBeans.get(currentStydyPosition).name = data1;
                mBeans.get(currentStydyPosition).data = data;
                mAdapter.replaceAll(mBeans);
            }
        }).show();
    }

    /**
     * position is the index captured when the cell was bound; after confirmation that entry is
     * removed and the adapter list is replaced.
     */
    private void deleteDevice(final int position) {
        UIDialog.showCenterDialog(ctx, "确定要删除此按键？", "确定", new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                mBeans.remove(position);
                mAdapter.replaceAll(mBeans);
            }
        });
    }

    /**
     * Submit needs a controller id and at least one button besides the add tile.
     */
    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.sumbitTV:
                if (TextUtils.isEmpty(ctrl_dev_id)) {
                    ToastUtils.show(ctx, "获取设备id失败");
                    return;
                }
                if (mBeans.size() <= 1) {
                    ToastUtils.show(ctx, "请添加设备");
                    return;
                }
                bundle.putString("ctrl_dev_id", ctrl_dev_id);
                // func_num excludes the add tile: three buttons plus the tile give size 4 and "3".
                bundle.putString("func_num", (mBeans.size() - 1) + "");
                bundle.putString("type", type);
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < mBeans.size(); i++) {
                    // The add tile is skipped, so the array holds only real buttons, in list
                    // order.
                    if (mBeans.get(i).deviceType != 1) {
                        JSONObject obj = new JSONObject();
                        // func_id is sent as an int here even though the beans store it as a
                        // string.
                        obj.put("func_id", StringUtils.string2Int(mBeans.get(i).func_id));
                        obj.put("func_name", mBeans.get(i).name);
                        obj.put("code", mBeans.get(i).data);
                        // func_type is inferred from the name; 开 is checked before 关, so a name
                        // containing both becomes switch_open, and a name with neither gets an
                        // empty type.
                        if (mBeans.get(i).name.contains("开")) {
                            obj.put("func_type", "switch_open");
                        } else if (mBeans.get(i).name.contains("关")) {
                            obj.put("func_type", "switch_close");
                        } else {
                            obj.put("func_type", "");
                        }
                        jsonArray.add(obj);
                    }
                }
                bundle.putString("functions", JSONUtil.toJSON(jsonArray));
                bundle.putString("room_id", room_id);
                bundle.putString("room_name", room_name);
                bundle.putString("ctrl_name", ctrl_name);
                IntentUtil.startActivity(ctx, ZDYNamedActivity.class, bundle);
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the subscriber methods from being invoked after the activity is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }
}
