/*
 * Lets the user create, edit or delete a condition-triggered smart scene: a name, up to three
 * trigger sensors and up to three spoken commands, all held in one ConditonSceneBean. When a scene
 * id arrives in the intent, getData loads the existing scene over HTTP and updateUI redraws every
 * slot from the bean. The name and command slots are edited in child activities whose results come
 * back through onActivityResult, while the sensor list comes back as an EventBus event. Saving and
 * deleting publish JSON over MQTT on the "api_send" topic, and the server's reply arrives as an
 * EventBus event whose tag is the sent msg_type plus "_re".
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
import com.sellavia.common.net.HttpUtils;
import com.sellavia.common.utils.IntentUtil;
import com.sellavia.common.utils.ToastUtils;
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

/*
 * 创建条件场景
 */
@Deprecated
public class CreateConditionSceneActivity extends BaseActivity implements View.OnClickListener {

    private String sceneName;
    /**
     * An empty or missing id means create mode: no delete button, no initial load, and the save
     * message uses the add type instead of edit.
     */
    private String sceneId;
    private TextView sceneNameTV;
    private TextView speckTV1;
    private TextView speckTV2;
    private TextView speckTV3;
    private TextView candoTV1;
    private TextView candoTV2;
    private TextView candoTV3;
    /**
     * The single source of truth for the screen; every slot's text and visibility is rebuilt from
     * its scene.name, scene_condition and scene_do lists.
     */
    private ConditonSceneBean mConditonSceneBean;
    public static final String TAG = CreateConditionSceneActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createconditionscene);
        setStatusBarLightMode();

        sceneId = getIntentFromBundle("sceneId");
        sceneName = getIntentFromBundle("sceneName");
        // Registered before anything is sent so the "_re" replies and the condition selection
        // event can reach this instance; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        initView();
        // Runs after initView because a successful load calls updateUI, which needs the text views
        // already bound.
        getData();
    }

    private void initView() {
        setBack();
        // Only edit mode gets the red delete action in the title bar, since deleting needs a scene
        // id to send.
        if (TextUtils.isEmpty(sceneId)) {
            setTopTitle("新建条件场景");
        } else {
            setTopTitle(sceneName);
            TextView rtv = setTopRightTitle("删除");
            rtv.setTextColor(ContextCompat.getColor(ctx, R.color.tv_red));
            rtv.setOnClickListener(this);
        }
        sceneNameTV = (TextView) findViewById(R.id.sceneNameTV);
        sceneNameTV.setOnClickListener(this);
        speckTV1 = (TextView) findViewById(R.id.speckTV1);
        speckTV1.setOnClickListener(this);
        speckTV2 = (TextView) findViewById(R.id.speckTV2);
        speckTV2.setOnClickListener(this);
        speckTV3 = (TextView) findViewById(R.id.speckTV3);
        speckTV3.setOnClickListener(this);
        candoTV1 = (TextView) findViewById(R.id.candoTV1);
        candoTV2 = (TextView) findViewById(R.id.candoTV2);
        candoTV3 = (TextView) findViewById(R.id.candoTV3);
        candoTV1.setOnClickListener(this);
        candoTV2.setOnClickListener(this);
        candoTV3.setOnClickListener(this);
        findViewById(R.id.saveTV).setOnClickListener(this);

        // Starts from an empty bean so the screen works at once in create mode; in edit mode
        // getData replaces it when the server answers.
        mConditonSceneBean = new ConditonSceneBean();
    }

    @Override
    public void onClick(View v) {
        // The bean becomes null if a load succeeds with no data, and then every click is ignored
        // rather than dereferencing it.
        if (mConditonSceneBean == null) {
            return;
        }
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            // Opens the delete confirmation; the title-bar action created in edit mode is handled
            // here.
            case R.id.tb_rtv:
                showDialogToDel();
                break;
            case R.id.sceneNameTV:
                bundle.putString("sceneName", mConditonSceneBean.scene.name);
                // Request code 10 pairs with the check in onActivityResult, which accepts the new
                // name only when result code 10 comes back.
                IntentUtil.startActivityForResult(ctx, SceneNameActivity.class, 10, bundle);
                break;
            case R.id.speckTV1:
                // All three sensor slots open the same multi-select list; the result does not
                // return through onActivityResult but through the "selectCondition" event handled
                // below.
                selectCondition(11);
                break;
            case R.id.speckTV2:
                selectCondition(12);
                break;
            case R.id.speckTV3:
                selectCondition(13);
                break;
            case R.id.candoTV1:
                // Each command slot passes its current text as "talkStr" so the editor can prefill
                // it, or an empty string when the slot has no entry yet; request codes 101, 102
                // and 103 name slots 0, 1 and 2.
                if (mConditonSceneBean.scene_do.size() > 0) {
                    bundle.putString("talkStr", mConditonSceneBean.scene_do.get(0).cmd);
                } else {
                    bundle.putString("talkStr", "");
                }
                IntentUtil.startActivityForResult(ctx, ToDoJiaJuActivity.class, 101, bundle);
                break;
            case R.id.candoTV2:
                if (mConditonSceneBean.scene_do.size() > 1) {
                    bundle.putString("talkStr", mConditonSceneBean.scene_do.get(1).cmd);
                } else {
                    bundle.putString("talkStr", "");
                }
                IntentUtil.startActivityForResult(ctx, ToDoJiaJuActivity.class, 102, bundle);
                break;
            case R.id.candoTV3:
                if (mConditonSceneBean.scene_do.size() > 2) {
                    bundle.putString("talkStr", mConditonSceneBean.scene_do.get(2).cmd);
                } else {
                    bundle.putString("talkStr", "");
                }
                IntentUtil.startActivityForResult(ctx, ToDoJiaJuActivity.class, 103, bundle);
                break;
            case R.id.saveTV:
                // Checks run in order and stop at the first failure with a toast, so a scene needs
                // a name, at least one sensor and at least one command before anything is
                // published.
                if (TextUtils.isEmpty(mConditonSceneBean.scene.name)) {
                    ToastUtils.show(ctx, "场景名称不能为空");
                    break;
                }
                if (mConditonSceneBean.scene_condition.size() == 0) {
                    ToastUtils.show(ctx, "条件不能为空");
                    break;
                }
                if (mConditonSceneBean.scene_do.size() == 0) {
                    ToastUtils.show(ctx, "叮当宝贝做的事不能为空");
                    break;
                }
                createScene();
                break;
            default:
                break;
        }
    }

    private String cmd_type = "";
    private String time_len;
    private String cmd;

    /**
     * Sends the ids of the sensors already chosen so the list can mark them; the whole selection
     * is replaced when the event comes back.
     */
    private void selectCondition(int code) {
        Bundle bundle = new Bundle();
        ArrayList<String> ctrlIds = new ArrayList<>();
        for (int i = 0; i < mConditonSceneBean.scene_condition.size(); i++) {
            ctrlIds.add(mConditonSceneBean.scene_condition.get(i).ctrlId);
        }
        bundle.putStringArrayList("ctrlIds", ctrlIds);
        IntentUtil.startActivity(ctx, ConditionListActivity.class, bundle);
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "selectCondition")
    private void selectConditionBack(ArrayList<ConditionBean> mSelectConditions) {
        mConditonSceneBean.scene_condition.clear();
        for (int i = 0; i < mSelectConditions.size(); i++) {
            ConditonSceneBean.SceneConditionBean scb = new ConditonSceneBean.SceneConditionBean();
            scb.ctrlId = mSelectConditions.get(i).sensorId;
            scb.name = mSelectConditions.get(i).sensorName;
            scb.room_id = mSelectConditions.get(i).roomId;
            scb.room_name = mSelectConditions.get(i).roomName;
            mConditonSceneBean.scene_condition.add(scb);
        }
        updateUI();
    }

    /**
     * 创建条件场景
     */
    private void createScene() {
        // The request carries the user's token and phone from the App's user bean, which must be
        // set before saving.
        JSONObject json = new JSONObject();
        json.put("token", App.getInstance().getUserBean().getAuthorization());
        json.put("phone", App.getInstance().getUserBean().getPhone());
        json.put("app_interface_tag", "android");
        json.put("condition_scene_name", mConditonSceneBean.scene.name);
        // Without a scene id the message creates a scene; with one it edits it and carries the id
        // as condition_scene_id.
        if (TextUtils.isEmpty(sceneId)) {
            json.put("msg_type", "app_condition_add");
        } else {
            json.put("msg_type", "app_condition_edit");
            json.put("condition_scene_id", sceneId);
        }
        ArrayList<String> cmd_list = new ArrayList<>();
        for (int i = 0; i < mConditonSceneBean.scene_do.size(); i++) {
            // Blank commands are left out, so cmds can be shorter than scene_do.
            if (!TextUtils.isEmpty(mConditonSceneBean.scene_do.get(i).cmd)) {
                cmd_list.add(mConditonSceneBean.scene_do.get(i).cmd);
            }
        }
        json.put("cmds", cmd_list);
        JSONArray conditionArray = new JSONArray();
        for (int i = 0; i < mConditonSceneBean.scene_condition.size(); i++) {
            JSONObject condition = new JSONObject();
            // Conditions with an empty sensor id are skipped, so tri_condition only lists real
            // sensors.
            if (!TextUtils.isEmpty(mConditonSceneBean.scene_condition.get(i).ctrlId)) {
                condition.put("sensor_id", mConditonSceneBean.scene_condition.get(i).ctrlId);//传感器id
                condition.put("sensor_name", mConditonSceneBean.scene_condition.get(i).name);//传感器名称
                condition.put("room_id", mConditonSceneBean.scene_condition.get(i).room_id);//房间id
                condition.put("room_name", mConditonSceneBean.scene_condition.get(i).room_name);//房间名称
                conditionArray.add(condition);
            }
        }
        json.put("tri_condition", conditionArray);
        // Fire and forget: success is known only when getSceneResult or getSceneEditResult
        // receives the matching reply.
        MqttEngine.getInstance(ctx).publish(json.toJSONString(), "api_send");
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "app_condition_add_re")
    private void getSceneResult(String result) {
        JSONObject json = JSONUtil.parseObject(result, JSONObject.class);
        if (json == null) {
            return;
        }
        // Only a code of "0" counts as success; any other code, or a reply that does not parse, is
        // ignored without a message and the screen stays open.
        if ("0".equals(json.getString("code"))) {
            ToastUtils.show(ctx, "创建成功");
            // The short delay leaves the success toast visible before the activity closes.
            postDelayFinish(500L);
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "app_condition_edit_re")
    private void getSceneEditResult(String result) {
        JSONObject json = JSONUtil.parseObject(result, JSONObject.class);
        if (json == null) {
            return;
        }
        if ("0".equals(json.getString("code"))) {
            ToastUtils.show(ctx, "修改成功");
            postDelayFinish(500L);
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "app_condition_del_re")
    private void deleteBack(String result) {
        JSONObject json = JSONUtil.parseObject(result, JSONObject.class);
        if (json == null) {
            return;
        }
        // Same handling as the create and edit replies, answering the message sent by
        // sendDelOrder.
        if ("0".equals(json.getString("code"))) {
            ToastUtils.show(ctx, "删除成功");
            postDelayFinish(500L);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The name editor must answer with result code 10; any other code, including a back press,
        // leaves the name unchanged.
        if (requestCode == 10 && resultCode == 10) {
            mConditonSceneBean.scene.name = data.getStringExtra("sceneName");
            sceneNameTV.setText(mConditonSceneBean.scene.name);
            sceneNameTV.setSelected(true);
        }
        if (requestCode == 101 && resultCode == 100) {//可以做事件
            String cmd = data.getStringExtra("cmd");
            // The editor returns "-1" to clear the slot; removing index 0 shifts later commands
            // up, so with commands [A, B] the list becomes [B] and updateUI redraws B in the first
            // slot.
            if ("-1".equals(cmd)) {
                if (mConditonSceneBean.scene_do.size() > 0) {
                    mConditonSceneBean.scene_do.remove(0);
                }
                updateUI();
                return;
            }
            String cmd_type = data.getStringExtra("cmd_type");
            String time_len = data.getStringExtra("time_len");
            // An existing entry is overwritten in place; otherwise a new one is appended to the
            // end of scene_do.
            if (mConditonSceneBean.scene_do.size() > 0) {
                mConditonSceneBean.scene_do.get(0).cmd = cmd;
                mConditonSceneBean.scene_do.get(0).type = cmd_type;
                mConditonSceneBean.scene_do.get(0).time = time_len;
            } else {
                ConditonSceneBean.SceneDoBean cdb = new ConditonSceneBean.SceneDoBean();
                cdb.cmd = cmd;
                cdb.type = cmd_type;
                cdb.time = time_len;
                mConditonSceneBean.scene_do.add(cdb);
            }
            candoTV1.setText(cmd);
            candoTV1.setSelected(true);
            // Filling a slot reveals the next one, so commands are added one slot at a time.
            candoTV2.setVisibility(View.VISIBLE);
        }
        if (requestCode == 102 && resultCode == 100) {//可以做事件
            String cmd = data.getStringExtra("cmd");
            // Clearing the second slot removes index 1 only when that entry exists, then redraws
            // all slots so a third command moves up.
            if ("-1".equals(cmd)) {
                if (mConditonSceneBean.scene_do.size() > 1) {
                    mConditonSceneBean.scene_do.remove(1);
                }
                updateUI();
                return;
            }
            String cmd_type = data.getStringExtra("cmd_type");
            String time_len = data.getStringExtra("time_len");
            if (mConditonSceneBean.scene_do.size() > 1) {
                mConditonSceneBean.scene_do.get(1).cmd = cmd;
                mConditonSceneBean.scene_do.get(1).type = cmd_type;
                mConditonSceneBean.scene_do.get(1).time = time_len;
            } else {
                ConditonSceneBean.SceneDoBean cdb = new ConditonSceneBean.SceneDoBean();
                cdb.cmd = cmd;
                cdb.type = cmd_type;
                cdb.time = time_len;
                mConditonSceneBean.scene_do.add(cdb);
            }
            candoTV2.setText(cmd);
            candoTV2.setSelected(true);
            // After the second command is set the third slot appears; there is no fourth slot, so
            // at most three commands are kept through this screen.
            candoTV3.setVisibility(View.VISIBLE);
        }
        if (requestCode == 103 && resultCode == 100) {//可以做事件
            String cmd = data.getStringExtra("cmd");
            // Clearing the last slot cannot shift anything; updateUI simply hides or empties it.
            if ("-1".equals(cmd)) {
                if (mConditonSceneBean.scene_do.size() > 2) {
                    mConditonSceneBean.scene_do.remove(2);
                }
                updateUI();
                return;
            }
            String cmd_type = data.getStringExtra("cmd_type");
            String time_len = data.getStringExtra("time_len");
            if (mConditonSceneBean.scene_do.size() > 2) {
                mConditonSceneBean.scene_do.get(2).cmd = cmd;
                mConditonSceneBean.scene_do.get(2).type = cmd_type;
                mConditonSceneBean.scene_do.get(2).time = time_len;
            } else {
                ConditonSceneBean.SceneDoBean cdb = new ConditonSceneBean.SceneDoBean();
                cdb.cmd = cmd;
                cdb.type = cmd_type;
                cdb.time = time_len;
                mConditonSceneBean.scene_do.add(cdb);
            }
            candoTV3.setText(cmd);
            candoTV3.setSelected(true);
        }
    }

    /**
     * Resets the second and third slots to hidden and empty, then shows each only if the list has
     * an entry for it, so stale text never survives a removal.
     */
    private void updateUI() {
        if (mConditonSceneBean == null) {
            return;
        }
        sceneNameTV.setText(mConditonSceneBean.scene.name);
        sceneNameTV.setSelected(!TextUtils.isEmpty(mConditonSceneBean.scene.name));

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

        // The first sensor slot is always shown, filled or blank; later sensor slots appear only
        // when filled.
        if (mConditonSceneBean.scene_condition.size() > 0) {
            speckTV1.setText(mConditonSceneBean.scene_condition.get(0).name);
            speckTV1.setSelected(true);
        } else {
            speckTV1.setText("");
            speckTV1.setSelected(false);
        }
        if (mConditonSceneBean.scene_condition.size() > 1) {
            speckTV2.setVisibility(View.VISIBLE);
            speckTV2.setText(mConditonSceneBean.scene_condition.get(1).name);
            speckTV2.setSelected(true);
        }
        if (mConditonSceneBean.scene_condition.size() > 2) {
            speckTV3.setVisibility(View.VISIBLE);
            speckTV3.setText(mConditonSceneBean.scene_condition.get(2).name);
            speckTV3.setSelected(true);
        } else {
            speckTV3.setVisibility(View.GONE);
        }

        // Command slots differ from sensor slots: a filled slot also reveals the next empty one,
        // so with one command the second slot is visible and blank while the third stays hidden.
        if (mConditonSceneBean.scene_do.size() > 0) {
            candoTV1.setText(mConditonSceneBean.scene_do.get(0).cmd);
            candoTV1.setSelected(true);
            candoTV2.setVisibility(View.VISIBLE);
        } else {
            candoTV1.setText("");
            candoTV1.setSelected(false);
        }
        if (mConditonSceneBean.scene_do.size() > 1) {
            candoTV2.setVisibility(View.VISIBLE);
            candoTV2.setText(mConditonSceneBean.scene_do.get(1).cmd);
            candoTV2.setSelected(true);
            candoTV3.setVisibility(View.VISIBLE);
        }
        if (mConditonSceneBean.scene_do.size() > 2) {
            candoTV3.setVisibility(View.VISIBLE);
            candoTV3.setText(mConditonSceneBean.scene_do.get(2).cmd);
            candoTV3.setSelected(true);
        }
    }

    private void getData() {
        // In create mode there is nothing to load and the empty bean from initView is kept.
        if (TextUtils.isEmpty(sceneId)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("id", sceneId);
        String url = "https://www.smart-home.example/app/scene/condition";
        String token = App.getInstance().getUserBean().getAuthorization();
        GetRequest getRequest = HttpUtils.getRequest(ctx, url);
        getRequest.params(params);
        // The same token that goes into the MQTT messages is sent here as the Authorization
        // header.
        getRequest.headers("Authorization", token);
        getRequest.execute(new StringCallbackDefault(ctx) {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    // The response is parsed into a ConditonSceneBean inside BaseData; on success
                    // it replaces the whole bean, so any edits made before the reply arrived are
                    // overwritten.
                    BaseData result = BaseDataUtil.getDataObject(s, ConditonSceneBean.class);
                    if (result.isBackOK()) {
                        mConditonSceneBean = (ConditonSceneBean) result.data;
                        updateUI();
                    } else {
                        // A failed result shows the server's msg; parse errors are only printed,
                        // and the screen keeps its current bean.
                        ToastUtils.show(CreateConditionSceneActivity.this.ctx, result.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 删除用户设置的场景
     */
    private void showDialogToDel() {
        // The delete message is sent only after the user confirms in the centered dialog.
        UIDialog.showCenterDialog(ctx, "确定要删除该场景？", "确定", new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                sendDelOrder();
            }
        });
    }

    /**
     * 发送删除场景的指令
     */
    private void sendDelOrder() {
        JSONObject json = new JSONObject();
        json.put("token", App.getInstance().getUserBean().getAuthorization());
        json.put("msg_type", "app_condition_del");
        json.put("app_interface_tag", "android");
        json.put("phone", App.getInstance().getUserBean().getPhone());
        // Unlike the edit message, which uses condition_scene_id, deletion sends the id under
        // scene_id; the reply is handled by deleteBack.
        json.put("scene_id", sceneId);
        MqttEngine.getInstance(ctx).publish(json.toJSONString(), "api_send");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with onCreate, so a finished screen no longer receives scene
        // replies or the selection event.
        EventBus.getDefault().unregister(this);
    }
}
