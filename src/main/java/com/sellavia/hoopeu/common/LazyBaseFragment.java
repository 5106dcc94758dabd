/*
 * Fragment base that reuses one inflated view and defers initData until the view exists and the
 * fragment is visible, then runs it once per onCreateView. Visibility comes from
 * setUserVisibleHint and from onHiddenChanged; both record it in isVisible and call onVisible,
 * which retries the lazy load. onActivityCreated also tries once. A title can be stored and read
 * back for callers.
 */
package com.sellavia.hoopeu.common;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 懒加载Fragment
 */
public abstract class LazyBaseFragment extends Fragment {
    /**
     * Set in onActivityCreated, so it is null before that.
     */
    protected Activity ctx;

    protected String fragmentTitle;

    /**
     * The inflater passed to the latest onCreateView.
     */
    protected LayoutInflater inflater;

    /**
     * Fragment的View加载完毕的标记
     */
    private boolean isPrepared;

    /**
     * Fragment是否续初始化数据
     */
    private boolean isFirstLoad = true;

    /**
     * Fragment 当前状态是否可见
     */
    protected boolean isVisible;
    private View view = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        // Reset on every onCreateView, so initData runs again each time the view is handed back,
        // even though the view object is reused.
        isFirstLoad = true;
        if (view != null) {
            //移除已经依附的控件
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            //view为空则初始化布局
            view = initView(inflater, container, savedInstanceState);
        }
        //view初始化完毕才会加载
        isPrepared = true;
        return view;
    }

    /**
     * 初始化布局以及视图 此方法子类不必调用
     */
    protected abstract View initView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // isVisible starts false and only setUserVisibleHint or onHiddenChanged sets it, so this
        // call loads only if one of them has already reported the fragment visible.
        ctx = getActivity();
        lazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can arrive before onCreateView; lazyLoad then returns because isPrepared is false,
        // and the call in onActivityCreated tries again.
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    /**
     * 可见
     */
    protected void onVisible() {
        lazyLoad();
    }

    /**
     * 不可见
     */
    protected void onInvisible() {
    }

    /**
     * 要实现延迟加载Fragment内容,需要在 onCreateView
     * isPrepared = true;
     */
    protected void lazyLoad() {
        // Example: a visible hint before onCreateView is skipped because the view is not ready;
        // onCreateView sets the flags, onActivityCreated reaches initData and clears isFirstLoad,
        // and later visibility changes are skipped until the next onCreateView.
        if (!isPrepared || !isVisible || !isFirstLoad) {
            return;
        }
        isFirstLoad = false;
        initData();
    }

    /**
     * 初始化数据方法
     */
    protected abstract void initData();


    /**
     * 获得该fragment的标题
     */
    public String getTitle() {
        // Returns an empty string instead of null when no title was set.
        if (TextUtils.isEmpty(fragmentTitle)) {
            return "";
        }
        return fragmentTitle;
    }

    /**
     * 设置该fragment的标题
     */
    public void setTitle(String title) {
        fragmentTitle = title;
    }
}
