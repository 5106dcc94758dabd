/*
 * Shows the device's gallery images in a two-column grid, fetched from the gallery endpoint twenty
 * at a time with the user's Authorization token. One page counter is shared by the initial load,
 * pull-to-refresh and load-more. Refresh resets it to 1, load-more increments it before the
 * request, and failed requests step it back so the same page is asked for again. mBeans holds
 * every loaded item and is pushed to the adapter after each change; tapping opens a preview of all
 * loaded images, and long-pressing offers server-side delete or saving the image on a worker
 * thread.
 */
package com.sellavia.hoopeu.activity.main.look;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.classic.adapter.BaseAdapterHelper;
import com.classic.adapter.CommonRecyclerAdapter;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.sellavia.common.net.HttpUtils;
import com.sellavia.common.utils.DateUtil;
import com.sellavia.common.utils.DensityUtils;
import com.sellavia.common.utils.IntentUtil;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.common.utils.imageload.ImageLoaderFactory;
import com.sellavia.common.view.SwipeRecyclerView;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.ImagePreviewActivity;
import com.sellavia.hoopeu.bean.ImageBean;
import com.sellavia.hoopeu.bean.VideoAlbumBean;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.dataresult.BaseData;
import com.sellavia.hoopeu.dataresult.BaseDataUtil;
import com.sellavia.hoopeu.dataresult.StringCallbackDefault;
import com.sellavia.hoopeu.utils.FileUtils;
import com.lzy.okgo.request.GetRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class VideoAlbumActivity extends BaseActivity implements View.OnClickListener{


    public static final String TAG = VideoAlbumActivity.class.getSimpleName();
    private SwipeRecyclerView mSwipeRecyclerView;

    /**
     * On a first-page result this list is replaced by the server's list rather than cleared, so
     * the adapter is always refreshed through replaceAll instead of relying on the list it was
     * built with.
     */
    private ArrayList<VideoAlbumBean> mBeans;
    private CommonRecyclerAdapter mAdapter;
    /**
     * 1-based number of the page most recently requested; getData reads it when building the
     * request and when merging the result.
     */
    private int page = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recyleviewline);
        setStatusBarLightMode();
        initView();
    }

    private void initView() {
        setBack();
        setTopTitle("图片");
        initSwipeRV();
        // Only this first load passes true to show the request dialog; refresh and load-more pass
        // false and rely on the list's own indicator.
        getData(true);
    }
    private void initSwipeRV() {
        mSwipeRecyclerView = findViewById(R.id.swipeRefreshLayout);
        mSwipeRecyclerView.getRecyclerView().setLayoutManager(new GridLayoutManager(ctx, 2));
        //添加分割线
        final int space = DensityUtils.dp2px(ctx, 5);
        mSwipeRecyclerView.getRecyclerView().addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Even positions are the left column and odd the right, so the 5 dp gap goes on
                // the outer edges only: position 0 gets left = space, position 3 gets right =
                // space.
                if (parent.getChildLayoutPosition(view) % 2 == 0) {
                    outRect.left = space;
                }else {
                    outRect.right = space;
                }
            }
        });
        View emptyView = LayoutInflater.from(ctx).inflate(R.layout.layout_empty, null);
        mSwipeRecyclerView.setEmptyView(emptyView, "暂无数据");

        mBeans = new ArrayList<>();
        mAdapter = new CommonRecyclerAdapter<VideoAlbumBean>(ctx, R.layout.item_baojingloginfo, mBeans) {
            @Override
            public void onUpdate(BaseAdapterHelper helper, VideoAlbumBean bean, int position) {
                ImageView imgIV = (ImageView) helper.getView(R.id.imgIV);
                ImageLoaderFactory.displayRoundImage(ctx, bean.url, imgIV);
                helper.setText(R.id.timeTV, DateUtil.stamp2DateMs(bean.createTime, "yyyy-MM-dd HH:mm:ss"));
            }
        };
        mSwipeRecyclerView.setAdapter(mAdapter);
        mSwipeRecyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // page changes inside the delayed runnable, so it is updated only when the
                        // request is actually sent, 500 ms after the pull (100 ms for load-more).
                        page = 1;
                        getData(false);
                    }
                }, 500);
            }

            @Override
            public void onLoadMore() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page+=1;
                        getData(false);
                    }
                }, 100);
            }
        });
        //点击
        mAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int position) {
                Bundle bundle = new Bundle();
                // The preview gets the URLs of all loaded items so it can page through them,
                // starting at the tapped position.
                ArrayList<ImageBean> list = new ArrayList<>();
                for (int i=0;i<mBeans.size();i++) {
                    ImageBean bean = new ImageBean();
                    bean.imgurl = mBeans.get(i).url;
                    list.add(bean);
                }
                bundle.putInt("index", position);
                bundle.putSerializable("imgs", list);
                IntentUtil.startActivity(ctx, ImagePreviewActivity.class, bundle);
            }
        });
        //长按
        mAdapter.setOnItemLongClickListener(new CommonRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(RecyclerView.ViewHolder viewHolder, View view, int position) {
                // position indexes mBeans directly, which holds because every change to mBeans is
                // followed by replaceAll on the adapter.
                showSelectDialog(position, mBeans.get(position).id, mBeans.get(position).url);
                return true;
            }
        });
    }

    private void showSelectDialog(int index, String id, String url) {
        final String[] stringItems = {"删除", "保存到本地SD卡"};
        final ActionSheetDialog dialog = new ActionSheetDialog(ctx, stringItems, null);
        dialog.itemTextColor(ContextCompat.getColor(ctx, R.color.tv_gray51))
                .isTitleShow(false)
                .show();
        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                dialog.dismiss();
                // Item 0 deletes; any other item saves the image.
                if (position == 0) {
                    delImg(index, id);
                }else {
                    download(url);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    private void getData(boolean isShowDialog) {
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", App.getInstance().getUserBean().getDeviceId());
        // page is sent as a string together with a fixed limit of 20, so page 3 covers items 41 to
        // 60.
        params.put("page", ""+page);
        params.put("limit", "20");
        String token = App.getInstance().getUserBean().getAuthorization();
        HttpUtils.getRequest(ctx, "http://www.robot-vendor.example/app/gallery")
                .params(params)
                .headers("Authorization", token)
                .execute(new StringCallbackDefault(ctx, isShowDialog) {
                    @Override
                    public void onAfter(String s, Exception e) {
                        super.onAfter(s, e);
                        // Called after the request ends; when it carries an exception, page is
                        // stepped back so the next load-more repeats it. Example: loading page 3
                        // fails, page becomes 2, and the next load-more asks for 3 again.
                        // complete() then stops the refresh or load-more indicator in every case.
                        if (e != null && page > 1) {
                            page -= 1;
                        }
                        mSwipeRecyclerView.complete();
                    }

                    @Override
                    public void onSuccess(String response, Call call, Response response1) {
                        try {
                            BaseData baseData = BaseDataUtil.getDataArray(response, VideoAlbumBean.class);
                            if (baseData.isBackOK()) {
                                // Page 1 replaces the whole list, covering both the first load and
                                // pull-to-refresh; later pages append to what is already loaded.
                                if (page == 1) {
                                    mBeans = (ArrayList<VideoAlbumBean>) baseData.data;
                                }else {
                                    mBeans.addAll((Collection<VideoAlbumBean>) baseData.data);
                                }
                                mAdapter.replaceAll(mBeans);
                                // Receives the current page and the size of this batch alone, not
                                // the total loaded.
                                mSwipeRecyclerView.loadMoreType(mSwipeRecyclerView, page, ((ArrayList<VideoAlbumBean>) baseData.data).size());
                            }else {
                                // A server-reported failure also rolls page back, keeping it at 1
                                // or above.
                                if (page > 1) {
                                    page -= 1;
                                }
                                ToastUtils.show(ctx, baseData.msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (page > 1) {
                                page -= 1;
                            }
                            ToastUtils.show(ctx, "加载失败");
                        }
                    }
                });
    }

    /**
     * index is the position captured at long-press; on success that row is removed locally without
     * reloading, so it assumes mBeans has not changed since the dialog opened.
     */
    private void delImg(int index, String id) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        String token = App.getInstance().getUserBean().getAuthorization();
        HttpUtils.getRequest(ctx, "http://www.robot-vendor.example/app/gallery/del")
                .params(params)
                .headers("Authorization", token)
                .execute(new StringCallbackDefault(ctx) {
                    @Override
                    public void onSuccess(String response, Call call, Response response1) {
                        try {
                            // Only the success flag and message of this response are used; the
                            // parsed data is ignored.
                            BaseData baseData = BaseDataUtil.getDataArray(response, VideoAlbumBean.class);
                            if (baseData.isBackOK()) {
                                mBeans.remove(index);
                                mAdapter.replaceAll(mBeans);
                            }else {
                                ToastUtils.show(ctx, baseData.msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void download(final String url) {//网络图片地址
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Glide's get() blocks until the download finishes, which is why this runs on
                    // its own thread; SIZE_ORIGINAL fetches the image at full resolution.
                    File file = Glide.with(ctx)
                            .load(url)
                            .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                    final String msg;
                    if (file!=null) {
                        // A millisecond timestamp names the file, so each save creates a new file
                        // in the download folder.
                        String imgPath = System.currentTimeMillis() + ".jpg";
                        File destFile = new File(FileUtils.getDownLoadPath(), imgPath);
                        msg = FileUtils.copyFile(file, destFile, false) ? "保存至" + destFile.getAbsolutePath() : "图片保存失败";
                    }else {
                        msg = "图片保存失败";
                    }
                    // Toasts must be shown on the UI thread, so the result message is posted back
                    // there; a null file and any exception both report failure.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(ctx, msg);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(ctx, "图片保存失败");
                        }
                    });
                }
            }
        }).start();
    }
}
