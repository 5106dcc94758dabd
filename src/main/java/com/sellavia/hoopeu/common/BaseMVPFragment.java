/*
 * Adds a presenter to BaseFragment, created and attached in onActivityCreated and detached in
 * onDestroy.
 */
package com.sellavia.hoopeu.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseMVPFragment<V,P extends BasePresenter<V>> extends BaseFragment{

    protected P mPresenter;

    protected abstract P createPresenter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only delegates, so the single inflated view is still reused.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Attachment comes after the base has run findViewId and init, so the presenter is still
        // null inside those two methods.
        mPresenter = createPresenter();
        if(mPresenter != null){
            mPresenter.attachView((V)this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mPresenter != null){
            mPresenter.detachView();
        }
    }
}
