/*
 * Edits a home-device control action for a scene: a command text counted against 20 characters,
 * and a duration in minutes and seconds. The cmd and time extras prefill the form; time is in
 * seconds, and 1 is used when it is absent. The screen asks HttpService for control-type phrases,
 * which come back through the event bus tag getSceneVoice and fill a suggestion grid. Submitting
 * returns the trimmed text, the control type and the total seconds with result code 100. Delete
 * returns cmd -1 with an empty type and zero time under the same code.
 */
package com.sellavia.hoopeu.activity.sidebar.smartscene;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.classic.adapter.BaseAdapterHelper;
import com.classic.adapter.CommonAdapter;
import com.sellavia.common.listener.OnItemClickListener;
import com.sellavia.common.utils.StringUtils;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.common.view.MyGridView;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.bean.SceneVoiceBean;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.utils.HttpService;
import com.sellavia.hoopeu.view.dialog.SelectTimeDialog2;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 文件名称：ToDoJiaJuActivity
 * <p>
 * 功能说明：执行操作_家居界面
 *
 */
public class ToDoJiaJuActivity extends BaseActivity implements View.OnClickListener{

    public static final String TAG = ToDoJiaJuActivity.class.getSimpleName();

    private String cmd, time;
    private EditText inputET;
    private TextView textNumTV, timeTV;
    private int min = 0;//时间的分钟
    private int sec = 1;//时间的秒

    private MyGridView myGridView;
    private ArrayList<SceneVoiceBean> voiceBeans;//语音控制指令_家居控制
    private CommonAdapter<SceneVoiceBean> commonAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todojiaju);
        cmd = getIntentFromBundle("cmd");
        time = getIntentFromBundle("time");

        EventBus.getDefault().register(this);

        setStatusBarLightMode();

        initView();
    }

    private void initView() {
        setBack();
        setTopTitle("家居控制");
        TextView tv_rtv = setTopRightTitle("删除");
        tv_rtv.setTextColor(ContextCompat.getColor(ctx, R.color.tv_red));
        tv_rtv.setOnClickListener(this);
        // No incoming cmd means a new action, so the delete button is hidden.
        if (TextUtils.isEmpty(cmd))
            tv_rtv.setVisibility(View.GONE);

        inputET = (EditText) findViewById(R.id.inputET);
        textNumTV = (TextView) findViewById(R.id.textNumTV);
        timeTV = (TextView) findViewById(R.id.timeTV);
        inputET.setText(cmd);
        inputET.setSelection(inputET.getText().length());
        // Set once here because the text was filled in before the watcher below was attached;
        // later edits update it in afterTextChanged.
        textNumTV.setText(inputET.getText().length() + "/20");
        if (TextUtils.isEmpty(time))
            time = "1";
        // Seconds are split into parts: the default 1 gives 0 min 1 s, and 75 gives 1 min 15 s.
        min = StringUtils.string2Int(time) / 60;
        sec = StringUtils.string2Int(time) % 60;
        // Under one minute only seconds are shown, such as 1秒. The dialog callback below always
        // writes both parts, such as 0分30秒.
        if (min == 0){
            timeTV.setText( sec + "秒");
        } else {
            timeTV.setText(min + "分" + sec + "秒");
        }

        findViewById(R.id.sumbitTV).setOnClickListener(this);
        findViewById(R.id.timell).setOnClickListener(this);

        initMyGridView();
        // The request is made after the grid adapter exists, because the getSceneVoice subscriber
        // writes the result into commonAdapter; the tag and the control category are passed
        // through to HttpService.
        HttpService.getInstance().getSceneVoice(ctx,"getSceneVoice","control");

        inputET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                textNumTV.setText(inputET.getText().length() + "/20");
            }
        });
    }

    private void initMyGridView() {
        myGridView= (MyGridView) findViewById(R.id.myGridView);
        myGridView.setFocusable(false);
        voiceBeans = new ArrayList<>();
        commonAdapter = new CommonAdapter<SceneVoiceBean>(ctx, R.layout.item_voice, voiceBeans) {
            @Override
            public void onUpdate(BaseAdapterHelper helper, SceneVoiceBean item, int position) {
                helper.setText(R.id.itemTV, item.say);
            }
        };
        myGridView.setAdapter(commonAdapter);
        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // A tap replaces the input with the tapped phrase and puts the cursor at the end;
                // afterTextChanged then refreshes the counter.
                inputET.setText(voiceBeans.get(position).say);
                inputET.setSelection(inputET.getText().toString().length());
            }
        });
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "getSceneVoice")
    private void getSceneVoice(ArrayList<SceneVoiceBean> beans) {
        // Delivered on the main thread. voiceBeans is switched to the new list so that positions
        // from grid taps match what the adapter shows.
        commonAdapter.replaceAll(beans);
        this.voiceBeans = beans;
    }


    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.timell:
                // Opens with the current minutes and seconds; the callback hands back minutes as
                // position and seconds as item.
                new SelectTimeDialog2(ctx, min, sec, 300, new OnItemClickListener<String>() {
                    @Override
                    public void onItemClick(int position, int item, String o) {
                        min = position;
                        sec = item;
                        timeTV.setText(min + "分" + sec + "秒");
                    }
                }).show();
                break;
            case R.id.sumbitTV://提交
                String cmd_content = inputET.getText().toString().trim();
                if (TextUtils.isEmpty(cmd_content)){
                    ToastUtils.show(ctx, "做的事不能为空");
                } else {
                    intent.putExtra("cmd", cmd_content);
                    intent.putExtra("cmd_type", "control");//type为control
                    // Total seconds as a string, so 1 min 15 s gives "75".
                    intent.putExtra("time_len", min * 60 + sec + "");//time秒
                    setResult(100, intent);
                    finish();
                }
                break;
            case R.id.tb_rtv://删除
                intent.putExtra("cmd", "-1");
                // Delete sends all three keys: the -1 cmd, an empty type and a zero duration.
                intent.putExtra("cmd_type", "");
                intent.putExtra("time_len", "0");
                setResult(100, intent);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate, so events stop reaching this activity once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }
}
