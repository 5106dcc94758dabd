/*
 * Lets the user name an infrared remote for one household appliance, choose a room for it, and
 * register it by publishing an MQTT message that carries its power-on and power-off IR codes.
 * onCreate reads the appliance, brand, code-set and IR type values from the intent and builds the
 * IR code engine with ETIR.Builder. On submit, getKey maps the IR type to a key value and
 * getKeyValue looks that key up in the chosen brand's code set. The two codes are Base64-encoded
 * into the message. The server reply and the room list both arrive later as EventBus events, so
 * the subscription made in onCreate must stay active until onDestroy.
 */
package com.sellavia.hoopeu.activity.main.jiadian;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.sellavia.common.utils.ActivityManager;
import com.sellavia.common.utils.StringUtils;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.common.view.keybroad.InputManagerHelper;
import com.sellavia.common.view.keybroad.KeyboardListenLayout;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.bean.RoomBean;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.control.ir.IR;
import com.sellavia.hoopeu.engine.MqttEngine;
import com.sellavia.hoopeu.utils.HttpService;
import com.sellavia.hoopeu.utils.JSONUtil;

import et.song.jni.ir.ETIR;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class DeviceNamedActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = DeviceNamedActivity.class.getSimpleName();
    private String roomID, roomName, devicesName;
    /**
     * selectJiaDian picks the preset name in initView (0 to 6). brandIndex selects the brand array
     * passed to GetBrandArray and is also sent as "brand".
     */
    private int selectJiaDian, brandIndex;
    /**
     * IR device type value. It is passed to ETIR.Builder and selects the key value in getKey and
     * the lookup branch in getKeyValue.
     */
    private int mType;
    /**
     * Position inside the brand's code-set array. It is also sent to the server as "code_bark".
     */
    private int mIndex;
    private String ir_type;
    private TextView roomTV;
    private EditText nameET;
    private ArrayList<RoomBean> roomBeans;
    /**
     * This stays null until the end of onCreate. It is read only from the submit path, which needs
     * a click after creation.
     */
    private IR mIR = null;
    private String func_code1 = "";
    private String func_code2 = "";
    private String ctrl_dev_id;
    private String brandName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devicenamed);
        setStatusBarLightMode();
        EventBus.getDefault().register(this);
        selectJiaDian = getIntent().getIntExtra("selectJiaDian", 0);
        brandIndex = getIntent().getIntExtra("brandIndex", 0);
        mIndex = getIntent().getIntExtra("mIndex", 0);
        mType = getIntent().getIntExtra("mType", 0);
        ctrl_dev_id = getIntentFromBundle("ctrl_dev_id");
        ir_type = getIntentFromBundle("ir_type");
        initView();
        InputManagerHelper.attachToActivity(ctx).bind((KeyboardListenLayout) findViewById(R.id.containerll)).offset(10);
        // Built after initView, which does not touch mIR. If this call throws, onCreate fails, so
        // getKeyValue's catch never sees a half-built engine.
        mIR = ETIR.Builder(mType);
    }

    private void initView() {
        setBack();
        setTopTitle("遥控器命名");
        roomTV = (TextView) findViewById(R.id.roomTV);
        nameET = (EditText) findViewById(R.id.nameET);
        findViewById(R.id.selectTV).setOnClickListener(this);
        findViewById(R.id.sumbitTV).setOnClickListener(this);
        // The name field cannot be edited, so the submitted name is always the preset label. A
        // selectJiaDian value outside 0 to 6 leaves the field empty, and submit then stops with
        // the empty-name toast.
        nameET.setEnabled(false);
        if (selectJiaDian == 0) {
            nameET.setText("空调");
        } else if (selectJiaDian == 1) {
            nameET.setText("电视");
        } else if (selectJiaDian == 2) {
            nameET.setText("机顶盒");
        } else if (selectJiaDian == 3) {
            nameET.setText("网络电视");
        } else if (selectJiaDian == 4) {
            nameET.setText("音响");
        } else if (selectJiaDian == 5) {
            nameET.setText("投影仪");
        } else if (selectJiaDian == 6) {
            nameET.setText("风扇");
        }
        // The room defaults to the app-wide current room. The picker in showRoomSelect can replace
        // both values.
        roomID = App.getInstance().roomID;
        roomName = App.getInstance().roomName;
        roomTV.setText(roomName);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //选择房间
            case R.id.selectTV:
                getRoomList();
                break;
            //完成
            case R.id.sumbitTV:
                String devicesName = nameET.getText().toString().trim();
                if (TextUtils.isEmpty(devicesName)) {
                    ToastUtils.show(ctx, "名字不能为空");
                    return;
                }
                // Only roomName is checked. roomID is assumed to have been set together with it,
                // either here in initView or in the room picker.
                if (TextUtils.isEmpty(roomName)) {
                    ToastUtils.show(ctx, "请选择房间");
                    return;
                }

                sendOrder(devicesName);
                break;
        }

    }

    /**
     * Builds the "app_ir_add" request and publishes it. Both IR codes are fetched before either
     * func_code is written, so a failed lookup aborts with "添加失败" before anything is sent. The
     * outcome arrives later in sendOrderBack.
     */
    private void sendOrder(String devicesName) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", App.getInstance().getUserBean().getAuthorization());
        jsonObject.put("msg_type", "app_ir_add");
        jsonObject.put("app_interface_tag", "android");
        jsonObject.put("phone", App.getInstance().getUserBean().getPhone());
        jsonObject.put("ir_id", StringUtils.string2Int(ctrl_dev_id));
        jsonObject.put("ir_name", devicesName);
        jsonObject.put("room_id", StringUtils.string2Int(roomID));
        jsonObject.put("ir_type", ir_type);
        jsonObject.put("brand", brandIndex);
        jsonObject.put("code_bark", mIndex);


        JSONArray jsonArray = new JSONArray();
        JSONObject json1 = new JSONObject();
        json1.put("func_id", 1);
        json1.put("func_type", "switch_open");
        json1.put("func_name", "开");
        byte[] openCode = getKeyValue(getKey(1));
        byte[] closeCode = getKeyValue(getKey(0));
        if (openCode == null || closeCode == null) {
            ToastUtils.show(ctx, "添加失败");
            return;
        }
        // NO_WRAP keeps the Base64 text on one line, with no trailing newline inside the JSON
        // string.
        json1.put("func_code", Base64.encodeToString(openCode, Base64.NO_WRAP));
        JSONObject json2 = new JSONObject();
        json2.put("func_id", 2);
        json2.put("func_type", "switch_close");
        json2.put("func_name", "关");
        json2.put("func_code", Base64.encodeToString(closeCode, Base64.NO_WRAP));

        jsonArray.add(json1);
        jsonArray.add(json2);
        jsonObject.put("functions", jsonArray);
        jsonObject.put("mobile_type", "android");
        // Nothing is returned here. The reply is handled asynchronously by the "app_ir_add_re"
        // subscriber.
        MqttEngine.getInstance(ctx).publishLimit(jsonObject.toJSONString(), "api_send");
    }

    //查表
    private int getKey(int i) {
        // The argument i only matters for type 40960: i = 0 (close) gives 40963 and i = 1 (open)
        // gives 40961. Every other listed type returns the same key for both, so open and close
        // carry the same code. An unlisted type returns 0.
        if (mType == 49152) {
            return 49153;
        } else if (mType == 8192) {
            return 8203;
        } else if (mType == 16384) {
            return 16385;
        } else if (mType == 8448) {
            return 8449;
        } else if (mType == 10496) {
            return 10507;
        } else if (mType == 40960) {

            return i == 0 ? 40963 : 40961;
        } else if (mType == 32768) {
            return 32769;
        }
        return 0;
    }

    //请求遥控码
    private byte[] getKeyValue(int key) {
        // A key of 0 comes from an unlisted IR type in getKey. Returning null makes sendOrder
        // abort with a failure toast.
        if (key == 0) {
            return null;
        }
        byte[] code = null;
        // Any exception, such as an mIndex outside the code-set array, is caught and leaves code
        // as null. sendOrder then reports the failure.
        try {
            int[] codeArray = mIR.GetBrandArray(brandIndex);
            if ((mType == 8192
                    && (codeArray[mIndex] == 12937)
                    && key != 8203)) {
                //部分码库需在相邻的码库中查找，所以要加1或减1
                code = mIR.Search(codeArray[mIndex] - 1, key);
            } else if (mType == 8448
                    && (codeArray[mIndex] == 6486)
                    && key != 8449) {
                // Example: with mType 8448, a selected code set of 6486 and a key other than 8449,
                // the search runs in set 6487.
                code = mIR.Search(codeArray[mIndex] + 1, key);
            } else if (mType == 16384
                    && (codeArray[mIndex] == 6486)
                    && key != 16385) {
                code = mIR.Search(codeArray[mIndex] + 1, key);
            } else {
                code = mIR.Search(codeArray[mIndex], key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return code;
    }


    /**
     * Runs on the main thread, so it can show toasts and finish activities directly. A reply that
     * does not parse returns silently, with no toast.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "app_ir_add_re")
    private void sendOrderBack(String deviceBean) {
        JSONObject object = JSONUtil.parseObject(deviceBean, JSONObject.class);
        if (object == null) {
            return;
        }
        String code = object.getString("code");
        if ("0".equals(code)) {
            ToastUtils.show(ctx, "添加成功");
            // On success, the two tags each receive the room ID so that listeners can refresh.
            // Then the three earlier screens of the add flow are closed by their TAGs, and this
            // one finishes after 500 ms.
            EventBus.getDefault().post(roomID, "FgDeviceRefresh");
            EventBus.getDefault().post(roomID, "MainSelectRoom");
            ActivityManager.getInstance().finsihActivity(SelectDeviceModelActivity.TAG);
            ActivityManager.getInstance().finsihActivity(SelectBrandListActivity.TAG);
            ActivityManager.getInstance().finsihActivity(SelectJiaDianControlListActivity.TAG);
            postDelayFinish(500L);
        } else {
            ToastUtils.show(ctx, "添加失败");
        }
    }

    /**
     * 选择房间名字
     */
    private void getRoomList() {
        // The first click only starts the HTTP fetch. The result arrives in getDevicesRooms, which
        // caches the list and calls back here, and then the picker opens. Later clicks reuse the
        // cached list.
        if (roomBeans == null) {
            HttpService.getInstance().getDeviceRooms(ctx, "getDeviceRooms", App.getInstance().getUserBean().getDeviceId());
            return;
        }
        String[] roomNames = new String[roomBeans.size()];
        for (int i = 0; i < roomBeans.size(); i++) {
            roomNames[i] = roomBeans.get(i).roomName;
        }
        showRoomSelect(roomNames);
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "getDeviceRooms")
    private void getDevicesRooms(ArrayList<RoomBean> roomBeans) {
        // An empty or null result is not cached, so each later click fetches again.
        if (roomBeans == null || roomBeans.size() == 0) {
            ToastUtils.show(ctx, "暂无房间");
            return;
        }
        this.roomBeans = roomBeans;
        getRoomList();
    }

    private void showRoomSelect(final String[] rooms) {
        // rooms was built in the same order as roomBeans, so a dialog position indexes both
        // arrays.
        final ActionSheetDialog dialog = new ActionSheetDialog(ctx, rooms, null);
        dialog.itemTextColor(ContextCompat.getColor(ctx, R.color.tv_gray51));
        dialog.isTitleShow(false).show();
        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                roomTV.setText(rooms[position]);
                roomName = rooms[position];
                // roomID and roomName are updated together from the same position, which keeps the
                // submit check in onClick meaningful.
                roomID = roomBeans.get(position).roomId;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without unregistering, EventBus would keep delivering events to, and holding a reference
        // to, this finished activity.
        EventBus.getDefault().unregister(this);
    }
}
