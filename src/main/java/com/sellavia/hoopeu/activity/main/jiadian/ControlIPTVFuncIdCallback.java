/*
 * HTTP callback for a function-id request. An OK reply's info string becomes the activity's
 * func_id, and then the learning prompt opens; otherwise the server's msg is toasted.
 */
package com.sellavia.hoopeu.activity.main.jiadian;

import com.sellavia.common.utils.ToastUtils;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.dataresult.BaseData;
import com.sellavia.hoopeu.dataresult.BaseDataUtil;
import com.sellavia.hoopeu.dataresult.StringCallbackDefault;

import okhttp3.Call;
import okhttp3.Response;

class ControlIPTVFuncIdCallback extends StringCallbackDefault {
    /**
     * Receives the result. The BaseActivity given to the constructor goes only to the superclass.
     */
    final ControlIPTVActivity outer;

    ControlIPTVFuncIdCallback(ControlIPTVActivity controlIPTVActivity, BaseActivity baseActivity) {
        super(baseActivity);
        outer = controlIPTVActivity;
    }
    @Override
    public void onSuccess(String s, Call call, Response response) {
        try {
            BaseData data = BaseDataUtil.getDataString(s);
            if (data.isBackOK()) {
                outer.func_id = data.info;
                outer.showAddStydy();
            } else {
                ToastUtils.show(outer.ctx, data.msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
