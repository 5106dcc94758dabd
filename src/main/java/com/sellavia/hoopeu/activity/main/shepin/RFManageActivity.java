/*
 * Runs the screen where a user teaches a controller device radio-remote button codes and names
 * them. Extras from the starting Intent fill the device and room fields, and a server request
 * supplies ctrl_dev_id when none was passed. The two-column grid holds one entry per learned
 * button plus an add tile kept at the end. Tapping an entry gives it a func_id and starts a study
 * session over MQTT; the reply arrives through EventBus and leads to rename and test dialogs.
 * Submitting turns the entries into a JSON function list and hands it to RFNamedActivity.
 */
package com.sellavia.hoopeu.activity.main.shepin;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * Description 射频设备控制
 **/

public class RFManageActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = RFManageActivity.class.getSimpleName();

    private SwipeRecyclerView mSwipeRecyclerView;
    private CommonRecyclerAdapter mAdapter;
    /**
     * Button entries shown by the grid. The deviceType 1 add tile is appended last, and new
     * buttons are inserted at index 0, so the tile stays at the end and size() - 1 counts the real
     * buttons.
     */
    private ArrayList<RFBean> mBeans;
    /**
     * Index into mBeans of the button being studied. sendOrderStudy, sendOrderControl and
     * reNameDialog all read it later, so it must still point at the same entry when those run.
     */
    private int currentStydyPosition = 0;
    /**
     * Kept so the study reply handler can dismiss the dialog once the device reports a final
     * result.
     */
    private WaitingReceiveDialog mWaitingReceiveDialog;

    /**
     * Filled from the Intent extras in onCreate and passed on unchanged by the submit button;
     * ctrl_dev_id and the room fields may also be filled in afterwards.
     */
    private String ctrl_dev_id;
    private String type;
    private String data;
    private String room_id;
    private String room_name;
    private String ctrl_name;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rfmanage);
        setStatusBarLightMode();
        EventBus.getDefault().register(this);
        // The extras are read before initView because initSwipeRV parses data into the initial
        // list.
        data = getIntentFromBundle("data");
        ctrl_dev_id = getIntentFromBundle("ctrl_dev_id");
        type = getIntentFromBundle("type");
        room_id = getIntentFromBundle("room_id");
        room_name = getIntentFromBundle("room_name");
        ctrl_name = getIntentFromBundle("ctrl_name");


        initView();
        // An empty ctrl_dev_id triggers a type 0 request, which stores the server's id in
        // ctrl_dev_id. Until it arrives, taps on the grid are ignored and submitting shows an
        // error toast.
        if (TextUtils.isEmpty(ctrl_dev_id)) {
            getHomeCtrlId(0, -1, "");
        }
        // Without a room from the Intent, the app-wide current room id and name are used.
        if (TextUtils.isEmpty(room_id)) {
            room_id = App.getInstance().roomID;
            room_name = App.getInstance().roomName;
        }

    }




    private void initView() {
        setBack();
        setTopTitle("射频遥控");
        setTopRightIV(R.mipmap.controlset_icon)
                .setOnClickListener(this);
        findViewById(R.id.sumbitTV).setOnClickListener(this);
        initSwipeRV();

    }

    /**
     * Builds the two-column grid, loads any buttons passed in data, appends the add tile, and
     * wires item clicks to the study flow.
     */
    private void initSwipeRV() {
        mSwipeRecyclerView = (SwipeRecyclerView) findViewById(R.id.swipeRefreshLayout);
        mSwipeRecyclerView.getRecyclerView().setLayoutManager(new GridLayoutManager(ctx, 2));
        // 5 dp converted to pixels. Each cell gets 10 dp below it, and the two columns each give
        // up 5 dp, leaving a 10 dp gap between them.
        final int space = DensityUtils.dp2px(ctx, 5f);
        mSwipeRecyclerView.getRecyclerView().addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = space * 2;
                // Odd layout positions sit in the right column and get left padding; even
                // positions sit in the left column and get right padding.
                if (parent.getChildLayoutPosition(view) % 2 == 1) {
                    outRect.left = space;
                } else {
                    outRect.right = space;
                }
            }
        });
        mBeans = new ArrayList<>();
        if (!TextUtils.isEmpty(data)) {
            ArrayList<RFBean> bean = JSONUtil.parseArray(data, RFBean.class);
            mBeans.addAll(bean);

        }
        // The add tile is built with deviceType 1 and is what getLayoutResId maps to the add
        // layout.
        mBeans.add(new RFBean(1));
        mAdapter = new CommonRecyclerAdapter<RFBean>(ctx, R.layout.item_rfmanage, mBeans) {
            @Override
            public int getLayoutResId(RFBean bean, int position) {
                if (bean.deviceType == 1) {
                    return R.layout.item_rfmanageadd;
                } else {
                    return R.layout.item_rfmanage;
                }
            }

            @Override
            public void onUpdate(BaseAdapterHelper helper, RFBean bean, final int position) {
                // Only real buttons are bound. The selected state marks the entry at
                // currentStydyPosition, and the delete icon opens deleteDevice for this position.
                if (bean.deviceType == 0) {
                    FrameLayout flaout = helper.getView(R.id.flaout);
                    flaout.setSelected(position == currentStydyPosition);
                    helper.setVisible(R.id.delIV, true);
                    helper.setText(R.id.nameTV, bean.name);
                    helper.setOnClickListener(R.id.delIV, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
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
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                // Both branches do nothing until ctrl_dev_id is known, because the study message
                // needs it.
                if (mBeans.get(position).deviceType == 1) {
                    if (TextUtils.isEmpty(ctrl_dev_id)) {
                        return;
                    }
                    // A new button is inserted at index 0, so pointing currentStydyPosition at 0
                    // makes the new entry the one studied.
                    currentStydyPosition = 0;
                    getHomeCtrlId(1, -1, ctrl_dev_id);
                } else {
                    if (TextUtils.isEmpty(ctrl_dev_id)) {
                        return;
                    }
                    currentStydyPosition = position;
                    // An entry that has no func_id yet gets one before studying. An entry that
                    // already has one goes straight to the study dialog.
                    if (TextUtils.isEmpty(mBeans.get(position).func_id)) {
                        getHomeCtrlId(1, currentStydyPosition, ctrl_dev_id);
                    } else {
                        showAddStydy();
                    }

                }
                // Refreshes the grid so the selected highlight moves to the new
                // currentStydyPosition.
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns one more than the largest func_id that parses to a number, so ids come out as "1",
     * "2", and so on. For example, func_ids of 1 and 3 give max 3 and the result "4". Values at or
     * below 0 never raise max, so an empty list gives "1".
     */
    private String getMaxFunid() {
        int max = 0;
        for (int i = 0; i < mBeans.size(); i++) {
            if (max < StringUtils.string2Int(mBeans.get(i).func_id)) {
                max = StringUtils.string2Int(mBeans.get(i).func_id);
            }
        }
        return (max + 1) + "";
    }

    //type 0 从服务器获取id 1从本地添加
    private void getHomeCtrlId(final int type, final int position, String id) {
        // The type parameter hides the field of the same name. Type 1 assigns ids locally and
        // returns before any request: position -1 adds a new button at the front, and any other
        // value gives that entry the next id. Other types ask the server.
        if (type == 1) {
            if (position == -1) {
                mBeans.add(0, new RFBean(0, getMaxFunid()));
            } else {
                // A func_id equal to "0" is kept, and any other value is replaced by the next free
                // id.
                if (!"0".equals(mBeans.get(position).func_id))
                    mBeans.get(position).func_id = getMaxFunid();
            }
            // Refreshes the list before the study dialog opens, so the new or updated entry is
            // visible.
            mAdapter.replaceAll(mBeans);
            showAddStydy();
            return;
        }

        String url = "https://www.vendor.example/app/homeCtrl";
        Map<String, String> maps = new HashMap<>();
        // The id is sent only when non-empty. onCreate passes "" to request a new controller id.
        if (!TextUtils.isEmpty(id)) {
            maps.put("id", id);
        }
        String token = App.getInstance().getUserBean().getAuthorization();
        HttpUtils.postRequest(ctx, url)
                .params(maps)
                .headers("Authorization", token)
                .execute(new StringCallbackDefault(ctx) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            BaseData data = BaseDataUtil.getDataString(s);
                            // The local data hides the field. On success, data.info becomes
                            // ctrl_dev_id for type 0, or otherwise the func_id of a new or
                            // existing entry, which then goes into study. On failure, the server
                            // message is shown, and any parse exception is only printed.
                            if (data.isBackOK()) {
                                if (type == 0) {
                                    ctrl_dev_id = data.info;
                                } else {
                                    if (position == -1) {
                                        mBeans.add(0, new RFBean(0, data.info));
                                    } else {
                                        mBeans.get(position).func_id = data.info;
                                    }
                                    mAdapter.replaceAll(mBeans);
                                    showAddStydy();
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

    /**
     * Asks the user to aim the remote at the device. Confirming opens the waiting dialog at once
     * and sends the study command one second later.
     */
    private void showAddStydy() {
        UIDialog.showCenterDialog(ctx, "将遥控器对准叮当宝!\n点击“开始学习”", "开始学习", new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                // The Handler is created on the UI thread, so sendOrderStudy runs there after the
                // 1000 ms delay.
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
     * Publishes the study request on the api_send topic. Both ids are converted to integers, and
     * func_id is taken from the entry at currentStydyPosition at the moment this runs.
     */
    private void sendOrderStudy() {
        JSONObject json = new JSONObject();
        json.put("token", App.getInstance().getUserBean().getAuthorization());
        json.put("msg_type", "app_pt2262_study");
        json.put("app_interface_tag", "android");
        json.put("phone", App.getInstance().getUserBean().getPhone());
        json.put("ctrl_dev_id", StringUtils.string2Int(ctrl_dev_id));
        json.put("func_id", StringUtils.string2Int(mBeans.get(currentStydyPosition).func_id));
        MqttEngine.getInstance(ctx).publishLimit(json.toJSONString(), "api_send");
    }


    /**
     * Receives the study reply posted under the tag app_pt2262_study_re on the main thread. A
     * missing data object is treated as empty, so ret reads as 0.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "app_pt2262_study_re")
    private void sendOrderStudyBack(String model) {
        JSONObject back = JSONUtil.parseObject(model, JSONObject.class);
        if (back == null) return;
        String msg = back.getString("msg");
        int code = back.getIntValue("code");
        JSONObject data = back.getJSONObject("data");
        if (data == null) {
            data = new JSONObject();
        }
        int ret = data.getIntValue("ret");
        // 2：学习按键正在等待      	1：收到遥控器按键	0：未收到遥控器按键
        if (ret != 2) {
            // Any ret other than 2 is a final result, so the waiting dialog is closed. With ret 2
            // it stays open.
            if (mWaitingReceiveDialog != null)
                if (mWaitingReceiveDialog.isShowing()) mWaitingReceiveDialog.dismiss();
        }
        // A top-level code of 0 means the request was accepted. Then ret 1 with a non-empty code
        // string opens the success dialog, and ret 0 shows a failure toast. Any other top-level
        // code shows the server's msg.
        if (code == 0) {
            String codeStr = data.getString("code");
            if (ret == 1) {
                if (TextUtils.isEmpty(codeStr)) {
                    ToastUtils.show(ctx, "学习码为空");
                } else {
                    receiveSucessDialog(codeStr);
                }
            } else if (ret == 0) {
                ToastUtils.show(ctx, "获取学习码失败");
            }
        } else {
            ToastUtils.show(ctx, msg);
        }
    }

    /**
     * A new waiting dialog replaces the stored one each time. Its callback opens the failure
     * dialog, which offers the same delayed retry as showAddStydy.
     */
    private void waitingReceiveDialog() {
        mWaitingReceiveDialog = new WaitingReceiveDialog(ctx, "单击遥控器按键\n请勿长按", new OnItemClickListener<String>() {
            @Override
            public void onItemClick(int position, int subPosition, String data) {
                receiveFaileDialog();
            }
        });
        mWaitingReceiveDialog.show();
    }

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
     * The dialog's subPosition chooses the action: 1 renames and stores the learned code, 2 sends
     * the code as a test, and 0 does nothing.
     */
    private void receiveSucessDialog(final String data) {
        new RFReceiveDialog(ctx, new OnItemClickListener<String>() {
            @Override
            public void onItemClick(int position, int subPosition, String item) {
                switch (subPosition) {

                    case 0:
                        break;
                    case 1:
                        reNameDialog(data);
                        break;
                    case 2:
                        sendOrderControl(data);
                        break;
                }
            }
        }).show();
    }

    /**
     * Publishes a test control message marked ctrl_test with one function, carrying the learned
     * code for the entry at currentStydyPosition.
     */
    private void sendOrderControl(String data) {
        JSONObject json = new JSONObject();
        json.put("token", App.getInstance().getUserBean().getAuthorization());
        json.put("msg_type", "app_pt2262_ctrl");
        json.put("app_interface_tag", "android");
        json.put("phone", App.getInstance().getUserBean().getPhone());
        json.put("ctrl_dev_id", StringUtils.string2Int(ctrl_dev_id));
        json.put("func_num", 1);
        json.put("ctrl_test", true);
        json.put("func_id", StringUtils.string2Int(mBeans.get(currentStydyPosition).func_id));
        json.put("code", data);
        MqttEngine.getInstance(ctx).publishLimit(json.toJSONString(), "api_send");
    }

    /**
     * Control replies are parsed, and nothing further is done with them.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "app_pt2262_ctrl_re")
    private void sendOrderControlBack(String model) {
        JSONObject back = JSONUtil.parseObject(model, JSONObject.class);
        if (back == null) return;
    }

    /**
     * The rename dialog starts with the current name. On confirm, the new name and the learned
     * code are both stored on the entry, so the code is kept only when the user renames.
     */
    private void reNameDialog(final String data) {
        String name = mBeans.get(currentStydyPosition).name;
        new RFReceiveNameDialog(ctx, name, new OnItemClickListener<String>() {
            @Override
            public void onItemClick(int position, int subPosition, String newName) {
                mBeans.get(currentStydyPosition).name = newName;
                mBeans.get(currentStydyPosition).data = data;
                mAdapter.replaceAll(mBeans);
            }
        }).show();

    }

    /**
     * Removes the entry after confirmation. The position is the one bound when the cell was last
     * drawn.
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
     * Only the submit button is handled. The top-right icon also uses this listener but matches no
     * case.
     */
    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.sumbitTV:
                // Checks run in order: first a missing controller id, then a list holding only the
                // add tile.
                if (TextUtils.isEmpty(ctrl_dev_id)) {
                    ToastUtils.show(ctx, "获取设备id失败");
                    return;
                } else if (mBeans.size() <= 1) {
                    ToastUtils.show(ctx, "请添加射频设备");
                    return;
                } else {
                    bundle.putString("ctrl_dev_id", ctrl_dev_id);
                    // The add tile is excluded from the count. For example, three buttons plus the
                    // tile gives "3".
                    bundle.putString("func_num", (mBeans.size() - 1) + "");
                    bundle.putString("type", type);
                    bundle.putString("room_id", room_id);
                    bundle.putString("room_name", room_name);
                    bundle.putString("ctrl_name", ctrl_name);
                    JSONArray functions = new JSONArray();
                    // Each entry except the add tile becomes a function object with its integer
                    // id, name and learned code.
                    for (int i = 0; i < mBeans.size(); i++) {
                        if (mBeans.get(i).deviceType == 1) {
                            continue;
                        }
                        JSONObject func = new JSONObject();
                        func.put("func_id", StringUtils.string2Int(mBeans.get(i).func_id));
                        func.put("func_name", mBeans.get(i).name);
                        func.put("func_code", mBeans.get(i).data);

                        // Checked in order: a name containing 开 becomes switch_open, otherwise one
                        // containing 关 becomes switch_close, otherwise the type is empty. A name
                        // with both characters gets switch_open.
                        if (mBeans.get(i).name.contains("开")) {
                            func.put("func_type", "switch_open");
                        } else if (mBeans.get(i).name.contains("关")) {
                            func.put("func_type", "switch_close");
                        } else {
                            func.put("func_type", "");
                        }
                        functions.add(func);
                    }
                    // The array is passed on as a JSON string under functions, together with the
                    // device and room extras.
                    bundle.putString("functions", JSONUtil.toJSON(functions));

                    IntentUtil.startActivity(ctx, RFNamedActivity.class, bundle);
                }
                break;

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters after the parent's teardown, balancing the register call in onCreate so no
        // further replies reach this instance.
        EventBus.getDefault().unregister(this);
    }
}
