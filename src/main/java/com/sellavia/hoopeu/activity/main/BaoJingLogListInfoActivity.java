/*
 * Shows the screenshots stored for one alarm record in a two-column grid and lets the user preview
 * or delete them. The record id comes from the launching intent and is sent with both server
 * calls. getData posts it with the user's Authorization header and fills the shared list mBeans
 * and the caption date from the reply. A tap opens the preview at the tapped image. A confirmed
 * long press posts a delete for that image's URL and then drops it from the local list.
 */
package com.sellavia.hoopeu.activity.main;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.classic.adapter.BaseAdapterHelper;
import com.classic.adapter.CommonRecyclerAdapter;
import com.flyco.dialog.listener.OnBtnClickL;
import com.sellavia.common.net.HttpUtils;
import com.sellavia.common.utils.DensityUtils;
import com.sellavia.common.utils.IntentUtil;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.common.utils.imageload.ImageLoaderFactory;
import com.sellavia.common.view.SwipeRecyclerView;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.ImagePreviewActivity;
import com.sellavia.hoopeu.bean.BaoJingLogBean;
import com.sellavia.hoopeu.bean.ImageBean;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.dataresult.BaseData;
import com.sellavia.hoopeu.dataresult.BaseDataUtil;
import com.sellavia.hoopeu.dataresult.StringCallbackDefault;
import com.sellavia.hoopeu.view.dialog.UIDialog;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class BaoJingLogListInfoActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = BaoJingLogListInfoActivity.class.getSimpleName();

    private SwipeRecyclerView mSwipeRecyclerView;
    private CommonRecyclerAdapter mAdapter;
    /**
     * Image URLs behind the grid. getData replaces the whole list, a successful delete shrinks it,
     * and both click handlers read it to build the preview list or pick the URL to delete.
     */
    private ArrayList<String> mBeans;

    /**
     * Alarm record id taken from the intent extra "id"; both the load and the delete request send
     * it as the "id" parameter.
     */
    private String id ;
    /**
     * One time string from the response, shown under every image; it stays empty until the first
     * successful load.
     */
    private String date = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recyleviewline);
        setStatusBarLightMode();

        // id must be read before initView, because initView calls getData, which sends it.
        id = getIntentFromBundle("id");
        initView();
    }

    private void initView() {
        setBack();
        setTopTitle("视频截图");

        initSwipeRV();
        getData();
    }

    private void initSwipeRV() {
        mSwipeRecyclerView = (SwipeRecyclerView) findViewById(R.id.swipeRefreshLayout);

        mSwipeRecyclerView.getRecyclerView().setLayoutManager(new GridLayoutManager(ctx, 2));
        final int space = (int) DensityUtils.dp2px(ctx,5);
        mSwipeRecyclerView.getRecyclerView().addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Even layout positions are the left column and odd ones the right, so only the
                // outer edges are inset: position 0 gets 5dp on its left and position 1 gets 5dp
                // on its right.
                if (parent.getChildLayoutPosition(view) % 2 == 0) {
                    outRect.left = space;
                } else {
                    outRect.right = space;
                }
            }
        });

        final View view = LayoutInflater.from(ctx).inflate(R.layout.layout_empty, null);
        mSwipeRecyclerView.setEmptyView(view, "暂无数据");

        mBeans = new ArrayList<>();
        mAdapter = new CommonRecyclerAdapter<String>(ctx, R.layout.item_baojingloginfo, mBeans) {
            @Override
            public void onUpdate(BaseAdapterHelper helper, String item, int position) {

                ImageView imgIV = (ImageView) helper.getView(R.id.imgIV);

                ImageLoaderFactory.displayRoundImage(ctx, item, imgIV);

                // Every cell gets the same caption, the record-wide date, not a per-image time.
                helper.setText(R.id.timeTV, date);


            }
        };

        mSwipeRecyclerView.setAdapter(mAdapter);
        // Pull-to-refresh and load-more are both off, so the list is fetched only once, when the
        // screen opens.
        mSwipeRecyclerView.setLoadMoreEnable(false);
        mSwipeRecyclerView.setRefreshEnable(false);

        mAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {

                Bundle bundle = new Bundle();
                ArrayList<ImageBean> imgs = new ArrayList<>();
                // The preview gets the whole list wrapped as ImageBean objects plus the tapped
                // index, so it can open at that image and page through the others.
                for(int i = 0;i < mBeans.size();i ++){
                    ImageBean bean = new ImageBean();
                    bean.imgurl = mBeans.get(i);
                    imgs.add(bean);
                }
                bundle.putInt("index", position);
                bundle.putSerializable("imgs", imgs);
                IntentUtil.startActivity(ctx, ImagePreviewActivity.class, bundle);
            }
        });

        mAdapter.setOnItemLongClickListener(new CommonRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(RecyclerView.ViewHolder holder, View view, final int position) {
                // Nothing is deleted unless the confirm button is pressed; the position and URL
                // are the ones long-pressed.
                UIDialog.showCenterDialog(ctx, "是否删除该图片？", "取消", "确定", new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        delBaoJing(position,mBeans.get(position));
                    }
                });
                // Returns true to report the long press as handled.
                return true;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }

    /**
     * 获取数据
     */
    private void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);

        String Authorization = App.getInstance().getUserBean().getAuthorization();
        ((PostRequest) HttpUtils.postRequest(ctx,"http://www.alarm-service.example/app/homeCtrl/alarm")
                .params(params)
                .headers("Authorization", Authorization)).execute(new StringCallbackDefault(ctx) {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    // Parses the reply into BaoJingLogBean; its time field becomes the caption and
                    // its url list becomes the new grid contents.
                    BaseData data = BaseDataUtil.getDataObject(s, BaoJingLogBean.class);
                    if (data.isBackOK()) {
                        date = ((BaoJingLogBean)data.data).time;
                        mBeans = ((BaoJingLogBean)data.data).url;
                        mAdapter.replaceAll(mBeans);
                    } else {
                        ToastUtils.show(ctx, data.msg);
                    }
                } catch (Exception e) {
                    // Parse errors are only printed, so the grid keeps whatever it showed before.
                    e.printStackTrace();
                }
            }

            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
                // complete is placed in onAfter so the loading state ends after both success and
                // failure.
                mSwipeRecyclerView.complete();
            }
        });
    }

    /**
     * 删除截图
     */
    private void delBaoJing(final int position, String imgurl) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("url", imgurl);

        String Authorization = App.getInstance().getUserBean().getAuthorization();
        ((PostRequest) HttpUtils.postRequest(ctx,"http://www.alarm-service.example/app/homeCtrl/alarmLog/del/img")
                .params(params)
                .headers("Authorization", Authorization)).execute(new StringCallbackDefault(ctx) {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    // The delete reply carries only a status and a message, no data payload.
                    BaseData data = BaseDataUtil.getDataNull(s);
                    if (data.isBackOK()) {
                        ToastUtils.show(ctx, "删除成功");
                        // The entry is removed locally instead of reloading: deleting position 1
                        // from [a, b, c] leaves [a, c], which replaceAll then shows.
                        mBeans.remove(position);
                        mAdapter.replaceAll(mBeans);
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
