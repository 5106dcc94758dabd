/*
 * Edits one music-type command: it reads the existing command text and a duration in seconds from
 * its launching intent, lets the user type text or pick a server-supplied suggestion and set a
 * duration, then hands the result back to the caller. onCreate registers with EventBus before
 * initView fills the fields and sends the suggestion request, whose reply arrives later through
 * the getSceneVoice subscriber and refills the grid. onClick closes the screen with result code
 * 100, carrying either the text, the type "music" and the total seconds, or "-1" to mean delete.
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

public class ToDoMusicActivity extends BaseActivity implements View.OnClickListener {

    public final static String TAG = ToDoMusicActivity.class.getSimpleName();

    /**
     * Command text passed in by the caller; when empty the entry is new, so the delete button is
     * hidden and the input starts blank.
     */
    private String cmd;
    /**
     * Duration in seconds as a string; it defaults to "1" when absent and is split into min and
     * sec in initView.
     */
    private String time;
    private EditText inputET;
    private TextView textNumTV;
    private TextView timeTV;

    /**
     * These starting values are replaced in initView and again by the time dialog, and min * 60 +
     * sec is sent back on submit.
     */
    private int min = 0;
    private int sec = 1;

    private ArrayList<SceneVoiceBean> voiceBeans;
    private MyGridView myGridView;
    private CommonAdapter<SceneVoiceBean> commonAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todomusic);
        cmd = getIntentFromBundle("cmd");
        time = getIntentFromBundle("time");
        // Registered before initView sends the suggestion request, so the getSceneVoice subscriber
        // is already listening when the reply is posted.
        EventBus.getDefault().register(this);

        setStatusBarLightMode();
        initView();
    }

    private void initView() {
        setBack();
        setTopTitle("放音乐");
        TextView rightTitleTV = setTopRightTitle("删除");
        rightTitleTV.setTextColor(ContextCompat.getColor(ctx, R.color.tv_red));
        rightTitleTV.setOnClickListener(this);
        if (TextUtils.isEmpty(cmd)) {
            rightTitleTV.setVisibility(View.GONE);
        }

        inputET = (EditText) findViewById(R.id.inputET);
        textNumTV = (TextView) findViewById(R.id.textNumTV);
        timeTV = (TextView) findViewById(R.id.timeTV);

        inputET.setText(cmd);
        inputET.setSelection(inputET.getText().length());
        textNumTV.setText(inputET.getText().length() + "/20");
        // Splits the stored seconds, e.g. "75" gives min 1 and sec 15 and the label 1分15秒, while
        // the default "1" gives min 0 and sec 1 and just 1秒.
        if (TextUtils.isEmpty(time)) {
            time = "1";
        }
        min = StringUtils.string2Int(time) / 60;
        sec = StringUtils.string2Int(time) % 60;
        if (min == 0) {
            timeTV.setText(sec + "秒");
        } else
            timeTV.setText(min + "分" + sec + "秒");

        findViewById(R.id.sumbitTV).setOnClickListener(this);
        findViewById(R.id.timell).setOnClickListener(this);

        initMyGridView();
        // The suggestions come back later on the "getSceneVoice" EventBus tag rather than being
        // returned here.
        HttpService.getInstance().getSceneVoice(ctx, "getSceneVoice", "music");

        inputET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including text set by tapping a grid item, so the count
                // against 20 stays current.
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
            public void onUpdate(BaseAdapterHelper baseAdapterHelper, SceneVoiceBean deviceBean, int position) {
                baseAdapterHelper.setText(R.id.itemTV, deviceBean.say);
            }
        };
        myGridView.setAdapter(commonAdapter);

        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexes voiceBeans, which the subscriber keeps pointing at the list the adapter
                // shows, so the tapped position matches the item.
                inputET.setText(voiceBeans.get(position).say);
                inputET.setSelection(inputET.getText().toString().length());
            }
        });
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "getSceneVoice")
    private void getSceneVoice(ArrayList<SceneVoiceBean> voiceBeans) {
        // Storing the received list in the field as well keeps the click handler reading the same
        // list that is displayed.
        commonAdapter.replaceAll(this.voiceBeans = voiceBeans);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.tb_rtv://删除
                // "-1" tells the caller to remove this action; it shares result code 100 with a
                // submit.
                intent.putExtra("cmd", "-1");
                setResult(100, intent);
                finish();
                break;
            case R.id.sumbitTV://提交
                String info = inputET.getText().toString().trim();
                // Text that is empty after trimming shows a toast and leaves the screen open.
                if (TextUtils.isEmpty(info)) {
                    ToastUtils.show(ctx, "音乐不能为空");
                } else {
                    intent.putExtra("cmd", info);
                    intent.putExtra("cmd_type", "music");
                    // Sent as total seconds in a string, e.g. min 2 and sec 30 give "150".
                    intent.putExtra("time_len", "" + (min * 60 + sec));
                    setResult(100, intent);
                    finish();
                }
                break;

            case R.id.timell://设置时长
                // Opens the picker at the current minutes and seconds; its callback reports
                // minutes as position and seconds as id.
                new SelectTimeDialog2(ctx, min, sec, 600, new OnItemClickListener<String>() {

                    @Override
                    public void onItemClick(int position, int id, String data) {
                        min = position;
                        sec = id;
                        // Unlike initView, this label always includes the minutes part, so 0 and 5
                        // show as 0分5秒.
                        timeTV.setText(min + "分" + sec + "秒");
                    }
                }).show();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the bus from delivering further getSceneVoice events to this destroyed activity.
        EventBus.getDefault().unregister(this);
    }


}
