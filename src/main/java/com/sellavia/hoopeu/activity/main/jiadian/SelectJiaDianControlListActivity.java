/*
 * Shows a fixed list of seven remote-control types that is never refreshed, and opens
 * SelectBrandListActivity for the row the user taps. initSwipeRV fills mBeans with type codes and
 * labels, binds each label to a row, and wires the item click. The click reads the short name from
 * devicesName and the type from mBeans at the same position, so the two lists must stay in the
 * same order.
 */
package com.sellavia.hoopeu.activity.main.jiadian;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.classic.adapter.BaseAdapterHelper;
import com.classic.adapter.CommonRecyclerAdapter;
import com.sellavia.common.utils.IntentUtil;
import com.sellavia.common.view.SwipeRecyclerView;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.bean.TestBean;
import com.sellavia.hoopeu.common.BaseActivity;

import java.util.ArrayList;

public class SelectJiaDianControlListActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = SelectJiaDianControlListActivity.class.getSimpleName();

    private SwipeRecyclerView mSwipeRecyclerView;

    private CommonRecyclerAdapter mAdapter;
    private ArrayList<TestBean> mBeans;
    /**
     * Short device names, read by the clicked row position alongside mBeans; entry i must describe
     * the same device as mBeans entry i, and both hold seven entries.
     */
    private String[] devicesName = {"空调", "电视","机顶盒","网络电视", "音响", "投影仪", "风扇"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recyleviewline);
        setStatusBarLightMode();
        initView();
    }

    private void initView() {
        setBack();
        setTopTitle("选择遥控器类型");
        initSwipeRV();

    }

    private void initSwipeRV() {
        mSwipeRecyclerView = findViewById(R.id.swipeRefreshLayout);
        mSwipeRecyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(ctx));
        View emptyView = LayoutInflater.from(ctx).inflate(R.layout.layout_empty, null);
        mSwipeRecyclerView.setEmptyView(emptyView, "暂无设备");
        // Each bean pairs a type code, later sent as mType, with the row label; the order added
        // here is the order of the rows.
        mBeans = new ArrayList<>();
        mBeans.add(new TestBean(0xC000, "空调遥控器"));
        mBeans.add(new TestBean(0x2000, "电视遥控器"));
        mBeans.add(new TestBean(0x4000, "机顶盒遥控器"));
        mBeans.add(new TestBean(0x2100, "IPTV遥控器"));
        mBeans.add(new TestBean(0x2900, "音响遥控器"));
        mBeans.add(new TestBean(0xA000, "投影仪遥控器"));
        mBeans.add(new TestBean(0x8000, "风扇遥控器"));

        mAdapter = new CommonRecyclerAdapter<TestBean>(ctx, R.layout.item_jiadianlist, mBeans) {
            @Override
            public void onUpdate(BaseAdapterHelper helper, TestBean item, int position) {
                helper.setText(R.id.nameTV, item.name)
                ;
            }
        };
        mSwipeRecyclerView.setAdapter(mAdapter);
        // Paging and pull-to-refresh are both off because the list is built once here and never
        // reloaded.
        mSwipeRecyclerView.setLoadMoreEnable(false);
        mSwipeRecyclerView.setRefreshEnable(false);
        mAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh, View v, int position) {
                if (position != 7) {
                    Bundle bundle = new Bundle();
                    // The bundle carries three values for the brand screen: the row index as
                    // selectJiaDian, the matching short name and the bean's type code; e.g.
                    // tapping the third row sends 2, "机顶盒" and 0x4000.
                    bundle.putInt("selectJiaDian", position);
                    bundle.putString("devicesName",devicesName[(int) position]);
                    bundle.putInt("mType", mBeans.get((int) position).type);
                    IntentUtil.startActivity(ctx, SelectBrandListActivity.class,bundle);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

}
