/*
 * Lets the user compose a reminder message, either typed text or a recorded voice clip, choose
 * when it fires, and send it over MQTT. Text mode publishes at once; voice mode first uploads the
 * clip through HttpService, waits for the "uploadVoiceL" event carrying the stored path, then
 * publishes with that path. The server reply arrives as the "app_leavemsg_add_re" event, and a "0"
 * code closes the screen. Time settings come back from SetTimeActivity in onActivityResult, and
 * clip playback uses a PlayService kept in AppCache, bound here when none is cached yet.
 */
package com.sellavia.hoopeu.activity.main.liuyan;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sellavia.common.utils.CheckDoubleClick;
import com.sellavia.common.utils.IntentUtil;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.bean.VoiceBean;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.engine.MqttEngine;
import com.sellavia.hoopeu.service.PlayService;
import com.sellavia.hoopeu.utils.AppCache;
import com.sellavia.hoopeu.utils.CommomUtil;
import com.sellavia.hoopeu.utils.FileUtils;
import com.sellavia.hoopeu.utils.HttpService;
import com.sellavia.hoopeu.utils.JSONUtil;
import com.sellavia.hoopeu.utils.KeyboardUtils;
import com.ilike.voicerecorder.widget.VoiceRecorderView;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.io.File;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class LiuYanActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = LiuYanActivity.class.getSimpleName();
    private EditText speckET;
    private TextView speckTV, timeTV ,sayTV;
    private ImageView swichIV, voiceIV, delIV,sayIV;
    private LinearLayout speckll, sayll ,recorderll;
    protected VoiceRecorderView voiceRecorderView;

    /**
     * Schedule state is filled only from SetTimeActivity's result; until then time is empty, which
     * blocks submitting.
     */
    private String time = "" ,day_of_year = "";
    private int isCycle = 0; //0单次，1每天，2周末，3工作日，4周几天
    /**
     * tixingT is a weekday code that CommomUtil turns into the label for repeat case 4 and into
     * the week info sent with the message.
     */
    private int tixingT = 0;
    /**
     * Holds the last accepted recording; while it is non-null the record area plays the clip
     * instead of recording a new one, until delIV clears it.
     */
    private VoiceBean voiceBean;
    /**
     * Set only when this screen had to bind PlayService itself, so onDestroy unbinds only in that
     * case.
     */
    protected PlayServiceConnection mPlayServiceConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liuyan);
        setStatusBarLightMode();
        EventBus.getDefault().register(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mPlayServiceConnection != null) {
            unbindService(mPlayServiceConnection);
        }
        AppCache.getInstance().playExit();
    }


    private void initView() {
        setBack();
        setTopTitle("留言");
        setTopRightTitle("记录").setOnClickListener(this);
        speckET = findViewById(R.id.speckET);
        speckTV = findViewById(R.id.speckTV);
        timeTV = findViewById(R.id.timeTV);
        swichIV = findViewById(R.id.swichIV);
        voiceIV = findViewById(R.id.voiceIV);
        speckll = findViewById(R.id.speckll);
        sayll = findViewById(R.id.sayll);
        sayTV = findViewById(R.id.sayTV);
        delIV = findViewById(R.id.delIV);
        recorderll = findViewById(R.id.recorderll);
        sayIV = findViewById(R.id.sayIV);
        // A selected switch makes publishLiuYan send loop as 1, and it starts out selected.
        swichIV.setSelected(true);
        swichIV.setOnClickListener(this);
        voiceIV.setOnClickListener(this);
        delIV.setOnClickListener(this);
        findViewById(R.id.recorderll).setOnClickListener(this);
        findViewById(R.id.timell).setOnClickListener(this);
        findViewById(R.id.sumbitTV).setOnClickListener(this);

        voiceRecorderView = (VoiceRecorderView) findViewById(R.id.voice_recorder);
        voiceRecorderView.setShowMoveUpToCancelHint("松开手指，录制成功");
        voiceRecorderView.setShowReleaseToCancelHint("手指上滑，取消录制");
        speckET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows the current character count against 200, e.g. twelve characters read
                // "12/200"; the counter only displays the count.
                speckTV.setText(speckET.getText().toString().length() + "/200");
            }
        });

        recorderll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false once a clip exists lets the touch fall through to the click
                // handler, where the recorderll case plays the clip.
                if (voiceBean != null) {
                    return false;
                }
                // A press stops any clip that is playing, so playback and recording do not
                // overlap.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (PlayService.isPlaying) {
                        AppCache.getPlayService().stopPlayVoiceAnimation2();
                    }
                }
                // The file name is stamped with the current time on every touch event handed to
                // the recorder.
                voiceRecorderView.setCustomNamingFile(true, FileUtils.getVoiceFileName(System.currentTimeMillis()));
                return voiceRecorderView.onPressToSpeakBtnTouch(v, event, new VoiceRecorderView.EaseVoiceRecorderCallback() {

                    @Override
                    public void onVoiceRecordComplete(String voiceFilePath, int time) {
                        Log.e("voiceFilePath=", voiceFilePath + "  time = " + time);
                        File file = new File(voiceFilePath);
                        // Rejects files under 5 bytes and durations outside 2 to 60; e.g. a
                        // 1-second clip shows the range toast and leaves voiceBean null, so the
                        // user can record again.
                        if (file.length() < 5) {
                            ToastUtils.show(ctx, "录音异常");
                            return;
                        }

                        if (time < 2 || time > 60) {
                            ToastUtils.show(ctx, "录音时间在2-60s");
                            return;
                        }
                        voiceBean = new VoiceBean();
                        voiceBean.path = voiceFilePath;
                        voiceBean.msg = "voice";
                        voiceBean.second = time;
                        voiceBean.time = System.currentTimeMillis();
                        // Showing delIV and sayIV puts the area into playback mode until delIV is
                        // tapped.
                        delIV.setVisibility(View.VISIBLE);
                        sayIV.setVisibility(View.VISIBLE);
                        sayTV.setText("点击播放 " + time + "秒");
                    }
                });
            }
        });

        // Binds only when no PlayService is cached; the connection stores the service in AppCache
        // once it connects, and until then the recorderll click does nothing.
        if (AppCache.getPlayService() == null) {
            Intent intent = new Intent();
            intent.setClass(this, PlayService.class);
            mPlayServiceConnection = new PlayServiceConnection();
            bindService(intent,
                    mPlayServiceConnection,
                    BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen stops any clip that is still playing.
        if (PlayService.isPlaying) {
            AppCache.getPlayService().stopPlayVoiceAnimation2();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.swichIV:
                setVibrator();
                swichIV.setSelected(!swichIV.isSelected());
                break;
            case R.id.tb_rtv:
                IntentUtil.startActivity(ctx, LiuYanRecordActivity.class);
                break;
            case R.id.delIV:
                // Discarding the clip returns the record area to recording mode; the audio file
                // itself is not deleted here.
                voiceBean = null;
                delIV.setVisibility(View.GONE);
                sayIV.setVisibility(View.GONE);
                sayTV.setText("按住说话");
                break;
            case R.id.recorderll:
                if (voiceBean != null && AppCache.getPlayService() !=null) {
                    // sayIV is handed to the service first so that the playing animation targets
                    // this screen's icon.
                    AppCache.getPlayService().setImageView(sayIV);
                    AppCache.getPlayService().stopPlayVoiceAnimation(); //如果语音正在播放，则停止播放
                    AppCache.getPlayService().play(voiceBean.path);
                }
                break;
            case R.id.timell:
                Bundle bundle = new Bundle();
                bundle.putString("time", time);
                bundle.putInt("isCycle", isCycle);
                bundle.putInt("tixingT", tixingT);
                bundle.putString("day_of_year",day_of_year);
                // Request code 10 is matched in onActivityResult, which also expects result code
                // 10; the current values are passed so the time screen can show them.
                IntentUtil.startActivityForResult(ctx, SetTimeActivity.class, 10, bundle);
                break;
            case R.id.voiceIV:
                // A selected voiceIV means voice mode; leaving it needs no permission, while
                // entering it waits for onGranted in premissionRequst.
                if (voiceIV.isSelected()) {
                    voiceIV.setSelected(false);
                    sayll.setVisibility(View.GONE);
                    speckll.setVisibility(View.VISIBLE);
                } else {
                    premissionRequst();
                }
                break;
            case R.id.sumbitTV:
                // Ignores rapid repeat taps so one message is not sent twice.
                if (CheckDoubleClick.isFastDoubleClick()) {
                    return;
                }
                KeyboardUtils.hideSoftInput(ctx);
                if (isCycle == -1) {
                    ToastUtils.show(ctx, "还没设置时间");
                    return;
                }
                if (TextUtils.isEmpty(time)) {
                    ToastUtils.show(ctx, "时间不能为空");
                    return;
                }

                // The voice path publishes nothing yet; publishing happens in uploadVoiceBack once
                // the upload event arrives.
                if (voiceIV.isSelected()) {
                    if (voiceBean == null) {
                        ToastUtils.show(ctx, "请按住录音");
                        return;
                    }
                    showLoadingAutoDismiss();
                    HttpService.getInstance().uploadFile(ctx, voiceBean.path, "uploadVoiceL");
                } else {
                    if (TextUtils.isEmpty(speckET.getText().toString().trim())) {
                        ToastUtils.show(ctx, "输入内容不能为空");
                        return;
                    }
                    publishLiuYan("");
                }
                break;

        }
    }

    /**
     * An empty path marks a text message, sent as type TEXT with the trimmed input as tts; any
     * other path gives AUDIO with an empty tts. E.g. publishLiuYan("") after typing " hi " sends
     * tts "hi". The repeat mode and weekday code go through CommomUtil, and loop follows swichIV.
     */
    private void publishLiuYan(String path) {
        showLoadingAutoDismiss();
        JSONObject json = new JSONObject();
        json.put("token", App.getInstance().getUserBean().getAuthorization());
        json.put("msg_type", "app_leavemsg_add");
        json.put("app_interface_tag", "android");
        json.put("leavemsg_name", path);
        json.put("leavemsg_type", TextUtils.isEmpty(path) ? "TEXT" : "AUDIO");
        json.put("phone", App.getInstance().getUserBean().getPhone());
        json.put("tts", TextUtils.isEmpty(path) ? speckET.getText().toString().trim() : "");
        json.put("day_time", time);
        json.put("day_of_year", day_of_year);
        json.put("loop", swichIV.isSelected() ? 1 : 0);
        json.put("week_time", CommomUtil.getWeekTime(isCycle));
        json.put("user_define_times", CommomUtil.getWeekInfo(tixingT));
        MqttEngine.getInstance(ctx).publish(json.toJSONString(), "api_send");
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "app_leavemsg_add_re")
    private void getLiuYanResult(String back) {
        hideLoading();
        JSONObject jsonbackData = JSONUtil.parseObject(back, JSONObject.class);
        if (jsonbackData == null) {
            return;
        }
        String status = jsonbackData.getString("code");
        // Only code "0" counts as success; any other code, or a reply that cannot be parsed, just
        // clears the loading state and keeps the screen open.
        if ("0".equals(status)) {
            ToastUtils.show(ctx, "留言成功");
            postDelayFinish(500);

        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "uploadVoiceL")
    private void uploadVoiceBack(String ossPath) {
        // "onError" is the failure marker from the upload; any other value is taken as the stored
        // file path.
        if ("onError".equals(ossPath)) {
            hideLoading();
        } else {
            publishLiuYan(ossPath);
        }
    }

    /**
     * 闹钟返回时间
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 10, so a time screen closed without a result leaves the earlier
        // settings alone.
        if (requestCode == 10 && resultCode == 10) {
            time = data.getStringExtra("time");
            day_of_year = data.getStringExtra("day_of_year");
            isCycle = data.getIntExtra("isCycle", 0);
            tixingT = data.getIntExtra("tixingT", 0);
            // The label follows isCycle: 0 shows date and time, 1 to 3 put a fixed word before the
            // time, and 4 shows the weekdays from tixingT. E.g. isCycle 3 gives "工作日 " plus the
            // time, and any other value leaves the old label.
            if (isCycle == 0) {
                timeTV.setText("单次 " + day_of_year + " " + time);
            } else if (isCycle == 1) {
                timeTV.setText("每天 " + time);
            } else if (isCycle == 2) {
                timeTV.setText("周末 " + time);
            } else if (isCycle == 3) {
                timeTV.setText("工作日 " + time);
            } else if (isCycle == 4) {
                timeTV.setText(CommomUtil.getTimesWeek(tixingT) + time);
            }

        }
    }

    private void premissionRequst() {
        // Voice mode needs storage and microphone permissions; on denial the screen stays in text
        // mode and lists the refused permissions.
        Acp.getInstance(this).request(new AcpOptions.Builder()
                        .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.RECORD_AUDIO)
                        .build(),
                new AcpListener() {
                    @Override
                    public void onGranted() {
                        //权限已成功授予
                        voiceIV.setSelected(true);
                        sayll.setVisibility(View.VISIBLE);
                        speckll.setVisibility(View.GONE);
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        ToastUtils.show(ctx, permissions.toString() + "权限拒绝");
                    }
                });
    }

    private class PlayServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            PlayService.PlayBinder playBinder = (PlayService.PlayBinder) service;
            PlayService mPlayService = playBinder.getService(); //获得Service
            Log.e("onServiceConnected----", "onServiceConnected");
            // Publishes the service through AppCache, where the touch, click and lifecycle
            // handlers of this screen look it up.
            AppCache.setPlayService(mPlayService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

    }
}
