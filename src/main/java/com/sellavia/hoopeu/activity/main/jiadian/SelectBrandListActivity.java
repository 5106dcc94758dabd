/*
 * Shows a searchable, letter-indexed list of brands for the infrared appliance type chosen
 * earlier, and passes the tapped brand on to model selection. onCreate reads the appliance index,
 * device name and type from the intent and registers with the event bus. initView then builds the
 * list and asks HoopBrandUtil to load the brand array for that appliance; getBrands, subscribed on
 * the main thread under the same "getbrands" tag, receives the loaded list. mBeans keeps the full
 * list while the adapter shows either it or a filtered copy, and keyword is shared between the
 * filter and the row binder, which highlights matches.
 */
package com.sellavia.hoopeu.activity.main.jiadian;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.classic.adapter.BaseAdapterHelper;
import com.classic.adapter.CommonRecyclerAdapter;
import com.sellavia.common.utils.IntentUtil;
import com.sellavia.common.utils.StringUtils;
import com.sellavia.common.view.SwipeRecyclerView;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.bean.BrandBean;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.utils.HoopBrandUtil;
import com.sellavia.hoopeu.view.WaveSideBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 品牌列表（红外设备）
 */
public class SelectBrandListActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = SelectBrandListActivity.class.getSimpleName();
    /**
     * Used as an index into arrayRes and forwarded to the next screen; it defaults to 0 when the
     * intent lacks it.
     */
    private int selectJiaDian;//选择的家电类型 从0开始
    private WaveSideBar waveSideBar;//右侧索引

    private SwipeRecyclerView swipeRefreshLayout;//列表
    private EditText brandET;
    private String devicesName;
    private ArrayList<BrandBean> mBeans;
    private CommonRecyclerAdapter<BrandBean> mAdapter;
    /**
     * The current trimmed search text. onUpdate reads it while binding rows, so it must be set
     * before replaceAll rebinds the list.
     */
    private String keyword = "";
    /**
     * The order must match the selectJiaDian indices; an index outside 0..6 throws
     * ArrayIndexOutOfBoundsException when the brand list is requested.
     */
    private int[] arrayRes = new int[]{R.array.strs_air_brand, R.array.strs_tv_brand, R.array.strs_stb_brand,//机顶盒
            R.array.strs_iptv_brand, R.array.strs_audio_brand, R.array.strs_pjt_brand, R.array.strs_fans_brand};
    /**
     * Not used on this screen; it is only forwarded to SelectDeviceModelActivity.
     */
    private int mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectbrand);
        setStatusBarLightMode();
        selectJiaDian = getIntent().getIntExtra("selectJiaDian", 0);
        devicesName = getIntentFromBundle("devicesName");
        mType = getIntent().getIntExtra("mType", 0);
        // Registers before the load starts so the "getbrands" event can reach getBrands; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        initView();
    }

    private void initView() {
        setBack();
        setTopTitle(devicesName+"遥控器");
        initSwipeRV();
        waveSideBar = findViewById(R.id.sideBar);
        waveSideBar.setLetters(Arrays.asList(getResources().getStringArray(R.array.hoopwaveSideBarLetters)));
        waveSideBar.setOnTouchLetterChangeListener(new WaveSideBar.OnTouchLetterChangeListener() {
            @Override
            public void onLetterChange(String letter) {
                // The side bar's short label is mapped to the longer first-letters value that the
                // hot-brand rows carry.
                if (letter.equals("热门")) {
                    letter = "热门品牌";
                }
                // Scrolls only when some row matches, so a letter with no brands leaves the list
                // where it is.
                int index = getLetterIndex(letter);
                if (index != -1) {
                    ((LinearLayoutManager) swipeRefreshLayout.getRecyclerView().getLayoutManager()).scrollToPositionWithOffset(index, 0);
                }

            }
        });

        brandET = findViewById(R.id.brandET);
        brandET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field's text directly rather than the Editable argument and trims
                // surrounding spaces.
                keyword = brandET.getText().toString().trim();
                if (TextUtils.isEmpty(keyword)) {
                    mAdapter.replaceAll(mBeans);
                } else {
                    ArrayList<BrandBean> list = new ArrayList<>();
                    // A case-sensitive substring match that keeps the original order; for example,
                    // keyword "格" keeps every brand name containing that character.
                    for (int i = 0; i < mBeans.size(); i++) {
                        if (mBeans.get(i).name.contains(keyword)) {
                            list.add(mBeans.get(i));
                        }
                    }
                    mAdapter.replaceAll(list);
                }
            }
        });

        // The loading indicator stays up until getBrands hides it.
        showLoading();
        HoopBrandUtil.getBrandList(ctx, arrayRes[selectJiaDian], "getbrands");
    }

    /**
     * Does a linear scan over the adapter's current items and returns the first position whose
     * first letters equal the letter, ignoring case, or -1. Because it reads the adapter and not
     * mBeans, positions refer to the filtered list while a keyword is active.
     */
    private int getLetterIndex(String letter) {
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            if (letter.equalsIgnoreCase(mAdapter.getItem(i).getFirstLetters())) {
                return i;
            }
        }
        return -1;
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "getbrands")
    private void getBrands(ArrayList<BrandBean> list) {
        // Clearing before adding makes a repeated event replace the list rather than append to it.
        mBeans.clear();
        hideLoading();
        mBeans.addAll(list);
        mAdapter.replaceAll(mBeans);
    }

    /**
     * 初始化列表
     */
    private void initSwipeRV() {
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.getRecyclerView().setLayoutManager(new LinearLayoutManager(ctx));
        View empty = LayoutInflater.from(ctx).inflate(R.layout.layout_empty, null);
        swipeRefreshLayout.setEmptyView(empty, "暂无品牌");
        // mBeans is created here, so initSwipeRV must run before the text watcher or getBrands
        // touch it; initView calls it first.
        mBeans = new ArrayList<>();
        mAdapter = new CommonRecyclerAdapter<BrandBean>(ctx, R.layout.item_brand, mBeans) {
            @Override
            public void onUpdate(BaseAdapterHelper helper, BrandBean item, int position) {
                TextView nameTV = helper.getView(R.id.nameTV);

                String itemName = item.name;
                // Wraps each occurrence of the keyword in coloured markup from StringUtils, and
                // Html.fromHtml renders it.
                itemName = itemName.replace(keyword, StringUtils.getTextColors(keyword, "#2ebdfe"));
                nameTV.setText(Html.fromHtml(itemName));

                // A letter header is shown on the first row and on any row whose uppercased first
                // letters differ from the row above; for example, rows A, A, B show headers on
                // positions 0 and 2.
                String firstLetter = item.getFirstLetters().toUpperCase(Locale.getDefault());
                if (position == 0) {
                    helper.setText(R.id.headIV, firstLetter);
                    helper.setVisible(R.id.headIV, true);
                } else {
                    boolean visible = !firstLetter.equals(getItem(position - 1).getFirstLetters().toUpperCase(Locale.getDefault()));
                    helper.setVisible(R.id.headIV, visible);
                    helper.setText(R.id.headIV, firstLetter);
                }
            }
        };
        swipeRefreshLayout.setAdapter(mAdapter);

        swipeRefreshLayout.setRefreshEnable(false);
        swipeRefreshLayout.setLoadMoreEnable(false);
        mAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int position) {
                Bundle bundle = new Bundle();
                bundle.putInt("selectJiaDian", selectJiaDian);
                bundle.putString("brandName", mAdapter.getItem(position).name);
                bundle.putString("devicesName",devicesName);
                bundle.putInt("mType",mType);
                // Takes the index stored in the bean rather than the adapter position, so
                // filtering does not change which brand is forwarded.
                bundle.putInt("brandIndex",mAdapter.getItem(position).index);
                IntentUtil.startActivity(ctx, SelectDeviceModelActivity.class, bundle);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
