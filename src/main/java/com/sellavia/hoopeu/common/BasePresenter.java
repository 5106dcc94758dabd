/*
 * Holds the view through a weak reference from attachView until detachView, and isViewAttached
 * checks that a view was attached and is still reachable.
 */
package com.sellavia.hoopeu.common;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public abstract class BasePresenter<V> {

    protected Reference<V> mViewRef;

    public void attachView(V view) {
        mViewRef = new WeakReference<V>(view);
    }

    protected V getView(){
        // Throws NullPointerException before attachView or after detachView.
        return mViewRef.get();
    }

    public boolean isViewAttached(){
        return mViewRef != null && mViewRef.get() != null;
    }

    public void detachView(){
        if(null != mViewRef){
            mViewRef.clear();
            mViewRef = null;
        }
    }
}
