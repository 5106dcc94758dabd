/*
 * Shows one received message, either as its text or as a voice clip, and lets the user play,
 * download or delete it. onCreate registers with EventBus and reads the LiuYanBean from the "bean"
 * extra, and initView chooses the text or voice layout from msgName. For voice, voiceBean holds
 * the state the click handler acts on: an empty path means the clip must first be downloaded. The
 * download result comes back through the "downLoadVoice" EventBus tag and replaces voiceBean with
 * one pointing at the local file. Deleting goes through a confirmation dialog and a GET request.
 */
package com.sellavia.hoopeu.activity.main.liuyan;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnClickL;
import com.sellavia.common.net.HttpUtils;
import com.sellavia.common.utils.DateUtil;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.bean.LiuYanBean;
import com.sellavia.hoopeu.bean.VoiceBean;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.dataresult.BaseDataUtil;
import com.sellavia.hoopeu.dataresult.StringCallbackDefault;
import com.sellavia.hoopeu.service.PlayService;
import com.sellavia.hoopeu.utils.AppCache;
import com.sellavia.hoopeu.utils.FileUtils;
import com.sellavia.hoopeu.utils.HttpService;
import com.sellavia.hoopeu.view.dialog.UIDialog;
import com.lzy.okgo.request.GetRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class LiuYanReceiverInfoActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = LiuYanReceiverInfoActivity.class.getSimpleName();
    /**
     * Built in initView only for voice messages and rebuilt after a download; it stays null for
     * text messages, so a click on the voice row then does nothing.
     */
    private VoiceBean voiceBean;
    private LiuYanBean liuYanBean;

    private TextView timeTV;
    private TextView speckTV;
    private LinearLayout recorderll;
    private ImageView sayIV;
    private TextView sayTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liuyanreceiverinfo);
        setStatusBarLightMode();
        // Registered before any download can start so that downLoadVoiceBack receives the
        // "downLoadVoice" result; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        // initView reads createTime, msgName and tts from this bean and the delete request sends
        // its id, so the "bean" extra must be present.
        liuYanBean = (LiuYanBean) getIntent().getSerializableExtra("bean");
        initView();
    }

    private void initView() {
        setBack();
        setTopTitle("收到留言");
        TextView rightTitle = setTopRightTitle("删除");
        rightTitle.setTextColor(ContextCompat.getColor(ctx, R.color.tv_red));
        rightTitle.setOnClickListener(this);

        speckTV = (TextView) findViewById(R.id.speckTV);
        timeTV = (TextView) findViewById(R.id.timeTV);
        recorderll = (LinearLayout) findViewById(R.id.recorderll);
        sayTV = (TextView) findViewById(R.id.sayTV);
        sayIV = (ImageView) findViewById(R.id.sayIV);
        recorderll.setOnClickListener(this);

        timeTV.setText(DateUtil.stamp2DateMs(liuYanBean.createTime, "yyyy-MM-dd HH:mm:ss"));
        // An empty msgName marks a text message: only the tts text is shown and no voiceBean is
        // made.
        if (TextUtils.isEmpty(liuYanBean.msgName)) {
            speckTV.setVisibility(View.VISIBLE);
            recorderll.setVisibility(View.GONE);
            speckTV.setText(liuYanBean.tts);
        } else {
            speckTV.setVisibility(View.GONE);
            recorderll.setVisibility(View.VISIBLE);
            //如果本地存在，就显示播放，如果本地不存在，就显示下载
            File file = new File(FileUtils.getVoiceDir(), liuYanBean.msgName + ".amr");
            if (file.exists()) {
                sayTV.setText("点击播放");
                sayIV.setVisibility(View.VISIBLE);
                voiceBean = new VoiceBean();
                voiceBean.path = file.getAbsolutePath();
                voiceBean.msg = "voice";
                voiceBean.time = System.currentTimeMillis();
            } else {
                sayTV.setText("点击下载");
                sayIV.setVisibility(View.GONE);
                voiceBean = new VoiceBean();
                // With no local file the server name goes into urlpath and path stays empty;
                // onClick reads that empty path as the signal to download rather than play.
                voiceBean.urlpath = liuYanBean.msgName;
                voiceBean.path = "";
                voiceBean.msg = "voice";
                voiceBean.time = System.currentTimeMillis();
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tb_rtv:
                showDeleteDialog();
                break;
            case R.id.recorderll:
                //点击播放声音
                if (voiceBean != null) {
                    if (TextUtils.isEmpty(voiceBean.path)) {//文件是否存在
                        // The tag passed here must match the @Subscriber tag on downLoadVoiceBack,
                        // or the downloaded path never reaches this screen.
                        HttpService.getInstance().downLoadVoice(ctx, voiceBean.urlpath, "downLoadVoice");
                    } else {
                        // Playback happens only when a PlayService is cached in AppCache; the
                        // service is pointed at this row's icon and its running animation is
                        // stopped before the file is played.
                        if (AppCache.getPlayService() != null) {
                            AppCache.getPlayService().setImageView(sayIV);
                            AppCache.getPlayService().stopPlayVoiceAnimation();
                            AppCache.getPlayService().play(voiceBean.path);
                        }
                    }
                }

                break;
        }
    }

    //下载音频接口返回
    @Subscriber(mode = ThreadMode.MAIN, tag = "downLoadVoice")
    private void downLoadVoiceBack(String path) {
        // The literal "onError" is the failure marker and any other value is taken as the
        // downloaded file's path; on failure the download label and voiceBean stay as they were,
        // so the next click tries again.
        if ("onError".equals(path)) {
            hideLoading();
            return;
        }
        sayTV.setText("点击播放");
        sayIV.setVisibility(View.VISIBLE);

        //下载成功后显示控件可以点击播放
        voiceBean = new VoiceBean();
        voiceBean.path = path;
        voiceBean.msg = "voice";
        voiceBean.time = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // PlayService.isPlaying is a static flag on the service class; the animation is stopped
        // only when a clip is playing as this screen leaves the foreground.
        if (PlayService.isPlaying) {
            AppCache.getPlayService().stopPlayVoiceAnimation2();
        }
    }

    private void showDeleteDialog() {
        UIDialog.showCenterDialog(ctx, "确定要删除此留言？", "确定", new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                delReceiverMsg();
            }
        });
    }

    //删除收到的留言
    public void delReceiverMsg() {
        Map<String, String> params = new HashMap<>();
        // The server identifies the message by the bean's id, sent as a query parameter together
        // with the user's Authorization header.
        params.put("id", liuYanBean.id);
        String auth = App.getInstance().getUserBean().getAuthorization();
        GetRequest request = (GetRequest) HttpUtils.getRequest(ctx, "http://www.service.example/app/leavemsg/delLeavemsgReceiveId").params(params).headers("Authorization", auth);
        request.execute(new StringCallbackDefault(ctx) {

            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    // Only a reply that BaseDataUtil reports as OK shows the success toast and
                    // hands 500 to postDelayFinish; any other reply shows the failure toast and
                    // keeps the screen open, and a parsing exception is only printed.
                    if (BaseDataUtil.getDataString(s).isBackOK()) {
                        ToastUtils.show(ctx, "删除成功");
                        postDelayFinish(500);
                    } else {
                        ToastUtils.show(ctx, "删除失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
