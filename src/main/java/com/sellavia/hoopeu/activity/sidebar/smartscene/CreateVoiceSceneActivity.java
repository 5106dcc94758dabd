/*
 * Builds or edits a voice scene: a name, up to three sayings and up to three actions. An empty
 * scene id from the launching bundle selects create mode; otherwise the scene is fetched over HTTP
 * and a delete action is offered. Each slot opens a child screen for a result, and
 * onActivityResult writes the returned value into the shared bean and redraws the slot. Saving and
 * deleting publish a JSON message over MQTT. Replies reach EventBus subscriber methods, which
 * toast and close the screen after 500 ms when the code is "0".
 */
package com.sellavia.hoopeu.activity.sidebar.smartscene;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.flyco.dialog.listener.OnBtnClickL;
import com.sellavia.common.listener.OnItemClickListener;
import com.sellavia.common.net.HttpUtils;
import com.sellavia.common.utils.IntentUtil;
import com.sellavia.common.utils.StringUtils;
import com.sellavia.common.utils.ToastUtils;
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

@Deprecated
public class CreateVoiceSceneActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = CreateVoiceSceneActivity.class.getSimpleName();
    /**
     * Working copy of the scene: scene.name, scene_say (sayings, slot n showing list index n-1)
     * and scene_do (actions, same mapping). Child-screen results and the HTTP load write here, and
     * createScene reads it.
     */
    private VoiceSceneBean mVoiceSceneBean;
    /**
     * Empty or null selects create mode in initView, getData and createScene; otherwise it is the
     * id sent for edit, load and delete.
     */
    private String sceneId;
    /**
     * Used only as the title in edit mode; the editable name lives in mVoiceSceneBean.
     */
    private String sceneName;

    private String cmd, cmd_type = "", time_len;
    private TextView sceneNameTV;
    /**
     * Saying slots. The selected state marks a filled slot, and updateUI hides slots 2 and 3
     * unless their list index exists.
     */
    private TextView speckTV1;
    private TextView speckTV2;
    private TextView speckTV3;
    /**
     * Action slots, driven the same way by scene_do.
     */
    private TextView candoTV1;
    private TextView candoTV2;
    private TextView candoTV3;

    /**
     * Registers with EventBus in onCreate so the tagged subscriber methods can receive events;
     * onDestroy unregisters. initView must run before getData, because getData's callback calls
     * updateUI on the views initView finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createvoicescene);
        setStatusBarLightMode();
        sceneId = getIntentFromBundle("sceneId");
        sceneName = getIntentFromBundle("sceneName");
        EventBus.getDefault().register(this);
        initView();
        getData();
    }

    private void initView() {
        setBack();
        if (TextUtils.isEmpty(sceneId)) {
            setTopTitle("新建语音场景");
        } else {
            setTopTitle(sceneName);
            // Only edit mode gets this button, and its click goes through onClick to the delete
            // confirmation.
            TextView tb_rtv = setTopRightTitle("删除");
            tb_rtv.setTextColor(ContextCompat.getColor(ctx, R.color.tv_red));
            tb_rtv.setOnClickListener(this);
        }
        sceneNameTV = findViewById(R.id.sceneNameTV);
        sceneNameTV.setOnClickListener(this);
        speckTV1 = findViewById(R.id.speckTV1);
        speckTV1.setOnClickListener(this);
        speckTV2 = findViewById(R.id.speckTV2);
        speckTV2.setOnClickListener(this);
        speckTV3 = findViewById(R.id.speckTV3);
        speckTV3.setOnClickListener(this);
        candoTV1 = findViewById(R.id.candoTV1);
        candoTV2 = findViewById(R.id.candoTV2);
        candoTV3 = findViewById(R.id.candoTV3);
        candoTV1.setOnClickListener(this);
        candoTV2.setOnClickListener(this);
        candoTV3.setOnClickListener(this);
        findViewById(R.id.saveTV).setOnClickListener(this);
        // Created last so every slot works in create mode; getData may later replace this object
        // entirely.
        mVoiceSceneBean = new VoiceSceneBean();
    }

    /**
     * Routes each tap. The name slot opens a name screen (request 10), saying slots open the talk
     * screen with their current text (11 to 13), and action slots open the action picker (101 to
     * 103). Save validates before sending. The request code is how onActivityResult knows which
     * slot a result belongs to.
     */
    @Override
    public void onClick(View v) {
        if (mVoiceSceneBean == null) {
            return;
        }
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.sceneNameTV:
                bundle.putString("sceneName", mVoiceSceneBean.scene.name);
                IntentUtil.startActivityForResult(ctx, SceneNameActivity.class, 10, bundle);
                break;
            case R.id.speckTV1:
                // Passes an empty string when the slot has no saying yet, so the talk screen
                // starts blank.
                if (mVoiceSceneBean.scene_say.size() > 0) {
                    bundle.putString("talkStr", mVoiceSceneBean.scene_say.get(0).content);
                } else {
                    bundle.putString("talkStr", "");
                }
                IntentUtil.startActivityForResult(ctx, SceneTalkActivity.class, 11, bundle);
                break;
            case R.id.speckTV2:
                if (mVoiceSceneBean.scene_say.size() > 1) {
                    bundle.putString("talkStr", mVoiceSceneBean.scene_say.get(1).content);
                } else {
                    bundle.putString("talkStr", "");
                }
                IntentUtil.startActivityForResult(ctx, SceneTalkActivity.class, 12, bundle);
                break;
            case R.id.speckTV3:
                if (mVoiceSceneBean.scene_say.size() > 2) {
                    bundle.putString("talkStr", mVoiceSceneBean.scene_say.get(2).content);
                } else {
                    bundle.putString("talkStr", "");
                }
                IntentUtil.startActivityForResult(ctx, SceneTalkActivity.class, 13, bundle);
                break;
            case R.id.candoTV1:
                showDialogDo(101);
                break;
            case R.id.candoTV2:
                showDialogDo(102);
                break;
            case R.id.candoTV3:
                showDialogDo(103);
                break;
            case R.id.saveTV:
                // Checks stop at the first failure, in the order name, sayings, actions. A named
                // scene with one saying and no action toasts the action message and sends nothing.
                if (TextUtils.isEmpty(mVoiceSceneBean.scene.name)) {
                    ToastUtils.show(ctx, "场景名称不能为空");
                } else if (mVoiceSceneBean.scene_say.size() == 0) {
                    ToastUtils.show(ctx, "相似说法不能为空");
                } else if (mVoiceSceneBean.scene_do.size() == 0) {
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
     * Shows the action-type dialog and opens the matching editor for positions 1 to 7; any other
     * position does nothing. The slot's request code is forwarded unchanged, so the editor's
     * result lands in the same slot. The bundle passed is always empty.
     */
    private void showDialogDo(final int requestCode) {
        new CanDoDialog(ctx, 0, new OnItemClickListener<String>() {
            @Override
            public void onItemClick(int groupPosition, int itemPosition, String t) {
                Bundle bundle = new Bundle();
                switch (itemPosition) {
                    case 1:
                        IntentUtil.startActivityForResult(ctx, ToDoTalkActivity.class, requestCode, bundle);
                        break;
                    case 2:
                        IntentUtil.startActivityForResult(ctx, ToDoStoryActivity.class, requestCode, bundle);
                        break;
                    case 3:
                        IntentUtil.startActivityForResult(ctx, ToDoMusicActivity.class, requestCode, bundle);
                        break;
                    case 4:
                        IntentUtil.startActivityForResult(ctx, ToDoWeatherActivity.class, requestCode, bundle);
                        break;
                    case 5:
                        IntentUtil.startActivityForResult(ctx, ToDoNewsActivity.class, requestCode, bundle);
                        break;
                    case 6:
                        IntentUtil.startActivityForResult(ctx, ToDoJiaJuActivity.class, requestCode, bundle);
                        break;
                    case 7:
                        IntentUtil.startActivityForResult(ctx, ToDoZiDingYiActivity.class, requestCode, bundle);
                        break;
                }
            }
        }).show();
    }


    /**
     * Builds the add or edit message from the bean and publishes it on the api_send topic. No
     * result comes back here; replies are handled by the subscriber methods below.
     */
    private void createScene() {
        JSONObject reqObj = new JSONObject();
        reqObj.put("token", App.getInstance().getUserBean().getAuthorization());
        reqObj.put("phone", App.getInstance().getUserBean().getPhone());
        reqObj.put("app_interface_tag", "android");
        reqObj.put("scene_name", mVoiceSceneBean.scene.name);
        // Only the edit message carries scene_id, sent as the raw string.
        if (TextUtils.isEmpty(sceneId)) {
            reqObj.put("msg_type", "app_scene_add");
        } else {
            reqObj.put("msg_type", "app_scene_edit");
            reqObj.put("scene_id", sceneId);
        }

        // Empty sayings are dropped, so sayings ["hi", "", "play"] are sent as ["hi", "play"].
        ArrayList<String> says = new ArrayList<>();
        for (int i = 0; i < mVoiceSceneBean.scene_say.size(); i++) {
            if (!TextUtils.isEmpty(mVoiceSceneBean.scene_say.get(i).content)) {
                says.add(mVoiceSceneBean.scene_say.get(i).content);
            }
        }
        reqObj.put("says", says);

        // Actions with an empty cmd are skipped entirely. Each kept action becomes an object whose
        // cmd_type, cmd and time_len come from the bean's type, cmd and time.
        JSONArray doArr = new JSONArray();
        for (int j = 0; j < mVoiceSceneBean.scene_do.size(); j++) {
            JSONObject doj = new JSONObject();
            if (!TextUtils.isEmpty(mVoiceSceneBean.scene_do.get(j).cmd)) {
                doj.put("cmd_type", mVoiceSceneBean.scene_do.get(j).type);
                doj.put("cmd", mVoiceSceneBean.scene_do.get(j).cmd);
                doj.put("time_len", mVoiceSceneBean.scene_do.get(j).time);
                doArr.add(doj);
            }
        }
        reqObj.put("cmds", doArr);

        MqttEngine.getInstance(ctx).publish(reqObj.toJSONString(), "api_send");
    }

    /**
     * Handles add replies on the main thread. Only code "0" counts as success, which toasts and
     * closes the screen after 500 ms; a null parse result or any other code leaves the screen open
     * with no message.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "app_scene_add_re")
    private void getSceneResult(String json) {
        JSONObject jstr = JSONUtil.parseObject(json, JSONObject.class);
        if (jstr == null) {
            return;
        }

        if ("0".equals(jstr.getString("code"))) {
            ToastUtils.show(ctx, "创建成功");
            postDelayFinish(500);
        }
    }

    /**
     * Same handling for edit replies.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "app_scene_edit_re")
    private void getSceneEditResult(String json) {
        JSONObject jstr = JSONUtil.parseObject(json, JSONObject.class);
        if (jstr == null) {
            return;
        }

        if ("0".equals(jstr.getString("code"))) {
            ToastUtils.show(ctx, "修改成功");
            postDelayFinish(500);
        }
    }

    /**
     * 删除返回
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "app_scene_del_re")
    private void deleteBack(String json) {
        // Unlike the add and edit handlers, this one also ignores replies whose app_interface_tag
        // is not "android", the tag sendDelOrder puts in its message.
        JSONObject jstr = JSONUtil.parseObject(json, JSONObject.class);
        if (jstr == null) {
            return;
        }

        if (!"android".equals(jstr.getString("app_interface_tag"))) {
            return;
        }

        if ("0".equals(jstr.getString("code"))) {
            ToastUtils.show(ctx, "删除成功");
            postDelayFinish(500);
        }
    }


    /**
     * Applies a child screen's result to the slot named by requestCode. Each branch also needs the
     * matching result code (10 for the name, 11 for sayings, 100 for actions), so a screen closed
     * with any other code changes nothing. A returned "-1" removes that slot's entry and redraws
     * everything, which shifts later entries up: with sayings ["a", "b"], deleting slot 1 leaves
     * ["b"] shown in slot 1.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // sceneName
        if (requestCode == 10 && resultCode == 10) {
            // Stores and shows the new name; no other slot is touched.
            mVoiceSceneBean.scene.name = data.getStringExtra("sceneName");
            sceneNameTV.setText(mVoiceSceneBean.scene.name);
            sceneNameTV.setSelected(true);
        }

        // say
        if (requestCode == 11 && resultCode == 11) {
            String talkStr1 = data.getStringExtra("talkStr");
            if ("-1".equals(talkStr1)) {
                if (mVoiceSceneBean.scene_say.size() > 0) {
                    mVoiceSceneBean.scene_say.remove(0);
                }
                updateUI();
                return;
            }
            // Overwrites the entry if the list already reaches this index, otherwise appends it.
            if (mVoiceSceneBean.scene_say.size() > 0) {
                mVoiceSceneBean.scene_say.get(0).content = talkStr1;
            } else {
                VoiceSceneBean.SceneSayBean said = new VoiceSceneBean.SceneSayBean();
                said.content = talkStr1;
                mVoiceSceneBean.scene_say.add(said);
            }
            speckTV1.setText(talkStr1);
            speckTV1.setSelected(true);

            // Shows the next slot, empty and unselected when it holds no saying yet, so another
            // saying can be added.
            if (mVoiceSceneBean.scene_say.size() < 2) {
                speckTV2.setText("");
                speckTV2.setSelected(false);
            }
            speckTV2.setVisibility(View.VISIBLE);
        }
        if (requestCode == 12 && resultCode == 11) {
            String talkStr2 = data.getStringExtra("talkStr");
            if ("-1".equals(talkStr2)) {
                if (mVoiceSceneBean.scene_say.size() > 1) {
                    mVoiceSceneBean.scene_say.remove(1);
                }
                updateUI();
                return;
            }
            // When the list holds fewer than two entries, the saying is appended at the end rather
            // than placed at index 1.
            if (mVoiceSceneBean.scene_say.size() > 1) {
                mVoiceSceneBean.scene_say.get(1).content = talkStr2;
            } else {
                VoiceSceneBean.SceneSayBean said2 = new VoiceSceneBean.SceneSayBean();
                said2.content = talkStr2;
                mVoiceSceneBean.scene_say.add(said2);
            }
            speckTV2.setText(talkStr2);
            speckTV2.setSelected(true);

            if (mVoiceSceneBean.scene_say.size() < 3) {
                speckTV3.setText("");
                speckTV3.setSelected(false);
            }
            // Reveals slot 3 once slot 2 holds a saying; no branch reveals a further slot.
            speckTV3.setVisibility(View.VISIBLE);
        }
        if (requestCode == 13 && resultCode == 11) {
            String talkStr3 = data.getStringExtra("talkStr");
            if ("-1".equals(talkStr3)) {
                if (mVoiceSceneBean.scene_say.size() > 2) {
                    mVoiceSceneBean.scene_say.remove(2);
                }
                updateUI();
                return;
            }
            if (mVoiceSceneBean.scene_say.size() > 2) {
                mVoiceSceneBean.scene_say.get(2).content = talkStr3;
            } else {
                VoiceSceneBean.SceneSayBean said3 = new VoiceSceneBean.SceneSayBean();
                said3.content = talkStr3;
                mVoiceSceneBean.scene_say.add(said3);
            }
            speckTV3.setText(talkStr3);
            speckTV3.setSelected(true);
        }

        // do
        int idx = 0;
        // Action results carry cmd plus cmd_type and time_len, and "-1" in cmd removes the entry
        // as in the saying branches. idx is 0, so slots 1 to 3 address indexes 0 to 2.
        if (requestCode == 101 && resultCode == 100) {
            String cmd = data.getStringExtra("cmd");
            if ("-1".equals(cmd)) {
                if (mVoiceSceneBean.scene_do.size() > 0) {
                    mVoiceSceneBean.scene_do.remove(0);
                }
                updateUI();
                return;
            }
            String cmd_type = data.getStringExtra("cmd_type");
            String time_len = data.getStringExtra("time_len");

            // Overwrites an existing entry at this index or appends a new one, as for sayings.
            if (mVoiceSceneBean.scene_do.size() > idx) {
                mVoiceSceneBean.scene_do.get(idx).cmd = cmd;
                mVoiceSceneBean.scene_do.get(idx).type = cmd_type;
                mVoiceSceneBean.scene_do.get(idx).time = time_len;
            } else {
                VoiceSceneBean.SceneDoBean SceneDoBean = new VoiceSceneBean.SceneDoBean();
                SceneDoBean.cmd = cmd;
                SceneDoBean.type = cmd_type;
                SceneDoBean.time = time_len;
                mVoiceSceneBean.scene_do.add(SceneDoBean);
            }

            // The slot shows the cmd text itself, and slot 2 becomes visible.
            candoTV1.setText(cmd);
            candoTV1.setSelected(true);
            candoTV2.setVisibility(View.VISIBLE);
        }
        if (requestCode == 102 && resultCode == 100) {
            String cmd = data.getStringExtra("cmd");
            if ("-1".equals(cmd)) {
                if (mVoiceSceneBean.scene_do.size() > 1) {
                    mVoiceSceneBean.scene_do.remove(1);
                }
                updateUI();
                return;
            }
            String cmd_type = data.getStringExtra("cmd_type");
            String time_len = data.getStringExtra("time_len");

            if (mVoiceSceneBean.scene_do.size() > idx + 1) {
                mVoiceSceneBean.scene_do.get(idx + 1).cmd = cmd;
                mVoiceSceneBean.scene_do.get(idx + 1).type = cmd_type;
                mVoiceSceneBean.scene_do.get(idx + 1).time = time_len;
            } else {
                VoiceSceneBean.SceneDoBean SceneDoBean = new VoiceSceneBean.SceneDoBean();
                SceneDoBean.cmd = cmd;
                SceneDoBean.type = cmd_type;
                SceneDoBean.time = time_len;
                mVoiceSceneBean.scene_do.add(SceneDoBean);
            }

            candoTV2.setText(cmd);
            candoTV2.setSelected(true);
            // Reveals slot 3; the slot-3 branch reveals nothing further, so the screen offers at
            // most three actions.
            candoTV3.setVisibility(View.VISIBLE);
        }

        if (requestCode == 103 && resultCode == 100) {
            String cmd = data.getStringExtra("cmd");
            if ("-1".equals(cmd)) {
                if (mVoiceSceneBean.scene_do.size() > 2) {
                    mVoiceSceneBean.scene_do.remove(2);
                }
                updateUI();
                return;
            }
            String cmd_type = data.getStringExtra("cmd_type");
            String time_len = data.getStringExtra("time_len");

            if (mVoiceSceneBean.scene_do.size() > idx + 2) {
                mVoiceSceneBean.scene_do.get(idx + 2).cmd = cmd;
                mVoiceSceneBean.scene_do.get(idx + 2).type = cmd_type;
                mVoiceSceneBean.scene_do.get(idx + 2).time = time_len;
            } else {
                VoiceSceneBean.SceneDoBean SceneDoBean = new VoiceSceneBean.SceneDoBean();
                SceneDoBean.cmd = cmd;
                SceneDoBean.type = cmd_type;
                SceneDoBean.time = time_len;
                mVoiceSceneBean.scene_do.add(SceneDoBean);
            }

            candoTV3.setText(cmd);
            candoTV3.setSelected(true);
        }
    }

    /**
     * Redraws every slot from the bean. Slots 2 and 3 are first hidden and cleared, then each slot
     * is filled and shown only if its list index exists; slot 1 stays visible and is cleared when
     * empty. A filled slot does not reveal the next one here, so with one saying, slot 2 stays
     * hidden after a redraw.
     */
    private void updateUI() {
        if (mVoiceSceneBean == null) {
            return;
        }

        // 基础信息
        sceneNameTV.setText(mVoiceSceneBean.scene.name);
        // Selected marks a non-empty name; a null name counts as empty.
        sceneNameTV.setSelected(!TextUtils.isEmpty(mVoiceSceneBean.scene.name));
        speckTV2.setVisibility(View.GONE);
        speckTV2.setText("");
        speckTV2.setSelected(false);
        speckTV3.setVisibility(View.GONE);
        speckTV3.setText("");
        speckTV3.setSelected(false);
        candoTV2.setVisibility(View.GONE);
        candoTV2.setText("");
        candoTV2.setSelected(false);
        candoTV3.setVisibility(View.GONE);
        candoTV3.setText("");
        candoTV3.setSelected(false);
        if (mVoiceSceneBean.scene_say.size() > 0) {
            speckTV1.setText(mVoiceSceneBean.scene_say.get(0).content);
            speckTV1.setSelected(true);
        } else {
            speckTV1.setText("");
            speckTV1.setSelected(false);
        }

        if (mVoiceSceneBean.scene_say.size() > 1) {
            speckTV2.setVisibility(View.VISIBLE);
            speckTV2.setText(mVoiceSceneBean.scene_say.get(1).content);
            speckTV2.setSelected(true);
        }
        if (mVoiceSceneBean.scene_say.size() > 2) {
            speckTV3.setVisibility(View.VISIBLE);
            speckTV3.setText(mVoiceSceneBean.scene_say.get(2).content);
            speckTV3.setSelected(true);
        }
        if (mVoiceSceneBean.scene_do.size() > 0) {
            candoTV1.setText(mVoiceSceneBean.scene_do.get(0).cmd);
            candoTV1.setSelected(true);
        } else {
            candoTV1.setText("");
            candoTV1.setSelected(false);
        }
        if (mVoiceSceneBean.scene_do.size() > 1) {
            candoTV2.setVisibility(View.VISIBLE);
            candoTV2.setText(mVoiceSceneBean.scene_do.get(1).cmd);
            candoTV2.setSelected(true);
        }
        if (mVoiceSceneBean.scene_do.size() > 2) {
            candoTV3.setVisibility(View.VISIBLE);
            candoTV3.setText(mVoiceSceneBean.scene_do.get(2).cmd);
            candoTV3.setSelected(true);
        }
    }

    /**
     * In edit mode, loads the scene by id with the Authorization header. A successful reply
     * replaces the whole bean and redraws, discarding any edits made before it arrived. A failed
     * reply toasts its message, and an exception while parsing is only printed. Create mode
     * returns at once.
     */
    private void getData() {
        if (TextUtils.isEmpty(sceneId)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("id", sceneId);
        String token = App.getInstance().getUserBean().getAuthorization();
        ((GetRequest) HttpUtils.getRequest(ctx, "https://www.sample-host.example/app/scene/voice").params(params)
                .headers("Authorization", token)).execute(new StringCallbackDefault(ctx) {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    BaseData baseData = BaseDataUtil.getDataObject(s, VoiceSceneBean.class);
                    if (baseData.isBackOK()) {
                        mVoiceSceneBean = (VoiceSceneBean) baseData.data;
                        updateUI();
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
     * Sends the delete only when the confirm button is tapped.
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
     * Publishes the delete message on the same topic as create and edit. Unlike the edit message,
     * scene_id here is the int produced by StringUtils.string2Int; deleteBack handles the reply.
     */
    private void sendDelOrder() {
        JSONObject reqObj = new JSONObject();
        reqObj.put("token", App.getInstance().getUserBean().getAuthorization());
        reqObj.put("msg_type", "app_scene_del");
        reqObj.put("app_interface_tag", "android");
        reqObj.put("phone", App.getInstance().getUserBean().getPhone());
        reqObj.put("scene_id", StringUtils.string2Int(sceneId));

        MqttEngine.getInstance(ctx).publish(reqObj.toJSONString(), "api_send");
    }

    /**
     * Pairs with the registration in onCreate, so a destroyed screen stops receiving reply events.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
