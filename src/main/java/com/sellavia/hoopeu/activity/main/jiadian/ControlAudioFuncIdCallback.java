/*
 * Handles an HTTP reply that supplies the func_id for a study session: when BaseData reports
 * success, its info string becomes the activity's func_id and the study prompt opens; otherwise
 * the server message is toasted. Parse errors are caught and only printed.
 */
package com.sellavia.hoopeu.activity.main.jiadian;

import com.sellavia.common.utils.ToastUtils;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.dataresult.BaseData;
import com.sellavia.hoopeu.dataresult.BaseDataUtil;
import com.sellavia.hoopeu.dataresult.StringCallbackDefault;

import okhttp3.Call;
import okhttp3.Response;

class ControlAudioFuncIdCallback extends StringCallbackDefault {

    /**
     * The activity whose func_id and study prompt this callback drives.
     */
    final ControlAudioActivity activity;
    ControlAudioFuncIdCallback(ControlAudioActivity activity, BaseActivity ctx) {
        super(ctx);
        this.activity=activity;
    }

    @Override
    public void onSuccess(String response, Call call, Response r) {
        try {
            BaseData baseData = BaseDataUtil.getDataString(response);
            if(baseData.isBackOK()){
                activity.func_id = baseData.info;
                activity.showAddStydy();
            }else{
                ToastUtils.show(activity.ctx,baseData.msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
