/*
 * Chat tab fragment that shows a message history with a device and sends text or command messages
 * to it. The history is loaded page by page from an HTTP endpoint: page 1 replaces the list, and
 * each pull-to-refresh fetches the next page and puts it in front of the existing messages.
 * Outgoing messages go out as JSON through MqttEngine. Replies and chat updates arrive as EventBus
 * events on the main thread and are appended with createMsg. The soft-keyboard listener and the
 * tap-to-expand command panel (bottomll) share the navigationBar spacer so that only one of the
 * two takes up the space under the input row at a time.
 */
package com.sellavia.hoopeu.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.classic.adapter.BaseAdapterHelper;
import com.classic.adapter.CommonRecyclerAdapter;
import com.sellavia.common.net.HttpUtils;
import com.sellavia.common.utils.DateUtil;
import com.sellavia.common.utils.DensityUtils;
import com.sellavia.common.utils.IntentUtil;
import com.sellavia.common.utils.StringUtils;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.common.view.SwipeRecyclerView;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.MainActivity;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.main.liuyan.LiuYanActivity;
import com.sellavia.hoopeu.bean.MsgBean;
import com.sellavia.hoopeu.bean.MsgOrderBean;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.common.BaseFragment;
import com.sellavia.hoopeu.dataresult.BaseData;
import com.sellavia.hoopeu.dataresult.BaseDataUtil;
import com.sellavia.hoopeu.dataresult.StringCallbackDefault;
import com.sellavia.hoopeu.engine.MqttEngine;
import com.sellavia.hoopeu.utils.JSONUtil;
import com.sellavia.hoopeu.utils.KeyboardUtils;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class Tab_Message extends BaseFragment implements View.OnClickListener, KeyboardUtils.OnSoftKeyboardChangeListener {

    public static final String TAG = Tab_Message.class.getSimpleName();

    /**
     * Looks up a fragment already added under TAG in the activity's fragment manager and returns
     * it, so repeated calls reuse one instance; a new fragment is created only when none is found.
     */
    public static Tab_Message newInstance(BaseActivity context) {
        Tab_Message fg = (Tab_Message) context.getSupportFragmentManager().findFragmentByTag(TAG);
        if (fg == null) {
            fg = new Tab_Message();
        }
        return fg;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tabfg_message, container, false);
        return v;
    }

    private SwipeRecyclerView mSwipeRecyclerView;
    private CommonRecyclerAdapter mAdapter;
    private ArrayList<MsgBean> mBeans;
    private View navigationBar;
    private ImageView bottomIV;
    private EditText contentET;
    private TextView sendTV;
    private ImageView sendMoreIV;
    private int statusHeight, navHeight;
    private LinearLayout bottomll;
    private TagFlowLayout orderFlowLayout;
    private ArrayList<MsgOrderBean> orderBeans;
    private TagAdapter<MsgOrderBean> orderAdapter;

    @Override
    protected void findViewId() {
        EventBus.getDefault().register(this);
        navigationBar = getView().findViewById(R.id.navigationBar);
        bottomIV = (ImageView) getView().findViewById(R.id.bottomIV);
        contentET = (EditText) getView().findViewById(R.id.contentET);
        sendTV = (TextView) getView().findViewById(R.id.sendTV);
        sendMoreIV = (ImageView) getView().findViewById(R.id.sendMoreIV);
        bottomll = (LinearLayout) getView().findViewById(R.id.bottomll);
        getView().findViewById(R.id.menuIV).setOnClickListener(this);
        getView().findViewById(R.id.msgIV).setOnClickListener(this);
        sendTV.setOnClickListener(this);
        sendMoreIV.setOnClickListener(this);
        bottomIV.setOnClickListener(this);
        KeyboardUtils.observeSoftKeyboard(ctx, this);
        statusHeight = DensityUtils.getStatusHeight(ctx);
        navHeight = DensityUtils.getNavHeight(ctx);
        // Switches the right-hand button between sendTV (when there is text) and sendMoreIV (when
        // the field is empty), so exactly one of them is shown.
        contentET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                sendTV.setVisibility(contentET.getText().length() > 0 ? View.VISIBLE : View.GONE);
                sendMoreIV.setVisibility(contentET.getText().length() > 0 ? View.GONE : View.VISIBLE);
            }
        });
        // Reuses a keyboard height remembered by App, so the command panel already matches the
        // keyboard before the keyboard is first shown; when the stored value is 0 or less, the
        // layout height is left as it is.
        softKeybardHeight = App.getInstance().getSoftKeybardHeight();
        if (softKeybardHeight > 0) {
            // The panel height is the keyboard height minus the status bar, the navigation bar and
            // a 50dp input row. For example, 900 - 72 - 126 - 150 (50dp at density 3) gives 552
            // px.
            bottomll.getLayoutParams().height =
                    softKeybardHeight - statusHeight - navHeight - DensityUtils.dp2px(ctx, 50);
        }
    }

    @Override
    protected void init() {
        // The list and flow-layout adapters must exist before the two requests run, because both
        // response callbacks write into them. The history shows the loading indicator; the command
        // list loads quietly.
        initSwipeRV();
        initFlowLayout();
        getData(true);
        getOrderData(false);
    }

    /**
     * History page to request next. It starts at 1, is increased by pull-to-refresh, and is reset
     * to 1 by tabShow.
     */
    private int page = 1;

    private void initSwipeRV() {
        mSwipeRecyclerView = (SwipeRecyclerView) getView().findViewById(R.id.swipeRefreshLayout);
        //初始化RecyclerView布局参数等
        mSwipeRecyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false));
        // A 12dp top padding together with clipToPadding false leaves a gap above the first
        // message that scrolls away with the content.
        mSwipeRecyclerView.getRecyclerView().setClipToPadding(false);
        mSwipeRecyclerView.getRecyclerView().setPadding(0, DensityUtils.dp2px(ctx, 12), 0, 0);
        final int space = DensityUtils.dp2px(ctx, 15);
        mSwipeRecyclerView.getRecyclerView().addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                //由于是纵向滚动，因此只需要关注bottom即可
                outRect.bottom = space;
            }
        });
        mBeans = new ArrayList<>();
        //初始化Adapter
        mAdapter = new CommonRecyclerAdapter<MsgBean>(ctx, 0,
                mBeans) {
            @Override
            public int getLayoutResId(MsgBean msgBean, int i) {
                // Role "1" uses the right-aligned bubble layout and every other role, null
                // included, uses the left one; createMsg writes "1" for the user's text and "0"
                // for device text.
                if ("1".equals(msgBean.role)) {
                    return R.layout.item_rightmsg;
                }
                return R.layout.item_leftmsg;
            }

            @Override
            public void onUpdate(BaseAdapterHelper helper, MsgBean item, int position) {
                helper.setText(R.id.msgIV, item.content);
                helper.setText(R.id.timeTV, DateUtil.stamp2Date(item.time, "MM-dd HH:mm"));
                // The time label is hidden when a message is less than 60 seconds after the one
                // above it. Times are seconds since the epoch, so 1000 followed by 1045 hides the
                // second label, while 1000 followed by 1060 shows it. The first item always shows
                // its time.
                if (position > 0) {
                    if (StringUtils.string2long(item.time) - StringUtils.string2long(mBeans.get(position - 1).time) < 60) {
                        helper.setVisible(R.id.timeTV, false);
                    } else {
                        helper.setVisible(R.id.timeTV, true);
                    }
                } else {
                    helper.setVisible(R.id.timeTV, true);
                }
            }
        };
        mSwipeRecyclerView.setAdapter(mAdapter);
        mSwipeRecyclerView.setLoadMoreEnable(false);
        mSwipeRecyclerView.setRefreshEnable(true);
        // Pull-to-refresh is used to fetch older history rather than to reload. After a 100 ms
        // delay it moves to the next page, and getData puts that page in front of the list.
        // Load-more is disabled, and onLoadMore only stops the indicator.
        mSwipeRecyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page++;
                        getData(false);
                    }
                }, 100);
            }

            @Override
            public void onLoadMore() {
                mSwipeRecyclerView.complete();
            }
        });
        //item长按事件
        mAdapter.setOnItemLongClickListener(new CommonRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(RecyclerView.ViewHolder holder, View proview, int position) {
                StringUtils.StringCopy(getContext(), mBeans.get(position).content);
                contentET.setText(mBeans.get(position).content);
                contentET.setSelection(contentET.getText().length());
                return true;
            }
        });
        // Touching or dragging the list first closes the command panel if it is open; otherwise it
        // drops focus and hides the keyboard. Returning false lets the RecyclerView still handle
        // the scroll.
        mSwipeRecyclerView.getRecyclerView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (bottomll.getVisibility() == View.VISIBLE) {
                        bottomll.setVisibility(View.GONE);
                    } else {
                        contentET.clearFocus();
                        KeyboardUtils.hideSoftInput(ctx);
                    }
                }
                return false;
            }
        });
    }

    private void initFlowLayout() {
        final LayoutInflater mInflater = LayoutInflater.from(ctx);
        orderFlowLayout = (TagFlowLayout) getView().findViewById(R.id.orderFlowLayout);
        orderBeans = new ArrayList<>();
        // Each command tag shows the name of its MsgOrderBean. Tapping a tag sends that name as an
        // order message and closes the panel.
        orderAdapter = new TagAdapter<MsgOrderBean>(orderBeans) {
            @Override
            public View getView(FlowLayout parent, int position, MsgOrderBean baseBean) {
                LinearLayout rl = (LinearLayout) mInflater.inflate(R.layout.item_order, orderFlowLayout, false);
                ((TextView) rl.findViewById(R.id.keyword)).setText(baseBean.name);
                return rl;
            }
        };
        orderFlowLayout.setAdapter(orderAdapter);
        orderFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {

            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                sendOrder("app_send_order", orderBeans.get(position).name, "order");
                bottomll.setVisibility(View.GONE);
                return true;
            }
        });
    }

    /**
     * Last keyboard height in pixels; it is compared in onSoftKeyBoardChange so the panel is
     * resized only when the height actually changes.
     */
    private int softKeybardHeight;
    private boolean softshow = false;

    @Override
    public void onSoftKeyBoardChange(int softKeybardHeight, boolean softshow) {
        this.softshow = softshow;
        if (softshow) {
            bottomll.setVisibility(View.GONE);
            if (this.softKeybardHeight != softKeybardHeight) {
                this.softKeybardHeight = softKeybardHeight;
                bottomll.getLayoutParams().height =
                        softKeybardHeight - statusHeight - navHeight - DensityUtils.dp2px(ctx, 50);
            }
            ((LinearLayoutManager) mSwipeRecyclerView.getRecyclerView().getLayoutManager())
                    .scrollToPositionWithOffset(mAdapter.getItemCount() - 1, 0);
            navigationBar.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    softKeybardHeight - statusHeight - navHeight - DensityUtils.dp2px(ctx, 50)
            ));
        } else {
            navigationBar.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    0
            ));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottomIV:
                // Toggles between order mode (selected) and speech mode; the hint text changes to
                // match, and sendTV reads the same selected state to choose the message type.
                bottomIV.setSelected(!bottomIV.isSelected());
                if (bottomIV.isSelected()) {
                    contentET.setHint("请输入您想让叮当宝贝做的事情");
                } else {
                    contentET.setHint("请输入您想让叮当宝贝说的话");
                }
                break;
            case R.id.sendTV:
                KeyboardUtils.hideSoftInput(ctx);
                // Sends only while MqttEngine reports a connection; otherwise a toast is shown and
                // the text is kept. Input that is blank after trimming is rejected with a toast.
                // The field is cleared only after sendOrder, so nothing is lost if a send is
                // refused.
                if (MqttEngine.getInstance(ctx).isConnected()) {
                    String msg = contentET.getText().toString().trim();
                    if (TextUtils.isEmpty(msg)) {
                        ToastUtils.show(ctx, "发送内容不能为空");
                        return;
                    }
                    if (bottomIV.isSelected()) {
                        sendOrder("app_send_order", msg, "order");
                    } else {
                        sendOrder("app_send_tts", msg, "tts");
                    }
                    contentET.setText("");
                } else {
                    ToastUtils.show(ctx, "断开连接");
                }
                break;
            case R.id.sendMoreIV:
                // The command list is requested again, this time with the loading indicator, only
                // when it is still empty, for example because the initial quiet request in init
                // failed.
                if (orderBeans.size() == 0) {
                    getOrderData(true);
                }
                // Collapses the keyboard spacer before the panel is shown, so the spacer and the
                // panel never both take space.
                navigationBar.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        0
                ));
                bottomll.setVisibility(View.VISIBLE);
                contentET.clearFocus();
                KeyboardUtils.hideSoftInput(ctx);
                ((LinearLayoutManager) mSwipeRecyclerView.getRecyclerView().getLayoutManager())
                        .scrollToPositionWithOffset(mAdapter.getItemCount() - 1, 0);
                break;
            case R.id.menuIV:
                ((MainActivity) ctx).mDrewerLayout.openDrawer(Gravity.START, true);
                break;
            case R.id.msgIV:
                IntentUtil.startActivity(ctx, LiuYanActivity.class);
                break;
        }
    }

    /**
     * Builds the outgoing JSON. msg_type carries the tag, such as app_send_order or app_send_tts;
     * token and phone come from the stored user; and the text is stored under the key given by
     * type ("order" or "tts"). The message is published through MqttEngine with "api_send". No
     * local bubble is added here; the echo arrives later through the subscribers below.
     */
    private void sendOrder(String tag, String content, String type) {
        JSONObject jo = new JSONObject();
        jo.put("msg_type", tag);
        jo.put("app_interface_tag", "android");
        jo.put("token", App.getInstance().getUserBean().getAuthorization());
        jo.put("phone", App.getInstance().getUserBean().getPhone());
        jo.put(type, content);
        MqttEngine.getInstance(ctx).publish(jo.toJSONString(), "api_send");
    }

    /**
     * Appends a message locally, stamped with the current time in seconds so the 60-second label
     * rule in onUpdate works, then refreshes the adapter and scrolls to the bottom. Empty or null
     * text is ignored.
     */
    private void createMsg(String role, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        MsgBean bean = new MsgBean();
        bean.content = msg;
        bean.time = System.currentTimeMillis() / 1000 + "";
        bean.role = role;
        mBeans.add(bean);
        mAdapter.replaceAll(mBeans);
        ((LinearLayoutManager) mSwipeRecyclerView.getRecyclerView().getLayoutManager())
                .scrollToPositionWithOffset(mAdapter.getItemCount() - 1, 0);
    }

    /**
     * Reply to an order message. Only code "0" with non-empty data adds a device-side bubble;
     * unparsable JSON or any other code is dropped without a message.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "app_send_order_re")
    private void getRobotDoMsg(String lstr) {
        JSONObject jo = JSONUtil.parseObject(lstr, JSONObject.class);
        if (jo == null) {
            return;
        }
        jo.getString("app_interface_tag");
        if ("0".equals(jo.getString("code"))) {
            String msg = jo.getString("data");
            if (TextUtils.isEmpty(msg)) {
                return;
            }
            createMsg("0", msg);
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "update_chat")
    private void getRobotBack(String lstr) {
        JSONObject jo = JSONUtil.parseObject(lstr, JSONObject.class);
        if (jo == null) {
            return;
        }
        JSONObject msgJO = jo.getJSONObject("msg");
        if (msgJO == null) {
            return;
        }
        String inputMsg = msgJO.getString("user_content");
        String outputMsg = msgJO.getString("device_content");
        String deviceId = jo.getString("device_id");
        if (deviceId == null || !deviceId.equals(App.getInstance().getUserBean().getDeviceId())) {
            return;
        }
        if (!TextUtils.isEmpty(inputMsg)) {
            createMsg("1", inputMsg);
        }
        if (!TextUtils.isEmpty(outputMsg)) {
            createMsg("0", outputMsg);
        }
    }

    /**
     * Reply to a speech message; handled exactly like the order reply, adding the data text as a
     * device-side bubble when code is "0".
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "app_send_tts_re")
    private void getRobotTTSMsg(String lstr) {
        JSONObject jo = JSONUtil.parseObject(lstr, JSONObject.class);
        if (jo == null) {
            return;
        }
        jo.getString("app_interface_tag");
        if ("0".equals(jo.getString("code"))) {
            String msg = jo.getString("data");
            if (TextUtils.isEmpty(msg)) {
                return;
            }
            createMsg("0", msg);
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "Tab_Message")
    private void tabShow(String value) {
        page = 1;
        getData(false);
    }

    /**
     * Requests 20 messages per page with the Authorization header. The page number is captured in
     * reqPage before the call, so the response is handled by the page it asked for even if page
     * changes while the request is pending.
     */
    private void getData(final boolean showLoading) {
        Map<String, String> params = new HashMap<>();
        params.put("num", "20");
        params.put("page", page + "");
        String auth = App.getInstance().getUserBean().getAuthorization();
        PostRequest req = HttpUtils.postRequest(ctx, "https://www.chatdevice.example/app/sayLog").params(params)
                .headers("Authorization", auth);
        final int reqPage = page;
        req.execute(new StringCallbackDefault((BaseActivity) ctx, showLoading) {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    BaseData<ArrayList<MsgBean>> bd = BaseDataUtil.getDataArray(s, MsgBean.class);
                    if (bd.isBackOK()) {
                        int size = bd.data.size();
                        // Page 1 replaces the list with a new one; later pages are inserted at
                        // index 0 because they hold older messages. Scrolling to size - 1 keeps
                        // the last message of the new batch at the top. For example, a 20-item
                        // older page scrolls to index 19, just above the messages that were
                        // already shown.
                        if (reqPage == 1) {
                            mBeans = bd.data;
                        } else {
                            mBeans.addAll(0, bd.data);
                        }
                        mAdapter.replaceAll(mBeans);
                        ((LinearLayoutManager) mSwipeRecyclerView.getRecyclerView().getLayoutManager())
                                .scrollToPositionWithOffset(size - 1, 0);
                    } else {
                        // When the server reports failure, the list is left unchanged and its msg
                        // is shown; parse errors are only printed.
                        ToastUtils.show(ctx, bd.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAfter(String s, Exception e) {
                // onAfter runs whether the request succeeds or fails, so the refresh indicator
                // always stops here.
                super.onAfter(s, e);
                mSwipeRecyclerView.complete();
            }
        });
    }

    /**
     * Loads the command names shown in the flow layout. The list is cleared and refilled in place,
     * because orderAdapter holds this same ArrayList, and notifyDataChanged then redraws the tags.
     */
    private void getOrderData(final boolean showLoading) {
        String auth = App.getInstance().getUserBean().getAuthorization();
        GetRequest req = HttpUtils.getRequest(ctx, "https://www.chatdevice.example/app/appSendSay")
                .headers("Authorization", auth);
        req.execute(new StringCallbackDefault((BaseActivity) ctx, showLoading) {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    BaseData<ArrayList<MsgOrderBean>> bd = BaseDataUtil.getDataArray(s, MsgOrderBean.class);
                    if (bd.isBackOK()) {
                        orderBeans.clear();
                        orderBeans.addAll(bd.data);
                        orderAdapter.notifyDataChanged();
                    } else {
                        ToastUtils.show(ctx, bd.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns false before findViewId has run, so the host can call this safely at any time, for
     * example when handling the back key.
     */
    public boolean bottomllIsVisible() {
        if (bottomll != null) {
            return bottomll.getVisibility() == View.VISIBLE;
        }
        return false;
    }

    public void goneBottomll() {
        if (bottomll != null) {
            bottomll.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy so that no EventBus event reaches a fragment that is
        // being destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
