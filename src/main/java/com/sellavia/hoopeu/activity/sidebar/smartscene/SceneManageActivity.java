/*
 * Lists the user's smart scenes in a four-column grid and opens the editor that matches each
 * scene's type. The list is fetched once when the screen is built. It is fetched again on
 * onRestart, but only if the refresh flag was set by opening an editor from an item tap or from
 * the add menu. Each fetch sends the stored authorization token and replaces the adapter contents
 * on a good reply, or shows the server message otherwise. onAfter then ends the
 * SwipeRecyclerView's loading state.
 */
package com.sellavia.hoopeu.activity.sidebar.smartscene;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.classic.adapter.BaseAdapterHelper;
import com.classic.adapter.CommonRecyclerAdapter;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.sellavia.common.net.HttpUtils;
import com.sellavia.common.utils.DensityUtils;
import com.sellavia.common.utils.IntentUtil;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.common.view.SwipeRecyclerView;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.bean.SceneBean;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.dataresult.BaseData;
import com.sellavia.hoopeu.dataresult.BaseDataUtil;
import com.sellavia.hoopeu.dataresult.StringCallbackDefault;
import com.lzy.okgo.request.GetRequest;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.simple.eventbus.EventBus;

/**
 * 文件名称：SceneManageActivity
 * <p>
 * 功能说明：智能场景管理界面
 *
 */
public class SceneManageActivity extends BaseActivity implements View.OnClickListener{

    public static final String TAG = SceneManageActivity.class.getSimpleName();

    private SwipeRecyclerView mSwipeRecyclerView;
    private CommonRecyclerAdapter mAdapter;
    private ArrayList<SceneBean> mBeans;
    /**
     * Set just before leaving for a scene editor, so that coming back to this screen reloads the
     * list once; onRestart clears it before fetching.
     */
    private boolean refresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scenemanage);

        setStatusBarLightMode();

        EventBus.getDefault().register(this);

        initView();
    }

    private void initView() {
        setBack();
        setTopTitle("智能场景");

        findViewById(R.id.addTV).setOnClickListener(this);

        initSwipeRV();

        getData();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs when the activity returns from being stopped, such as after an editor it
        // started finishes; without the flag check every return would refetch.
        if (refresh){
            refresh = false;
            getData();
        }
    }

    private void initSwipeRV() {
        mSwipeRecyclerView = (SwipeRecyclerView) findViewById(R.id.swipeRefreshLayout);
        mSwipeRecyclerView.getRecyclerView().setLayoutManager(new GridLayoutManager(ctx,4));
        mSwipeRecyclerView.getRecyclerView().setClipToPadding(false);
        int margin = 10;
        int padding = DensityUtils.dp2px(ctx, margin);
        mSwipeRecyclerView.getRecyclerView().setPadding(padding, padding, padding, padding);
        View emptyView = LayoutInflater.from(ctx).inflate(R.layout.layout_empty, null);
        mSwipeRecyclerView.setEmptyView(emptyView, "暂无场景");
        mBeans = new ArrayList<>();
        // Item side in pixels is the screen width minus six paddings, split into four columns; at
        // 1080 px wide with a 10 dp padding of 30 px, (1080 - 180) / 4 = 225.
        final int wight = (int) ((DensityUtils.getScreenWidth(ctx) - padding*6)/4f);
        mAdapter = new CommonRecyclerAdapter<SceneBean>(ctx, R.layout.item_scene, mBeans) {
            @Override
            public void onUpdate(BaseAdapterHelper helper, SceneBean item, int position) {
                helper.setText(R.id.nameTV, item.name);
                ImageView imgIV = helper.getView(R.id.imgIV);
                // Each bind sets the image view to a square of wight pixels per side, replacing
                // the layout params from the item layout.
                imgIV.setLayoutParams(new LinearLayout.LayoutParams(wight, wight));
            }
        };
        mSwipeRecyclerView.setAdapter(mAdapter);
        // Paging and pull-to-refresh are both off, so reloads come only from the getData calls in
        // initView and onRestart.
        mSwipeRecyclerView.setLoadMoreEnable(false);
        mSwipeRecyclerView.setRefreshEnable(false);

        mAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                // The flag is set even for a type other than 1, 2 or 3; in that case nothing is
                // started, but the list still reloads on the next restart.
                refresh = true;
                Bundle bundle = new Bundle();
                // The editor receives the scene id and name so it opens the existing scene: type 1
                // goes to the condition editor, 2 to the voice editor and 3 to the timer editor.
                bundle.putString("sceneId", mBeans.get(position).id);
                bundle.putString("sceneName", mBeans.get(position).name);
                if ("1".equals(mBeans.get(position).type)) {//条件场景
                    IntentUtil.startActivity(ctx, CreateConditionSceneActivity2.class, bundle);
                } else if ("2".equals(mBeans.get(position).type)) {//语音场景
                    IntentUtil.startActivity(ctx, CreateVoiceSceneActivity2.class, bundle);
                } else if ("3".equals(mBeans.get(position).type)) {//定时场景
                    IntentUtil.startActivity(ctx, CreateTimerSceneActivity.class, bundle);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addTV:
                showSceneSelect();
                break;
        }

    }

    private void showSceneSelect(){
        final String[] stringItem = {"条件场景", "语音场景", "定时场景"};
        final ActionSheetDialog dialog = new ActionSheetDialog(ctx, stringItem, null);
        dialog.itemTextColor(ContextCompat.getColor(ctx, R.color.tv_gray51));//选项文字颜色
        dialog.isTitleShow(false).show();

        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                refresh = true;
                if (position == 0){//条件场景
                    IntentUtil.startActivity(ctx, CreateConditionSceneActivity2.class);
                }else if (position == 1){//语音场景
                    IntentUtil.startActivity(ctx, CreateVoiceSceneActivity2.class);
                }else if (position == 2){//定时场景
                    IntentUtil.startActivity(ctx, CreateTimerSceneActivity.class);
                }
            }
        });
    }

    /**
     * Loads the whole scene list with an empty query map and the user's token as the Authorization
     * header; there is no paging.
     */
    private void  getData(){
        HashMap<String, String> params = new HashMap<>();
        String token = App.getInstance().getUserBean().getAuthorization();
        GetRequest  getRequest = (GetRequest) HttpUtils.getRequest(ctx, "https://api.service.example/app/scene/list").params(params)
                .headers("Authorization", token);
        getRequest.execute(new StringCallbackDefault(ctx) {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    BaseData basedata = BaseDataUtil.getDataArray(s, SceneBean.class);
                    // Only a successful reply replaces the list. mBeans is pointed at the parsed
                    // list too, because the item click handler indexes mBeans by adapter position.
                    if (basedata.isBackOK()){
                        mBeans = (ArrayList<SceneBean>) basedata.data;
                        mAdapter.replaceAll(mBeans);

                    } else {
                        ToastUtils.show(ctx, basedata.msg);
                    }
                } catch (Exception e) {
                    // Parse errors are printed and shown to the user. The list shown before is left as it was.
                    e.printStackTrace();
                    ToastUtils.show(ctx, "数据解析失败");
                }
            }

            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
                // onAfter runs once the request has ended, whether it succeeded or not, so the
                // list view's loading state is closed in both cases.
                mSwipeRecyclerView.complete();
            }
        });
    }

}
