/*
 * HTTP callback for ControlAirActivity's learning flow. On a successful reply it stores the
 * response's info as the activity's func_id and opens the learning prompt, which then uses that
 * id. A failed reply shows the server message, and parse errors are only printed.
 */
package com.sellavia.hoopeu.activity.main.jiadian;

import com.sellavia.common.utils.ToastUtils;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.dataresult.BaseData;
import com.sellavia.hoopeu.dataresult.BaseDataUtil;
import com.sellavia.hoopeu.dataresult.StringCallbackDefault;

import okhttp3.Call;
import okhttp3.Response;

class FuncIdCallback extends StringCallbackDefault {

    /**
     * Used to write func_id and call showAddStydy on the activity that made the request.
     */
    final ControlAirActivity controlActivity;

    FuncIdCallback(ControlAirActivity activity, BaseActivity context) {
        super(context);
        controlActivity = activity;
    }

    @Override
    public void onSuccess(String responseStr, Call call, Response response) {
        try {
            BaseData data = BaseDataUtil.getDataString(responseStr);
            if (data.isBackOK()) {
                controlActivity.func_id = data.info;
                controlActivity.showAddStydy();
            } else {
                ToastUtils.show(controlActivity.ctx, data.msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
