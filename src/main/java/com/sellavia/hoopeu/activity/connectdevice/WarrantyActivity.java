/*
 * Collects four profile choices (age range, sex, industry, region) as ids and posts them to the
 * server. Tapping a row whose list is not cached asks HttpService to fetch it with an EventBus
 * tag; the matching subscriber caches the list and opens an action sheet, and picking an item
 * stores its id and shows its name. The intent value "type" selects the mode: with "1" the saved
 * choices are loaded first and the skip button is hidden, and after a successful submit "0" opens
 * MainActivity while any other value finishes this screen. The EventBus registration made in
 * onCreate is undone in onDestroy.
 */
package com.sellavia.hoopeu.activity.connectdevice;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.sellavia.common.net.HttpUtils;
import com.sellavia.common.utils.IntentUtil;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.MainActivity;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.bean.InfoBean;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.dataresult.BaseData;
import com.sellavia.hoopeu.dataresult.BaseDataUtil;
import com.sellavia.hoopeu.dataresult.StringCallbackDefault;
import com.sellavia.hoopeu.utils.HttpService;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class WarrantyActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = WarrantyActivity.class.getSimpleName();

    private TextView itemTV1, itemTV2, itemTV3, itemTV4;
    private ArrayList<InfoBean> ageArea;
    private ArrayList<InfoBean> industryArea;
    private ArrayList<InfoBean> addressArea;

    /**
     * These ids stay null until picked in a dialog or filled by getData; submit requires all four
     * to be non-empty.
     */
    private String ageId;//年龄段id
    private String sexId;//性别id
    private String industryId;//行业id
    private String addressId;//地址id

    /**
     * Read once from the intent in onCreate; "1" means editing saved choices, and "0" is checked
     * again after a successful submit.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warranty);
        setStatusBarLightMode();
        // Registers the three list subscribers below, which receive the lists that HttpService
        // fetches on row taps.
        EventBus.getDefault().register(this);
        type = getIntentFromBundle("type");
        initView();
        // Only the edit mode loads existing values; in other modes the rows start blank.
        if ("1".equals(type)) {
            getData();
        }
    }

    private void initView() {
        // In edit mode the screen gets a back action and the skip button (noHasIV) is removed.
        if ("1".equals(type)) {
            setBack();
            findViewById(R.id.noHasIV).setVisibility(View.GONE);
        }
        itemTV1 = (TextView) findViewById(R.id.itemTV1);
        itemTV2 = (TextView) findViewById(R.id.itemTV2);
        itemTV3 = (TextView) findViewById(R.id.itemTV3);
        itemTV4 = (TextView) findViewById(R.id.itemTV4);

        findViewById(R.id.itemll1).setOnClickListener(this);
        findViewById(R.id.itemll2).setOnClickListener(this);
        findViewById(R.id.itemll3).setOnClickListener(this);
        findViewById(R.id.itemll4).setOnClickListener(this);
        findViewById(R.id.sumbitTV).setOnClickListener(this);
        findViewById(R.id.noHasIV).setOnClickListener(this);
    }

    /**
     * The tag matches the third argument passed to getWarrantyData for the age row, and MAIN mode
     * lets the dialog be shown directly. Dialog code 1 writes to itemTV1 and ageId; codes 3 and 4
     * below do the same for the industry and region rows.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "getAgeArea")
    private void getAgeArea(ArrayList<InfoBean> areas) {
        ageArea = areas;
        showDialog(1, ageArea);
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "getIndustryArea")
    private void getIndustryArea(ArrayList<InfoBean> areas) {
        industryArea = areas;
        showDialog(3, industryArea);
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "getAddressArea")
    private void getAddressArea(ArrayList<InfoBean> areas) {
        addressArea = areas;
        showDialog(4, addressArea);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.itemll1:
                // A list is fetched only while its field is null. A received empty list is cached,
                // so later taps show the no-data toast without fetching again; a null result
                // leaves the field null, so the next tap fetches again.
                if (ageArea == null) {
                    HttpService.getInstance().getWarrantyData(ctx, "http://www.device.example/app/user/ageList", "getAgeArea");
                } else {
                    showDialog(1, ageArea);
                }
                break;
            case R.id.itemll2:
                showSexDialog();
                break;
            case R.id.itemll3:
                if (industryArea == null) {
                    HttpService.getInstance().getWarrantyData(ctx, "http://www.device.example/app/user/industryList", "getIndustryArea");
                } else {
                    showDialog(3, industryArea);
                }
                break;
            case R.id.itemll4:
                if (addressArea == null) {
                    HttpService.getInstance().getWarrantyData(ctx, "http://www.device.example/app/user/areaList", "getAddressArea");
                } else {
                    showDialog(4, addressArea);
                }
                break;
            case R.id.noHasIV:
                IntentUtil.startActivity(ctx, MainActivity.class);
                break;
            case R.id.sumbitTV:
                // Checks run in the order age, sex, industry, region, and only the first missing
                // choice is reported; the request is sent only when all four are set.
                if (TextUtils.isEmpty(ageId)) {
                    ToastUtils.show(ctx, "请选择年龄");
                } else if (TextUtils.isEmpty(sexId)) {
                    ToastUtils.show(ctx, "请选择性别");
                } else if (TextUtils.isEmpty(industryId)) {
                    ToastUtils.show(ctx, "请选择行业");
                } else if (TextUtils.isEmpty(addressId)) {
                    ToastUtils.show(ctx, "请选择区域");
                } else {
                    sumbit();
                }
                break;
        }
    }

    /**
     * The parameter type shadows the field of the same name and holds the dialog code (1, 3 or 4),
     * not the intent mode. A null or empty list shows a toast and opens nothing.
     */
    private void showDialog(final int type, final ArrayList<InfoBean> beans) {
        if (beans == null || beans.size() == 0) {
            ToastUtils.show(ctx, "暂无数据");
            return;
        }

        // Labels are built in the same order as beans, so the clicked position indexes straight
        // back into beans to get the id.
        String[] infos = new String[beans.size()];
        for (int i = 0; i < beans.size(); i++) {
            infos[i] = beans.get(i).name;
        }
        final ActionSheetDialog dialog = new ActionSheetDialog(ctx, infos, null);
        dialog.itemTextColor(ContextCompat.getColor(ctx, R.color.tv_gray51));
        dialog.isTitleShow(false).show();
        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                // Any code other than 1, 3 or 4 only closes the dialog and stores nothing.
                if (type == 1) {
                    itemTV1.setText(beans.get(position).name);
                    ageId = beans.get(position).id;
                } else if (type == 3) {
                    itemTV3.setText(beans.get(position).name);
                    industryId = beans.get(position).id;
                } else if (type == 4) {
                    itemTV4.setText(beans.get(position).name);
                    addressId = beans.get(position).id;
                }
            }
        });
    }

    /**
     * Sex uses a fixed two-item list: position 0 stores "1" and any other position stores "2".
     * getData maps these codes back to the same two labels.
     */
    private void showSexDialog() {
        String[] infos = {"男", "女"};
        final ActionSheetDialog dialog = new ActionSheetDialog(ctx, infos, null);
        dialog.itemTextColor(ContextCompat.getColor(ctx, R.color.tv_gray51));
        dialog.isTitleShow(false).show();
        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                if (position == 0) {
                    itemTV2.setText("男");
                    sexId = "1";
                } else {
                    itemTV2.setText("女");
                    sexId = "2";
                }
            }
        });
    }

    /**
     * Server keys differ from the field names: sexId goes out as "sex" and addressId as "areaId".
     * The Authorization header comes from the logged-in user bean.
     */
    private void sumbit() {
        Map<String, String> maps = new HashMap<>();
        maps.put("ageId", ageId);
        maps.put("sex", sexId);
        maps.put("industryId", industryId);
        maps.put("areaId", addressId);
        String authStr = App.getInstance().getUserBean().getAuthorization();
        PostRequest request = HttpUtils.postRequest(ctx, "http://www.device.example/app/user/perfect").params(maps).headers("Authorization", authStr);
        request.execute(new StringCallbackDefault(ctx) {
            @Override
            public void onSuccess(String response, Call call, Response response2) {
                try {
                    BaseData baseData = BaseDataUtil.getDataNull(response);
                    if (baseData.isBackOK()) {
                        ToastUtils.show(ctx, "提交成功");
                        // After a successful save the completion status is requested again through
                        // HttpService under the "isPerfect" tag, and only then does the screen
                        // navigate or close (finishing 500 ms later).
                        HttpService.getInstance().isPerfect(ctx, "isPerfect");
                        if ("0".equals(type)) {
                            IntentUtil.startActivity(ctx, MainActivity.class);
                        } else {
                            postDelayFinish(500);
                        }
                    } else {
                        ToastUtils.show(ctx, baseData.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts an empty parameter map and expects an object carrying both the ids and their display
     * names. Filling the id fields as well as the labels lets submit pass validation without
     * re-picking anything.
     */
    private void getData() {
        Map<String, String> maps = new HashMap<>();
        String authStr = App.getInstance().getUserBean().getAuthorization();
        PostRequest request = HttpUtils.postRequest(ctx, "http://www.device.example/app/user/isPerfect")
                .params(maps).headers("Authorization", authStr);
        request.execute(new StringCallbackDefault(ctx) {
            @Override
            public void onSuccess(String response, Call call, Response response2) {
                try {
                    BaseData<JSONObject> baseData = BaseDataUtil.getDataObject(response, JSONObject.class);
                    // This check uses code == 0 directly rather than isBackOK; a null data object
                    // returns quietly with the rows left blank.
                    if (baseData.code == 0) {
                        JSONObject info = baseData.data;
                        if (info == null) return;
                        ageId = info.getString("age");
                        sexId = info.getString("sex");
                        industryId = info.getString("industry");
                        addressId = info.getString("area");

                        String age = info.getString("ageName");
                        String address = info.getString("areaName");
                        String industry = info.getString("industryName");

                        itemTV1.setText(age);
                        // Any sex value other than "1", including null, shows the second label.
                        if ("1".equals(sexId)) {
                            itemTV2.setText("男");
                        } else {
                            itemTV2.setText("女");
                        }
                        itemTV3.setText(industry);
                        itemTV4.setText(address);
                    } else {
                        ToastUtils.show(ctx, baseData.msg);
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
