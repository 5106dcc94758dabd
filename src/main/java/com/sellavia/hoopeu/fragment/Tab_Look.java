/*
 * Shows the camera tab: a background image from the last saved screenshot, a menu button, a
 * settings button and a tile that asks the device over MQTT to start camera streaming. A tap on
 * the tile publishes camera_start_push. The device's camera_order_re reply arrives through
 * EventBus and opens PlayActivity. When that activity returns, the fragment publishes
 * camera_stop_push. Screenshot paths also arrive through EventBus and are saved under the
 * "screenJson" preference together with the current phone and device id, so findViewId shows the
 * picture only to that same user and device.
 */
package com.sellavia.hoopeu.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sellavia.common.utils.CheckDoubleClick;
import com.sellavia.common.utils.IntentUtil;
import com.sellavia.common.utils.SPUtils;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.MainActivity;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.main.LoveSetActivity;
import com.sellavia.hoopeu.activity.main.look.PlayActivity;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.common.BaseFragment;
import com.sellavia.hoopeu.engine.MqttEngine;
import com.sellavia.hoopeu.utils.JSONUtil;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class Tab_Look extends BaseFragment implements View.OnClickListener {
    public static final String TAG = Tab_Look.class.getSimpleName();
    private ImageView backIV;

    /**
     * Reuses the fragment already in the activity's fragment manager under TAG, so a recreated
     * activity does not get a second copy. The lookup only finds a fragment that was added with
     * TAG as its tag.
     */
    public static Tab_Look newInstance(BaseActivity act) {
        Tab_Look tab = (Tab_Look) act.getSupportFragmentManager().findFragmentByTag(TAG);
        if (null == tab) {
            tab = new Tab_Look();
        }
        return tab;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tabfg_look, container, false);
    }

    @Override
    protected void findViewId() {
        //注册eventBus
        EventBus.getDefault().register(this);

        getView().findViewById(R.id.menuIV).setOnClickListener(this);
        getView().findViewById(R.id.setIV).setOnClickListener(this);
        getView().findViewById(R.id.itemFL).setOnClickListener(this);

        //设置监控画面背景
        backIV = (ImageView) getView().findViewById(R.id.backIV);
        // With nothing saved, the default "{}" parses to an empty object, so deviceId and phone
        // are null, the equals checks below fail and head_menubg is shown.
        JSONObject json = JSON.parseObject(SPUtils.getInstance(ctx).getString("screenJson","{}"));
        if(json != null){
            //判断账号对比,不一致退出就更换默认图片
            String path = json.getString("path");
            String deviceId = json.getString("deviceId");
            String phone = json.getString("phone");
            // The saved screenshot is shown only when both its device id and phone match the
            // logged-in user; after switching accounts the phone differs and head_menubg is used.
            // If the saved file is gone, decodeFile returns null, which also falls back to
            // head_menubg.
            if((App.getInstance().getUserBean().getDeviceId().equals(deviceId)) && (App.getInstance().getUserBean().getPhone().equals(phone))){
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if(bitmap != null){
                    backIV.setImageBitmap(bitmap);
                } else {
                    backIV.setImageResource(R.mipmap.head_menubg);
                }
            } else {
                backIV.setImageResource(R.mipmap.head_menubg);
            }
        }
    }

    @Override
    protected void init() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menuIV:
                ((MainActivity) ctx).mDrewerLayout.openDrawer(Gravity.START, true);
                break;
            case R.id.setIV:
                // 跳转设置界面
                IntentUtil.startActivity(ctx,LoveSetActivity.class);
                break;
            case R.id.itemFL:
                //双击事件过滤
                if (CheckDoubleClick.isFastDoubleClick()) {
                    return;
                }
                //监控
                sendOrder("camera_start_push");
                break;
        }
    }
    /**
     * 发送命令
     *
     * @param order
     */
    private void sendOrder(String order) {
        // Every camera order uses this envelope. The android tag is what getLiveMsg filters
        // replies on, the phone goes in as user_id, and the order itself is nested under msg.order
        // before publishing to the hoopeu_device topic.
        JSONObject json = new JSONObject();
        json.put("msg_type", "camera_order");
        json.put("app_interface_tag", "android");
        json.put("device_id", App.getInstance().getUserBean().getDeviceId());
        json.put("user_id", App.getInstance().getUserBean().getPhone());
        JSONObject msg = new JSONObject();
        msg.put("order", order);
        json.put("msg", msg);
        MqttEngine.getInstance(ctx).publish(json.toJSONString(), "hoopeu_device");
    }

    //接收截图设置背景
    @Subscriber(mode = ThreadMode.MAIN, tag = "getScreenShot")
    private void getScreenShot(String path) {
        if(TextUtils.isEmpty(path)){
            return;
        }
        //保存到本地，保存路径，当前用户，当前机器人的id，只有都满足才能显示后台上传的截图，不相等显示默认图片
        JSONObject json = new JSONObject();
        json.put("path",path);
        json.put("phone",App.getInstance().getUserBean().getPhone());
        json.put("deviceId",App.getInstance().getUserBean().getDeviceId());
        // Overwrites any earlier record, so only the latest screenshot is kept, bound to the
        // current phone and device id.
        SPUtils.getInstance(ctx).putString("screenJson", json.toJSONString());

        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if(bitmap != null){
            backIV.setImageBitmap(bitmap);
        } else {
            backIV.setImageResource(R.mipmap.head_menubg);
        }
    }
    /**
     * 接收直播消息
     *
     * @param result
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "camera_order_re")
    private void getLiveMsg(String result) {
        JSONObject object = JSONUtil.parseObject(result, JSONObject.class);
        if (object == null) {
            return;
        }
        //只处理"app_interface_tag"为"android"的消息
        if (!"android".equals(object.getString("app_interface_tag"))) {
            return;
        }

        if ("camera_start_push".equals(object.getString("order"))) {
            // Only ret "1" starts playback; "0" and "2" show a toast, and any other ret or order
            // is ignored silently.
            if ("1".equals(object.getString("ret"))) {
                //开始监控
                if (!App.getInstance().isJump) {
                    App.getInstance().isJump = true;
                    ToastUtils.show(ctx, "请求成功，即将开始播放");
                    // Request code 10 is what onActivityResult checks before sending
                    // camera_stop_push.
                    startActivityForResult(new Intent(ctx, PlayActivity.class), 10);
                }
            } else if ("0".equals(object.getString("ret"))) {
                //摄像头打开失败
                ToastUtils.show(ctx, "摄像头打开失败");
            } else if ("2".equals(object.getString("ret"))) {
                //摄像头被关闭
                ToastUtils.show(ctx, "摄像头权限已关闭");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code counts, so the stop order is sent however PlayActivity was closed.
        if (requestCode == 10) {
            sendOrder("camera_stop_push");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //注销eventBus
        EventBus.getDefault().unregister(this);
    }
}
