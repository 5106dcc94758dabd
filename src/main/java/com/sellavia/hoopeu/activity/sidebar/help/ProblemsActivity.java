/*
 * Shows a list of help entries fetched from an endpoint chosen by the caller, and opens an entry's
 * page in WebActivity when it is tapped. onCreate reads the "title" and "url" extras, builds the
 * list around an empty backing list, then requests the data. A successful response replaces the
 * adapter's contents. Refresh and load-more are both off, so the request in onCreate is the only
 * load.
 */
package com.sellavia.hoopeu.activity.sidebar.help;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.classic.adapter.BaseAdapterHelper;
import com.classic.adapter.CommonRecyclerAdapter;
import com.sellavia.common.net.HttpUtils;
import com.sellavia.common.utils.IntentUtil;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.common.view.SwipeRecyclerView;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.WebActivity;
import com.sellavia.hoopeu.bean.HelpBean;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.dataresult.BaseData;
import com.sellavia.hoopeu.dataresult.BaseDataUtil;
import com.sellavia.hoopeu.dataresult.StringCallbackDefault;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class ProblemsActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = ProblemsActivity.class.getSimpleName();
    private SwipeRecyclerView mSwipeRecyclerView;
    private CommonRecyclerAdapter mAdapter;

    /**
     * Holds the entries shown; the item-click handler reads it by position, so it must be the same
     * list last handed to the adapter.
     */
    private ArrayList<HelpBean> mBeans;

    private String url;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recyleviewline);
        setStatusBarLightMode();

        // Both extras must be read before initView, which puts title in the header, and before
        // getData, which requests url.
        title = getIntentFromBundle("title");
        url = getIntentFromBundle("url");
        initView();

        getData();
    }


    private void initView() {
        setBack();
        setTopTitle(title);

        initSwipeRV();

    }

    private void initSwipeRV() {
        mSwipeRecyclerView = (SwipeRecyclerView) findViewById(R.id.swipeRefreshLayout);
        mSwipeRecyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(ctx));
        mBeans = new ArrayList<>();
        // Each row shows only the entry's title; its url is used only when the row is tapped.
        mAdapter = new CommonRecyclerAdapter<HelpBean>(ctx, R.layout.item_problem, mBeans) {
            @Override
            public void onUpdate(BaseAdapterHelper helper, HelpBean item, int position) {
                helper.setText(R.id.nameTV, item.title);
            }
        };
        mSwipeRecyclerView.setAdapter(mAdapter);

        mSwipeRecyclerView.setLoadMoreEnable(false);
        mSwipeRecyclerView.setRefreshEnable(false);

        mAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int pos) {
                Bundle bundle = new Bundle();
                // pos indexes mBeans, which lines up with the adapter because replaceAll is given
                // this same list.
                bundle.putString("url", mBeans.get(pos).url);
                bundle.putBoolean("showTitle", false);
                IntentUtil.startActivity(ctx, WebActivity.class, bundle);
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }


    private void getData() {
        HttpUtils.getRequest(ctx, url)
                .execute(new StringCallbackDefault(ctx) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            // The body is parsed as a wrapped list of HelpBean; a parse exception
                            // goes to the catch below, which logs it and shows a load-failed toast
                            // instead of crashing.
                            BaseData<ArrayList<HelpBean>> data = BaseDataUtil.getDataArray(s, HelpBean.class);
                            if (data.isBackOK()) {
                                mBeans = (ArrayList<HelpBean>) data.data;
                                mAdapter.replaceAll(mBeans);

                            } else {
                                // The server reported an error, so its message is shown and the
                                // list keeps its previous contents.
                                ToastUtils.show(ctx, data.msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.show(ctx, "加载失败");
                        }
                    }

                    @Override
                    public void onAfter(String s, Exception e) {
                        // onAfter runs once the request has finished, so complete() ends the
                        // list's loading state whichever way the request went.
                        super.onAfter(s, e);
                        mSwipeRecyclerView.complete();
                    }
                });
    }


}
