/*
 * Shows the home tab: one Fg_Device page per room fetched over HTTP, a round header image for the
 * selected room, and a battery readout. getMainDeviceRoom loads the rooms into mBeans, and
 * updateUI rebuilds the pager, tabs and header from them. mBeans stays index-aligned with the
 * pages, and the page listener, header click and setCurrentCacheRoom rely on that. Tapping the
 * header picks or shoots a photo and uploads it, and the "uploadToQiniu" event then records it on
 * the server for uploadRoomId. Each room load also requests the battery level over MQTT, which
 * comes back as "query_power_re".
 */
package com.sellavia.hoopeu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.sellavia.common.adapter.MyFragmentAdapter;
import com.sellavia.common.net.HttpUtils;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.common.utils.imageload.ImageLoaderFactory;
import com.sellavia.common.view.NoScrollViewPager;
import com.sellavia.common.view.RoundImageView;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.MainActivity;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.bean.RobotBean;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.common.BaseFragment;
import com.sellavia.hoopeu.dataresult.BaseData;
import com.sellavia.hoopeu.dataresult.BaseDataUtil;
import com.sellavia.hoopeu.dataresult.StringCallbackDefault;
import com.sellavia.hoopeu.engine.MqttEngine;
import com.sellavia.hoopeu.utils.HttpService;
import com.sellavia.hoopeu.utils.JSONUtil;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class Tab_Main extends BaseFragment implements View.OnClickListener {
    public static final String TAG = Tab_Main.class.getSimpleName();
    /**
     * Checked in onActivityResult together with result code 1004, while REQUEST_CODE_PREVIEW is
     * paired with result code 1005.
     */
    public static final int REQUEST_CODE_SELECT = 100;
    public static final int REQUEST_CODE_PREVIEW = 101;

    /**
     * Returns the fragment already added under TAG in the activity's fragment manager and creates
     * one only when none exists, so a recreated activity reuses it.
     */
    public static Tab_Main newInstance(BaseActivity act) {
        Tab_Main tab = (Tab_Main) act.getSupportFragmentManager().findFragmentByTag(TAG);
        if (null == tab) {
            tab = new Tab_Main();
        }
        return tab;
    }
    private ImageView batteryIV;
    private TextView batteryTV;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tabfg_main, container, false);
    }

    @Override
    protected void findViewId() {
        //注册eventBus
        EventBus.getDefault().register(this);
    }

    public NoScrollViewPager mViewPager = null;
    private TabLayout mTabStrip = null;
    private ArrayList<Fragment> mFragments = null;
    private MyFragmentAdapter mAdapter = null;
    private ArrayList<String> mTitle = null;
    private RoundImageView headIV;
    private ArrayList<RobotBean> mBeans;
    private String uploadRoomId;

    @Override
    protected void init() {
        mViewPager = (NoScrollViewPager) getView().findViewById(R.id.viewPager);
        mTabStrip = (TabLayout) getView().findViewById(R.id.tl);
        getView().findViewById(R.id.menuIV).setOnClickListener(this);

        headIV = (RoundImageView) getView().findViewById(R.id.headIV);
        headIV.setOnClickListener(this);
        mBeans = new ArrayList<>();
        mFragments = new ArrayList<>();
        mTitle = new ArrayList<>();
        //电池显示
        batteryIV = (ImageView) getView().findViewById(R.id.batteryIV);
        batteryTV = (TextView) getView().findViewById(R.id.batteryTV);
        mAdapter = new MyFragmentAdapter(getChildFragmentManager(), mFragments, mTitle);
        mViewPager.setAdapter(mAdapter);
        // mFragments is still empty here, so the pager starts with no pages; updateUI sets the
        // real limit once the rooms arrive.
        mViewPager.setOffscreenPageLimit(mFragments.size());
        mTabStrip.setupWithViewPager(mViewPager);
        // Runs asynchronously; the pager gets pages only when the HTTP reply arrives.
        getMainDeviceRoom();

        // 页面切换滚动监听
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                //切换到对应房间的背景图片
                ImageLoaderFactory.displayRoundImage(ctx, mBeans.get(position).image, headIV, 4, R.mipmap.head_menubg);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Set by the updateRooms event and cleared in onResume, so room changes made elsewhere cause
     * one reload when this tab is shown again.
     */
    private boolean refresh;

    @Override
    public void onResume() {
        super.onResume();
        if (refresh) {
            refresh = false;
            getMainDeviceRoom();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menuIV:
                ((MainActivity) ctx).mDrewerLayout.openDrawer(Gravity.START, true);
                break;
            case R.id.headIV://设置头像
                // No rooms have loaded yet, so there is no current room to attach an image to.
                if (mBeans.size() == 0) {
                    return;
                }
                String roomId = mBeans.get(mViewPager.getCurrentItem()).roomId;
                if(TextUtils.isEmpty(roomId)){
                    ToastUtils.show(ctx,"房间id为空");
                    return;
                } else if("0".equals(roomId)){
                    ToastUtils.show(ctx,"默认房间不能更换图片");
                    return;
                }
                // Kept because the upload finishes later; updateMainImg uses it even if the user
                // has swiped to another room by then.
                uploadRoomId = roomId;
                showSelectAlbum();
                break;
        }
    }

    private void showSelectAlbum() {
        final String[] items = {"拍照", "从相册选择"};
        final ActionSheetDialog dialog = new ActionSheetDialog(ctx, items, null);
        dialog.itemTextColor(ContextCompat.getColor(ctx, R.color.tv_gray51));
        dialog.isTitleShow(false).show();
        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                // Single selection with cropping, so onActivityResult only uses the first returned
                // item.
                ImagePicker.getInstance().setMultiMode(false);
                ImagePicker.getInstance().setCrop(true);
                // Both choices return under REQUEST_CODE_SELECT; they differ only in the TAKE
                // extra.
                if (position == 0) {//拍照
                    Intent intent = new Intent(ctx, ImageGridActivity.class);
                    intent.putExtra("TAKE", true); // 是否是直接打开相机
                    startActivityForResult(intent, REQUEST_CODE_SELECT);
                } else {//从相册选择
                    Intent intent = new Intent(ctx, ImageGridActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_SELECT);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1004 reads "extra_result_items" and result 1005 reads "extra_image_items", each
        // only with its matching request code; every other combination is ignored.
        if (resultCode == 1004) {
            //添加图片返回
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images != null && images.size() > 0) {
                    ImageLoaderFactory.displayImage(ctx,"file://" + images.get(0).path,headIV);
                    //上传七牛云文件
                    uploadToQiniu(images.get(0).path);
                }
            }
        } else if (resultCode == 1005) {
            //预览图片返回
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                ArrayList<ImageItem> bean = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
                if (bean != null && bean.size() > 0) {
                    ImageLoaderFactory.displayImage(ctx,"file://" + bean.get(0).path,headIV);
                    //上传七牛云
                    uploadToQiniu(bean.get(0).path);
                }
            }
        }
    }
    private void uploadToQiniu(String path) {
        // The tag "uploadToQiniu" is the one updateMainImg subscribes to. ctx is cast to
        // BaseActivity, so the host must be one.
        HttpService.getInstance().uploadToQiniu((BaseActivity) ctx, "uploadToQiniu", path);
    }

    /**
     * 房间有更新，下次显示时刷新
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "updateRooms")
    private void updateRooms(String name) {
        // Only flags a reload; the payload is unused.
        refresh = true;
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "device_startMain")
    private void deviceStart(String name) {
        // Reloads rooms and battery immediately, unlike updateRooms, which waits for onResume.
        getMainDeviceRoom();
    }

    /**
     * 上传七牛云成功，更换主界面图片
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "uploadToQiniu")
    private void updateMainImg(String imagePath) {
        Map map = new HashMap();
        map.put("indexImage",imagePath);
        // The room is the one whose image was tapped when the picker was opened; the bean's image
        // is changed before the request, so switching pages shows the new image even if the server
        // call fails.
        map.put("roomId",uploadRoomId);
        for (RobotBean bean : mBeans) {
            if (TextUtils.equals(uploadRoomId, bean.roomId)) {
                bean.image = imagePath;
            }
        }
        // The reply only produces a toast, either for success or with the server's msg; parse
        // errors are printed, and the locally changed image stays either way.
        String token = App.getInstance().getUserBean().getAuthorization();
        HttpUtils.postRequest(ctx, "https://api.robot.example/app/user/updateIndexImage").params(map).headers("Authorization", token).execute(new StringCallbackDefault((BaseActivity) ctx) {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    BaseData data = BaseDataUtil.getDataString(s);
                    if (data.isBackOK()) {//请求成功
                        ToastUtils.show(ctx, "修改成功");
                    } else {
                        ToastUtils.show(ctx, data.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 切换房间
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "MainSelectRoom")
    private void selectRoom(String id) {
        //防止空指针，第一次加载不能切换
        if (mBeans == null) {
            return;
        }
        //切换房间
        int position;
        // Selects the first room whose id matches; if none matches, the current page is unchanged.
        for (int i = 0; i < mBeans.size(); i++) {
            if (id.equals(mBeans.get(i).roomId)) {
                position = i;
                mViewPager.setCurrentItem(position);
                break;
            }
        }
    }

    /**
     * 缓存当前的id和name
     */
    public void setCurrentCacheRoom() {
        // Needs at least one loaded room; with an empty mBeans, get(current) throws
        // IndexOutOfBoundsException.
        int current = mViewPager.getCurrentItem();
        App.getInstance().roomID = mBeans.get(current).roomId;
        App.getInstance().roomName = mBeans.get(current).roomName;
    }

    /**
     * 按房间列表重建页面
     */
    private void updateUI(ArrayList<RobotBean> beans) {
        //删除原有的控件
        if (mFragments != null && mFragments.size() > 0) {
            // Old pages are removed first. executePendingTransactions applies the removal now,
            // before the new adapter adds pages, and commitAllowingStateLoss allows this after
            // state has been saved.
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            for (Fragment frag : mFragments) {
                ft.remove(frag);
            }
            ft.commitAllowingStateLoss();
            getChildFragmentManager().executePendingTransactions();
        }
        //重新添加控件
        mTitle.clear();
        mFragments.clear();
        int position = 0;
        // temp keeps the first room flagged isDefault "1". For example, flags "0","1","1" give
        // position 1, and with no flag the position stays 0.
        int temp = -1;
        for (int i = 0; i < beans.size(); i++) {
            mTitle.add(beans.get(i).roomName);
            mFragments.add(Fg_Device.newInstance(i, beans.get(i).roomId));
            if(temp == -1){
                if("1".equals(beans.get(i).isDefault)){
                    temp = i;
                }
            }
        }
        if(temp != -1){
            position = temp;
        }
        mAdapter = new MyFragmentAdapter(getChildFragmentManager(), mFragments, mTitle);
        mViewPager.setAdapter(mAdapter);
        // The offscreen limit equals the room count, so every room page stays alive while swiping.
        mViewPager.setOffscreenPageLimit(mFragments.size());
        mViewPager.setCurrentItem(position);
        mTabStrip.setupWithViewPager(mViewPager);
        //设置背景图片
        if(beans.size() > 0){
            ImageLoaderFactory.displayRoundImage(ctx, beans.get(position).image, headIV, 4, R.mipmap.head_menubg);
        }
    }

    /**
     * 获取房间
     */
    public void getMainDeviceRoom() {
        //请求电量
        getBattery();

        Map map = new HashMap();
        String token = App.getInstance().getUserBean().getAuthorization();
        HttpUtils.postRequest(ctx, "https://api.robot.example/app/room/home").params(map).headers("Authorization", token).execute(new StringCallbackDefault((BaseActivity) ctx) {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    BaseData data = BaseDataUtil.getDataArray(s, RobotBean.class);
                    if (data.isBackOK()) {//请求成功
                        //必须刷新控件
                        mBeans = (ArrayList) data.data;
                        updateUI(mBeans);
                    } else {
                        ToastUtils.show(ctx, data.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //注销eventBus
        EventBus.getDefault().unregister(this);
    }

    /**
     * 请求电量
     */
    private void getBattery() {
        JSONObject json = new JSONObject();
        json.put("token", App.getInstance().getUserBean().getAuthorization());
        json.put("msg_type", "query_power");
        json.put("device_id", App.getInstance().getUserBean().getDeviceId());
        json.put("user_id", App.getInstance().getUserBean().getPhone());
        // The reply to this query arrives as the query_power_re event handled by getBatteryBack.
        MqttEngine.getInstance(ctx).publishLimit(json.toJSONString(), "hoopeu_device");
    }

    /**
     * 接收电池返回
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "query_power_re")
    private void getBatteryBack(String result) {
        //电池状态
        JSONObject object = JSONUtil.parseObject(result, JSONObject.class);
        if (object == null) {
            return;
        }
        JSONObject m = object.getJSONObject("msg");
        if (m == null) {
            return;
        }
        // getIntValue yields 0 when power is missing, so such a reply shows 0%. Values outside
        // 0..100 are dropped, and the views keep their last state.
        int power = m.getIntValue("power");
        if (power < 0 || power > 100) {
            return;
        }
        batteryIV.setVisibility(View.VISIBLE);
        batteryTV.setVisibility(View.VISIBLE);
        // Integer division picks the icon: 45 gives index 4 (battery_40), 100 gives 10
        // (battery_100), and 5 gives 0 (battery_10).
        batteryIV.setImageResource(battery[power / 10]);
        batteryTV.setText(power + "%");
        int blue = ContextCompat.getColor(ctx, R.color.tv_blue);
        int red = ContextCompat.getColor(ctx, R.color.tv_red);
        // Below 30 the text is red; exactly 30 is already blue.
        batteryTV.setTextColor(power < 30 ? red : blue);
    }

    /**
     * Eleven entries, so power / 10 for 0..100 always has an icon; indices 0 and 1 both use
     * battery_10.
     */
    private int[] battery = new int[]{R.mipmap.battery_10,
            R.mipmap.battery_10, R.mipmap.battery_20,
            R.mipmap.battery_30, R.mipmap.battery_40,
            R.mipmap.battery_50, R.mipmap.battery_60,
            R.mipmap.battery_70, R.mipmap.battery_80,
            R.mipmap.battery_90, R.mipmap.battery_100};
}
