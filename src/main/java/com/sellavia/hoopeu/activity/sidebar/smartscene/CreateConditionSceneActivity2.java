/*
 * Lets the user build or edit a condition scene: a name, a list of trigger sensors and a list of
 * actions to run. Both lists live in mConditonSceneBean and are shown through two adapters. A
 * blank trailing entry in each list is the "add" row the user taps. In edit mode (a sceneId is
 * passed in) the scene is fetched over HTTP first. Add, edit and delete requests are published as
 * JSON over MQTT, and the replies come back as EventBus events that close the screen once they
 * report success.
 */
package com.sellavia.hoopeu.activity.sidebar.smartscene;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.classic.adapter.BaseAdapterHelper;
import com.classic.adapter.CommonAdapter;
import com.flyco.dialog.listener.OnBtnClickL;
import com.sellavia.common.listener.OnItemClickListener;
import com.sellavia.common.net.HttpUtils;
import com.sellavia.common.utils.IntentUtil;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.common.view.MyListView;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.bean.ConditionBean;
import com.sellavia.hoopeu.bean.ConditonSceneBean;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.dataresult.BaseData;
import com.sellavia.hoopeu.dataresult.BaseDataUtil;
import com.sellavia.hoopeu.dataresult.StringCallbackDefault;
import com.sellavia.hoopeu.engine.MqttEngine;
import com.sellavia.hoopeu.utils.JSONUtil;
import com.sellavia.hoopeu.view.dialog.CanDoDialog;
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
 * The cmd_type, time_len and cmd fields are shadowed by locals in onActivityResult. candoIndex
 * remembers which action row was tapped, so a later editor result or dialog choice writes back to
 * that row.
 */
public class CreateConditionSceneActivity2 extends BaseActivity implements View.OnClickListener {
    public static final String TAG = CreateConditionSceneActivity2.class.getSimpleName();
    private MyListView speckLV;
    private MyListView candoLV;
    private CommonAdapter<ConditonSceneBean.SceneConditionBean> speckAdapter;
    private CommonAdapter<ConditonSceneBean.SceneDoBean> candoAdapter;
    private ConditonSceneBean mConditonSceneBean;
    private String sceneId;
    private String cmd_type = "";
    private String time_len;
    private String cmd;
    private String sceneName;
    /**
     * Starts at -1 and is set on every action-row tap, before any editor or dialog that reads it
     * is opened.
     */
    private int candoIndex = -1;
    private TextView sceneNameTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createconditionscene2);
        setStatusBarLightMode();
        sceneId = getIntentFromBundle("sceneId");
        sceneName = getIntentFromBundle("sceneName");
        // Registration lets the @Subscriber methods receive events. It is paired with the
        // unregister in onDestroy so the finished activity is not kept as a subscriber.
        EventBus.getDefault().register(this);
        // initView must run before getData, because a fetched scene is shown through the adapters
        // and sceneNameTV that initView creates.
        initView();
        getData();
    }

    private void initView() {
        setBack();
        // An empty sceneId means a new scene. Otherwise the screen shows the scene's name and a
        // red "delete" action whose click is handled in onClick.
        if (TextUtils.isEmpty(sceneId)) {
            setTopTitle("新建条件场景");
        } else {
            setTopTitle(sceneName);
            TextView tv = setTopRightTitle("删除");
            tv.setTextColor(ContextCompat.getColor(ctx, R.color.tv_red));
            tv.setOnClickListener(this);
        }
        sceneNameTV = (TextView) findViewById(R.id.sceneNameTV);
        sceneNameTV.setOnClickListener(this);
        findViewById(R.id.saveTV).setOnClickListener(this);
        // A blank bean is built even in edit mode so the lists have something to show; getData
        // later replaces it with the fetched scene.
        mConditonSceneBean = new ConditonSceneBean();
        initConditionLV();
        initCanDoLV();
    }

    private void initConditionLV() {
        speckLV = (MyListView) findViewById(R.id.speckLV);
        speckLV.setFocusable(false);
        // Seeds the single blank "add condition" row. The adapter is built over this same list, so
        // row count equals list size.
        mConditonSceneBean.scene_condition.add(new ConditonSceneBean.SceneConditionBean());
        speckAdapter = new CommonAdapter<ConditonSceneBean.SceneConditionBean>(ctx, R.layout.item_conditionscene, mConditonSceneBean.scene_condition) {
            @Override
            public void onUpdate(BaseAdapterHelper helper, ConditonSceneBean.SceneConditionBean item, int position) {
                TextView tv = helper.getView(R.id.speckTV);
                tv.setHint("添加条件");
                tv.setText(item.name);
                // Selected state marks rows that hold a real condition; the blank row shows only
                // the hint.
                tv.setSelected(!TextUtils.isEmpty(item.name));
            }
        };
        speckLV.setAdapter(speckAdapter);
        speckLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Bundle bundle = new Bundle();
                ArrayList<String> ctrlIds = new ArrayList<>();
                for (int i = 0; i < mConditonSceneBean.scene_condition.size(); i++) {
                    if (!TextUtils.isEmpty(mConditonSceneBean.scene_condition.get(i).ctrlId)) {
                        ctrlIds.add(mConditonSceneBean.scene_condition.get(i).ctrlId);
                    }
                }
                bundle.putStringArrayList("ctrlIds", ctrlIds);
                IntentUtil.startActivity(ctx, ConditionListActivity.class, bundle);
            }
        });
    }

    private void initCanDoLV() {
        candoLV = (MyListView) findViewById(R.id.candoLV);
        candoLV.setFocusable(false);
        // Seeds the blank "add action" row, which has no type and so falls through to the
        // type-choice dialog when tapped.
        mConditonSceneBean.scene_do.add(new ConditonSceneBean.SceneDoBean());
        candoAdapter = new CommonAdapter<ConditonSceneBean.SceneDoBean>(ctx, R.layout.item_conditionscene, mConditonSceneBean.scene_do) {
            @Override
            public void onUpdate(BaseAdapterHelper helper, ConditonSceneBean.SceneDoBean item, int position) {
                TextView tv = helper.getView(R.id.speckTV);
                tv.setHint("添加让叮当宝贝做的事");
                tv.setText(item.cmd);
                tv.setSelected(!TextUtils.isEmpty(item.cmd));
            }
        };
        candoLV.setAdapter(candoAdapter);
        candoLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Stored first so onActivityResult and showDialogDo know which row to update.
                candoIndex = position;
                ConditonSceneBean.SceneDoBean bean = mConditonSceneBean.scene_do.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("cmd", bean.cmd);
                bundle.putString("time", bean.time);
                // A row that already has a type reopens its own editor, with its current cmd and
                // time, under request code 100. Untyped rows, including the blank one, go to the
                // chooser dialog.
                if ("speech".equals(bean.type)) {
                    IntentUtil.startActivityForResult(ctx, ToDoTalkActivity.class, 100, bundle);
                } else if ("story".equals(bean.type)) {
                    IntentUtil.startActivityForResult(ctx, ToDoStoryActivity.class, 100, bundle);
                } else if ("music".equals(bean.type)) {
                    IntentUtil.startActivityForResult(ctx, ToDoMusicActivity.class, 100, bundle);
                } else if ("weather".equals(bean.type)) {
                    IntentUtil.startActivityForResult(ctx, ToDoWeatherActivity.class, 100, bundle);
                } else if ("news".equals(bean.type)) {
                    IntentUtil.startActivityForResult(ctx, ToDoNewsActivity.class, 100, bundle);
                } else if ("control".equals(bean.type)) {
                    IntentUtil.startActivityForResult(ctx, ToDoJiaJuActivity.class, 100, bundle);
                } else if ("sef_define".equals(bean.type)) {
                    IntentUtil.startActivityForResult(ctx, ToDoZiDingYiActivity.class, 100, bundle);
                } else {
                    showDialogDo(bean);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Guards against a null bean, since getData assigns mConditonSceneBean from the parsed
        // response.
        if (mConditonSceneBean == null) {
            return;
        }
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.sceneNameTV:
                bundle.putString("sceneName", mConditonSceneBean.scene.name);
                // Request code 10 pairs with the result check in onActivityResult, which needs
                // result code 10 as well.
                IntentUtil.startActivityForResult(ctx, SceneNameActivity.class, 10, bundle);
                break;
            case R.id.saveTV:
                // each list always ends with one empty placeholder item
                if (TextUtils.isEmpty(mConditonSceneBean.scene.name)) {
                    ToastUtils.show(ctx, "场景名称不能为空");
                } else if (mConditonSceneBean.scene_condition.size() == 1) {
                    ToastUtils.show(ctx, "条件不能为空");
                } else if (mConditonSceneBean.scene_do.size() == 1) {
                    ToastUtils.show(ctx, "叮当宝贝做的事不能为空");
                } else {
                    createScene();
                }
                break;
            case R.id.tb_rtv:
                showDialogToDel();
                break;
        }
    }

    /**
     * Receives the picker's selection. The list is rebuilt from scratch, so deselected sensors
     * vanish, and the blank row is appended again at the end.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "selectCondition")
    private void selectConditionBack(ArrayList<ConditionBean> beans) {
        // Clearing rather than merging avoids duplicate conditions when the picker returns ids
        // that were already present.
        mConditonSceneBean.scene_condition.clear();
        for (int i = 0; i < beans.size(); i++) {
            ConditonSceneBean.SceneConditionBean m = new ConditonSceneBean.SceneConditionBean();
            m.ctrlId = beans.get(i).sensorId;
            m.name = beans.get(i).sensorName;
            m.room_id = beans.get(i).roomId;
            m.room_name = beans.get(i).roomName;
            mConditonSceneBean.scene_condition.add(m);
        }
        mConditonSceneBean.scene_condition.add(new ConditonSceneBean.SceneConditionBean());
        speckAdapter.replaceAll(mConditonSceneBean.scene_condition);
    }

    /**
     * Builds the add or edit request. The msg_type depends on sceneId, and only an edit carries
     * condition_scene_id. The reply arrives on the matching "_re" tag handled below.
     */
    private void createScene() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", App.getInstance().getUserBean().getAuthorization());
        jsonObject.put("phone", App.getInstance().getUserBean().getPhone());
        jsonObject.put("app_interface_tag", "android");
        jsonObject.put("condition_scene_name", mConditonSceneBean.scene.name);
        if (TextUtils.isEmpty(sceneId)) {
            jsonObject.put("msg_type", "app_condition_add");
        } else {
            jsonObject.put("msg_type", "app_condition_edit");
            jsonObject.put("condition_scene_id", sceneId);
        }
        {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < mConditonSceneBean.scene_do.size(); i++) {
                JSONObject job = new JSONObject();
                // Rows with an empty cmd are skipped, which drops the blank placeholder. For
                // [talk, alarm, blank], cmds gets 2 entries.
                if (!TextUtils.isEmpty(mConditonSceneBean.scene_do.get(i).cmd)) {
                    job.put("cmd_type", mConditonSceneBean.scene_do.get(i).type);
                    job.put("cmd", mConditonSceneBean.scene_do.get(i).cmd);
                    job.put("time_len", mConditonSceneBean.scene_do.get(i).time);
                    jsonArray.add(job);
                }
            }
            jsonObject.put("cmds", jsonArray);
        }
        {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < mConditonSceneBean.scene_condition.size(); i++) {
                JSONObject job = new JSONObject();
                // Conditions without a ctrlId, such as the trailing blank row, are left out of
                // tri_condition in the same way.
                if (!TextUtils.isEmpty(mConditonSceneBean.scene_condition.get(i).ctrlId)) {
                    job.put("sensor_id", mConditonSceneBean.scene_condition.get(i).ctrlId);
                    job.put("sensor_name", mConditonSceneBean.scene_condition.get(i).name);
                    job.put("room_id", mConditonSceneBean.scene_condition.get(i).room_id);
                    job.put("room_name", mConditonSceneBean.scene_condition.get(i).room_name);
                    jsonArray.add(job);
                }
            }
            jsonObject.put("tri_condition", jsonArray);
        }
        // Publishing is fire-and-forget here; success is only known when a reply event arrives.
        MqttEngine.getInstance(ctx).publish(jsonObject.toJSONString(), "api_send");
    }

    /**
     * Only code "0" shows a toast and finishes after 500 ms. Any other code, or a reply that fails
     * to parse, leaves the screen open with no message.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "app_condition_add_re")
    private void getSceneResult(String result) {
        JSONObject object = JSONUtil.parseObject(result, JSONObject.class);
        if (object == null) {
            return;
        }
        if ("0".equals(object.getString("code"))) {
            ToastUtils.show(ctx, "创建成功");
            postDelayFinish(500);
        }
    }

    /**
     * Same handling as the add reply, for the edit message type.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "app_condition_edit_re")
    private void getSceneEditResult(String result) {
        JSONObject object = JSONUtil.parseObject(result, JSONObject.class);
        if (object == null) {
            return;
        }
        if ("0".equals(object.getString("code"))) {
            ToastUtils.show(ctx, "修改成功");
            postDelayFinish(500);
        }
    }

    /**
     * Handles the reply to sendDelOrder; on success the screen closes after the same 500 ms delay.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "app_condition_del_re")
    private void deleteBack(String result) {
        JSONObject object = JSONUtil.parseObject(result, JSONObject.class);
        if (object == null) {
            return;
        }
        if ("0".equals(object.getString("code"))) {
            ToastUtils.show(ctx, "删除成功");
            postDelayFinish(500);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 10; a cancelled name screen leaves the name unchanged.
        if (10 == requestCode && 10 == resultCode) {
            mConditonSceneBean.scene.name = data.getStringExtra("sceneName");
            sceneNameTV.setText(mConditonSceneBean.scene.name);
            sceneNameTV.setSelected(true);
        }
        // Result code 100 from any of the action editors updates the row at candoIndex.
        if (100 == requestCode && 100 == resultCode) {
            String cmd_type = data.getStringExtra("cmd_type");
            String time_len = data.getStringExtra("time_len");
            String cmd = data.getStringExtra("cmd");
            // "-1" means the action was removed
            if ("-1".equals(cmd)) {
                mConditonSceneBean.scene_do.remove(candoIndex);
            } else {
                mConditonSceneBean.scene_do.get(candoIndex).time = time_len;
                mConditonSceneBean.scene_do.get(candoIndex).type = cmd_type;
                mConditonSceneBean.scene_do.get(candoIndex).cmd = cmd;
            }
            // A new blank row is added only when the placeholder itself was just filled. For
            // example, [A, blank] with candoIndex 1 set to B gives [A, B], then [A, B, blank].
            // Removing row 0 of [A, blank] gives [blank], and no row is added.
            if (!"-1".equals(cmd) && candoIndex == mConditonSceneBean.scene_do.size() - 1) {
                mConditonSceneBean.scene_do.add(new ConditonSceneBean.SceneDoBean());
            }
            candoAdapter.replaceAll(mConditonSceneBean.scene_do);
        }
    }

    /**
     * Runs after a fetch. Fetched lists hold only real entries, so a blank row is appended to each
     * before display to keep the placeholder rule.
     */
    private void updateUI() {
        if (mConditonSceneBean == null) {
            return;
        }
        sceneNameTV.setText(mConditonSceneBean.scene.name);
        sceneNameTV.setSelected(!TextUtils.isEmpty(mConditonSceneBean.scene.name));
        mConditonSceneBean.scene_condition.add(new ConditonSceneBean.SceneConditionBean());
        speckAdapter.replaceAll(mConditonSceneBean.scene_condition);
        mConditonSceneBean.scene_do.add(new ConditonSceneBean.SceneDoBean());
        candoAdapter.replaceAll(mConditonSceneBean.scene_do);
    }

    /**
     * Does nothing for a new scene. In edit mode it loads the scene and swaps in the fetched bean.
     */
    private void getData() {
        if (TextUtils.isEmpty(sceneId)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("id", sceneId);
        String token = App.getInstance().getUserBean().getAuthorization();
        ((GetRequest) HttpUtils.getRequest(ctx, "https://api.smartscene.example/app/scene/condition").params(params)
                .headers("Authorization", token))
                .execute(new StringCallbackDefault(ctx) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            BaseData<ConditonSceneBean> dataBean = BaseDataUtil.getDataObject(s, ConditonSceneBean.class);
                            // On failure the server message is shown; parse errors are caught and
                            // only printed, leaving the blank bean in place.
                            if (dataBean.isBackOK()) {
                                mConditonSceneBean = dataBean.data;
                                updateUI();
                            } else {
                                ToastUtils.show(ctx, dataBean.msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Nothing is sent unless the user confirms in the dialog.
     */
    private void showDialogToDel() {
        UIDialog.showCenterDialog(ctx, "确定要删除该场景？", "确定", new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                sendDelOrder();
            }
        });
    }

    /**
     * Uses the key scene_id, unlike the condition_scene_id used by an edit. The reply comes back
     * on the app_condition_del_re tag.
     */
    private void sendDelOrder() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", App.getInstance().getUserBean().getAuthorization());
        jsonObject.put("msg_type", "app_condition_del");
        jsonObject.put("app_interface_tag", "android");
        jsonObject.put("phone", App.getInstance().getUserBean().getPhone());
        jsonObject.put("scene_id", sceneId);
        MqttEngine.getInstance(ctx).publish(jsonObject.toJSONString(), "api_send");
    }

    /**
     * Lets the user pick an action type for an untyped row. Positions 1 to 7 open an editor under
     * request code 100, while 8 sets an alarm without opening an editor. Any other position does
     * nothing.
     */
    private void showDialogDo(final ConditonSceneBean.SceneDoBean sceneDoBean) {
        CanDoDialog dialog = new CanDoDialog(ctx, 0, new OnItemClickListener<String>() {
            @Override
            public void onItemClick(int type, int position, String s) {
                Bundle bundle = new Bundle();
                // Passes the row's current values; for an untyped row these are normally empty.
                bundle.putString("cmd", sceneDoBean.cmd);
                bundle.putString("time", sceneDoBean.time);
                switch (position) {
                    case 1:
                        IntentUtil.startActivityForResult(ctx, ToDoTalkActivity.class, 100, bundle);
                        break;
                    case 2:
                        IntentUtil.startActivityForResult(ctx, ToDoStoryActivity.class, 100, bundle);
                        break;
                    case 3:
                        IntentUtil.startActivityForResult(ctx, ToDoMusicActivity.class, 100, bundle);
                        break;
                    case 4:
                        IntentUtil.startActivityForResult(ctx, ToDoWeatherActivity.class, 100, bundle);
                        break;
                    case 5:
                        IntentUtil.startActivityForResult(ctx, ToDoNewsActivity.class, 100, bundle);
                        break;
                    case 6:
                        IntentUtil.startActivityForResult(ctx, ToDoJiaJuActivity.class, 100, bundle);
                        break;
                    case 7:
                        IntentUtil.startActivityForResult(ctx, ToDoZiDingYiActivity.class, 100, bundle);
                        break;
                    case 8://设置为报警
                        mConditonSceneBean.scene_do.get(candoIndex).time = "0";
                        mConditonSceneBean.scene_do.get(candoIndex).type = "alarm";
                        mConditonSceneBean.scene_do.get(candoIndex).cmd = "报警";
                        // Mirrors onActivityResult: filling the last (placeholder) row appends a
                        // fresh blank one so the user can add another action.
                        if (candoIndex == mConditonSceneBean.scene_do.size() - 1) {
                            mConditonSceneBean.scene_do.add(new ConditonSceneBean.SceneDoBean());
                        }
                        candoAdapter.replaceAll(mConditonSceneBean.scene_do);
                        break;
                }
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so reply events published after the screen closes are no longer delivered to
        // it.
        EventBus.getDefault().unregister(this);
    }

}
