/*
 * Wraps an OkGo string request in the activity's loading dialog: onBefore shows it, onError hides
 * it and toasts a failure message, and onAfter hides it once the request ends. All of this is
 * skipped when showDialog is false, and subclasses still supply the success handling.
 */
package com.sellavia.hoopeu.dataresult;

import com.sellavia.common.utils.ToastUtils;
import com.sellavia.hoopeu.common.BaseActivity;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Response;

public abstract class StringCallbackDefault extends StringCallback {
    private BaseActivity baseActivity;
    /**
     * Defaults to true, so the one-argument constructor always shows the dialog.
     */
    private boolean showDialog = true;//是否展示请求框

    public StringCallbackDefault(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    public StringCallbackDefault(BaseActivity baseActivity, boolean showDialog) {
        this.baseActivity = baseActivity;
        this.showDialog = showDialog;
    }

    @Override
    public void onBefore(BaseRequest request) {
        super.onBefore(request);
        if (showDialog) {
            baseActivity.showLoading();
        }
    }

    @Override
    public void onError(Call call, Response response, Exception e) {
        super.onError(call, response, e);
        if (showDialog) {
            baseActivity.hideLoading();
            ToastUtils.show(baseActivity,"网络请求失败");
        }
    }

    @Override
    public void onAfter(String s, Exception e) {
        super.onAfter(s, e);
        if (showDialog) {
            baseActivity.hideLoading();
        }
    }
}
