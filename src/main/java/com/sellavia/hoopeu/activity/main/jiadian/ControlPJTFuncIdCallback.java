/*
 * Handles the server's reply to a func_id request for the projector remote screen. On an OK result
 * it stores the returned info string as the activity's func_id and then opens the learning prompt.
 * A non-OK result shows the server message as a toast.
 */
package com.sellavia.hoopeu.activity.main.jiadian;

import com.sellavia.common.utils.ToastUtils;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.dataresult.BaseData;
import com.sellavia.hoopeu.dataresult.BaseDataUtil;
import com.sellavia.hoopeu.dataresult.StringCallbackDefault;

import okhttp3.Call;
import okhttp3.Response;

//获取func_id
class ControlPJTFuncIdCallback extends StringCallbackDefault {

    final ControlPJTActivity activity;

    public ControlPJTFuncIdCallback(ControlPJTActivity activity, BaseActivity baseActivity) {
        super(baseActivity);
        this.activity=activity;
    }

    @Override
    public void onSuccess(String s, Call call, Response response) {
        try {
            BaseData baseData = BaseDataUtil.getDataString(s);
            if (baseData.isBackOK()) {
                // The id is stored before the prompt is shown, so it is already set when the
                // learning step begins.
                activity.func_id = baseData.info;
                activity.showAddStydy();
            } else {
                ToastUtils.show(activity.ctx, baseData.msg);
            }
        } catch (Exception e) {
            // A reply that fails to parse is only printed, so the user sees no toast for it.
            e.printStackTrace();
        }
    }
}
