/*
 * Shows the details of one device. The name from the launch bundle appears at once. The other
 * fields arrive when the device answers a get_dev_info request published over MQTT; the reply is
 * delivered through EventBus, tagged get_dev_info_re, to puslishOrderBack on the main thread. When
 * QualerixSDKUtil.showFun() is true, an address row appears, showing the stored location and
 * backed by a province list parsed from the province.json asset. Picking a new address in
 * SelecCityDialog updates the label and pushes the location under this deviceId.
 */
package com.sellavia.hoopeu.activity.sidebar.device;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sellavia.common.net.HttpUtils;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.bean.WheelCityBean;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.dataresult.BaseData;
import com.sellavia.hoopeu.dataresult.BaseDataUtil;
import com.sellavia.hoopeu.dataresult.StringCallbackDefault;
import com.sellavia.hoopeu.engine.MqttEngine;
import com.sellavia.hoopeu.utils.FileUtils;
import com.sellavia.hoopeu.utils.JSONUtil;
import com.sellavia.hoopeu.utils.QualerixSDKUtil;
import com.sellavia.hoopeu.view.dialog.SelecCityDialog;
import com.lzy.okgo.request.PostRequest;
import com.qualerix.mobile.lib.entity.bean.device.RKDeviceLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * @desc 设备信息
 */
public class DeviceInfoActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = DeviceInfoActivity.class.getSimpleName();
    private TextView itemTV1;
    private TextView itemTV2;
    private TextView itemTV3;
    private TextView itemTV4;
    private TextView itemTV5;
    private TextView itemTV6;
    private String deviceId;
    private String deviceName;
    /**
     * Stays null until the posted parse in getCityData runs, and stays null entirely when
     * showFun() is false. onClick checks for this.
     */
    private List<WheelCityBean> cityBeans;
    /**
     * These start empty, are seeded from the stored location, and are overwritten by each dialog
     * choice. They also preselect the dialog.
     */
    private String province = "";
    private String city = "";
    private String district = "";
    private TextView addressTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deviceinfo);
        setStatusBarLightMode();
        deviceId = getIntentFromBundle("deviceId");
        deviceName = getIntentFromBundle("deviceName");
        // Registered before getDeviceInfo publishes, so the get_dev_info_re reply can be
        // delivered. It is unregistered in onDestroy.
        EventBus.getDefault().register(this);
        initView();
        getDeviceInfo();
    }

    private void initView() {
        setBack();
        setTopTitle("设备信息");
        itemTV1 = findViewById(R.id.itemTV1);
        itemTV2 = findViewById(R.id.itemTV2);
        itemTV3 = findViewById(R.id.itemTV3);
        itemTV4 = findViewById(R.id.itemTV4);
        itemTV5 = findViewById(R.id.itemTV5);
        itemTV6 = findViewById(R.id.itemTV6);
        addressTV = findViewById(R.id.addressTV);
        findViewById(R.id.adressll).setOnClickListener(this);

        itemTV1.setText(deviceName);
        if (QualerixSDKUtil.showFun()) {
            findViewById(R.id.adressll).setVisibility(View.VISIBLE);
            // The location is keyed by the deviceId this screen received.
            RKDeviceLocation location = QualerixSDKUtil.getLocation(deviceId);
            if (location != null) {
                province = location.getProvince();
                city = location.getCity();
                district = location.getDistrict();
                // %s only concatenates here, so the locale has no effect. For example, province
                // "A", city "B" and district "C" give "ABC".
                addressTV.setText(String.format(Locale.CHINA, "%s%s%s", province, city, district));
            } else {
                addressTV.setText("");
            }
            getCityData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.adressll:
                // Blocks the dialog while the province list is unparsed or empty.
                if (cityBeans == null || cityBeans.size() == 0) {
                    ToastUtils.show(ctx,"地址初始化失败");
                    return;
                }
                new SelecCityDialog(ctx, cityBeans, province, city, district, new SelecCityDialog.OnItemClickListener() {
                    @Override
                    public void cityBack(String province, String city, String district) {

                        // Qualified with DeviceInfoActivity.this because the callback parameters
                        // shadow the fields.
                        DeviceInfoActivity.this.province = province;
                        DeviceInfoActivity.this.city = city;
                        DeviceInfoActivity.this.district = district;
                        addressTV.setText(DeviceInfoActivity.this.province + DeviceInfoActivity.this.city + DeviceInfoActivity.this.district);

                        // The label is updated locally first. The new location is then pushed
                        // under this screen's deviceId, whatever that call returns.
                        QualerixSDKUtil.updateLocation(deviceId, DeviceInfoActivity.this.province, DeviceInfoActivity.this.city, DeviceInfoActivity.this.district);
                    }
                }).show();
                break;
        }
    }

    /**
     * Fed only by getData's HTTP response. Its keys (serial, lanIp, version) differ from those in
     * the MQTT reply.
     */
    private void updateUI(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        itemTV1.setText(jsonObject.getString("deviceName"));
        itemTV2.setText(jsonObject.getString("serial"));
        itemTV3.setText(jsonObject.getString("mac"));
        itemTV4.setText(jsonObject.getString("ip"));
        itemTV5.setText(jsonObject.getString("lanIp"));
        itemTV6.setText(jsonObject.getString("version"));
    }

    //发布获取设备信息
    private void getDeviceInfo() {
        JSONObject object = new JSONObject();
        object.put("token", App.getInstance().getUserBean().getAuthorization());
        object.put("msg_type", "get_dev_info");
        object.put("user_id", App.getInstance().getUserBean().getPhone());
        // user_id carries the phone number. This request goes to the hoopeu_device topic, while
        // room deletes go to api_send.
        object.put("device_id", deviceId);
        object.put("app_interface_tag", "android");
        MqttEngine.getInstance(ctx).publish(object.toJSONString(), "hoopeu_device");
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "get_dev_info_re")
    private void puslishOrderBack(String str) {
        // The details sit under the nested "msg" object. An unparseable reply or a missing msg
        // leaves the labels as they were.
        JSONObject jsonObject = JSONUtil.parseObject(str, JSONObject.class);
        if (jsonObject == null) {
            return;
        }
        JSONObject  jsonObject2 = jsonObject.getJSONObject("msg");
        if (jsonObject2 == null) {
            return;
        }

        // itemTV1 is left alone, so the name from the launch bundle stays. serialno, mac, ip,
        // local_ip and sys_version fill rows 2 through 6.
        itemTV2.setText(""+jsonObject2.getString("serialno"));
        itemTV3.setText(""+jsonObject2.getString("mac"));
        itemTV4.setText(""+jsonObject2.getString("ip"));
        itemTV5.setText(""+jsonObject2.getString("local_ip"));
        itemTV6.setText(""+jsonObject2.getString("sys_version"));
    }

    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("deviceId", deviceId);
        String accessToken = App.getInstance().getUserBean().getAuthorization();
        PostRequest request = HttpUtils.postRequest(ctx, "https://api.robot-vendor.example/app/device/deviceInfo").params(map);
        request.headers("Authorization", accessToken).execute(new StringCallbackDefault(ctx) {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    // On success the rows are filled by updateUI; otherwise the server msg is
                    // shown. Parse exceptions are only printed.
                    BaseData<JSONObject> dataObject = BaseDataUtil.getDataObject(s, JSONObject.class);
                    if (dataObject.isBackOK()) {
                        updateUI(dataObject.data);
                    } else {
                        ToastUtils.show(ctx, dataObject.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //获取地址数据
    public void getCityData() {
        // new Handler() binds to the looper of the calling thread, which here is the main thread,
        // since onCreate calls it. The parse is deferred until after the current message, not
        // moved off the main thread.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                String assetsJson = FileUtils.getAssetsJson(ctx, "province.json");
                cityBeans = JSONUtil.parseArray(assetsJson, WheelCityBean.class);
                // A failed parse becomes an empty list, so tapping the address row shows the
                // init-failure toast instead of opening the dialog.
                if (cityBeans == null) {
                    cityBeans = new ArrayList<>();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered so that late MQTT replies no longer reach this finished activity.
        EventBus.getDefault().unregister(this);
    }
}
