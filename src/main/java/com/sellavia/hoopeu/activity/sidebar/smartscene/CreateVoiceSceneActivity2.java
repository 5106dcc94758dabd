/*
 * Lets the user create a voice scene, or edit or delete an existing one, made of a name, a list of
 * trigger phrases and a list of actions. Both lists live in mVoiceSceneBean and normally end with
 * a blank row that the user taps to add an entry. Tapping a row opens an editor activity for a
 * result, and onActivityResult writes the returned value into the row at the remembered index.
 * When a scene id arrives in the intent, getData loads the scene over HTTP and updateUI rebinds
 * it. Save and delete publish JSON over MQTT, and the replies come back as tagged EventBus events;
 * a code of "0" closes the screen after a short delay.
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
import com.sellavia.common.utils.StringUtils;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.common.view.MyListView;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.bean.VoiceSceneBean;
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
 * 文件描述：创建语音场景VoiceScene
 */
public class CreateVoiceSceneActivity2 extends BaseActivity implements
        View.OnClickListener {

    public static final String TAG = CreateVoiceSceneActivity2.class
            .getSimpleName();

    /**
     * Scene being edited. Its scene_say and scene_do lists are handed to the adapters in initView.
     * getData later replaces the whole bean, after which updateUI pushes the new lists to the
     * adapters with replaceAll.
     */
    private VoiceSceneBean mVoiceSceneBean;

    private TextView sceneNameTV;

    /**
     * Empty or absent means create mode. Otherwise the screen is in edit mode, which adds a delete
     * button, loads the scene and sends app_scene_edit instead of app_scene_add.
     */
    private String sceneId;
    private String sceneName;

    private MyListView speckLV;
    private MyListView candoLV;

    private CommonAdapter<VoiceSceneBean.SceneSayBean> speckAdapter;
    private CommonAdapter<VoiceSceneBean.SceneDoBean> candoAdapter;

    /**
     * Row positions remembered when an editor is launched, so onActivityResult knows which row the
     * returned value belongs to.
     */
    private int speckIndex = 0;
    private int candoIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createvoicescene);
        setStatusBarLightMode();
        sceneId = getIntentFromBundle("sceneId");
        sceneName = getIntentFromBundle("sceneName");
        // Registration lets the MQTT reply handlers tagged below receive events; it is undone in
        // onDestroy.
        EventBus.getDefault().register(this);
        initView();
        // Must run after initView, because updateUI uses the view and adapters that initView
        // creates.
        getData();
    }

    /**
     * 初始化布局
     */
    private void initView() {
        setBack();
        // Only edit mode gets the red top-right delete action wired to this listener; create mode
        // has no way to reach showDialogToDel.
        if (TextUtils.isEmpty(sceneId)) {
            setTopTitle("新建语音场景");
        } else {
            setTopTitle(sceneName);
            TextView textView = setTopRightTitle("删除");
            textView.setTextColor(ContextCompat.getColor(ctx, R.color.tv_red));
            textView.setOnClickListener(this);
        }
        sceneNameTV = (TextView) findViewById(R.id.sceneNameTV);
        sceneNameTV.setOnClickListener(this);
        findViewById(R.id.saveTV).setOnClickListener(this);
        // Starts with an empty bean so both lists can be bound before any loaded data exists.
        mVoiceSceneBean = new VoiceSceneBean();

        initSpeckLV();
        initCanDoLV();
    }

    /**
     * 初始化相似说法列表
     */
    private void initSpeckLV() {
        speckLV = (MyListView) findViewById(R.id.speckLV);
        speckLV.setFocusable(false);
        // Seeds the blank placeholder row the user taps to add the first phrase.
        mVoiceSceneBean.scene_say.add(new VoiceSceneBean.SceneSayBean());
        speckAdapter = new CommonAdapter<VoiceSceneBean.SceneSayBean>(ctx,
                R.layout.item_conditionscene, mVoiceSceneBean.scene_say) {
            @Override
            public void onUpdate(BaseAdapterHelper helper, VoiceSceneBean.SceneSayBean item, int position) {
                TextView speckTV = helper.getView(R.id.speckTV);
                speckTV.setHint("添加相似说法");
                speckTV.setText(item.content);
                // Selected state distinguishes filled rows from the blank placeholder, letting the
                // row layout style them differently.
                speckTV.setSelected(!TextUtils.isEmpty(item.content));
            }
        };
        speckLV.setAdapter(speckAdapter);
        speckLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mVoiceSceneBean == null)
                    return;
                // Request code 11 is matched in onActivityResult together with speckIndex to
                // update this row.
                speckIndex = position;
                Bundle bundle = new Bundle();
                bundle.putString("talkStr",
                        mVoiceSceneBean.scene_say.get(position).content);
                IntentUtil.startActivityForResult(ctx, SceneTalkActivity.class,
                        11, bundle);
            }
        });
    }

    private void initCanDoLV() {
        candoLV = (MyListView) findViewById(R.id.candoLV);
        candoLV.setFocusable(false);
        // Seeds the blank placeholder action row.
        mVoiceSceneBean.scene_do.add(new VoiceSceneBean.SceneDoBean());
        candoAdapter = new CommonAdapter<VoiceSceneBean.SceneDoBean>(ctx,
                R.layout.item_conditionscene, mVoiceSceneBean.scene_do) {
            @Override
            public void onUpdate(BaseAdapterHelper helper, VoiceSceneBean.SceneDoBean item, int position) {
                TextView speckTV = helper.getView(R.id.speckTV);
                speckTV.setHint("添加让叮当宝贝做的事");
                speckTV.setText(item.cmd);
                speckTV.setSelected(!TextUtils.isEmpty(item.cmd));
            }
        };
        candoLV.setAdapter(candoAdapter);
        candoLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (mVoiceSceneBean == null)
                    return;
                candoIndex = position;
                VoiceSceneBean.SceneDoBean sceneDoBean = mVoiceSceneBean.scene_do
                        .get(position);
                Bundle bundle = new Bundle();
                bundle.putString("cmd", sceneDoBean.cmd);
                bundle.putString("time", sceneDoBean.time);
                // The row's stored type picks its editor. Any other type, including null, opens
                // the chooser dialog instead. Every editor uses request code 100, so
                // onActivityResult reads the type back from cmd_type in the result.
                if ("speech".equals(sceneDoBean.type)) {
                    IntentUtil.startActivityForResult(ctx, ToDoTalkActivity.class, 100, bundle);
                } else if ("story".equals(sceneDoBean.type)) {
                    IntentUtil.startActivityForResult(ctx, ToDoStoryActivity.class, 100, bundle);
                } else if ("music".equals(sceneDoBean.type)) {
                    IntentUtil.startActivityForResult(ctx, ToDoMusicActivity.class, 100, bundle);
                } else if ("weather".equals(sceneDoBean.type)) {
                    IntentUtil.startActivityForResult(ctx, ToDoWeatherActivity.class, 100, bundle);
                } else if ("news".equals(sceneDoBean.type)) {
                    IntentUtil.startActivityForResult(ctx, ToDoNewsActivity.class, 100, bundle);
                } else if ("control".equals(sceneDoBean.type)) {
                    IntentUtil.startActivityForResult(ctx, ToDoJiaJuActivity.class, 100, bundle);
                } else if ("sef_define".equals(sceneDoBean.type)) {
                    IntentUtil.startActivityForResult(ctx, ToDoZiDingYiActivity.class, 100, bundle);
                } else {
                    showDialogDo(sceneDoBean);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (mVoiceSceneBean == null)
            return;
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.sceneNameTV:
                // Request code 10 is paired with result code 10 in onActivityResult.
                bundle.putString("sceneName", mVoiceSceneBean.scene.name);
                IntentUtil.startActivityForResult(ctx, SceneNameActivity.class,
                        10, bundle);
                break;
            case R.id.tb_rtv:
                // Asks for confirmation before publishing the delete message.
                showDialogToDel();
                break;
            // The name must be set, and each list must hold a row besides its blank placeholder.
            // Blank rows are filtered out later in createScene.
            case R.id.saveTV: {
                if (TextUtils.isEmpty(mVoiceSceneBean.scene.name)) {
                    ToastUtils.show(ctx, "场景名称不能为空");
                } else if (mVoiceSceneBean.scene_say.size() == 1) {
                    ToastUtils.show(ctx, "相似说法不能为空");
                } else if (mVoiceSceneBean.scene_do.size() == 1) {
                    ToastUtils.show(ctx, "叮当宝贝做的事不能为空");
                } else {
                    createScene();
                }
            }
            break;
        }
    }

    /**
     * Chooser for a row without a recognised type. Positions 1 to 7 map to the same editors, in
     * the same order, as the type strings in initCanDoLV, and any other position does nothing. The
     * chosen editor receives the row's current cmd and time.
     */
    private void showDialogDo(final VoiceSceneBean.SceneDoBean sceneDoBean) {
        new CanDoDialog(ctx, 1, new OnItemClickListener<String>() {
            @Override
            public void onItemClick(int obj, int position, String str) {
                Bundle bundle = new Bundle();
                bundle.putString("cmd", sceneDoBean.cmd);
                bundle.putString("time", sceneDoBean.time);
                switch (position) {
                    case 1://说话
                        IntentUtil.startActivityForResult(ctx, ToDoTalkActivity.class, 100, bundle);
                        break;
                    case 2://讲故事
                        IntentUtil.startActivityForResult(ctx, ToDoStoryActivity.class, 100, bundle);
                        break;
                    case 3://音乐
                        IntentUtil.startActivityForResult(ctx, ToDoMusicActivity.class, 100, bundle);
                        break;
                    case 4://天气信息
                        IntentUtil.startActivityForResult(ctx, ToDoWeatherActivity.class, 100, bundle);
                        break;
                    case 5://新闻简报
                        IntentUtil.startActivityForResult(ctx, ToDoNewsActivity.class, 100, bundle);
                        break;
                    case 6://家居控制
                        IntentUtil.startActivityForResult(ctx, ToDoJiaJuActivity.class, 100, bundle);
                        break;
                    case 7://自定义
                        IntentUtil.startActivityForResult(ctx, ToDoZiDingYiActivity.class, 100, bundle);
                        break;
                }
            }
        }).show();
    }

    /**
     * Builds the add or edit message from the bean and publishes it on "api_send"; the reply
     * arrives through getSceneResult or getSceneEditResult. Blank rows, including the trailing
     * placeholders, are dropped. For example, say rows ["hi", ""] are sent as says ["hi"].
     */
    private void createScene() {
        JSONObject json = new JSONObject();
        json.put("token", App.getInstance().getUserBean().getAuthorization());
        json.put("phone", App.getInstance().getUserBean().getPhone());
        json.put("app_interface_tag", "android");
        json.put("scene_name", mVoiceSceneBean.scene.name);
        if (TextUtils.isEmpty(sceneId)) {
            json.put("msg_type", "app_scene_add");
        } else {
            json.put("msg_type", "app_scene_edit");
            // In edit mode scene_id is sent as the raw string, whereas sendDelOrder converts it to
            // an int.
            json.put("scene_id", sceneId);
        }
        ArrayList<String> says = new ArrayList<>();
        for (int i = 0; i < mVoiceSceneBean.scene_say.size(); i++) {
            if (!TextUtils.isEmpty(mVoiceSceneBean.scene_say.get(i).content))
                says.add(mVoiceSceneBean.scene_say.get(i).content);
        }
        json.put("says", says);
        JSONArray cmds = new JSONArray();
        for (int i = 0; i < mVoiceSceneBean.scene_do.size(); i++) {
            JSONObject cmd = new JSONObject();
            // An action row is sent only when its cmd is non-empty; type and time are copied as
            // stored.
            if (!TextUtils.isEmpty(mVoiceSceneBean.scene_do.get(i).cmd)) {
                cmd.put("cmd_type", mVoiceSceneBean.scene_do.get(i).type);
                cmd.put("cmd", mVoiceSceneBean.scene_do.get(i).cmd);
                cmd.put("time_len", mVoiceSceneBean.scene_do.get(i).time);
                cmds.add(cmd);
            }
        }
        json.put("cmds", cmds);
        MqttEngine.getInstance(ctx).publish(json.toJSONString(), "api_send");
    }

    /**
     * Handles the reply to app_scene_add on the main thread. Unparsable payloads and any code
     * other than "0" are ignored without a message, so the screen stays open.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "app_scene_add_re")
    private void getSceneResult(String str) {
        JSONObject json = JSONUtil.parseObject(str, JSONObject.class);
        if (json == null)
            return;
        String code = json.getString("code");
        if ("0".equals(code)) {
            ToastUtils.show(ctx, "创建成功");
            postDelayFinish(500);
        }
    }

    /**
     * Same handling as getSceneResult, for the reply to app_scene_edit.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "app_scene_edit_re")
    private void getSceneEditResult(String str) {
        JSONObject json = JSONUtil.parseObject(str, JSONObject.class);
        if (json == null)
            return;
        String code = json.getString("code");
        if ("0".equals(code)) {
            ToastUtils.show(ctx, "修改成功");
            postDelayFinish(500);
        }
    }

    /**
     * Unlike the add and edit handlers, this one also requires app_interface_tag to be "android",
     * so delete replies carrying another tag are ignored.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "app_scene_del_re")
    private void deleteBack(String str) {
        JSONObject json = JSONUtil.parseObject(str, JSONObject.class);
        if (json == null)
            return;
        String app_interface_tag = json.getString("app_interface_tag");
        if (!"android".equals(app_interface_tag))
            return;
        String code = json.getString("code");
        if ("0".equals(code)) {
            ToastUtils.show(ctx, "删除成功");
            postDelayFinish(500);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch needs both the request code and the result code to match. A cancelled editor
        // returns a different result code and changes nothing.
        if (requestCode == 10
                && resultCode == 10) {// 场景名称
            mVoiceSceneBean.scene.name = data.getStringExtra("sceneName");
            sceneNameTV.setText(mVoiceSceneBean.scene.name);
            sceneNameTV.setSelected(true);
        }
        if (requestCode == 11
                && resultCode == 11) {// 相似说法
            String speck = data.getStringExtra("talkStr");
            // "-1" from the editor means remove this row; the rows after it shift down by one.
            if ("-1".equals(speck)) {
                mVoiceSceneBean.scene_say.remove(speckIndex);
            } else {
                mVoiceSceneBean.scene_say.get(speckIndex).content = speck;
                // Filling the last row, the placeholder, appends a new blank row, while editing an
                // earlier row does not. For example, rows ["a", blank] with speckIndex 1 set to
                // "b" become ["a", "b", blank].
                if (speckIndex == mVoiceSceneBean.scene_say.size() - 1) {
                    mVoiceSceneBean.scene_say.add(new VoiceSceneBean.SceneSayBean());
                }
            }
            speckAdapter.replaceAll(mVoiceSceneBean.scene_say);
        }
        if (requestCode == 100
                && resultCode == 100) {// 让宝贝做的事
            String cmd = data.getStringExtra("cmd");
            String cmd_type = data.getStringExtra("cmd_type");
            String time_len = data.getStringExtra("time_len");
            // Same "-1" removal rule as for phrases, applied to the action row at candoIndex.
            if ("-1".equals(cmd)) {
                mVoiceSceneBean.scene_do.remove(candoIndex);
            } else {
                // Type, command and duration are all overwritten from the result, so a row can
                // change type when it is edited through the chooser.
                mVoiceSceneBean.scene_do.get(candoIndex).time = time_len;
                mVoiceSceneBean.scene_do.get(candoIndex).type = cmd_type;
                mVoiceSceneBean.scene_do.get(candoIndex).cmd = cmd;
                // Appends a fresh placeholder only when the filled row was the last one, mirroring
                // the phrase list.
                if (candoIndex == mVoiceSceneBean.scene_do.size() - 1) {
                    mVoiceSceneBean.scene_do.add(new VoiceSceneBean.SceneDoBean());
                }
            }
            candoAdapter.replaceAll(mVoiceSceneBean.scene_do);
        }
    }

    /**
     * Runs after getData swaps in the server's bean. That bean's lists lack the placeholder rows
     * that initSpeckLV and initCanDoLV added to the discarded bean, so one blank row is appended
     * to each list before rebinding.
     */
    private void updateUI() {
        if (mVoiceSceneBean == null)
            return;
        sceneNameTV.setText(mVoiceSceneBean.scene.name);
        // Selected only when a name was loaded, matching the filled-row styling used in the lists.
        sceneNameTV.setSelected(!TextUtils.isEmpty(mVoiceSceneBean.scene.name));
        mVoiceSceneBean.scene_say.add(new VoiceSceneBean.SceneSayBean());
        speckAdapter.replaceAll(mVoiceSceneBean.scene_say);
        mVoiceSceneBean.scene_do.add(new VoiceSceneBean.SceneDoBean());
        candoAdapter.replaceAll(mVoiceSceneBean.scene_do);
    }

    /**
     * 获取数据
     */
    private void getData() {
        // Create mode has nothing to load, and the form keeps the empty bean built in initView.
        if (TextUtils.isEmpty(sceneId))
            return;
        Map<String, String> params = new HashMap<>();
        params.put("id", sceneId);
        String auth = App.getInstance().getUserBean().getAuthorization();
        // GET request with the scene id as the "id" parameter and the user's token in the
        // Authorization header.
        GetRequest request = (GetRequest) HttpUtils.getRequest(ctx, "https://www.scene-service.example/app/scene/voice")
                .params(params)
                .headers("Authorization", auth);
        request.execute(new StringCallbackDefault(ctx) {
            @Override
            public void onSuccess(String json, Call call, Response response) {
                try {
                    // Parse failures only print a stack trace, and a non-OK reply shows the server
                    // message, so in either case the form keeps the empty bean.
                    BaseData data = BaseDataUtil.getDataObject(json, VoiceSceneBean.class);
                    if (data.isBackOK()) {
                        // The cast assumes getDataObject returned data of the requested
                        // VoiceSceneBean class.
                        mVoiceSceneBean = (VoiceSceneBean) data.data;
                        updateUI();
                    } else {
                        ToastUtils.show(ctx, data.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showDialogToDel() {
        UIDialog.showCenterDialog(ctx, "确定要删除该场景？", "确定", new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                // Publishing happens only after the user confirms; the reply is handled by
                // deleteBack.
                sendDelOrder();
            }
        });
    }

    private void sendDelOrder() {
        JSONObject json = new JSONObject();
        json.put("token", App.getInstance().getUserBean().getAuthorization());
        json.put("msg_type", "app_scene_del");
        json.put("app_interface_tag", "android");
        json.put("phone", App.getInstance().getUserBean().getPhone());
        // Converted to an int for the delete message, unlike the string sent by createScene.
        json.put("scene_id", StringUtils.string2Int(sceneId));
        // Sent on the same "api_send" topic as add and edit messages.
        MqttEngine.getInstance(ctx).publish(json.toJSONString(), "api_send");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate so replies arriving after the activity is gone are
        // not delivered to it.
        EventBus.getDefault().unregister(this);
    }
}
