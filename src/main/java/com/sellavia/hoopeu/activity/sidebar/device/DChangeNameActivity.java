/*
 * Renames one device. The device id and current name come from the launch bundle, and the current
 * name pre-fills the edit box. On submit, the trimmed name is POSTed with the auth header. On
 * success the new name is returned with result code 11 and the screen closes after a short delay;
 * on failure it stays open and shows the server message.
 */
package com.sellavia.hoopeu.activity.sidebar.device;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.sellavia.common.net.HttpUtils;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.dataresult.BaseData;
import com.sellavia.hoopeu.dataresult.BaseDataUtil;
import com.sellavia.hoopeu.dataresult.StringCallbackDefault;
import com.sellavia.hoopeu.utils.KeyboardUtils;
import com.sellavia.hoopeu.utils.MyInputFilter;
import com.lzy.okgo.request.PostRequest;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * @desc 更改名字
 */
public class DChangeNameActivity extends BaseActivity  implements View.OnClickListener {
    public static final String TAG = DChangeNameActivity.class.getSimpleName();
    private EditText nameET;
    /**
     * Used only to pre-fill the edit box. The request sends the edited name instead.
     */
    private String deviceName;
    /**
     * Identifies which device the rename request targets.
     */
    private String deviceId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dchangename);
        setStatusBarLightMode();
        deviceName = getIntentFromBundle("deviceName");
        deviceId = getIntentFromBundle("deviceId");
        initView();
    }

    private void initView() {
        setBack();
        setTopTitle("更改名称");

        nameET = findViewById(R.id.nameET);
        nameET.setText(deviceName);
        // Places the cursor after the pre-filled name.
        nameET.setSelection(nameET.getText().length());
        findViewById(R.id.sumbitTV).setOnClickListener(this);

        // setFilters replaces any filters set in the layout with this single MyInputFilter.
        nameET.setFilters(new InputFilter[]{new MyInputFilter(8)});
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sumbitTV:
                KeyboardUtils.hideSoftInput(ctx);
                // Trimming makes whitespace-only input count as empty, so it is rejected without
                // sending a request.
                String name = nameET.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.show(ctx, "名字不能为空");
                } else {
                    sumbit(name);
                }
                break;
        }
    }

    private void sumbit(final String name) {
        Map<String, String> map = new HashMap<>();
        // Sent as form parameters, with the token carried separately in the Authorization header.
        map.put("deviceId", deviceId);
        map.put("name", name);
        String accessToken = App.getInstance().getUserBean().getAuthorization();
        PostRequest request = HttpUtils.postRequest(ctx, "https://api.robot-vendor.example/app/device/rename").params(map);
        request.headers("Authorization", accessToken).execute(new StringCallbackDefault(ctx) {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    BaseData<Object> dataNull = BaseDataUtil.getDataNull(s);
                    if (dataNull.isBackOK()) {
                        ToastUtils.show(ctx, "修改成功");
                        Intent intent = new Intent();
                        intent.putExtra("deviceName", name);
                        // The caller gets result code 11 and the new name under "deviceName".
                        // finish is delayed 500 ms after the success toast.
                        setResult(11, intent);
                        postDelayFinish(500);
                    } else {
                        ToastUtils.show(ctx, dataNull.msg);
                    }
                } catch (Exception e) {
                    // Parse failures are only printed, so the screen stays open with no toast.
                    e.printStackTrace();
                }
            }
        });
    }
}
