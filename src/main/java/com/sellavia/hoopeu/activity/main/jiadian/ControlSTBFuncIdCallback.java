/*
 * HTTP callback for a func_id issued by the server. On an OK reply it writes baseData.info into
 * the activity's func_id and then opens the study prompt, the same two steps getHomeCtrlId
 * performs with a locally computed id. That order matters because sendOrderStudy reads the field.
 * An error reply shows its msg as a toast, and a parse exception is only printed.
 */
package com.sellavia.hoopeu.activity.main.jiadian;

import com.sellavia.common.utils.ToastUtils;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.dataresult.BaseData;
import com.sellavia.hoopeu.dataresult.BaseDataUtil;
import com.sellavia.hoopeu.dataresult.StringCallbackDefault;

import okhttp3.Call;
import okhttp3.Response;

class ControlSTBFuncIdCallback extends StringCallbackDefault {
    private final ControlSTBActivity mActivity;

    ControlSTBFuncIdCallback(ControlSTBActivity controlSTBActivity, BaseActivity ctx) {
        super(ctx);
        this.mActivity = controlSTBActivity;
    }

    @Override
    public void onSuccess(String s, Call call, Response response) {
        try {
            BaseData<String> baseData = BaseDataUtil.getDataString(s);
            if (baseData.isBackOK()) {
                this.mActivity.func_id = baseData.info;
                this.mActivity.showAddStydy();
            } else {
                ToastUtils.show(this.mActivity.ctx, baseData.msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
