/*
 * Checks a remote endpoint for a newer app build through UpdateAppManager and, when one exists,
 * offers it in a dialog and downloads it. updateVersion() builds the manager and starts the check.
 * The callback's parseJson() turns the server reply into an UpdateAppBean by comparing version
 * codes, hasNewApp() hands that bean to showDiyDialog(), and the dialog's confirm button calls
 * goUpdate(). Two flags decide the visible feedback: the one given to updateVersion() gates the
 * loading overlay and the no-update toast, and the constructor's flag chooses between a horizontal
 * progress dialog and the manager's own download.
 */
package com.sellavia.hoopeu.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.flyco.animation.ZoomEnter.ZoomInEnter;
import com.flyco.animation.ZoomExit.ZoomOutExit;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.sellavia.common.utils.AppUtil;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.common.view.HProgressDialogUtils;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.dataresult.BaseData;
import com.sellavia.hoopeu.dataresult.BaseDataUtil;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.UpdateAppManager;
import com.vector.update_app.UpdateCallback;
import com.vector.update_app.service.DownloadService;

import java.io.File;
import java.util.HashMap;

public class AppUpdateUtils {

    private Context ctx;
    private BaseActivity activity;
    /**
     * Read by goUpdate(): when true, this class shows its own horizontal progress dialog during
     * the download.
     */
    private boolean isShowDownloadProgress;

    public AppUpdateUtils(Context ctx, BaseActivity activity, boolean isShowDownloadProgress) {
        this.ctx = ctx;
        this.activity = activity;
        this.isShowDownloadProgress = isShowDownloadProgress;
    }

    public void updateVersion(final boolean isShow) {
        // Downloads go to an AppUpdate folder under the path that FileUtils reports.
        String path = FileUtils.getDownLoadPath()+"/AppUpdate";
        HashMap<String, String> params = new HashMap<>();
        UpdateAppManager updateAppManager = new UpdateAppManager
                .Builder()
                //当前Activity
                .setActivity(activity)
                //接口解析器
                .setHttpManager(new OkGoUpdateHttpUtil())
                //更新地址
                .setUpdateUrl("http://updates.example/app/appVersion/app/android")
                //非必须  默认Get
                .setPost(false)
                //非必须
                .setParams(params)
                //非必须
                .setTargetPath(path)
                .build();
        updateAppManager.checkNewApp(new UpdateCallback() {
            /**
             * 解析json,自定义协议
             *
             * @param json 服务器返回的json
             * @return UpdateAppBean
             */
            @Override
            protected UpdateAppBean parseJson(String json) {
                // If the reply's code is not 0, this bean is returned with none of its fields set.
                UpdateAppBean updateAppBean = new UpdateAppBean();
                BaseData<JSONObject> jsonObjectBaseData = BaseDataUtil.getDataObject(json, JSONObject.class);
                if(jsonObjectBaseData.code==0) {
                    JSONObject obj = jsonObjectBaseData.data;
                    // The update flag compares the server's integer versionCode with the installed
                    // one; for example, server 12 against installed 11 gives "Yes", while 11
                    // against 11 gives "No".
                    int versionCode = AppUtil.getVersionCode(ctx);
                    updateAppBean
                            //（必须）是否更新Yes,No
                            .setUpdate(obj.getIntValue("versionCode") > versionCode ? "Yes" : "No")
                            //（必须）新版本号，
                            .setNewVersion(obj.getString("versionName"))
                            //（必须）下载地址
                            .setApkFileUrl(obj.getString("url"))
                            //（必须）更新内容
                            .setUpdateLog(obj.getString("updateMessage"))
                            //是否强制更新，可以不设置
                            .setConstraint(false);
                }
                return updateAppBean;
            }

            /**
             * 有新版本
             *
             * @param updateApp        新版本信息
             * @param updateAppManager app更新管理器
             */
            @Override
            public void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
                //自定义对话框
                boolean constraint = updateApp.isConstraint();
                showDiyDialog(updateApp,updateAppManager);
            }

            /**
             * 网络请求之前
             */
            @Override
            public void onBefore() {
                // The loading overlay is shown only when the caller asked for visible feedback and
                // an activity was given; onAfter() hides it under the same test.
                if(activity!=null&&isShow)
                    activity.showLoading();
            }

            /**
             * 网路请求之后
             */
            @Override
            public void onAfter() {
                if(activity!=null&&isShow)
                activity.hideLoading();
            }

            /**
             * 没有新版本
             */
            @Override
            public void noNewApp(String error) {
                // Silent checks, where isShow is false, end here with no message.
                if(isShow)
                ToastUtils.show(ctx,"当前已经是最新版本");
            }
        });
    }


    /**
     * 使用自定义对话框
     *
     * @param updateApp        新版本信息
     * @param updateAppManager app更新管理器
     */
    private void showDiyDialog(UpdateAppBean updateApp, final UpdateAppManager updateAppManager) {
        //在这里自定义对话框
        String targetSize = updateApp.getTargetSize();
        String updateLog = updateApp.getUpdateLog();
        String msg="";
        // The message is the size line, if a size is known, followed by the update log; for
        // example, size "5M" and log "fixes" give the size label, "5M", a blank line, then
        // "fixes", and both empty give an empty message.
        if(!TextUtils.isEmpty(targetSize)) {
            msg = "新版本大小：" + targetSize+"\n\n";
        }
        if(!TextUtils.isEmpty(updateLog)){
            msg+=updateLog;
        }
        final NormalDialog dialog = new NormalDialog(ctx);
        dialog.title("下载新版本")//
                .content(msg)//
                .showAnim(new ZoomInEnter())//
                .dismissAnim(new ZoomOutExit())
                .contentTextSize(14)
                .btnText("不想更新","立即更新")
                .btnTextColor(ContextCompat.getColor(ctx,R.color.tv_blue),ContextCompat.getColor(ctx,R.color.tv_blue))
        .widthScale(0.8f).show();
        // Touching outside the dialog does not close it, so it ends only through one of the two
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
        // The first listener (left button) only closes the dialog; the second (right button)
        // closes it and then starts the download.
        dialog.setOnBtnClickL(new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                dialog.dismiss();
            }
        }, new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                dialog.dismiss();
                goUpdate(updateAppManager);
            }
        });
    }

    /**
     * 使用自己的下载进度逻辑
     */
    private void goUpdate(UpdateAppManager updateAppManager) {
        if(isShowDownloadProgress) {
            updateAppManager.download(new DownloadService.DownloadCallback() {
                @Override
                public void onStart() {
                    HProgressDialogUtils.showHorizontalProgressDialog(activity,"下载进度",false);
                }
                @Override
                public void onProgress(float progress, long total) {
                    // progress is scaled by 100 and rounded for the dialog, which treats it as a
                    // fraction from 0 to 1; for example, 0.456 becomes 46.
                    HProgressDialogUtils.setProgress(Math.round(progress * 100));
                }

                @Override
                public void setMax(long total) {

                }

                @Override
                public boolean onFinish(File file) {
                        // The progress dialog is cancelled both here on success and in onError(),
                        // so it does not stay open after either outcome.
                        HProgressDialogUtils.cancel();
                    return true;
                }

                @Override
                public void onError(String msg) {
                    Toast.makeText(ctx,msg,Toast.LENGTH_SHORT).show();
                    HProgressDialogUtils.cancel();
                }

                @Override
                public boolean onInstallAppAndAppOnForeground(File file) {
                    return false;
                }


            });
        }else {
            // Without the flag, the download runs with no callback from this class.
            updateAppManager.download();
        }
    }
}
