/*
 * Shows one existing leave-message, fetched over HTTP by the id passed in the intent, and lets the
 * user edit its text or voice content and its schedule, or delete it. Edits and deletions are sent
 * as JSON through MqttEngine. Replies, and the results of voice upload and download through
 * HttpService, arrive in the EventBus subscriber methods matched by tag. The handlers share one
 * set of form state: the loaded bean, the voice bean, the time fields and the repeat code. Submit
 * and delete do nothing until getData has stored the bean.
 */
package com.sellavia.hoopeu.activity.main.liuyan;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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
import com.flyco.dialog.listener.OnBtnClickL;
import com.sellavia.common.net.HttpUtils;
import com.sellavia.common.utils.CheckDoubleClick;
import com.sellavia.common.utils.IntentUtil;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.bean.LiuYanBean;
import com.sellavia.hoopeu.bean.VoiceBean;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.dataresult.BaseData;
import com.sellavia.hoopeu.dataresult.BaseDataUtil;
import com.sellavia.hoopeu.dataresult.StringCallbackDefault;
import com.sellavia.hoopeu.engine.MqttEngine;
import com.sellavia.hoopeu.utils.AppCache;
import com.sellavia.hoopeu.utils.CommomUtil;
import com.sellavia.hoopeu.utils.FileUtils;
import com.sellavia.hoopeu.utils.HttpService;
import com.sellavia.hoopeu.utils.JSONUtil;
import com.sellavia.hoopeu.utils.KeyboardUtils;
import com.sellavia.hoopeu.view.dialog.UIDialog;
import com.ilike.voicerecorder.widget.VoiceRecorderView;
import com.lzy.okgo.request.GetRequest;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class LiuYanMineInfoActivity extends BaseActivity implements View.OnClickListener {
    private ImageView swichIV;
    private ImageView voiceIV;
    private TextView speckTV;
    private ImageView sayIV;
    private LinearLayout speckll,sayll,recorderll;
    protected VoiceRecorderView voiceRecorderView;
    private EditText speckET;
    private ImageView delIV;
    private TextView sayTV;
    private TextView timeTV;
    /**
     * Three states: null means there is no voice yet; a non-null bean with an empty path and a set
     * urlpath means the remote audio has not been downloaded; a non-empty path is a local file
     * that can be played.
     */
    private VoiceBean voiceBean;
    private String time = "";//HH:mm
    private String day_of_year = "";//yyyy-MM-dd
    private String msgId ;
    /**
     * Set from the bean's weak_time in updateUI or from the SetTimeActivity result, and turned
     * into week_time by CommomUtil.getWeekTime when publishing.
     */
    private int isCycle = 0;//0 单次；1代表每天；2周末；3工作日；4自定义
    /**
     * Filled from the server's user_define_times string through CommomUtil.getTimesWeek and sent
     * back as a string through CommomUtil.getWeekInfo.
     */
    private int tixingT = 0;//当自定义时，星期一到天 1234567
    /**
     * Stays null until getData succeeds; submit and delete return early while it is null, because
     * both send its type field.
     */
    private LiuYanBean mLiuYanBean;

    public static final String TAG = LiuYanMineInfoActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_liuyanmineinfo);
        setStatusBarLightMode();
        // Registration is needed for the @Subscriber methods below to receive events; onDestroy
        // undoes it.
        EventBus.getDefault().register(this);
        // The same id is sent as the GET parameter id and as leavemsg_id in both the edit and
        // delete requests.
        msgId = getIntentFromBundle("msgId");
        initView();
        // Runs after initView because updateUI writes into the views that initView looks up.
        getData();
    }

    private void initView() {
        setBack();
        setTopTitle("我的留言");
        TextView rightTV = setTopRightTitle("删除");
        rightTV.setTextColor(ContextCompat.getColor(ctx,R.color.tv_red));
        // This right title view is handled in onClick under the tb_rtv case, which opens the
        // delete confirmation.
        rightTV.setOnClickListener(this);
        speckET = (EditText)findViewById(R.id.speckET);
        speckTV = (TextView)findViewById(R.id.speckTV);
        timeTV = (TextView)findViewById(R.id.timeTV);
        swichIV = (ImageView) findViewById(R.id.swichIV);
        voiceIV = (ImageView) findViewById(R.id.voiceIV);
        speckll = (LinearLayout)findViewById(R.id.speckll);
        sayll = (LinearLayout)findViewById(R.id.sayll);
        sayTV = (TextView)findViewById(R.id.sayTV);
        sayIV = (ImageView)findViewById(R.id.sayIV);
        recorderll = (LinearLayout)findViewById(R.id.recorderll);
        delIV = (ImageView)findViewById(R.id.delIV);
        // Loop defaults to on here; updateUI later overrides it from the bean's loop value.
        swichIV.setSelected(true);

        swichIV.setOnClickListener(this);
        voiceIV.setOnClickListener(this);
        recorderll.setOnClickListener(this);
        delIV.setOnClickListener(this);
        findViewById(R.id.timell).setOnClickListener(this);
        findViewById(R.id.sumbitTV).setOnClickListener(this);

        voiceRecorderView = (VoiceRecorderView) findViewById(R.id.voice_recorder);
        voiceRecorderView.setShowMoveUpToCancelHint("松开手指，录制成功");
        voiceRecorderView.setShowReleaseToCancelHint("手指上滑，取消录制");
        speckET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows the current length, for example "37/200"; the watcher only updates this
                // counter.
                speckTV.setText(speckET.getText().toString().length() + "/200");
            }
        });
        recorderll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Once a voice exists, the touch is not consumed, so the click listener plays or
                // downloads it instead; the user must delete the voice before recording again.
                if(voiceBean !=null){
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    // Starting a new press stops any voice that is playing.
                    if(AppCache.getPlayService().isPlaying){
                        AppCache.getPlayService().stopPlayVoiceAnimation2();
                    }
                }
                voiceRecorderView.setCustomNamingFile(true,FileUtils.getVoiceFileName(System.currentTimeMillis()));
                boolean res = voiceRecorderView.onPressToSpeakBtnTouch(v, event, new VoiceRecorderView.EaseVoiceRecorderCallback() {

                    @Override
                    public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
                        Log.e("voiceFilePath=", voiceFilePath+"  time = "+voiceTimeLength);
                        File file = new File(voiceFilePath);
                        // A file under 5 bytes is treated as a failed recording and is not kept.
                        if(file.length() < 5){
                            ToastUtils.show(ctx,"录音异常");
                            return;
                        }
                        // Accepted lengths are 2 to 60 seconds inclusive; a 1 s or 61 s recording
                        // only shows a toast and leaves voiceBean null.
                        if(voiceTimeLength >= 2 && voiceTimeLength <= 60){
                            voiceBean = new VoiceBean();
                            voiceBean.path = voiceFilePath;
                            voiceBean.msg = "voice";
                            voiceBean.second = voiceTimeLength;
                            voiceBean.time = System.currentTimeMillis();
                            delIV.setVisibility(View.VISIBLE);
                            sayTV.setText(voiceTimeLength+"秒");
                        }else{
                            ToastUtils.show(ctx,"录音时间在2-60s");
                        }
                    }
                });
                // Returning the recorder view's result lets it decide whether the touch sequence
                // is consumed.
                return res;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the timell case fills this bundle.
        Bundle bundle = new Bundle();
        switch (v.getId()){
            case R.id.swichIV:
                setVibrator();
                swichIV.setSelected(!swichIV.isSelected());
                break;
            case R.id.voiceIV:
                // A selected voiceIV means voice mode. Leaving voice mode needs no permission, but
                // entering it goes through premissionRequst, and only onGranted switches the
                // layouts.
                if(voiceIV.isSelected()){
                    voiceIV.setSelected(false);
                    sayll.setVisibility(View.GONE);
                    speckll.setVisibility(View.VISIBLE);
                }else{
                    premissionRequst();
                }
                break;
            case R.id.recorderll:
                if(voiceBean !=null){
                    // An empty path means the audio is still remote, so it is downloaded under the
                    // downLoadVoice tag and handled in downLoadVoiceBack; otherwise the local file
                    // is played with sayIV as the animated view.
                    if(TextUtils.isEmpty(voiceBean.path)){
                        HttpService.getInstance().downLoadVoice(ctx,voiceBean.urlpath,"downLoadVoice");
                    }else{
                        if (AppCache.getPlayService() != null) {
                            AppCache.getPlayService().setImageView(sayIV);
                            AppCache.getPlayService().stopPlayVoiceAnimation();
                            AppCache.getPlayService().play(voiceBean.path);
                        }
                    }
                }
                break;
            case R.id.delIV:
                // Clearing the bean lets the touch listener record again.
                voiceBean = null;
                delIV.setVisibility(View.GONE);
                sayIV.setVisibility(View.GONE);
                sayTV.setText("按住说话");
                break;
            case R.id.timell:
                bundle.putString("time",time);
                bundle.putInt("isCycle",isCycle);
                bundle.putInt("tixingT",tixingT);
                bundle.putString("day_of_year",day_of_year);
                // Uses request code 10; onActivityResult accepts only request code 10 together
                // with result code 10.
                IntentUtil.startActivityForResult(ctx,SetTimeActivity.class,10,bundle);
                break;
            case R.id.sumbitTV:
                KeyboardUtils.hideSoftInput(ctx);
                // The keyboard is hidden before the double-click guard, so even an ignored second
                // tap closes it.
                if(CheckDoubleClick.isFastDoubleClick()){
                    return;
                }
                if(mLiuYanBean == null){
                    return;
                }
                if(isCycle == -1){
                    ToastUtils.show(ctx,"还没设置时间");
                    return;
                }
                if(TextUtils.isEmpty(time)){
                    ToastUtils.show(ctx,"时间不能为空");
                    return;
                }
                // There are three voice paths. With no voice, a toast is shown. Unchanged remote
                // audio (empty path) is published with its existing urlpath and no upload. A new
                // local file is uploaded, and uploadVoiceBack publishes using the value that comes
                // back.
                if(voiceIV.isSelected()){
                    if(voiceBean == null){
                        ToastUtils.show(ctx,"请先住录音");
                        return;
                    }
                    if(TextUtils.isEmpty(voiceBean.path)){
                        publishLiuYan(voiceBean.urlpath);
                        return;
                    }
                    HttpService.getInstance().uploadFile(ctx,voiceBean.path,"uploadVoiceM");
                }else{
                    if(TextUtils.isEmpty(speckET.getText().toString().trim())){
                        ToastUtils.show(ctx,"输入内容不能为空");
                        return;
                    }
                    // An empty urlPath makes publishLiuYan send the message as TEXT with the
                    // trimmed input as tts.
                    publishLiuYan("");
                }
                break;
            case R.id.tb_rtv://删除
                showDeleteDialog();
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen stops any playing voice animation started from sayIV.
        if(AppCache.getPlayService().isPlaying){
            AppCache.getPlayService().stopPlayVoiceAnimation2();
        }
    }

    //留言编辑
    private void publishLiuYan(String urlPath) {
        // Builds the app_leavemsg_edit request. An empty urlPath produces type TEXT with the input
        // as tts; a non-empty one produces AUDIO, with that value as leavemsg_name and an empty
        // tts. getEditBack handles the app_leavemsg_edit_re tag.
        showLoadingAutoDismiss();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", App.getInstance().getUserBean().getAuthorization());
        jsonObject.put("msg_type", "app_leavemsg_edit");
        jsonObject.put("app_interface_tag", "android");
        jsonObject.put("phone", App.getInstance().getUserBean().getPhone());
        jsonObject.put("leavemsg_id",msgId);

        // urlPath is either the value returned by the upload or the existing remote leavemsgName
        // that was reused without an upload.
        jsonObject.put("leavemsg_name",urlPath);
        jsonObject.put("leavemsg_type",TextUtils.isEmpty(urlPath) ? "TEXT" : "AUDIO");
        //无论选中voice还是文本，只传一样
        jsonObject.put("tts",TextUtils.isEmpty(urlPath)? speckET.getText().toString().trim() : "");

        jsonObject.put("day_time",time);
        // Sent as it stands even for repeating schedules; updateUI sets it only for ONCE, and
        // otherwise it keeps the SetTimeActivity value or stays "".
        jsonObject.put("day_of_year",day_of_year);
        // Copied from the loaded bean, which is why submit requires mLiuYanBean.
        jsonObject.put("type",mLiuYanBean.type);

        // "1" when the switch is selected, "0" otherwise.
        jsonObject.put("loop",swichIV.isSelected()?"1":"0");
        // week_time and user_define_times are both derived by CommomUtil, from isCycle and tixingT
        // respectively.
        jsonObject.put("week_time", CommomUtil.getWeekTime(isCycle));
        jsonObject.put("user_define_times",CommomUtil.getWeekInfo(tixingT));
        MqttEngine.getInstance(ctx).publish(jsonObject.toJSONString(), "api_send");
    }
    //留言删除
    private void deleteLiuYan() {
        // Guards against a delete before the message has loaded.
        if(mLiuYanBean == null){
            return;
        }
        showLoadingAutoDismiss();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", App.getInstance().getUserBean().getAuthorization());
        jsonObject.put("msg_type", "app_leavemsg_del");
        jsonObject.put("app_interface_tag", "android");
        jsonObject.put("phone", App.getInstance().getUserBean().getPhone());
        jsonObject.put("leavemsg_id",msgId);
        jsonObject.put("type",mLiuYanBean.type);
        // Sent with publishLimit rather than publish; deleteBack handles the app_leavemsg_del_re
        // tag.
        MqttEngine.getInstance(ctx).publishLimit(jsonObject.toJSONString(), "api_send");
    }
    @Subscriber(mode = ThreadMode.MAIN, tag = "app_leavemsg_edit_re")
    private void getEditBack(String jsonArray) {
        // The loading indicator is hidden first, so it clears even when the reply cannot be parsed
        // or reports failure.
        hideLoading();
        JSONObject responseObject = JSONUtil.parseObject(jsonArray,JSONObject.class);
        if(responseObject == null){
            return;
        }
        String code = responseObject.getString("code");
        // Only code "0" counts as success; any other code shows nothing and keeps the screen open.
        // On success a toast is shown and postDelayFinish(500) is called.
        if("0".equals(code)){
            ToastUtils.show(ctx,"修改成功");
            postDelayFinish(500);
        }
    }
    @Subscriber(mode = ThreadMode.MAIN, tag = "app_leavemsg_del_re")
    private void deleteBack(String jsonArray) {
        hideLoading();
        JSONObject responseObject = JSONUtil.parseObject(jsonArray,JSONObject.class);
        if(responseObject == null){
            return;
        }
        String code = responseObject.getString("code");
        // Same rule as the edit reply: only code "0" shows the toast and calls
        // postDelayFinish(500).
        if("0".equals(code)){
            ToastUtils.show(ctx,"删除成功");
            postDelayFinish(500);
        }
    }
    @Subscriber(mode = ThreadMode.MAIN, tag = "downLoadVoice")
    private void downLoadVoiceBack(String event) {
        // The event is either "onError" or, in every other case, the local path of the downloaded
        // file.
        if("onError".equals(event)) {
            hideLoading();
            return;
        }
        sayTV.setText("点击播放");
        delIV.setVisibility(View.VISIBLE);
        sayIV.setVisibility(View.VISIBLE);
        // The new bean has a path and no urlpath, so a later submit uploads this file rather than
        // reusing the remote name.
        voiceBean = new VoiceBean();
        voiceBean.path = event;
        voiceBean.msg = "voice";
        voiceBean.time = System.currentTimeMillis();
    }
    @Subscriber(mode = ThreadMode.MAIN, tag = "uploadVoiceM")
    private void uploadVoiceBack(String event) {
        // On "onError" only the loading indicator is hidden; any other value is taken as the
        // uploaded name and published as leavemsg_name.
        if("onError".equals(event)) {
            hideLoading();
        }else{
            publishLiuYan(event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 10 && resultCode == 10){
            time = data.getStringExtra("time");
            day_of_year = data.getStringExtra("day_of_year");
            // Missing extras default to 0, which means single.
            isCycle = data.getIntExtra("isCycle",0);
            tixingT = data.getIntExtra("tixingT",0);
            // Builds the label from the repeat code; for example, isCycle 2 with time "08:30"
            // shows "周末 08:30". Code 4 uses the day list that CommomUtil.getTimesWeek(tixingT)
            // returns as its prefix.
            if(isCycle ==0 ){
                timeTV.setText("单次 "+day_of_year+" "+time);
            }else if(isCycle ==1){
                timeTV.setText("每天 "+time);
            }else if(isCycle ==2){
                timeTV.setText("周末 "+time);
            }else if(isCycle ==3){
                timeTV.setText("工作日 "+time);
            }else if(isCycle ==4){
                timeTV.setText(CommomUtil.getTimesWeek(tixingT)+time);
            }
        }
    }
    private void showDeleteDialog() {
        // deleteLiuYan runs only when the confirm button is pressed.
        UIDialog.showCenterDialog(ctx, "确定要删除此留言？", "确定", new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                deleteLiuYan();
            }
        });
    }
    private void premissionRequst() {
        // Voice mode needs storage read/write and audio recording. The layouts switch only in
        // onGranted; a denial shows the denied permission list in a toast.
        Acp.getInstance(this).request(new AcpOptions.Builder()
                        .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.RECORD_AUDIO).build(), new AcpListener() {
                    @Override
                    public void onGranted() {
                        voiceIV.setSelected(true);
                        sayll.setVisibility(View.VISIBLE);
                        speckll.setVisibility(View.GONE);

                    }
                    @Override
                    public void onDenied(List<String> permissions) {
                        ToastUtils.show(ctx,permissions.toString() + "权限拒绝");
                    }
                });
    }

    /**
     * Copies the loaded bean into the form and the shared state; getData calls it after a
     * successful load.
     */
    private void updateUI() {
        if(mLiuYanBean==null) return;
        // The text field is filled even for audio messages, so switching to text mode shows the
        // stored msg.
        speckET.setText(mLiuYanBean.msg);
        speckET.setSelection(speckET.getText().length());
        // A non-empty day_time is needed for submit to pass its time check.
        time = mLiuYanBean.day_time;
        swichIV.setSelected("1".equals(mLiuYanBean.loop));
        // A weak_time value not listed here leaves isCycle at its previous value (0 at first) and
        // leaves timeTV unchanged.
        if("ONCE".equals(mLiuYanBean.weak_time)){//单次时，给day_of_year赋值，其他情况则不赋值
            day_of_year = mLiuYanBean.yml;
            timeTV.setText("单次 "+mLiuYanBean.yml+" "+time);
            isCycle = 0;
        }else if("EVERYDAY".equals(mLiuYanBean.weak_time)){
            isCycle = 1;
            timeTV.setText("每天 "+time);
        }else if("WEEKEND".equals(mLiuYanBean.weak_time)){
            isCycle = 2;
            timeTV.setText("周末 "+time);
        }else if("WEEKDAY".equals(mLiuYanBean.weak_time)){
            isCycle = 3;
            timeTV.setText("工作日 "+time);
        }else if("USER_DEFINE".equals(mLiuYanBean.weak_time)){
            isCycle = 4;
            // Turns the server's day string into the int code that SetTimeActivity and publishing
            // use.
            tixingT = CommomUtil.getTimesWeek(mLiuYanBean.user_define_times);
            timeTV.setText(CommomUtil.getTimesWeek(tixingT)+time);
        }
        // Any leavemsgType other than TEXT is shown as audio.
        if("TEXT".equals(mLiuYanBean.leavemsgType)){
            voiceIV.setSelected(false);
            sayll.setVisibility(View.GONE);
            speckll.setVisibility(View.VISIBLE);
        }else{
            voiceIV.setSelected(true);
            sayll.setVisibility(View.VISIBLE);
            speckll.setVisibility(View.GONE);
            // With an empty name, voice mode opens with no bean, so the user has to record.
            if(!TextUtils.isEmpty(mLiuYanBean.leavemsgName)){
                // Looks for a cached file named <name>.amr in the voice directory. If it exists,
                // it becomes playable. If not, a bean with urlpath set and an empty path is made:
                // onClick then downloads it, and submit reuses the name without uploading.
                File file = new File(FileUtils.getVoiceDir(),mLiuYanBean.leavemsgName+".amr");
                if (file.exists()){
                    sayTV.setText("点击播放");
                    delIV.setVisibility(View.VISIBLE);
                    sayIV.setVisibility(View.VISIBLE);
                    voiceBean = new VoiceBean();
                    voiceBean.path = file.getAbsolutePath();
                    voiceBean.msg = "voice";
                    voiceBean.time = System.currentTimeMillis();
                }else{
                    sayTV.setText("点击下载");
                    delIV.setVisibility(View.VISIBLE);
                    sayIV.setVisibility(View.GONE);
                    voiceBean = new VoiceBean();
                    voiceBean.urlpath = mLiuYanBean.leavemsgName;
                    voiceBean.path = "";
                    voiceBean.msg = "voice";
                    voiceBean.time = System.currentTimeMillis();
                }
            }
        }
    }
    /**
     * Sends a GET with id and deviceId parameters and the user's Authorization header; on success
     * it stores the bean and refreshes the form.
     */
    private void getData(){
        Map<String,String> params = new HashMap<>();
        params.put("id",msgId);
        params.put("deviceId", App.getInstance().getUserBean().getDeviceId());
        String Authorization = App.getInstance().getUserBean().getAuthorization();
        GetRequest getRequest = (GetRequest) HttpUtils.getRequest(ctx, "https://www.app-server.example/app/leavemsg/listInfo").params(params).headers("Authorization", Authorization);
        getRequest.execute(new StringCallbackDefault(ctx) {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    // If isBackOK is false, the server's msg is shown. A parse exception shows a
                    // failure toast. In both cases mLiuYanBean stays null, so submit and delete do
                    // nothing.
                    BaseData baseData = BaseDataUtil.getDataObject(s,LiuYanBean.class);
                    if (baseData.isBackOK()) {
                        mLiuYanBean = (LiuYanBean) baseData.data;
                        updateUI();
                    } else {
                        ToastUtils.show(ctx, baseData.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show(ctx, "数据解析失败");
                }
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the subscriber methods stop receiving events
        // after destruction.
        EventBus.getDefault().unregister(this);
    }
}
