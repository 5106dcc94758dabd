/*
 * Edits one timer scene, made of a name, a schedule and an ordered list of actions, and sends it
 * as an MQTT message. An empty "sceneId" extra means a new scene; otherwise getData loads the
 * stored scene over HTTP and updateUI copies it into the fields and views. Name, schedule and each
 * action are picked in child screens, and onActivityResult merges what they return into
 * mConditonSceneBean, time, day_of_year, isCycle and tixingT. Saving or deleting publishes a JSON
 * message, and replies are handled from EventBus events tagged with the message type plus "_re",
 * which close the screen on code "0".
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
import com.sellavia.hoopeu.activity.main.liuyan.SetTimeActivity;
import com.sellavia.hoopeu.bean.ConditonSceneBean;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.dataresult.BaseData;
import com.sellavia.hoopeu.dataresult.BaseDataUtil;
import com.sellavia.hoopeu.dataresult.StringCallbackDefault;
import com.sellavia.hoopeu.engine.MqttEngine;
import com.sellavia.hoopeu.utils.CommomUtil;
import com.sellavia.hoopeu.utils.JSONUtil;
import com.sellavia.hoopeu.view.dialog.CanDoDialog;
import com.sellavia.hoopeu.view.dialog.UIDialog;
import com.lzy.okgo.request.GetRequest;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * One screen serves both create and edit; sceneId decides which title, which message type and
 * whether the delete action is shown.
 */
public class CreateTimerSceneActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = CreateTimerSceneActivity.class.getSimpleName();

    private TextView sceneNameTV,sceneTimeTV;
    private MyListView candoLV;

    private ConditonSceneBean mConditonSceneBean;//场景对象
    private CommonAdapter<ConditonSceneBean.SceneDoBean> candoAdapter;

    private String sceneId,sceneName;
    private String time_len,cmd_type="";
    private String cmd;

    /**
     * Stays -1 until a list row is tapped; onActivityResult uses it to index scene_do, so it must
     * point at the row whose child screen is returning.
     */
    private int candoIndex=-1;//选择位置

    private String time="";
    private String day_of_year="";//日期
    /**
     * Holds 0 for once, 1 for every day, 2 for weekend, 3 for workday or 4 for custom days, as set
     * by SetTimeActivity or updateUI.
     */
    private int isCycle=0;//周期
    private int tixingT = 0;//自定义提醒


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createtimerscene);
        setStatusBarLightMode();
        sceneId=getIntentFromBundle("sceneId");
        sceneName=getIntentFromBundle("sceneName");
        // Registration lets the @Subscriber methods below receive replies; onDestroy undoes it.
        EventBus.getDefault().register(this);
        initView();
        getData();
    }

    private void initView() {
        setBack();
        if (TextUtils.isEmpty(sceneId)) {
            setTopTitle("新建定时场景");
        }else{
            setTopTitle(sceneName);
            TextView rtv = setTopRightTitle("删除");
            rtv.setTextColor(ContextCompat.getColor(ctx,R.color.tv_red));
            rtv.setOnClickListener(this);
        }
        sceneNameTV=(TextView)findViewById(R.id.sceneNameTV);
        sceneTimeTV=(TextView)findViewById(R.id.sceneTimeTV);

        sceneNameTV.setOnClickListener(this);
        sceneTimeTV.setOnClickListener(this);
        findViewById(R.id.saveTV).setOnClickListener(this);

        // An empty bean lets the list and click handlers work before any server data exists; in
        // edit mode getData later swaps in the loaded bean.
        mConditonSceneBean=new ConditonSceneBean();
        initCanDoLV();
    }

    private void initCanDoLV() {
        candoLV = (MyListView) findViewById(R.id.candoLV);
        candoLV.setFocusable(false);

        // Seeds the trailing blank "add" row, so scene_do always ends with one empty SceneDoBean
        // that stands for "add a new action".
        mConditonSceneBean.scene_do.add(new ConditonSceneBean.SceneDoBean());
        candoAdapter=new CommonAdapter<ConditonSceneBean.SceneDoBean>(ctx,R.layout.item_conditionscene, mConditonSceneBean.scene_do) {
            @Override
            public void onUpdate(BaseAdapterHelper helper, ConditonSceneBean.SceneDoBean item, int position) {
                TextView speckTV = (TextView) helper.getView(R.id.speckTV);
                speckTV.setHint("添加让叮当宝贝做的事");
                speckTV.setText(item.cmd);
                // Rows with a command are drawn selected, and the blank row shows only the hint.
                speckTV.setSelected(!TextUtils.isEmpty(item.cmd));
            }
        };
        candoLV.setAdapter(candoAdapter);
        candoLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                candoIndex=position;
                // The row's type picks the matching editor screen; the blank row has no known
                // type, so it goes to the dialog to choose a kind. All editors use request code
                // 100, so their results share one branch in onActivityResult.
                ConditonSceneBean.SceneDoBean sceneDoBean=mConditonSceneBean.scene_do.get(position);
                Bundle b=new Bundle();
                b.putString("cmd",sceneDoBean.cmd);
                b.putString("time",sceneDoBean.time);
                if ("speech".equals(sceneDoBean.type)) {
                    IntentUtil.startActivityForResult(ctx, ToDoTalkActivity.class,100,b);
                } else if ("story".equals(sceneDoBean.type)) {
                    IntentUtil.startActivityForResult(ctx, ToDoStoryActivity.class,100,b);
                } else if ("music".equals(sceneDoBean.type)) {
                    IntentUtil.startActivityForResult(ctx, ToDoMusicActivity.class,100,b);
                } else if ("weather".equals(sceneDoBean.type)) {
                    IntentUtil.startActivityForResult(ctx, ToDoWeatherActivity.class,100,b);
                } else if ("news".equals(sceneDoBean.type)) {
                    IntentUtil.startActivityForResult(ctx, ToDoNewsActivity.class,100,b);
                } else if ("control".equals(sceneDoBean.type)) {
                    IntentUtil.startActivityForResult(ctx, ToDoJiaJuActivity.class,100,b);
                } else if ("sef_define".equals(sceneDoBean.type)) {
                    IntentUtil.startActivityForResult(ctx, ToDoZiDingYiActivity.class,100,b);
                }else{
                    showDialogDo(sceneDoBean);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Guards clicks in case a server reply set the bean to null.
        if (mConditonSceneBean == null) {
            return;
        }
        Bundle b=new Bundle();
        switch (v.getId()) {
            case R.id.tb_rtv:
                showDialogToDel();
                break;
            case R.id.sceneNameTV:
                b.putString("sceneName",mConditonSceneBean.scene.name);
                // Request code 10 pairs with the resultCode 10 check in onActivityResult.
                IntentUtil.startActivityForResult(ctx,SceneNameActivity.class,10,b);
                break;
            case R.id.sceneTimeTV:
                // The current schedule is passed in so the picker opens with the values already
                // chosen.
                b.putString("time", time);
                b.putInt("isCycle", isCycle);
                b.putInt("tixingT", tixingT);
                b.putString("day_of_year", day_of_year);
                IntentUtil.startActivityForResult(ctx, SetTimeActivity.class, 20, b);
                break;
            case R.id.saveTV:
                if (TextUtils.isEmpty(mConditonSceneBean.scene.name)) {
                    ToastUtils.show(ctx,"场景名称不能为空");
                    return;
                }
                if (TextUtils.isEmpty(time)) {
                    ToastUtils.show(ctx,"时间不能为空");
                    return;
                }
                // Only the trailing blank row remains, so no real action has been added yet.
                if (mConditonSceneBean.scene_do.size()==1) {
                    ToastUtils.show(ctx,"叮当宝贝做的事不能为空");
                    return;
                }
                createScene();
                break;
        }
    }

    /**
     * 通过MQTT创建或修改定时场景
     */
    private void createScene() {
        // The same payload shape serves add and edit; only msg_type differs, and edit also carries
        // the numeric id.
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("token", App.getInstance().getUserBean().getAuthorization());
        jsonObject.put("phone",App.getInstance().getUserBean().getPhone());
        jsonObject.put("app_interface_tag","android");
        jsonObject.put("timer_scene_name",mConditonSceneBean.scene.name);
        jsonObject.put("day_of_year",day_of_year);
        jsonObject.put("day_time",time);
        // isCycle and tixingT are turned back into the server's week fields by CommomUtil.
        jsonObject.put("week_time", CommomUtil.getWeekTime(isCycle));
        jsonObject.put("user_define_times", CommomUtil.getWeekInfo(tixingT));
        if (TextUtils.isEmpty(sceneId)) {
            jsonObject.put("msg_type","app_timer_scene_add");
        }else{
            jsonObject.put("msg_type","app_timer_scene_edit");
            jsonObject.put("timer_scene_id", Integer.valueOf(StringUtils.string2Int(sceneId)));
        }

        JSONArray jsonArray=new JSONArray();
        // Rows with an empty cmd are skipped, which drops the trailing blank row. For example,
        // scene_do of [speech, music, blank] gives a "cmds" array of two entries.
        for (int i = 0; i < mConditonSceneBean.scene_do.size(); i++) {
            JSONObject jobj=new JSONObject();
            if (!TextUtils.isEmpty(mConditonSceneBean.scene_do.get(i).cmd)) {
                jobj.put("cmd_type",mConditonSceneBean.scene_do.get(i).type);
                jobj.put("cmd",mConditonSceneBean.scene_do.get(i).cmd);
                jobj.put("time_len",mConditonSceneBean.scene_do.get(i).time);
                jsonArray.add(jobj);
            }
        }
        jsonObject.put("cmds",jsonArray);
        // 日志中不输出token
        JSONObject logObject = (JSONObject) jsonObject.clone();
        logObject.remove("token");
        System.out.println("------publishLiuYan---------  " + logObject.toJSONString());
        // Publishing does not wait for an answer; the result arrives later through the matching
        // "_re" subscriber.
        MqttEngine.getInstance(ctx).publish(jsonObject.toJSONString(),"api_send");
    }

    //创建成功
    @Subscriber(mode = ThreadMode.MAIN, tag = "app_timer_scene_add_re")
    private void getSceneResult(String cmd) {
        // A reply that cannot be parsed or carries a code other than "0" is ignored, and the
        // screen stays open with no message.
        JSONObject jsonObject= JSONUtil.parseObject(cmd,JSONObject.class);
        if (jsonObject == null) {
            return;
        }
        String code = jsonObject.getString("code");
        if ("0".equals(code)) {
            ToastUtils.show(ctx,"创建成功");
            // The short delay lets the toast appear before the activity closes.
            postDelayFinish(500L);
        }
    }

    //修改成功
    @Subscriber(mode = ThreadMode.MAIN, tag = "app_timer_scene_edit_re")
    private void getSceneEditResult(String cmd) {
        // Same handling as the create reply, for the edit message type.
        JSONObject jsonObject= JSONUtil.parseObject(cmd,JSONObject.class);
        if (jsonObject == null) {
            return;
        }
        String code = jsonObject.getString("code");
        if ("0".equals(code)) {
            ToastUtils.show(ctx,"修改成功");
            postDelayFinish(500L);
        }
    }

    //删除成功
    @Subscriber(mode = ThreadMode.MAIN, tag = "app_timer_scene_del_re")
    private void deleteBack(String cmd) {
        // Same handling as the create reply, for the delete message type.
        JSONObject jsonObject= JSONUtil.parseObject(cmd,JSONObject.class);
        if (jsonObject == null) {
            return;
        }
        String code = jsonObject.getString("code");
        if ("0".equals(code)) {
            ToastUtils.show(ctx,"删除成功");
            postDelayFinish(500L);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request and result codes must be 10; backing out of the child screen leaves the
        // current name unchanged.
        if (requestCode == 10 && resultCode == 10) {
            mConditonSceneBean.scene.name=data.getStringExtra("sceneName");
            sceneNameTV.setText(mConditonSceneBean.scene.name);
            sceneNameTV.setSelected(true);
        }

        if (requestCode == 20&&resultCode==10) {
            // All four schedule values are overwritten together, so a later save sends the
            // picker's full choice.
            time=data.getStringExtra("time");
            day_of_year=data.getStringExtra("day_of_year");
            isCycle = data.getIntExtra("isCycle", 0);
            tixingT = data.getIntExtra("tixingT", 0);

            // Builds the label from isCycle, and only the once case shows the date. Any value
            // outside 0 to 4 leaves the previous label in place.
            if (isCycle==0) {
                sceneTimeTV.setText("单次 "+day_of_year+" "+time);
            }else if(isCycle==1){
                sceneTimeTV.setText("每天 "+ time);
            }else if(isCycle==2){
                sceneTimeTV.setText("周末 "+ time);
            }else if(isCycle==3){
                sceneTimeTV.setText("工作日 "+ time);
            }else if(isCycle==4){
                sceneTimeTV.setText(CommomUtil.getTimesWeek(tixingT) + time);
            }
        }

        // The edited row is found through candoIndex, set when the row was tapped.
        if (requestCode==100&&resultCode==100) {
            String cmdType=data.getStringExtra("cmd_type");//命令类型
            String timeLen=data.getStringExtra("time_len");//时间
            String command=data.getStringExtra("cmd");//命令
            // A command of "-1" removes the row. With [a, b, blank] and candoIndex 1, b is
            // removed; with candoIndex 2, the blank row is kept and nothing changes.
            if ("-1".equals(command)) {
                // The trailing placeholder is kept so the "add" row stays at the end.
                if (candoIndex < mConditonSceneBean.scene_do.size()-1) {
                    mConditonSceneBean.scene_do.remove(candoIndex);
                }
            }else{
                // Type, duration and command are written into the tapped row in place. With [a,
                // blank] and index 1 edited to c, the list becomes [a, c, blank].
                mConditonSceneBean.scene_do.get(candoIndex).time=timeLen;
                mConditonSceneBean.scene_do.get(candoIndex).type=cmdType;
                mConditonSceneBean.scene_do.get(candoIndex).cmd=command;
                // When the edited row is the last one, it was the placeholder, so a new blank is
                // appended to keep an "add" row at the end.
                if (candoIndex==mConditonSceneBean.scene_do.size()-1) {//如果是最后一个项 就加一个空白
                    mConditonSceneBean.scene_do.add(new ConditonSceneBean.SceneDoBean());
                }
            }
            // The adapter is given the full list again so it redraws any added, removed or edited
            // rows.
            candoAdapter.replaceAll(mConditonSceneBean.scene_do);
        }

    }

    /**
     * Runs after getData has replaced mConditonSceneBean with the server copy, so every view and
     * schedule field is rebuilt from it.
     */
    private void updateUI() {
        if (mConditonSceneBean == null) {
            return;
        }
        sceneNameTV.setText(mConditonSceneBean.scene.name);
        sceneNameTV.setSelected(!TextUtils.isEmpty(mConditonSceneBean.scene.name));
        // The loaded lists get a blank entry appended, so the action list again ends with the
        // "add" row that the save check and onActivityResult rely on.
        mConditonSceneBean.scene_condition.add(new ConditonSceneBean.SceneConditionBean());
        mConditonSceneBean.scene_do.add(new ConditonSceneBean.SceneDoBean());
        candoAdapter.replaceAll(mConditonSceneBean.scene_do);

        time=mConditonSceneBean.scene.dayTime;
        // Maps the server's weekTime text to the isCycle codes used by SetTimeActivity and the
        // label code. An unknown value leaves isCycle at 0 and the time label unset, while time
        // still takes dayTime.
        if ("ONCE".equals(mConditonSceneBean.scene.weekTime)) {
            day_of_year = mConditonSceneBean.scene.dayOfYear;
            sceneTimeTV.setText("单次 " + day_of_year + " " + time);
            isCycle = 0;
        } else if ("EVERYDAY".equals(mConditonSceneBean.scene.weekTime)) {
            isCycle = 1;
            sceneTimeTV.setText("每天 " + time);
        } else if ("WEEKEND".equals(mConditonSceneBean.scene.weekTime)) {
            isCycle = 2;
            sceneTimeTV.setText("周末 " + time);
        } else if ("WEEKDAY".equals(mConditonSceneBean.scene.weekTime)) {
            isCycle = 3;
            sceneTimeTV.setText("工作日 " + time);
        } else if ("USER_DEFINE".equals(mConditonSceneBean.scene.weekTime)) {
            isCycle = 4;
            // For custom days, tixingT is rebuilt from the stored day array, then turned into a
            // label by the int overload.
            tixingT = CommomUtil.getTimesWeek(mConditonSceneBean.userDefineTimesArray);
            sceneTimeTV.setText(CommomUtil.getTimesWeek(tixingT) + time);
        }
    }

    private void getData() {
        // Nothing is fetched for a new scene; the empty bean from initView stays in use.
        if (TextUtils.isEmpty(sceneId)) {
            return;
        }
        Map<String,String> params=new HashMap<>();
        params.put("id",sceneId);

        String authString = App.getInstance().getUserBean().getAuthorization();
        ((GetRequest) HttpUtils.getRequest(ctx, "https://app-server.example/app/scene/timer").params(params)
                .headers("Authorization",authString)).execute(new StringCallbackDefault(ctx) {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    BaseData bd = BaseDataUtil.getDataObject(s,ConditonSceneBean.class);
                    if (bd.isBackOK()) {
                        // The loaded bean replaces the one the adapter was built on, so updateUI
                        // must hand the new list to the adapter.
                        mConditonSceneBean=(ConditonSceneBean) bd.data;
                        updateUI();
                    }else{
                        // A response the server marks as failed only shows its message and leaves
                        // the empty bean on screen.
                        ToastUtils.show(ctx, bd.msg);
                    }
                } catch (Exception e) {
                    // Parse errors are only printed, so the screen stays as a blank form.
                    e.printStackTrace();
                }
            }
        });
    }


    private void showDialogToDel() {
        // Deletion is sent only after the user confirms in the dialog.
        UIDialog.showCenterDialog(ctx, "确定要删除该场景？", "确定", new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                sendDelOrder();
            }
        });
    }

    private void sendDelOrder() {
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("token",App.getInstance().getUserBean().getAuthorization());
        jsonObject.put("msg_type","app_timer_scene_del");
        jsonObject.put("app_interface_tag","android");
        jsonObject.put("phone",App.getInstance().getUserBean().getPhone());
        // The id goes under "scene_id", while an edit sends it as "timer_scene_id".
        jsonObject.put("scene_id",Integer.valueOf(StringUtils.string2Int(sceneId)));
        MqttEngine.getInstance(ctx).publish(jsonObject.toJSONString(),"api_send");
    }

    /**
     * Used for rows with no known type, mainly the blank row; the dialog's ids 1 to 7 open the
     * same editors as the type strings in the list's click handler.
     */
    private void showDialogDo(final ConditonSceneBean.SceneDoBean sceneDoBean) {
        CanDoDialog canDoDialog = new CanDoDialog(ctx, 1, new OnItemClickListener<String>() {
            @Override
            public void onItemClick(int position, int id, String value) {
                Bundle b=new Bundle();
                // The row's current command and duration are passed on, so the chosen editor can
                // show them.
                b.putString("cmd",sceneDoBean.cmd);
                b.putString("time",sceneDoBean.time);
                switch (id) {
                    case 1://说话
                        IntentUtil.startActivityForResult(ctx, ToDoTalkActivity.class,100,b);
                        break;
                    case 2://讲故事
                        IntentUtil.startActivityForResult(ctx, ToDoStoryActivity.class,100,b);
                        break;
                    case 3://音乐
                        IntentUtil.startActivityForResult(ctx, ToDoMusicActivity.class,100,b);
                        break;
                    case 4://天气
                        IntentUtil.startActivityForResult(ctx, ToDoWeatherActivity.class,100,b);
                        break;
                    case 5://新闻
                        IntentUtil.startActivityForResult(ctx, ToDoNewsActivity.class,100,b);
                        break;
                    case 6://控制家居
                        IntentUtil.startActivityForResult(ctx, ToDoJiaJuActivity.class,100,b);
                        break;
                    case 7://自定义
                        IntentUtil.startActivityForResult(ctx, ToDoZiDingYiActivity.class,100,b);
                        break;
                }
            }
        });
        canDoDialog.show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops replies from reaching this activity after it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
