/*
 * Shows contact details fetched from the server and links to two agreement pages. getData fills
 * the image and three text rows from the response and stores the subscription value, which a click
 * on the first row passes to WeChatContactDialog. Each field replaces the layout's own content
 * only when the server returns a non-empty value, so missing fields leave the defaults in place.
 * The two agreement rows open WebActivity with a url and a title in the bundle.
 */
package com.sellavia.hoopeu.activity.sidebar;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sellavia.common.net.HttpUtils;
import com.sellavia.common.utils.IntentUtil;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.common.utils.imageload.ImageLoaderFactory;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.WebActivity;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.dataresult.BaseData;
import com.sellavia.hoopeu.dataresult.BaseDataUtil;
import com.sellavia.hoopeu.dataresult.StringCallbackDefault;
import com.sellavia.hoopeu.view.dialog.WeChatContactDialog;

import okhttp3.Call;
import okhttp3.Response;

public class ContactUsActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = ContactUsActivity.class.getSimpleName();
    private ImageView imgIV;
    private TextView itemTV1, itemTV2, itemTV3;

    /**
     * Set only by a successful getData response; a click on itemll1 before that passes the initial
     * value to the dialog.
     */
    private String subscription = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactus);
        setStatusBarLightMode();
        initView();
        getData();
    }

    private void initView() {
        setBack();
        setTopTitle("联系我们");
        imgIV = (ImageView) findViewById(R.id.imgIV);
        itemTV1 = (TextView) findViewById(R.id.itemTV1);
        itemTV2 = (TextView) findViewById(R.id.itemTV2);
        itemTV3 = (TextView) findViewById(R.id.itemTV3);

        findViewById(R.id.itemll1).setOnClickListener(this);
        findViewById(R.id.yhxyll).setOnClickListener(this);
        findViewById(R.id.ysxyll).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Shared by both agreement cases, which differ only in the id query parameter of the page
        // and the title.
        Bundle bundle;
        switch (v.getId()) {
            case R.id.itemll1:
                new WeChatContactDialog(ctx, subscription).show();
                break;
            case R.id.yhxyll:
                bundle = new Bundle();
                bundle.putString("url", "http://www.service-host.example/page/protocol.html?id=1");
                bundle.putString("title", "用户协议");
                IntentUtil.startActivity(ctx, WebActivity.class, bundle);
                break;
            case R.id.ysxyll:
                bundle = new Bundle();
                bundle.putString("url", "http://www.service-host.example/page/protocol.html?id=2");
                bundle.putString("title", "隐私协议");
                IntentUtil.startActivity(ctx, WebActivity.class, bundle);
                break;
        }
    }

    private void getData() {
        HttpUtils.getRequest(ctx, "http://www.service-host.example/app/file/aboutWe")
                .execute(new StringCallbackDefault(ctx) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            // Parses the common response envelope; data.data holds the contact
                            // fields, and data.msg is shown when isBackOK() is false.
                            BaseData<JSONObject> data = BaseDataUtil.getDataObject(s, JSONObject.class);
                            if (data.isBackOK()) {
                                // Kept in the field as well as used below, so the dialog receives
                                // the same value the image is loaded from.
                                subscription = data.data.getString("subscription");
                                String website = data.data.getString("website");
                                String qq = data.data.getString("qq");
                                String phone = data.data.getString("phone");

                                // Each check below leaves the layout's default image or text when
                                // the field is missing or empty.
                                if(!TextUtils.isEmpty(subscription)) {
                                    ImageLoaderFactory.displayImage(ctx, subscription, imgIV, R.mipmap.wechat_contact);
                                }
                                if(!TextUtils.isEmpty(website)) {
                                    itemTV1.setText(website);
                                }
                                if(!TextUtils.isEmpty(qq)) {
                                    itemTV2.setText(qq);
                                }
                                if(!TextUtils.isEmpty(phone)) {
                                    itemTV3.setText(phone);
                                }
                            } else {
                                ToastUtils.show(ctx, data.msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
