/*
 * Edits one weather step of a smart scene: the user types or picks a phrase and a duration, and
 * the activity returns them to its caller. onCreate reads the "cmd" and "time" extras, then
 * initView fills the input, a 20-character counter and the duration label, builds the preset grid
 * and requests "weather" presets from HttpService. Those presets arrive over EventBus in
 * getSceneVoice and replace the grid contents. onClick returns the command with type "weather",
 * opens the duration picker, or returns "-1" to delete.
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
 * 天气
 */

public class ToDoWeatherActivity extends BaseActivity implements View.OnClickListener {


    public static final String TAG = ToDoWeatherActivity.class.getSimpleName();


    private EditText inputET;


    private MyGridView myGridView;
    /**
     * Rows shown by the grid; getSceneVoice replaces this reference, and item clicks read the
     * field, so positions index the list on screen.
     */
    private ArrayList<SceneVoiceBean> voiceBeans;
    private CommonAdapter<SceneVoiceBean> commonAdapter;
    private TextView textNumTV;


    private TextView timeTV;
    /**
     * Duration in minutes and seconds; defaults are replaced in initView, and submit sends min *
     * 60 + sec.
     */
    private int min = 0;
    private int sec = 1;

    /**
     * Existing command from the caller; null or empty hides the delete button and leaves the input
     * blank.
     */
    private String cmd;

    private String time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_todoweather);
        cmd = getIntentFromBundle("cmd");
        time = getIntentFromBundle("time");
        // Paired with unregister in onDestroy so tagged results are delivered only while this
        // activity is alive.
        EventBus.getDefault().register(this);

        setStatusBarLightMode();
        initView();
    }


    private void initView() {
        setBack();
        setTopTitle("天气");

        TextView rtv = setTopRightTitle("删除");

        rtv.setTextColor(ContextCompat.getColor(ctx, R.color.tv_red));
        rtv.setOnClickListener(this);


        // Delete is offered only for an existing command, so it is hidden when no cmd was passed
        // in.
        if(TextUtils.isEmpty(cmd)){
            rtv.setVisibility(View.GONE);
        }
        inputET = (EditText) findViewById(R.id.inputET);

        textNumTV = (TextView) findViewById(R.id.textNumTV);

        timeTV = (TextView) findViewById(R.id.timeTV);

        inputET.setText(cmd);
        inputET.setSelection(inputET.getText().length());
        textNumTV.setText(inputET.getText().length() + "/20");
        // A missing time falls back to one second, the same as the sec default.
        if(TextUtils.isEmpty(time)){
            time = "1";
        }
        // Example: time "130" gives min 2 and sec 10, shown as 2分10秒; time "1" gives min 0, shown
        // as 1秒 since a zero minute part is left out.
        min = StringUtils.string2Int(time) / 60;
        sec = StringUtils.string2Int(time) % 60;

        if (min == 0) {
            timeTV.setText(sec + "秒");
        } else {
            timeTV.setText(min + "分" + sec + "秒");
        }


        findViewById(R.id.sumbitTV).setOnClickListener(this);
        findViewById(R.id.timell).setOnClickListener(this);
        initMyGridView();

        // Sent after initMyGridView so commonAdapter exists by the time the response reaches
        // getSceneVoice.
        HttpService.getInstance().getSceneVoice(ctx, "getSceneVoice", "weather");

        inputET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows the current length against 20 after every edit, including text set by a
                // preset click.
                textNumTV.setText(inputET.getText().length() + "/20");
            }
        });
    }


    private void initMyGridView() {
        myGridView = (MyGridView) findViewById(R.id.myGridView);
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
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // A preset replaces the whole input, then the cursor moves to its end.
                inputET.setText(voiceBeans.get(position).say);
                inputET.setSelection(inputET.getText().toString().length());

            }
        });


    }

    /**
     * Runs on the main thread for events tagged getSceneVoice; the field is reassigned first so
     * click positions match the rows shown.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "getSceneVoice")
    private void getSceneVoice(ArrayList<SceneVoiceBean> voiceBeans) {
        commonAdapter.replaceAll(this.voiceBeans = voiceBeans);

    }


    @Override
    public void onClick(View v) {


        Intent intent = new Intent();

        switch (v.getId()) {
            case R.id.sumbitTV:


                // Trimmed, so whitespace-only input is rejected with a toast and the activity
                // stays open.
                String text = inputET.getText().toString().trim();

                if (TextUtils.isEmpty(text)) {
                    ToastUtils.show(ctx, "输入不能为空");
                } else {
                    intent.putExtra("cmd", text);
                    intent.putExtra("cmd_type", "weather");
                    // Duration returns as total seconds in a string, e.g. 2 min 10 sec gives
                    // "130".
                    intent.putExtra("time_len", "" + (min * 60 + sec));
                    // Submit and delete share result code 100; the caller distinguishes them by
                    // the cmd extra.
                    setResult(100, intent);
                    finish();
                }

                break;
            case R.id.timell:
                // The picker starts at the current min and sec; its callback passes minutes as
                // position and seconds as x, and this label always shows minutes, e.g. 0分5秒.
                new SelectTimeDialog2(ctx, min, sec, 600, new OnItemClickListener<String>() {
                    @Override
                    public void onItemClick(int position, int x, String str) {
                        min = position;
                        sec = x;
                        timeTV.setText(min + "分" + sec + "秒");
                    }
                }).show();


                break;
            case R.id.tb_rtv:
                // Delete marker: only cmd "-1" is returned, without cmd_type or time_len.
                intent.putExtra("cmd", "-1");
                setResult(100, intent);
                finish();


                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
