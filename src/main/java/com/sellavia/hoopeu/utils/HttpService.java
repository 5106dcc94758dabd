/*
 * Wraps the app's backend requests. Each method builds a parameter map and sends it through
 * HttpUtils. The outcome is delivered asynchronously: it is posted to EventBus under a tag the
 * caller supplies, so a subscriber registered on that tag receives it instead of a return value.
 * Most replies are parsed by BaseDataUtil into a BaseData whose status is checked with isBackOK,
 * and a rejected status usually just shows the server's message as a toast. Requests that need a
 * login add an Authorization header taken from App's current user bean. The two voice methods form
 * a pair: uploadFile posts a bare name that downLoadVoice later turns back into a local .amr file.
 */
package com.sellavia.hoopeu.utils;

import com.alibaba.fastjson.JSONObject;
import com.sellavia.common.net.HttpUtils;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.bean.InfoBean;
import com.sellavia.hoopeu.bean.RoomBean;
import com.sellavia.hoopeu.bean.SceneVoiceBean;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.dataresult.BaseData;
import com.sellavia.hoopeu.dataresult.BaseDataUtil;
import com.sellavia.hoopeu.dataresult.StringCallbackDefault;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.simple.eventbus.EventBus;

public class HttpService {

    /**
     * Creates a new instance on every call; the class holds no state, so no instance is shared.
     */
    public static HttpService getInstance() {
        return new HttpService();
    }

    /**
     * 上传图片到七牛
     */
    public void uploadToQiniu(final BaseActivity ctx, final String eventtag, String filePath) {
        List<File> files = new ArrayList<>();
        final File pic = new File(filePath);
        // The existence check happens before any request. A missing file shows a toast and posts
        // nothing, so the subscriber on eventtag receives no event.
        if (!pic.exists()) {
            ToastUtils.show(ctx, "图片不存在");
            return;
        }
        files.add(pic);
        HttpUtils.postRequest(ctx, "http://api.robot.example/qiniu/upload")
                .addFileParams("file", files)
                .execute(new StringCallbackDefault(ctx) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            BaseData data = BaseDataUtil.getDataString(s);
                            if (data.isBackOK()) {
                                // This reply is parsed as a string result, so the value posted is
                                // data.info rather than data.data as in the list requests below.
                                EventBus.getDefault().post(data.info, eventtag);
                            } else {
                                // A server-reported failure only shows its message. Nothing is
                                // posted, so a subscriber gets no signal that the request ended.
                                ToastUtils.show(ctx, data.msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 获取设备房间
     */
    public void getDeviceRooms(final BaseActivity ctx, final String eventtag, String deviceId) {
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", deviceId);
        HttpUtils.postRequest(ctx, "http://api.robot.example/app/room/drList")
                .params(params)
                .execute(new StringCallbackDefault(ctx) {
                    @Override
                    public void onSuccess(String json, Call call, Response response) {
                        try {
                            // Parses the data field as an array of RoomBean and posts that list.
                            // getDeviceSwitch, getSceneVoice and getWarrantyData follow the same
                            // pattern with String, SceneVoiceBean and InfoBean elements.
                            BaseData data = BaseDataUtil.getDataArray(json, RoomBean.class);
                            if (data.isBackOK()) {
                                EventBus.getDefault().post(data.data, eventtag);
                            } else {
                                ToastUtils.show(ctx, data.msg);
                            }
                        } catch (Exception e) {
                            // Parse failures are only printed; the caller gets neither an event
                            // nor a toast.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 获取灯光
     */
    public void getDeviceSwitch(final BaseActivity ctx, final String eventtag, String roomName) {
        Map<String, String> params = new HashMap<>();
        params.put("roomName", roomName);
        HttpUtils.postRequest(ctx, "http://api.robot.example/app/homeCtrl/lightType")
                .params(params)
                .execute(new StringCallbackDefault(ctx) {
                    @Override
                    public void onSuccess(String json, Call call, Response response) {
                        try {
                            // Each element of the returned array is kept as a plain string.
                            BaseData data = BaseDataUtil.getDataArray(json, String.class);
                            if (data.isBackOK()) {
                                EventBus.getDefault().post(data.data, eventtag);
                            } else {
                                ToastUtils.show(ctx, data.msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 获取配置语音
     */
    public void getSceneVoice(final BaseActivity ctx, final String eventtag, String type) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        // Unlike the room and light requests, this one is sent as a GET.
        HttpUtils.getRequest(ctx, "http://api.robot.example/app/scene/default/voice")
                .params(params)
                .execute(new StringCallbackDefault(ctx) {
                    @Override
                    public void onSuccess(String json, Call call, Response response) {
                        try {
                            BaseData data = BaseDataUtil.getDataArray(json, SceneVoiceBean.class);
                            if (data.isBackOK()) {
                                EventBus.getDefault().post(data.data, eventtag);
                            } else {
                                ToastUtils.show(ctx, data.msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 留言标记
     */
    public void getLiuYanSign(BaseActivity activity, String id) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        // The Authorization value is read from the current user bean when the method is called, so
        // it belongs to whoever is signed in at that moment.
        String authorization = App.getInstance()
                .getUserBean().getAuthorization();
        HttpUtils.getRequest(activity, "https://api.robot.example/app/leavemsg/sign")
                .params(params)
                .headers("Authorization", authorization)
                .execute(new StringCallbackDefault(activity) {
                    @Override
                    public void onSuccess(String json, Call call, Response response) {
                        try {
                            // Only the status is checked and the result is discarded, so the
                            // caller receives no event for this request.
                            BaseDataUtil.getDataNull(json).isBackOK();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Sends the user bean's device id without an Authorization header, using a plain
     * StringCallback instead of StringCallbackDefault. Whatever the reply, no event is posted and
     * no toast is shown.
     */
    @Deprecated
    public void addLive(BaseActivity activity) {
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", App.getInstance().getUserBean().getDeviceId());
        HttpUtils.postRequest(activity, "http://api.robot.example/app/device/plus")
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String json, Call call, Response response) {
                        try {
                            BaseData data = BaseDataUtil.getDataNull(json);
                            data.isBackOK();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 获取电子保卡数据
     */
    public void getWarrantyData(final BaseActivity ctx, String url, final String eventtag) {
        // The URL comes from the caller and the parameter map is empty, so only the Authorization
        // header identifies the user.
        HashMap<String, String> params = new HashMap<>();
        String authorization = App.getInstance()
                .getUserBean().getAuthorization();
        HttpUtils.postRequest(ctx, url)
                .params(params)
                .headers("Authorization", authorization)
                .execute(new StringCallbackDefault(ctx) {
                    @Override
                    public void onSuccess(String s1, Call call, Response response) {
                        try {
                            BaseData data = BaseDataUtil.getDataArray(s1, InfoBean.class);
                            if (data.isBackOK()) {
                                // Posts the parsed InfoBean list from data.data under the caller's
                                // tag.
                                EventBus.getDefault().post(data.data, eventtag);
                            } else {
                                ToastUtils.show(ctx, data.msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * 判断是否已经完善信息
     */
    public void isPerfect(BaseActivity activity, final String eventtag) {
        HashMap<String, String> params = new HashMap<>();
        String authorization = App.getInstance()
                .getUserBean().getAuthorization();
        HttpUtils.postRequest(activity, "https://api.robot.example/app/user/isPerfect")
                .params(params)
                .headers("Authorization", authorization)
                .execute(new StringCallbackDefault(activity) {
                    @Override
                    public void onSuccess(String json, Call call, Response response) {
                        try {
                            BaseData data = BaseDataUtil.getDataObject(json, JSONObject.class);
                            // Compares the raw code with 0 instead of calling isBackOK. It then
                            // reduces the isPerfect flag to the string "1" or "0".
                            if (data.code == 0) {
                                boolean isPerfect = ((JSONObject) data.data).getBooleanValue("isPerfect");
                                EventBus.getDefault().post(isPerfect ? "1" : "0", eventtag);
                            } else {
                                // A non-zero code and any parse error both post "0". So whenever a
                                // reply body is handled, the subscriber gets exactly one of the
                                // two strings.
                                EventBus.getDefault().post("0", eventtag);
                            }
                        } catch (Exception e) {
                            EventBus.getDefault().post("0", eventtag);
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 获取服务器apk版本
     */
    public void getHoopeuHttpVersion(BaseActivity context, final String eventtag) {
        HashMap<String, String> params = new HashMap<>();
        String authorization = App.getInstance()
                .getUserBean().getAuthorization();
        HttpUtils.getRequest(context, "https://api.robot.example/app/appVersion")
                .params(params)
                .headers("Authorization", authorization)
                .execute(new StringCallbackDefault(context, false) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            BaseData data = BaseDataUtil.getDataObject(s, JSONObject.class);
                            if (data.isBackOK()) {
                                // Posts data.data as a fastjson JSONObject, from which the
                                // subscriber reads the version fields.
                                EventBus.getDefault().post(data.data, eventtag);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 获取留言编号
     */
    public void getLeavemsgId(final BaseActivity ctx, final String eventtag) {
        HashMap<String, String> params = new HashMap<>();
        String authorization = App.getInstance()
                .getUserBean().getAuthorization();
        HttpUtils.getRequest(ctx, "https://api.robot.example/app/leavemsg/getLeavemsgId")
                .params(params)
                .headers("Authorization", authorization)
                .execute(new StringCallbackDefault(ctx) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            BaseData data = BaseDataUtil.getDataString(s);
                            if (data.isBackOK()) {
                                EventBus.getDefault().post(data.info, eventtag);
                            } else {
                                // Shows a fixed failure message instead of the server's msg.
                                ToastUtils.show(ctx, "获取失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 上传语音到服务器
     */
    public void uploadFile(final BaseActivity ctx, String filePath, final String eventtag) {
        final File file = new File(filePath);
        if (!file.exists()) {
            ToastUtils.show(ctx, "文件不存在");
            return;
        }
        Map<String, String> map = new HashMap<>();
        // The board id sent with the upload is the signed-in user's device id, which is the same
        // value downLoadVoice sends.
        map.put("boardId", App.getInstance().getUserBean().getDeviceId());
        List<File> files = new ArrayList<>();
        files.add(file);
        HttpUtils.postRequest(ctx, "http://203.0.113.10:8080/robot_filter-web/voiceMessage/upload.html")
                .params(map)
                .addFileParams("uploadFiles", files)
                .execute(new StringCallbackDefault(ctx, false) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            System.out.println("-------uploadFile-------" + s);
                            // This reply does not follow the BaseData shape: success comes from a
                            // boolean successful field, and a missing field reads as false.
                            JSONObject jsonObject = JSONUtil.parseObject(s, JSONObject.class);
                            boolean success = jsonObject.getBooleanValue("successful");
                            if (success) {
                                // Posts the file name with every ".amr" removed, so "msg01.amr"
                                // becomes "msg01". downLoadVoice expects that bare name, because
                                // it appends ".amr" again.
                                String name = file.getName();
                                name = name.replace(".amr", "");
                                EventBus.getDefault().post(name, eventtag);
                            } else {
                                EventBus.getDefault().post("onError", eventtag);
                                ToastUtils.show(ctx, "上传失败");
                            }
                        } catch (Exception e) {
                            // A null parse result, or any other exception, also posts "onError".
                            // Subscribers should compare against that literal before treating an
                            // event as a name.
                            EventBus.getDefault().post("onError", eventtag);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // Transport failures show a toast and post the same "onError" value as a
                        // rejected upload.
                        ToastUtils.show(ctx, "上传失败");
                        EventBus.getDefault().post("onError", eventtag);
                    }
                });
    }

    /**
     * 下载语音
     */
    public void downLoadVoice(final BaseActivity ctx, final String fileName, final String eventtag) {
        Map<String, String> map = new HashMap<>();
        map.put("boardId", App.getInstance().getUserBean().getDeviceId());
        map.put("fileName", fileName);
        HttpUtils.postRequest(ctx, "http://203.0.113.10:8080/robot_filter-web/voiceMessage/download.html")
                .params(map)
                .execute(new FileCallback(FileUtils.getVoiceDir(), fileName + ".amr") {
                    @Override
                    public void onSuccess(File file, Call call, Response response) {
                        EventBus.getDefault().post(file.getAbsolutePath(), eventtag);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        ToastUtils.show(ctx, "下载失败");
                        EventBus.getDefault().post("onError", eventtag);
                    }
                });

    }
}
