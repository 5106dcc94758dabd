/*
 * Guides the user through testing a brand's infrared code sets: for each candidate set it tries
 * three test keys, sends each key's code to a controller over MQTT, and asks whether the appliance
 * responded. onCreate reads the intent, builds the IR object for mType and counts the sets for
 * brandIndex. initStepKey then fills the prompt texts, and getHomeCtrlId fetches the controller id
 * asynchronously. The send button enables Yes and No; Yes advances the step and, after step 3,
 * opens DeviceNamedActivity with the chosen set, while No and preTV move to the next or previous
 * set and restart at step 1. stepIndex, mIndex, isSend and ctrl_dev_id are the state these
 * handlers share.
 */
package com.sellavia.hoopeu.activity.main.jiadian;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sellavia.common.net.HttpUtils;
import com.sellavia.common.utils.IntentUtil;
import com.sellavia.common.utils.StringUtils;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.control.ir.IR;
import com.sellavia.hoopeu.dataresult.BaseData;
import com.sellavia.hoopeu.dataresult.BaseDataUtil;
import com.sellavia.hoopeu.dataresult.StringCallbackDefault;
import com.sellavia.hoopeu.engine.MqttEngine;
import com.lzy.okgo.request.PostRequest;

import et.song.jni.ir.ETIR;

import java.util.HashMap;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 选择设备型号
 */
public class SelectDeviceModelActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = SelectDeviceModelActivity.class.getSimpleName();
    private int selectJiaDian;//选择的家电类型 从0开始
    private int brandIndex;//第几个品牌
    private String brandName;
    private String devicesName;

    /**
     * Built in onCreate from mType and used for the set count, the brand's set array and the code
     * lookup.
     */
    private IR mIR = null;
    /**
     * Selects the key table in initStepKey, the type string in getIRType and the special cases in
     * getKeyValue.
     */
    private int mType = 0x00;
    /**
     * Stays 0 while no branch of initStepKey has matched mType; getKeyValue then returns false and
     * nothing is sent.
     */
    private int mKey = 0;
    private String keyStr = "";
    /**
     * mIndex is the zero-based position of the set under test; the No and preTV handlers keep it
     * within 0..mTotal-1.
     */
    private int mTotal = 0;
    private int mIndex = 0;

    private ImageView infoIV;
    private TextView infoTV1, infoTV2, infoTV3;
    private TextView NoTV, YesTV;

    /**
     * The test step, from 1 to 3.
     */
    private int stepIndex = 1;
    /**
     * Empty until the server returns an id; the send handler refetches instead of sending while it
     * is empty.
     */
    private String ctrl_dev_id = "";
    private byte[] keyValue = null;
    /**
     * Set when the send button is pressed. Yes and No refuse to act without it, and every step or
     * set change clears it.
     */
    private boolean isSend = false;

    /**
     * Indexed by selectJiaDian in the same order as the brand arrays of the list screen.
     */
    private int[] deviceIVRes = new int[]{R.mipmap.dev_kongdiao, R.mipmap.dev_dianshi, R.mipmap.dev_jidinghe,
            R.mipmap.dev_iptv, R.mipmap.dev_yinxiang, R.mipmap.dev_touyingyi, R.mipmap.dev_fengshan};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectdevicemodel);
        setStatusBarLightMode();
        selectJiaDian = getIntent().getIntExtra("selectJiaDian", 0);
        brandIndex = getIntent().getIntExtra("brandIndex", 0);
        // Defaults to 0xC000 when the intent has no type.
        mType = getIntent().getIntExtra("mType", 0xC000);
        brandName = getIntentFromBundle("brandName");
        devicesName = getIntentFromBundle("devicesName");
        mIR = ETIR.Builder(mType);
        // The set count bounds mIndex and appears in the "第%d/%d套方案" prompt.
        mTotal = mIR.GetBrandCount(brandIndex);
        initView();
        // initView must run first because initStepKey writes to TextViews that initView looks up.
        initStepKey(stepIndex);
        getHomeCtrlId();
    }

    /**
     * Maps the pair of mType and stepIndex to a key code and its label. A type or step with no
     * branch leaves the previous mKey and keyStr unchanged, while the three prompts are rewritten
     * every time.
     */
    private void initStepKey(int stepIndex) {
        if (mType == 0xC000) {
            if (stepIndex == 1) {
                mKey = 0xC001;
                keyStr = "电源开";
            } else if (stepIndex == 2) {
                mKey = 0xC003;
                keyStr = "模式";
            } else if (stepIndex == 3) {
                mKey = 0xC00B;
                keyStr = "温度+";
            }
        } else if (mType == 0x2000) {
            if (stepIndex == 1) {
                mKey = 0x200B;
                keyStr = "电源开";
            } else if (stepIndex == 2) {
                mKey = 0x2005;
                keyStr = "菜单";
            } else if (stepIndex == 3) {
                mKey = 0x2009;
                keyStr = "音量+";
            }
        } else if (mType == 0x4000) {
            if (stepIndex == 1) {
                mKey = 0x4001;
                keyStr = "电源开";
            } else if (stepIndex == 2) {
                mKey = 0x402D;
                keyStr = "菜单";
            } else if (stepIndex == 3) {
                mKey = 0x4025;
                keyStr = "音量+";
            }
        } else if (mType == 0x2100) {
            if (stepIndex == 1) {
                mKey = 0x2101;
                keyStr = "电源开";
            } else if (stepIndex == 2) {
                mKey = 0x2113;
                keyStr = "右向键";
            } else if (stepIndex == 3) {
                mKey = 0x2105;
                keyStr = "音量+";
            }
        } else if (mType == 0x2900) {
            if (stepIndex == 1) {
                mKey = 0x290B;
                keyStr = "电源开";
            } else if (stepIndex == 2) {
                mKey = 0x2921;
                keyStr = "菜单";
            } else if (stepIndex == 3) {
                mKey = 0x290D;
                keyStr = "音量+";
            }
        } else if (mType == 0xA000) {
            if (stepIndex == 1) {
                mKey = 0xA001;
                keyStr = "电源开";
            } else if (stepIndex == 2) {
                mKey = 0xA013;
                keyStr = "菜单";
            } else if (stepIndex == 3) {
                mKey = 0xA021;
                keyStr = "音量+";
            }
        } else if (mType == 0x8000) {
            if (stepIndex == 1) {
                mKey = 0x8001;
                keyStr = "电源开";
            } else if (stepIndex == 2) {
                mKey = 0x8003;
                keyStr = "风速";
            } else if (stepIndex == 3) {
                mKey = 0x8005;
                keyStr = "摇头";
            }
        }

        infoTV1.setText(String.format(Locale.getDefault(),
                "请把叮当宝贝对准您的%s\n点击发射按钮发射红外指令，\n然后选择%s的响应结果。", devicesName, devicesName));
        infoTV2.setText(String.format(Locale.getDefault(), "步骤%d/%d：发射 %s 键", stepIndex, 3, keyStr));
        // Shows the set number starting from 1; for example, mIndex 0 with 12 sets reads
        // "第1/12套方案".
        infoTV3.setText(String.format(Locale.getDefault(), "第%d/%d套方案", mIndex + 1, mTotal));
    }

    private void initView() {
        setBack();
        setTopTitle(brandName);
        infoTV1 = findViewById(R.id.infoTV1);
        infoIV = findViewById(R.id.infoIV);
        infoTV2 = findViewById(R.id.infoTV2);
        infoTV3 = findViewById(R.id.infoTV3);
        NoTV = findViewById(R.id.NoTV);
        YesTV = findViewById(R.id.YesTV);
        // Yes and No start disabled and are enabled only after a code has been sent.
        NoTV.setEnabled(false);
        YesTV.setEnabled(false);
        NoTV.setOnClickListener(this);
        YesTV.setOnClickListener(this);
        findViewById(R.id.sumbitTV).setOnClickListener(this);
        findViewById(R.id.preTV).setOnClickListener(this);
        // A selectJiaDian outside 0..6 throws here.
        infoIV.setImageResource(deviceIVRes[selectJiaDian]);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.NoTV:
                if (!isSend) {
                    ToastUtils.show(ctx, "还没发送信号");
                    return;
                }
                // For example, with mTotal 5 and mIndex 4 the user is already on the last set.
                if (mIndex >= mTotal - 1) {
                    ToastUtils.show(ctx, "已是最后一组");
                    return;
                }
                mIndex++;
                stepIndex = 1;
                initStepKey(stepIndex);
                isSend=false;
                NoTV.setEnabled(false);
                YesTV.setEnabled(false);
                break;
            case R.id.YesTV:
                if (!isSend) {
                    ToastUtils.show(ctx, "还没发送信号");
                    return;
                }
                // stepIndex above 2 means the third key was confirmed. The step is not advanced
                // further, so the screen stays on step 3 and another Yes opens the naming screen
                // again.
                if (stepIndex > 2) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("selectJiaDian", selectJiaDian);
                    bundle.putInt("brandIndex", brandIndex);
                    bundle.putInt("mIndex", mIndex);
                    bundle.putInt("mType", mType);
                    bundle.putString("ctrl_dev_id", ctrl_dev_id);
                    bundle.putString("ir_type",getIRType());
                    IntentUtil.startActivity(ctx, DeviceNamedActivity.class, bundle);
                } else {
                    stepIndex++;
                    initStepKey(stepIndex);
                    isSend=false;
                    NoTV.setEnabled(false);
                    YesTV.setEnabled(false);
                }
                break;
            case R.id.preTV:
                if (mIndex <= 0) {
                    ToastUtils.show(ctx, "已是第一组");
                    return;
                }
                mIndex--;
                stepIndex = 1;
                initStepKey(stepIndex);
                isSend=false;
                NoTV.setEnabled(false);
                YesTV.setEnabled(false);
                break;
            case R.id.sumbitTV:
                // With no controller id, nothing is sent; the id is requested again.
                if (TextUtils.isEmpty(ctrl_dev_id)) {
                    ToastUtils.show(ctx, "正在重新创建设备id");
                    getHomeCtrlId();
                    return;
                }
                isSend = true;
                if (getKeyValue()) {
                    // NO_WRAP keeps the Base64 text on one line for the JSON field.
                    String text = Base64.encodeToString(keyValue, Base64.NO_WRAP);
                    sendOrder(text);
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < keyValue.length; i++) {
                        builder.append(keyValue[i]);
                    }
                    YesTV.setEnabled(true);
                    NoTV.setEnabled(true);
                } else {
                    ToastUtils.show(ctx, "获取发送码异常");
                }
                break;
        }
    }

    /**
     * 获取要发送的红外码
     */
    private boolean getKeyValue() {
        // Any exception during the lookup, such as mIndex beyond the brand array, is printed, and
        // the method returns false.
        try {
            if (mKey == 0) {
                return false;
            }
            int[] mBrandArray = mIR.GetBrandArray(brandIndex);
            // For three pairs of type and set, every key except that type's power key is looked up
            // in the neighbouring set number, one lower for the first and one higher for the other
            // two. For example, mType 0x2000 with set 0x3289 and mKey 0x2005 searches set 0x3288.
            if (mType == 0x2000 && mBrandArray[mIndex] == 0x3289 && mKey != 0x200B) {
                keyValue = mIR.Search((mBrandArray[mIndex] - 1), mKey);
                return true;
            }
            if (mType == 0x2100 && mBrandArray[mIndex] == 0x1956 && mKey != 0x2101) {
                keyValue = mIR.Search((mBrandArray[mIndex] + 1), mKey);
                return true;
            }
            if (mType == 0x4000 && mBrandArray[mIndex] == 0x1956 && mKey != 0x4001) {
                keyValue = mIR.Search((mBrandArray[mIndex] + 1), mKey);
                return true;
            }
            // Every other case searches the set at mIndex itself.
            keyValue = mIR.Search(mBrandArray[mIndex], mKey);
            System.out.println("---------brandArraylength---------" + mBrandArray.length);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 通过mqtt发送发射码
     */
    private void sendOrder(String base64) {
        // An unmatched mType gives an empty type, so a toast is shown and nothing is published.
        String ir_type = getIRType();
        if (TextUtils.isEmpty(ir_type)) {
            ToastUtils.show(ctx, "获取类别异常");
            return;
        }
        JSONObject object = new JSONObject();
        object.put("token", App.getInstance().getUserBean().getAuthorization());
        object.put("msg_type", "app_ir_study");
        object.put("phone", App.getInstance().getUserBean().getPhone());
        object.put("app_interface_tag", "android");
        // The id string from the server is converted to a number through StringUtils.
        object.put("ir_id", StringUtils.string2Int(ctrl_dev_id));
        object.put("ir_type", ir_type);
        object.put("study_code", base64);
        // The payload is sent through MqttEngine's publishLimit on the "api_send" topic.
        MqttEngine.getInstance(ctx).publishLimit(object.toJSONString(), "api_send");
    }

    /**
     * Covers the same type values as initStepKey; any other value returns an empty string.
     */
    private String getIRType() {
        String ir_type = "";
        if (mType == 0xC000) {
            ir_type = "ir_air";
        } else if (mType == 0x2000) {
            ir_type = "ir_tv";
        } else if (mType == 0x4000) {
            ir_type = "ir_stb";
        } else if (mType == 0x2100) {
            ir_type = "ir_iptv";
        } else if (mType == 0x2900) {
            ir_type = "ir_sound";
        } else if (mType == 0xA000) {
            ir_type = "ir_proj";
        } else if (mType == 0x8000) {
            ir_type = "ir_fan";
        }
        return ir_type;
    }

    /**
     * 请求服务器 获取新添加的设备id
     */
    private void getHomeCtrlId() {
        // Sends an empty parameter map with only the authorization header.
        HashMap<String, String> params = new HashMap<>();
        String token = App.getInstance().getUserBean().getAuthorization();
        ((PostRequest) HttpUtils.postRequest(ctx, "https://www.irhome.example/app/homeCtrl")
                .params(params)
                .headers("Authorization", token))
                .execute(new StringCallbackDefault(ctx) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            BaseData baseData = BaseDataUtil.getDataString(s);
                            // On success the returned info becomes ctrl_dev_id. Otherwise, or if
                            // parsing throws, the id stays empty, so the next press of the send
                            // button requests it again.
                            if (baseData.isBackOK()) {
                                ctrl_dev_id = baseData.info;
                            } else {
                                ToastUtils.show(ctx, baseData.msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
