/*
 * Adds a presenter to BaseActivity: the subclass creates it after the base onCreate, it is
 * attached with the activity cast to V, and it is detached in onDestroy.
 */
package com.sellavia.hoopeu.common;

import android.os.Bundle;

public abstract class BaseMVPActivity<V, P extends BasePresenter<V>> extends BaseActivity {

    protected P mPresenter;

    protected abstract P createPresenter();

    @Override protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        mPresenter = createPresenter();
        if(mPresenter != null){
            // The cast to V is unchecked, so the subclass must itself implement V.
            mPresenter.attachView((V)this);
        }
    }

    @Override protected void onDestroy(){
        super.onDestroy();
        if(mPresenter != null){
            mPresenter.detachView();
        }
    }

}
