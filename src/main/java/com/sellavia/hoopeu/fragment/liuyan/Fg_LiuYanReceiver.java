/*
 * Shows the current user's device messages, text or voice, in a pull-to-refresh list. The list is
 * loaded from the server on the first lazy load, on pull-to-refresh, and on returning from a
 * detail screen. The "type" argument set at creation picks the endpoint and query in getData, and
 * also picks the detail screen that opens when a row is tapped. Voice rows play a cached .amr file
 * through the shared play service, downloading it into the voice directory first when it is
 * absent. mBeans is shared by the adapter, the click listener and the network callback, which
 * reassigns it on each successful load.
 */
package com.sellavia.hoopeu.fragment.liuyan;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.classic.adapter.BaseAdapterHelper;
import com.classic.adapter.CommonRecyclerAdapter;
import com.sellavia.common.net.HttpUtils;
import com.sellavia.common.utils.IntentUtil;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.common.view.SwipeRecyclerView;
import com.sellavia.common.view.itemdecoration.RecycleViewDivider;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.main.liuyan.LiuYanMineInfoActivity;
import com.sellavia.hoopeu.activity.main.liuyan.LiuYanReceiverInfoActivity;
import com.sellavia.hoopeu.bean.LiuYanBean;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.common.LazyBaseFragment;
import com.sellavia.hoopeu.dataresult.BaseData;
import com.sellavia.hoopeu.dataresult.BaseDataUtil;
import com.sellavia.hoopeu.dataresult.StringCallbackDefault;
import com.sellavia.hoopeu.utils.AppCache;
import com.sellavia.hoopeu.utils.FileUtils;
import com.lzy.okgo.callback.FileCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class Fg_LiuYanReceiver extends LazyBaseFragment implements View.OnClickListener {

    public static final String TAG = Fg_LiuYanReceiver.class.getSimpleName();

    private SwipeRecyclerView mSwipeRecyclerView;
    /**
     * Reassigned to the server's list on every successful load, so the row click listener reads
     * from the same list it last handed to the adapter.
     */
    private ArrayList<LiuYanBean> mBeans;
    private CommonRecyclerAdapter<LiuYanBean> mAdapter;
    /**
     * Set when a row opens a detail screen and consumed in onResume, so the list reloads once when
     * the user comes back.
     */
    private boolean refresh;
    /**
     * Read from the arguments in initData; "0", "1" and any other value each select a different
     * request and detail screen.
     */
    private String type;

    /**
     * The type is kept in the arguments bundle so it survives re-creation of the fragment;
     * initData reads it back.
     */
    public static Fg_LiuYanReceiver newInstance(String type) {
        Fg_LiuYanReceiver fragment = new Fg_LiuYanReceiver();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fg_recycleview, container, false);
    }

    @Override
    protected void initData() {
        // Must be read before getData, which branches on it.
        type = getArguments().getString("type");
        initSwipeRV();
        getData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so a later resume reloads again only if another
        // row was tapped; the first load comes from initData, not from here.
        if (refresh) {
            refresh = false;
            getData();
        }
    }

    private void initSwipeRV() {
        mSwipeRecyclerView = (SwipeRecyclerView) getView().findViewById(R.id.swipeRefreshLayout);
        mSwipeRecyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(ctx));
        mSwipeRecyclerView.getRecyclerView().addItemDecoration(new RecycleViewDivider
                (ctx, LinearLayoutManager.HORIZONTAL, 2, ContextCompat.getColor(ctx, R.color.tv_line), false));

        View empty = LayoutInflater.from(ctx).inflate(R.layout.layout_empty, null);
        mSwipeRecyclerView.setEmptyView(empty, "暂无留言");

        mBeans = new ArrayList<>();
        // Layout id 0 is passed because getLayoutResId below chooses the layout for each row.
        mAdapter = new CommonRecyclerAdapter<LiuYanBean>(ctx, 0, mBeans) {
            @Override
            public int getLayoutResId(LiuYanBean item, int position) {
                // An item with an empty or null leavemsgName gets the text layout, and any
                // non-empty name gets the voice layout; onUpdate applies the same test, so playIV
                // is only looked up in voice rows.
                if (TextUtils.isEmpty(item.leavemsgName)) {
                    return R.layout.item_liuyan;
                } else return R.layout.item_liuyanvoice;
            }

            @Override
            public void onUpdate(BaseAdapterHelper helper, final LiuYanBean item, int position) {
                helper.setText(R.id.dateTV, item.createTime);
                if (TextUtils.isEmpty(item.leavemsgName)) {
                    helper.setText(R.id.nameTV, item.msg);
                } else {
                    // Captured so the click listener can hand this row's icon to the play service
                    // for its playing animation.
                    final ImageView playIV = (ImageView) helper.getView(R.id.playIV);
                    helper.setOnClickListener(R.id.playIV, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same path that downLoadVoice writes to, so after one download later
                            // taps play from disk; a name "abc" maps to abc.amr in the voice
                            // directory.
                            File file = new File(FileUtils.getVoiceDir(), item.leavemsgName + ".amr");
                            if (file.exists()) {
                                // If the play service is not available, a tap on a cached file
                                // does nothing.
                                if (AppCache.getPlayService() != null) {
                                    AppCache.getPlayService().setImageView(playIV);
                                    AppCache.getPlayService().stopPlayVoiceAnimation();
                                    AppCache.getPlayService().play(file.getAbsolutePath());
                                }
                            } else {
                                // Casting ctx requires the hosting activity to be a BaseActivity.
                                downLoadVoice((BaseActivity) ctx, playIV, item.leavemsgName);
                            }
                        }
                    });
                }
            }
        };

        mSwipeRecyclerView.setAdapter(mAdapter);
        // The whole list comes from one request, so the load-more callback below is left empty.
        mSwipeRecyclerView.setLoadMoreEnable(false);
        mSwipeRecyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // The reload starts 500 ms after the pull gesture; the Handler is bound to the
                // main thread's looper because onRefresh runs there.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getData();
                    }
                }, 500);
            }

            @Override
            public void onLoadMore() {

            }
        });

        mAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh, View v, int position) {
                Bundle bundle = new Bundle();
                bundle.putString("msgId", mBeans.get(position).id);
                // Set before the detail screen starts so that onResume refetches the list when it
                // returns.
                refresh = true;
                // Type "1" sends the row's leavemsgId to the receiver detail screen; "0" and any
                // other type send the row id to the mine detail screen.
                if ("0".equals(type)) {
                    bundle.putString("msgId", mBeans.get(position).id);
                    IntentUtil.startActivity(ctx, LiuYanMineInfoActivity.class, bundle);
                } else if ("1".equals(type)) {
                    bundle.putString("msgId", mBeans.get(position).leavemsgId);
                    IntentUtil.startActivity(ctx, LiuYanReceiverInfoActivity.class, bundle);
                } else {
                    bundle.putString("msgId", mBeans.get(position).id);
                    IntentUtil.startActivity(ctx, LiuYanMineInfoActivity.class, bundle);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * Query by type: "0" asks the liston endpoint with type=1, "1" asks the listoff endpoint with
     * no type parameter, and anything else asks liston with type=2. Every request carries the
     * user's deviceId and Authorization header.
     */
    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("deviceId", App.getInstance().getUserBean().getDeviceId());
        String url = "https://app-server.example/app/leavemsg/liston";
        if ("0".equals(type)) {
            map.put("type", "1");
        } else if ("1".equals(type)) {
            url = "https://app-server.example/app/leavemsg/listoff";
        } else {
            map.put("type", "2");
        }
        String authorization = App.getInstance().getUserBean().getAuthorization();
        HttpUtils.getRequest(ctx, url)
                .params(map)
                .headers("Authorization", authorization)
                .execute(new StringCallbackDefault((BaseActivity) ctx) {

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            // Parses the body as an array of LiuYanBean. On a good result all rows
                            // are replaced; otherwise the server's message is shown, and parse
                            // exceptions are only printed, which leaves the current rows in place.
                            BaseData result = BaseDataUtil.getDataArray(s, LiuYanBean.class);
                            if (result.isBackOK()) {
                                mAdapter.replaceAll(mBeans = (ArrayList<LiuYanBean>) result.data);
                            } else {
                                ToastUtils.show(ctx, result.msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onAfter(String s, Exception e) {
                        super.onAfter(s, e);
                        mSwipeRecyclerView.complete();
                    }
                });
    }

    /**
     * Posts the device id as boardId together with the file name, and FileCallback saves the
     * response as fileName.amr in the voice directory, the same file the row's click handler
     * checks. Once saved, the file plays with this row's icon animating. The ctx parameter shadows
     * the field.
     */
    private void downLoadVoice(final BaseActivity ctx, final ImageView imageView, String fileName) {
        Map<String, String> map = new HashMap<>();
        map.put("boardId", App.getInstance().getUserBean().getDeviceId());
        map.put("fileName", fileName);
        HttpUtils.postRequest(ctx, "http://203.0.113.10:8080/robot_filter-web/voiceMessage/download.html")
                .params(map)
                .execute(new FileCallback(FileUtils.getVoiceDir(), fileName + ".amr") {
                    @Override
                    public void onSuccess(File file, Call call, Response response) {
                        if (AppCache.getPlayService() != null) {
                            AppCache.getPlayService().setImageView(imageView);
                            AppCache.getPlayService().stopPlayVoiceAnimation();
                            AppCache.getPlayService().play(file.getAbsolutePath());
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // A failed download keeps the default error handling and also shows a
                        // toast.
                        ToastUtils.show(ctx, "下载失败");
                    }
                });
    }
}
