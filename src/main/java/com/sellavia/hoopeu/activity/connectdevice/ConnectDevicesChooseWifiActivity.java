/*
 * Lets the user pick a nearby Wi-Fi network and hands the choice back to the screen that opened
 * it. The permission request runs when the screen opens and again on each tap of the top-right
 * refresh action. It asks for location and Wi-Fi-state permissions through Acp. Once they are
 * granted, sortScaResult turns Wi-Fi on if needed, reads the scan results, turns each one into a
 * WifiBean and pushes the list into the adapter. Tapping a row finishes the screen with result
 * code 10 and the chosen WifiBean in the "wifiBean" extra. ConnectDevicesWifiActivity reads that
 * extra when both the request code and the result code are 10.
 */
package com.sellavia.hoopeu.activity.connectdevice;

import android.Manifest;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.classic.adapter.BaseAdapterHelper;
import com.classic.adapter.CommonRecyclerAdapter;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.common.view.SwipeRecyclerView;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.bean.WifiBean;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.utils.JSONUtil;
import com.sellavia.hoopeu.utils.WifiSupport;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 类 名：选择WIFI
 */
public class ConnectDevicesChooseWifiActivity extends BaseActivity implements View.OnClickListener{
    public static final String TAG = ConnectDevicesChooseWifiActivity.class.getSimpleName();

    private SwipeRecyclerView mSwipeRecyclerView;
    /**
     * Backs the adapter and is the list that click positions index into, so it must stay in step
     * with what the adapter shows; each scan clears and refills it.
     */
    private ArrayList<WifiBean> mBeans ;
    private CommonRecyclerAdapter mAdapter ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recyleviewline);
        setStatusBarLightMode();
        initView();
        // Scanning starts from the permission callback, so the list stays empty until the user
        // grants access.
        premissionRequst();
    }


    /**
     * 初始化视图
     */
    private void initView() {
        setBack();
        setTopTitle("选择网络");

        // Taps on the refresh action arrive in onClick, which reacts only to the view with id
        // tb_rtv.
        setTopRightTitle("刷新").setOnClickListener(this);
        initSwipeRV();
    }




    private void initSwipeRV() {
        mSwipeRecyclerView = (SwipeRecyclerView) findViewById(R.id.swipeRefreshLayout);
        // 初始化RecyclerView
        mSwipeRecyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(ctx));
        // 设置空数据时显示的视图
        View emptyView = LayoutInflater.from(ctx).inflate(R.layout.layout_empty, null);
        // The empty view with its message is shown while mBeans holds no entries, for example
        // before permissions are granted or when a scan finds nothing.
        mSwipeRecyclerView.setEmptyView(emptyView,"暂无网络");

        //初始化 数据
        mBeans = new ArrayList<>();
        mAdapter = new CommonRecyclerAdapter<WifiBean>(ctx,R.layout.item_wifi,mBeans) {
            @Override
            public void onUpdate(BaseAdapterHelper helper, WifiBean item, int position) {
                // Each row shows only the network name; capabilities and level are carried in the
                // bean but not displayed.
                helper.setText(R.id.wifiNameTV, item.getWifiName());
            }
        };

        mSwipeRecyclerView.setAdapter(mAdapter);
        // 设置是否可以加载
        mSwipeRecyclerView.setLoadMoreEnable(false);
        // 设置是否允许下拉刷新功能
        mSwipeRecyclerView.setRefreshEnable(false);

        mAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View v, int position) {
                Intent intent = new Intent();
                // The cast needs WifiBean to be Serializable. The receiving screen casts the extra
                // back to WifiBean through getSerializableExtra.
                intent.putExtra("wifiBean", (Serializable) mBeans.get(position));
                // The caller accepts the selection only when this result code and its request code
                // are both 10.
                setResult(10, intent);
                finish();
            }
        });

    }

    @Override
    public void onClick(View v) {
       if(v.getId()==R.id.tb_rtv) {
           // The spinner shown here is hidden at the start of premissionRequst, which runs 500 ms
           // later on the main thread.
           showLoading();
           new Handler().postDelayed(new Runnable() {
               @Override
               public void run() {
                   premissionRequst();
               }
           },500);
       }
    }

    /**
     * 请求权限
     */
    private void premissionRequst() {
        // Hides the spinner started by a refresh tap; on the first call from onCreate nothing is
        // showing.
        hideLoading();
          Acp.getInstance(this).request(new AcpOptions.Builder()
                .setPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_WIFI_STATE)
                .build(), new AcpListener() {
            @Override
            public void onGranted() {
                // Runs only when every requested permission is granted; any denial goes to
                // onDenied instead and the list is left as it was.
                sortScaResult();
            }

            @Override
            public void onDenied(List<String> permissions) {
                // The toast text starts with the list of denied permission names, for example
                // "[android.permission.ACCESS_FINE_LOCATION]".
                ToastUtils.show(ctx,permissions.toString() + "权限拒绝");
            }
        });
    }

    public   void sortScaResult() {
        if (!WifiSupport.isOpenWifi(ctx)){
            // Wi-Fi is switched on before the scan results are read, so that results are not
            // requested while the radio is off.
            WifiSupport.openWifi(ctx);
        }
        List<ScanResult> results =   WifiSupport.getWifiScanResult(this);
        // The raw results are passed through WifiSupport.noSameName before any bean is built from
        // them.
        results = WifiSupport.noSameName(results);
        mBeans.clear();
        System.out.println("----------" + JSONUtil.toJSON (results));
        for(int i=0;i<results.size();i++) {
            WifiBean wifiBean = new WifiBean();
            wifiBean.setWifiName(results.get(i).SSID);
            // Every scanned entry starts with state "0".
            wifiBean.setState("0");
            wifiBean.setCapabilities(results.get(i).capabilities);
            // The signal level is stored as text; a level of -55 becomes "-55".
            wifiBean.setLevel(""+results.get(i).level);
            mBeans.add(wifiBean);
            //排序
            Collections.sort(mBeans);
        }
        // The adapter receives mBeans itself, which keeps row positions equal to indexes in mBeans
        // for the click handler.
        mAdapter.replaceAll(mBeans);
        System.out.println("----------" + JSONUtil.toJSON (mBeans));
    }






}
