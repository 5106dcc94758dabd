/*
 * Hosts three message pages in a ViewPager with a tab label for each, and makes sure a PlayService
 * is bound and cached in AppCache. Page 0 holds Fg_LiuYan("0"), page 1 holds Fg_LiuYan("2") and
 * page 2 holds Fg_LiuYan("1"), so the page index and the fragment argument differ for the last
 * two. Tab clicks move the pager, and onPageSelected keeps exactly one tab selected for the page
 * on screen. A "type" extra of "2" opens the screen on page 2.
 */
package com.sellavia.hoopeu.activity.main.liuyan;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.sellavia.common.adapter.MyFragmentAdapter;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.fragment.liuyan.Fg_LiuYan;
import com.sellavia.hoopeu.service.PlayService;
import com.sellavia.hoopeu.utils.AppCache;

import java.util.ArrayList;

/**
 * 留言记录
 */
public class LiuYanRecordActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    public static final String TAG = LiuYanRecordActivity.class.getSimpleName();
    private ViewPager mViewPager;

    /**
     * Filled from the "type" extra in onCreate before initView runs, because initViewPager reads
     * it to choose the starting page.
     */
    private String type = "";

    private TextView sendLiuYan;
    private TextView voiceLiuYan;
    private TextView receiveLiuYan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liuyanrecord);
        setStatusBarLightMode();
        type = getIntentFromBundle("type");
        initView();
    }

    /**
     * Set only when this activity binds the service itself, so onDestroy unbinds only a connection
     * that this activity made.
     */
    protected PlayServiceConnection mPlayServiceConnection;

    private void initView() {
        setBack();

        sendLiuYan = (TextView) findViewById(R.id.sendLiuYan);
        receiveLiuYan = (TextView) findViewById(R.id.receiveLiuYan);
        voiceLiuYan = (TextView) findViewById(R.id.voiceLiuYan);
        sendLiuYan.setOnClickListener(this);
        voiceLiuYan.setOnClickListener(this);
        receiveLiuYan.setOnClickListener(this);

        // These start on page 0. The jump to page 2 in initViewPager moves them through onPageSelected.
        sendLiuYan.setSelected(true);
        voiceLiuYan.setSelected(false);
        receiveLiuYan.setSelected(false);

        initViewPager();


        // Binds only when no service is cached yet; onServiceConnected then stores the service in
        // AppCache, where the receiver screen's play code looks it up.
        if (AppCache.getPlayService() == null) {
            Intent newIntent = new Intent();
            newIntent.setClass(this, PlayService.class);
            mPlayServiceConnection = new PlayServiceConnection();
            bindService(newIntent, mPlayServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }


    private void initViewPager() {
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(Fg_LiuYan.newInstance("0")); //发送的留言
        fragmentList.add(Fg_LiuYan.newInstance("2")); //录制语音
        fragmentList.add(Fg_LiuYan.newInstance("1")); //收到的留言

        MyFragmentAdapter adapter = new MyFragmentAdapter(getSupportFragmentManager(), fragmentList, new ArrayList<String>());
        mViewPager.setAdapter(adapter);
        // A limit equal to the page count, 3 here, keeps every page's fragment alive while the
        // user swipes between tabs.
        mViewPager.setOffscreenPageLimit(fragmentList.size());
        mViewPager.addOnPageChangeListener(this);

        // Any other type, including an empty or missing one, leaves the pager on page 0.
        if ("2".equals(type)) {
            mViewPager.setCurrentItem(2);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the playback animation when this screen leaves the foreground, but only while a
        // clip is playing.
        if (PlayService.isPlaying) {
            AppCache.getPlayService().stopPlayVoiceAnimation2();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPlayServiceConnection != null) unbindService(mPlayServiceConnection);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sendLiuYan:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.voiceLiuYan:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.receiveLiuYan:
                mViewPager.setCurrentItem(2);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Every position other than 0 and 1 falls to the last branch, which selects the received
        // tab; with three pages that branch is page 2.
        if (position == 0) {
            sendLiuYan.setSelected(true);
            voiceLiuYan.setSelected(false);
            receiveLiuYan.setSelected(false);
        } else if (position == 1) {
            sendLiuYan.setSelected(false);
            voiceLiuYan.setSelected(true);
            receiveLiuYan.setSelected(false);
        } else {
            sendLiuYan.setSelected(false);
            voiceLiuYan.setSelected(false);
            receiveLiuYan.setSelected(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private class PlayServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to PlayService.PlayBinder, so this connection expects that
            // service's own binder.
            PlayService playService = ((PlayService.PlayBinder) service).getService();
            Log.e("onServiceConnected----", "onServiceConnected");
            AppCache.setPlayService(playService);

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }
}
