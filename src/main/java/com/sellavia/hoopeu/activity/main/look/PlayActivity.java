/*
 * Plays a live RTMP stream for the current user's device ID and offers manual screenshot upload
 * plus a link to the image album. A Handler runs two self-rescheduling timers while the activity
 * is resumed. One is a one-minute idle prompt that shows a dialog and closes the screen if the
 * dialog is still open at the next tick. The other is a five-second loop that saves a frame named
 * after the device ID and posts its path on EventBus tag "getScreenShot". onResume starts both
 * timers and onPause cancels them, so they only run in the foreground; manual screenshots are
 * handed to HttpService and finished by the "VideoUploadToQiniu" subscriber.
 */
package com.sellavia.hoopeu.activity.main.look;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.dueeeke.videocontroller.StandardVideoController;
import com.dueeeke.videoplayer.player.IjkVideoView;
import com.flyco.animation.ZoomEnter.ZoomInEnter;
import com.flyco.animation.ZoomExit.ZoomOutExit;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.sellavia.common.net.HttpUtils;
import com.sellavia.common.utils.IntentUtil;
import com.sellavia.common.utils.SPUtils;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.dataresult.BaseData;
import com.sellavia.hoopeu.dataresult.BaseDataUtil;
import com.sellavia.hoopeu.dataresult.StringCallbackDefault;
import com.sellavia.hoopeu.utils.FileUtils;
import com.sellavia.hoopeu.utils.HttpService;
import com.sellavia.hoopeu.utils.JSONUtil;
import com.lzy.okgo.request.PostRequest;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class PlayActivity extends BaseActivity implements View.OnClickListener{
    public static final String TAG = PlayActivity.class.getSimpleName();
    private IjkVideoView ijkVideoView;

    /**
     * Message 0 drives the idle prompt and message 1 the periodic frame capture; each branch
     * re-posts its own message, so the single send in onResume keeps it going until onPause or
     * onDestroy removes it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // Rescheduled before any early return, so the next tick is always queued. Example:
                // the prompt appears at 60 s; if no button is pressed it is still showing at 120
                // s, so that tick dismisses it and finishes after 500 ms.
                handler.sendEmptyMessageDelayed(0, 1000*60);
                if (isFinishing()) return;
                // dialog is built in initDialog during onCreate, before onResume queues this
                // message, so it is set by the time a tick arrives.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    postDelayFinish(500);
                } else {
                    dialog.show();
                }
            }else if (msg.what == 1) {
                // A frame is captured only while the stream is actually playing, under a file name
                // fixed per device ID.
                if (ijkVideoView.isPlaying()) {
                    String fileName = FileUtils.saveBitmap(ctx, ijkVideoView.doScreenShot(), App.getInstance().getUserBean().getDeviceId() +".jpg");
                    EventBus.getDefault().post(fileName, "getScreenShot");
                }
                // Rescheduled whether or not a frame was taken, so capture resumes as soon as
                // playback does.
                handler.sendEmptyMessageDelayed(1, 1000*5);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        App.getInstance().isJump = false;
        EventBus.getDefault().register(this);
        setStatusBarLightMode(false, R.color.black, R.color.black, 1, false);
        initView();
    }

    private void initView() {
        setBack();
        findViewById(R.id.jietull).setOnClickListener(this);
        findViewById(R.id.tukull).setOnClickListener(this);
        ijkVideoView = findViewById(R.id.player);
        StandardVideoController controller = new StandardVideoController(this);
        controller.setLive();
        //根据屏幕方向自动进入/退出全屏
        ijkVideoView.setAutoRotate(true);
        // Live settings come from shared preferences as JSON, defaulting to an empty object; a
        // "live_wifi" key sets a static player flag, which applies to every IjkVideoView in the
        // process, not just this one.
        JSONObject object = JSONUtil.parseObject(SPUtils.getInstance(ctx).getString("liveSetData", "{}"), JSONObject.class);
        if (object!=null && object.containsKey("live_wifi")) {
            IjkVideoView.IS_PLAY_ON_MOBILE_NETWORK = object.getBooleanValue("live_wifi");
        }
        // The stream address is a fixed prefix plus the device ID, so each device maps to its own
        // stream path.
        String playUrl = "rtmp://live.robot-vendor.example/video-camera/" + App.getInstance().getUserBean().getDeviceId();
        ijkVideoView.setUrl(playUrl);
        ijkVideoView.setVideoController(controller);
        // Playback starts once here; later lifecycle calls only pause, resume or release this same
        // view.
        ijkVideoView.start();

        initDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jietull:
                // Storage permissions are requested first because the frame is written to a file
                // before upload; on denial the denied permission names are shown in a toast.
                Acp.getInstance(this).request(new AcpOptions.Builder()
                        .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE
                                , Manifest.permission.READ_EXTERNAL_STORAGE)
                        .build(), new AcpListener() {
                    @Override
                    public void onGranted() {
                        String fileName = FileUtils.saveBitmap(ctx, ijkVideoView.doScreenShot());
                        // The upload is tagged "VideoUploadToQiniu", which must match the
                        // @Subscriber tag on updateMainImg for the gallery entry to be created.
                        uploadToQiniu(fileName);
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        ToastUtils.show(ctx, permissions.toString() + "权限拒绝");
                    }
                });
                break;
            case R.id.tukull:
                IntentUtil.startActivity(ctx, VideoAlbumActivity.class);
                break;
        }
    }

    private void uploadToQiniu(String path) {
        HttpService.getInstance().uploadToQiniu(ctx, "VideoUploadToQiniu", path);
    }

    /**
     * Sends the uploaded URL with the device ID to the gallery endpoint under the user's token; a
     * success flag shows a toast, otherwise the server message is shown, and parse failures are
     * only printed.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "VideoUploadToQiniu")
    private void updateMainImg(String url) {
        Map<String, String> params = new HashMap<>();
        params.put("url", url);
        params.put("deviceId", App.getInstance().getUserBean().getDeviceId());
        String token = App.getInstance().getUserBean().getAuthorization();
        HttpUtils.postRequest(ctx, "http://www.robot-vendor.example/app/gallery")
                .params(params)
                .headers("Authorization", token)
                .execute(new StringCallbackDefault(ctx) {
                    @Override
                    public void onSuccess(String response, Call call, Response response1) {
                        try {
                            BaseData baseData = BaseDataUtil.getDataString(response);
                            if (baseData.isBackOK()) {
                                ToastUtils.show(ctx, "上传成功");
                            }else {
                                ToastUtils.show(ctx, baseData.msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // One last frame is captured as the screen leaves the foreground, so "getScreenShot"
        // listeners get the newest image even between five-second ticks.
        if (ijkVideoView.isPlaying()) {
            String fileName = FileUtils.saveBitmap(ctx, ijkVideoView.doScreenShot(), App.getInstance().getUserBean().getDeviceId() + ".jpg");
            EventBus.getDefault().post(fileName, "getScreenShot");
        }
        ijkVideoView.pause();
        // Removing both messages stops the timers; onResume queues them afresh, so the idle
        // countdown restarts at a full minute after each return.
        handler.removeMessages(0);
        handler.removeMessages(1);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ijkVideoView.resume();
        handler.sendEmptyMessageDelayed(0, 1000*60);
        handler.sendEmptyMessageDelayed(1, 1000*5);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ijkVideoView.release();
        handler.removeMessages(0);
        handler.removeMessages(1);
        // Matches the register call in onCreate so this activity stops receiving upload events
        // after it is gone.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // The player sees the back press first; the activity only closes when the player returns
        // false.
        if (!ijkVideoView.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Idle prompt shared with the Handler; created once in initDialog.
     */
    private NormalDialog dialog;
    private void initDialog() {
        dialog = new NormalDialog(ctx);
        dialog.isTitleShow(false)
                .content("长时间无操作是否退出观看？")
                .contentGravity(Gravity.CENTER)
                .showAnim(new ZoomInEnter())
                .dismissAnim(new ZoomOutExit())
                .contentTextSize(16)
                .btnText("继续观看", "退出观看")
                .btnTextColor(ContextCompat.getColor(ctx, R.color.black), ContextCompat.getColor(ctx, R.color.tv_blue))
                .widthScale(0.8f);
        // Back and outside taps cannot close it, so only the two buttons do. "Continue" just
        // dismisses while the timer keeps running, so the prompt returns at the next minute tick.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnBtnClickL(new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                dialog.dismiss();
            }
        }, new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                // The exit button closes the dialog and finishes the activity at once, without
                // waiting for the idle timer.
                dialog.superDismiss();
                finish();
            }
        });
    }

}
