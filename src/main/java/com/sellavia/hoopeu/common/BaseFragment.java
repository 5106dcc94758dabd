/*
 * Base fragment that inflates its view once and hands back the same view on later onCreateView
 * calls, first detaching it from any old parent. After the activity is created it calls findViewId
 * and then init, in that order. ctx holds the activity received in onAttach.
 */
package com.sellavia.hoopeu.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {
    protected Activity ctx = null;
    private View view = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (view != null) { //存在view,说明此前已经做过初始化
            // A view can have only one parent, and adding one that still has a parent throws
            // IllegalStateException, so it is removed from its old container first.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {            //初次创建View, 需要初始化
            view = initView(inflater, container, savedInstanceState);
        }
        return view;
    }

    /**
     * 初始化布局以及视图 此方法子类不必调用
     */
    protected abstract View initView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState);

    protected abstract void findViewId();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViewId();
        init();
    }

    protected abstract void init();

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to a Context that is not
        // an Activity.
        ctx = (Activity) activity;
    }
}
