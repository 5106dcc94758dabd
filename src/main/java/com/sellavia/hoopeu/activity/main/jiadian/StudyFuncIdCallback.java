/*
 * Handles an HTTP reply for the fan screen: on success it stores the reply's info string as the
 * screen's func_id and opens its learning prompt; otherwise it shows the server's message.
 */
package com.sellavia.hoopeu.activity.main.jiadian;

import com.sellavia.common.utils.ToastUtils;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.dataresult.BaseData;
import com.sellavia.hoopeu.dataresult.BaseDataUtil;
import com.sellavia.hoopeu.dataresult.StringCallbackDefault;

import okhttp3.Call;
import okhttp3.Response;

class StudyFuncIdCallback extends StringCallbackDefault {
    final ControlFanActivity fanActivity;

    /**
     * baseActivity goes to the parent callback; fanActivity receives the result.
     */
    StudyFuncIdCallback(ControlFanActivity fanActivity, BaseActivity baseActivity) {
        super(baseActivity);
        this.fanActivity = fanActivity;
    }

    @Override
    public void onSuccess(String s, Call call, Response response) {
        try {
            BaseData baseData = BaseDataUtil.getDataString(s);
            if (baseData.isBackOK()) {
                // func_id must be set before showAddStydy, because the delayed study request reads
                // that field.
                this.fanActivity.func_id = baseData.info;
                this.fanActivity.showAddStydy();
            } else {
                ToastUtils.show(this.fanActivity.ctx, baseData.msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
