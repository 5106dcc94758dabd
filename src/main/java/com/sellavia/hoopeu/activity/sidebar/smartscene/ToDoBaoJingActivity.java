/*
 * Edits an alarm action for a scene: a message whose length is shown against 20, and a duration in
 * minutes and seconds. The cmd and time extras prefill the form; time is in seconds, and 300 is
 * used when it is absent. Submitting returns the trimmed text, the alarm type and the total
 * seconds with result code 100, and the delete button returns -1 as cmd under the same code.
 * Suggested phrases arrive through the event bus under the getSceneVoice tag and fill a grid, and
 * tapping one copies the phrase into the input.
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
import com.sellavia.hoopeu.view.dialog.SelectTimeDialog2;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 文件名称：ToDoBaoJingActivity
 * <p>
 * 功能说明：执行操作_报警界面
 *
 */
@Deprecated
public class ToDoBaoJingActivity extends BaseActivity implements View.OnClickListener{

    public static final String TAG = ToDoBaoJingActivity.class.getSimpleName();

    private String cmd, time;
    private EditText inputET;
    private TextView textNumTV, timeTV;
    /**
     * min and sec hold the chosen duration; submitting folds them back into seconds as min * 60 +
     * sec.
     */
    private int min = 5;//时间的分钟
    private int sec = 0;//时间的秒

    private MyGridView myGridView;
    private ArrayList<SceneVoiceBean> voiceBeans;//语音控制指令_类别
    private CommonAdapter<SceneVoiceBean> commonAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todozidingyi);
        cmd = getIntentFromBundle("cmd");
        time = getIntentFromBundle("time");

        EventBus.getDefault().register(this);

        setStatusBarLightMode();

        initView();
    }

    private void initView() {
        setBack();
        setTopTitle("报警");
        TextView tv_rtv = setTopRightTitle("删除");
        tv_rtv.setTextColor(ContextCompat.getColor(ctx, R.color.tv_red));
        tv_rtv.setOnClickListener(this);
        // With no incoming cmd this is a new action, so there is nothing to delete and the button
        // is hidden.
        if (TextUtils.isEmpty(cmd))
            tv_rtv.setVisibility(View.GONE);

        inputET = (EditText) findViewById(R.id.inputET);
        textNumTV = (TextView) findViewById(R.id.textNumTV);
        timeTV = (TextView) findViewById(R.id.timeTV);
        inputET.setText(cmd);
        inputET.setSelection(inputET.getText().length());
        // The counter shows the current length over 20. It is set here as well as in
        // afterTextChanged below, because the prefill happens before the watcher is attached.
        textNumTV.setText(inputET.getText().length() + "/20");
        if (TextUtils.isEmpty(time))
            time = "300";
        // The seconds string is split into minutes and seconds: 300 gives 5 and 0, and 75 gives 1
        // and 15.
        min = StringUtils.string2Int(time) / 60;
        sec = StringUtils.string2Int(time) % 60;
        timeTV.setText(min + "分" + sec + "秒");

        findViewById(R.id.sumbitTV).setOnClickListener(this);
        findViewById(R.id.timell).setOnClickListener(this);

        initMyGridView();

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
                // A tap replaces the whole input with that phrase and moves the cursor to its end;
                // the watcher then updates the counter.
                inputET.setText(voiceBeans.get(position).say);
                inputET.setSelection(inputET.getText().toString().length());
            }
        });
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "getSceneVoice")
    private void getSceneVoice(ArrayList<SceneVoiceBean> beans) {
        // Runs on the main thread for events tagged getSceneVoice. voiceBeans is reassigned to the
        // delivered list so that grid taps index the same list the adapter now shows.
        commonAdapter.replaceAll(beans);
        this.voiceBeans = beans;
    }


    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.timell:
                // The dialog opens with the current minutes and seconds; its callback reports
                // minutes as position and seconds as item.
                new SelectTimeDialog2(ctx,min,sec,30, new OnItemClickListener<String>() {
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
                    ToastUtils.show(ctx, "输入不能为空");
                } else {
                    intent.putExtra("cmd", cmd_content);
                    intent.putExtra("cmd_type", "alarm");//type为alarm
                    // Total seconds as a string, so 5 min 0 s gives "300".
                    intent.putExtra("time_len", min * 60 + sec + "");//time秒
                    setResult(100, intent);
                    finish();
                }
                break;
            case R.id.tb_rtv://删除
                // Delete returns only cmd as -1, with no cmd_type or time_len extras.
                intent.putExtra("cmd", "-1");
                setResult(100, intent);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate, so the bus stops delivering to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }
}
