/*
 * Handles the HTTP reply that supplies a func_id for ControlTVActivity's learning flow: on an OK
 * reply it stores the id in the activity and opens its learning prompt, otherwise it toasts the
 * server's message. Parse exceptions are printed and nothing else happens.
 */
package com.sellavia.hoopeu.activity.main.jiadian;

import com.sellavia.common.utils.ToastUtils;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.dataresult.BaseData;
import com.sellavia.hoopeu.dataresult.BaseDataUtil;
import com.sellavia.hoopeu.dataresult.StringCallbackDefault;

import okhttp3.Call;
import okhttp3.Response;

class ControlTVFuncIdCallback extends StringCallbackDefault {

    final ControlTVActivity activity;

    ControlTVFuncIdCallback(ControlTVActivity activity,  BaseActivity ctx) {
        super(ctx);
        this.activity = activity;
    }

    @Override
    public void onSuccess(String s, Call call, Response response) {
        try {
            BaseData baseData = BaseDataUtil.getDataString(s);
            if (baseData.isBackOK()) {
                // func_id must be set before showAddStydy, because the delayed study request reads
                // it.
                activity.func_id = baseData.info;
                activity.showAddStydy();
            } else {
                ToastUtils.show(activity.ctx, baseData.msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
