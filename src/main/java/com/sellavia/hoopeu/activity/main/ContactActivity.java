/*
 * Shows the signed-in user's contacts in a swipeable list and lets the user add or delete them
 * through the app server. Every request sends the user's Authorization value as a header. getData
 * loads the full list into mBeans and the adapter, add posts a name and phone and then reloads
 * through getData, and delete asks for confirmation before sending the id. A reply that is not OK
 * shows its message, and a parsing exception is printed and leaves the list as it was.
 */
package com.sellavia.hoopeu.activity.main;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.classic.adapter.BaseAdapterHelper;
import com.classic.adapter.CommonRecyclerAdapter;
import com.flyco.dialog.listener.OnBtnClickL;
import com.sellavia.common.net.HttpUtils;
import com.sellavia.common.utils.DensityUtils;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.common.view.itemdecoration.RecycleViewDivider;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.bean.ContactBean;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.dataresult.BaseData;
import com.sellavia.hoopeu.dataresult.BaseDataUtil;
import com.sellavia.hoopeu.dataresult.StringCallbackDefault;
import com.sellavia.hoopeu.view.dialog.AddPhoneDialog;
import com.sellavia.hoopeu.view.dialog.UIDialog;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 联系人
 */

public class ContactActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = ContactActivity.class.getSimpleName();
    private SwipeMenuRecyclerView swipeMenuRecyclerView;
    /**
     * Backing list for the adapter. getData replaces it with the server's list and delete removes
     * from it, and each is followed by replaceAll on the adapter.
     */
    private ArrayList<ContactBean> mBeans;
    private CommonRecyclerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        setStatusBarLightMode();
        initView();
    }

    private void initView() {
        setBack();
        setTopRightIV(R.mipmap.contact_addperson).setOnClickListener(this);
        setTopTitle("联系人");
        initSwipeRV();
        getData();
    }

    private void initSwipeRV() {
        swipeMenuRecyclerView = (SwipeMenuRecyclerView) findViewById(R.id.swipeMenuRefreshLayout);
        // With clipping off, the 12dp top padding shows as a gap above the first row, but items
        // still scroll through it.
        swipeMenuRecyclerView.setClipToPadding(false);
        swipeMenuRecyclerView.setPadding(0, DensityUtils.dp2px(ctx, 12), 0, 0);
        swipeMenuRecyclerView.setLayoutManager(new LinearLayoutManager(ctx));
        swipeMenuRecyclerView.addItemDecoration(new RecycleViewDivider(ctx,
                0, DensityUtils.dp2px(ctx, 10), ContextCompat.getColor(ctx, R.color.tv_grayf3), false));
        mBeans = new ArrayList<>();
        // Each row binds name and phone and wires its delete button to that row's own contact
        // through the captured item.
        mAdapter = new CommonRecyclerAdapter<ContactBean>(ctx, R.layout.item_contact, mBeans) {
            @Override
            public void onUpdate(BaseAdapterHelper helper, final ContactBean item, final int position) {
                final SwipeMenuLayout swipeMenuLayout = helper.getView(R.id.swipeMenuLayout);
                helper.setText(R.id.nameTV, item.name);
                helper.setText(R.id.phoneTV, item.phone);
                helper.setOnClickListener(R.id.delTV, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Closing the swipe menu first keeps the row from staying open behind the
                        // confirm dialog.
                        swipeMenuLayout.smoothCloseMenu();
                        // delete() removes the contact with this id locally after the server
                        // confirms.
                        showDialog(item.id);
                    }
                });
            }

        };
        swipeMenuRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tb_rightiv:
                new AddPhoneDialog(ctx, new AddPhoneDialog.OnInputBackListener() {
                    @Override
                    public void callBack(String name, String phone) {
                        add(name, phone);
                    }
                }).show();
                break;
        }
    }


    private void getData() {
        // The params map stays empty, so the Authorization header is the only per-user value this
        // request carries.
        HashMap<String, String> params = new HashMap<>();
        String u = App.getInstance().getUserBean().getAuthorization();

        GetRequest getRequest = HttpUtils.getRequest(ctx,
                "https://www.app-server.example/app/appContact").params(params);
        getRequest.headers("Authorization", u);

        getRequest.execute(new StringCallbackDefault(ctx) {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    BaseData baseData = BaseDataUtil.getDataArray(s, ContactBean.class);
                    if (baseData.isBackOK()) {
                        // The parsed list replaces mBeans outright, so later deletes search the
                        // latest fetched list.
                        mBeans = (ArrayList<ContactBean>) baseData.data;
                        mAdapter.replaceAll(mBeans);
                    } else
                        ToastUtils.show(ctx, baseData.msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //显示对话框
    private void showDialog(final String id) {
        // Only the confirm button's callback calls delete.
        UIDialog.showCenterDialog(ctx, "是否删除该联系人？", "确定", new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                delete(id);
            }
        });
    }

    //删除
    private void delete(final String id) {
        Map<String, String> params = new HashMap<>();
        // The id goes as a parameter of a GET request, not in a body.
        params.put("id", id);
        String u = App.getInstance().getUserBean().getAuthorization();
        GetRequest getRequest = HttpUtils.getRequest(ctx,
                "https://www.app-server.example/app/appContact/del").params(params);
        getRequest.headers("Authorization", u);

        getRequest.execute(new StringCallbackDefault(ctx) {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    BaseData baseData = BaseDataUtil.getDataNull(s);
                    // Only a successful reply changes the local list. The list is not refetched,
                    // so the contact is found by its id in the current list.
                    if (baseData.isBackOK()) {
                        ToastUtils.show(ctx, "删除成功");
                        // Only the first entry with a matching id is removed. If none matches, the
                        // list is unchanged but is still rebound.
                        for (int i = 0; i < mBeans.size(); i++) {
                            if (TextUtils.equals(mBeans.get(i).id, id)) {
                                mBeans.remove(i);
                                break;
                            }
                        }
                        mAdapter.replaceAll(mBeans);
                    } else
                        ToastUtils.show(ctx, baseData.msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //添加
    private void add(String name, String phone) {
        Map<String, String> params = new HashMap<>();
        // Name and phone come straight from the AddPhoneDialog callback and are sent as POST
        // parameters.
        params.put("name", name);
        params.put("phone", phone);
        String u = App.getInstance().getUserBean().getAuthorization();

        PostRequest postRequest = HttpUtils.postRequest(ctx,
                "https://www.app-server.example/app/appContact/add").params(params);
        postRequest.headers("Authorization", u);

        postRequest.execute(new StringCallbackDefault(ctx) {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    BaseData baseData = BaseDataUtil.getDataNull(s);
                    if (baseData.isBackOK()) {
                        ToastUtils.show(ctx, "添加成功");
                        // The new contact is not inserted locally. The whole list is fetched
                        // again, so the server's ids and order are used.
                        getData();
                    } else
                        ToastUtils.show(ctx, baseData.msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
