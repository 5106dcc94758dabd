/*
 * Shows a list of voice and text messages in one of three modes chosen by the "type" argument,
 * loaded over HTTP into a swipe-to-refresh RecyclerView. initData registers with EventBus, reads
 * the type, builds the list and adapter, then loads data; onResume reloads only when an item click
 * has set the refresh flag. Voice items play a cached .amr file from the voice directory,
 * downloading it first when it is missing or too small. Deletion goes over HTTP for type "1",
 * otherwise over an MQTT publish whose reply arrives on the "app_leavemsg_del_re" EventBus tag;
 * both paths remove the row by id through removeBeanById.
 */
package com.sellavia.hoopeu.fragment.liuyan;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.classic.adapter.BaseAdapterHelper;
import com.classic.adapter.CommonRecyclerAdapter;
import com.flyco.dialog.listener.OnBtnClickL;
import com.sellavia.common.net.HttpUtils;
import com.sellavia.common.utils.DateUtil;
import com.sellavia.common.utils.IntentUtil;
import com.sellavia.common.utils.ToastUtils;
import com.sellavia.common.view.SwipeRecyclerView;
import com.sellavia.common.view.itemdecoration.RecycleViewDivider;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.main.liuyan.LiuYanMineInfoActivity;
import com.sellavia.hoopeu.activity.main.liuyan.LiuYanReceiverInfoActivity;
import com.sellavia.hoopeu.bean.LiuYanBean;
import com.sellavia.hoopeu.common.BaseActivity;
import com.sellavia.hoopeu.common.LazyBaseFragment;
import com.sellavia.hoopeu.dataresult.BaseData;
import com.sellavia.hoopeu.dataresult.BaseDataUtil;
import com.sellavia.hoopeu.dataresult.StringCallbackDefault;
import com.sellavia.hoopeu.engine.MqttEngine;
import com.sellavia.hoopeu.utils.AppCache;
import com.sellavia.hoopeu.utils.CommomUtil;
import com.sellavia.hoopeu.utils.FileUtils;
import com.sellavia.hoopeu.utils.JSONUtil;
import com.sellavia.hoopeu.view.dialog.UIDialog;
import com.lzy.okgo.callback.FileCallback;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 留言
 */
public class Fg_LiuYan extends LazyBaseFragment implements View.OnClickListener {

    public static final String TAG = Fg_LiuYan.class.getSimpleName();

    private SwipeRecyclerView mSwipeRecyclerView;
    private CommonRecyclerAdapter<LiuYanBean> mAdapter;
    /**
     * Backing list for the adapter; each successful load reassigns it to the new response list,
     * and the click, long-click and delete handlers index into it by adapter position, so it must
     * match what the adapter shows.
     */
    private ArrayList<LiuYanBean> mBeans;

    /**
     * Mode string from the arguments: "0" and "1" pick different endpoints and detail screens, and
     * any other value is loaded as list type 2, with "2" also colouring names by state.
     */
    private String type;
    /**
     * Set by an item click and cleared in onResume, so the list reloads once after returning from
     * a detail screen.
     */
    private boolean refresh;//是否需要刷新

    /**
     * The type stored here is read back in initData, so instances need to be created through this
     * factory to carry an argument bundle.
     */
    public static Fg_LiuYan newInstance(String type) {
        Fg_LiuYan fragment = new Fg_LiuYan();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fg_recycleview, container, false);
    }

    @Override
    protected void initData() {
        // Registering here, before any delete can be published, lets deleteBack receive MQTT
        // delete replies; onDestroy undoes it.
        EventBus.getDefault().register(this);
        type = getArguments().getString("type");
        initSwipeRV();
        getData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (refresh) {
            refresh = false;
            getData();
        }
    }

    private void initSwipeRV() {
        mSwipeRecyclerView = (SwipeRecyclerView) getView().findViewById(R.id.swipeRefreshLayout);
        mSwipeRecyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(ctx));
        mSwipeRecyclerView.getRecyclerView().addItemDecoration(new RecycleViewDivider(ctx,
                0, 2, ContextCompat.getColor(ctx, R.color.tv_line), false));
        View emptyView = LayoutInflater.from(ctx).inflate(R.layout.layout_empty, null);
        mSwipeRecyclerView.setEmptyView(emptyView, "暂无留言");
        mBeans = new ArrayList<>();
        // Layout id 0 is passed because getLayoutResId picks a layout per item.
        mAdapter = new CommonRecyclerAdapter<LiuYanBean>(ctx, 0, mBeans) {
            @Override
            public int getLayoutResId(LiuYanBean bean, int position) {
                // Type "1" items name their audio in msgName, all others in leavemsgName; an empty
                // name gives the text layout, otherwise the voice layout with playIV. onUpdate
                // must test the same field so the view ids it touches exist.
                if ("1".equals(type)) {
                    if (TextUtils.isEmpty(bean.msgName)) {
                        return R.layout.item_liuyan;
                    } else {
                        return R.layout.item_liuyanvoice;
                    }
                }
                if (TextUtils.isEmpty(bean.leavemsgName)) {
                    return R.layout.item_liuyan;
                } else {
                    return R.layout.item_liuyanvoice;
                }
            }

            @Override
            public void onUpdate(BaseAdapterHelper helper, final LiuYanBean item, int position) {
                // Receiver items show createTime, a millisecond timestamp, as full date and time.
                if ("1".equals(type)) {
                    helper.setText(R.id.dateTV, DateUtil.stamp2DateMs(item.createTime, "yyyy-MM-dd HH:mm:ss"));
                    if (TextUtils.isEmpty(item.msgName)) {
                        helper.setText(R.id.nameTV, item.tts);
                    } else {
                        final ImageView playIV = helper.getView(R.id.playIV);
                        helper.setOnClickListener(R.id.playIV, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Refuses names that would resolve outside the voice directory
                                // before building the file path.
                                if (!isInVoiceDir(item.msgName)) {
                                    ToastUtils.show(ctx, "音频文件异常");
                                    return;
                                }
                                File file = new File(FileUtils.getVoiceDir(), item.msgName + ".amr");
                                // A file of 5 bytes or fewer counts as unusable and is downloaded
                                // again; for example a 3-byte file goes to downLoadVoice.
                                if (file.exists() && file.length() > 5) {
                                    // With no play service available the tap does nothing.
                                    if (AppCache.getPlayService() != null) {
                                        AppCache.getPlayService().setImageView(playIV);
                                        AppCache.getPlayService().stopPlayVoiceAnimation();
                                        AppCache.getPlayService().play(file.getAbsolutePath());
                                    }
                                } else {
                                    downLoadVoice((BaseActivity) ctx, playIV, item.msgName);
                                }
                            }
                        });
                    }
                } else {
                    // Builds the schedule label from weakTime plus dayTime; a value not listed
                    // here leaves dateTV unchanged.
                    if ("ONCE".equals(item.weakTime)) {
                        helper.setText(R.id.dateTV, "单次 " + item.yml + " " + item.dayTime);
                    } else if ("EVERYDAY".equals(item.weakTime)) {
                        helper.setText(R.id.dateTV, "每天 " + item.dayTime);
                    } else if ("WEEKEND".equals(item.weakTime)) {
                        helper.setText(R.id.dateTV, "周末 " + item.dayTime);
                    } else if ("WEEKDAY".equals(item.weakTime)) {
                        helper.setText(R.id.dateTV, "工作日 " + item.dayTime);
                    } else if ("USER_DEFINE".equals(item.weakTime)) {
                        helper.setText(R.id.dateTV, CommomUtil.getTimesWeek(CommomUtil.getTimesWeek(item.userDefineTimes)) + item.dayTime);
                    }
                    // Only mode "2" colours the name: state "1" is blue, anything else grey.
                    if ("2".equals(type)) {
                        if ("1".equals(item.state)) {
                            helper.setTextColor(R.id.nameTV, ContextCompat.getColor(ctx, R.color.tv_blue));
                        } else {
                            helper.setTextColor(R.id.nameTV, ContextCompat.getColor(ctx, R.color.tv_gray999));
                        }
                    }
                    // Same voice handling as the receiver branch, but keyed on leavemsgName.
                    if (TextUtils.isEmpty(item.leavemsgName)) {
                        helper.setText(R.id.nameTV, item.msg);
                    } else {
                        final ImageView playIV = helper.getView(R.id.playIV);
                        helper.setOnClickListener(R.id.playIV, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!isInVoiceDir(item.leavemsgName)) {
                                    ToastUtils.show(ctx, "音频文件异常");
                                    return;
                                }
                                File file = new File(FileUtils.getVoiceDir(), item.leavemsgName + ".amr");
                                if (file.exists() && file.length() > 5) {
                                    if (AppCache.getPlayService() != null) {
                                        AppCache.getPlayService().setImageView(playIV);
                                        AppCache.getPlayService().stopPlayVoiceAnimation();
                                        AppCache.getPlayService().play(file.getAbsolutePath());
                                    }
                                } else {
                                    downLoadVoice((BaseActivity) ctx, playIV, item.leavemsgName);
                                }
                            }
                        });
                    }
                }
            }

        };
        mSwipeRecyclerView.setAdapter(mAdapter);
        // The list is always loaded in one request, so load-more is off and onLoadMore is left
        // empty.
        mSwipeRecyclerView.setLoadMoreEnable(false);
        mSwipeRecyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // Waits 500 ms before reloading; getData's onAfter ends the refresh animation.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getData();
                    }
                }, 500);
            }

            @Override
            public void onLoadMore() {

            }
        });
        mAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int position) {
                Bundle bundle;
                bundle = new Bundle();
                bundle.putString("msgId", mBeans.get(position).id);
                // Set for every mode, so even a type with no detail screen reloads on the next
                // onResume.
                refresh = true;
                if ("0".equals(type)) {
                    bundle.putString("msgId", mBeans.get(position).id);
                    IntentUtil.startActivity(ctx, LiuYanMineInfoActivity.class, bundle);
                } else if ("1".equals(type)) {
                    // The whole bean is passed to the receiver screen, which requires LiuYanBean
                    // to be Serializable or the cast throws.
                    bundle.putSerializable("bean", (Serializable) mBeans.get(position));
                    IntentUtil.startActivity(ctx, LiuYanReceiverInfoActivity.class, bundle);
                }
            }
        });
        mAdapter.setOnItemLongClickListener(new CommonRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(RecyclerView.ViewHolder viewHolder, View view, final int position) {
                // Deletion only happens after the user confirms; position is read from mBeans when
                // the button is pressed.
                UIDialog.showCenterDialog(ctx, "确定要删除此留言？", "确定", new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        if ("1".equals(type)) {
                            delReceiverMsg(mBeans.get(position).id);
                        } else {
                            deleteLiuYan(position, mBeans.get(position).id, mBeans.get(position).type);
                        }
                    }
                });
                // Returning true consumes the long press so it is not also treated as a click.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }

    }

    /**
     * 删除消息
     *
     * @param id       消息ID
     */
    public void delReceiverMsg(final String id) {
        // Sends the id with the Authorization header; on success the row is removed by id, not by
        // position, so a list reloaded meanwhile still loses the right row.
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        String Authorization = App.getInstance().getUserBean().getAuthorization();
        HttpUtils.getRequest(ctx, "http://robot.example/app/leavemsg/delLeavemsgReceiveId").params(map)
                .headers("Authorization", Authorization).execute(new StringCallbackDefault((BaseActivity) ctx) {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    // Parse or handler errors are only printed; the list stays as it was.
                    BaseData data = BaseDataUtil.getDataString(s);
                    if (data.isBackOK()) {
                        ToastUtils.show(ctx, "删除成功");
                        removeBeanById(id);
                    } else {
                        ToastUtils.show(ctx, "删除失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 删除留言
     *
     * @param position
     * @param leavemsgId
     * @param type
     */
    private void deleteLiuYan(int position, String leavemsgId, int type) {
        ((BaseActivity) ctx).showLoadingAutoDismiss();
        // Loading shown here is hidden in deleteBack when the MQTT reply arrives.
        JSONObject json = new JSONObject();
        json.put("token", App.getInstance().getUserBean().getAuthorization());
        json.put("msg_type", "app_leavemsg_del");
        json.put("phone", App.getInstance().getUserBean().getPhone());
        json.put("leavemsg_id", leavemsgId);
        // This is the item's own numeric type, unlike the fragment's mode string put in the echo
        // tag below.
        json.put("type", type);
        // app_interface_tag is echoed back in the reply, letting deleteBack tell which fragment
        // and row the reply is for.
        JSONObject json2 = new JSONObject();
        json2.put("traget", "fragment");
        json2.put("position", position);
        json2.put("leavemsg_id", leavemsgId);
        json2.put("type", this.type);
        json.put("app_interface_tag", json2);
        // No result comes back from this call; the outcome arrives only through the EventBus
        // subscriber.
        MqttEngine.getInstance(ctx).publishLimit(json.toJSONString(), "api_send");
    }

    /**
     * Every registered instance receives each delete reply on the main thread, so replies are
     * filtered by traget "fragment" and by matching mode before acting.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "app_leavemsg_del_re")
    private void deleteBack(String msgString) {
        ((BaseActivity) ctx).hideLoading();
        JSONObject json = JSONUtil.parseObject(msgString, JSONObject.class);
        // Missing or unparsable payloads are ignored silently after hiding the loading indicator.
        if (json == null) {
            return;
        }
        JSONObject appTag = JSONUtil.parseObject(json.getString("app_interface_tag"), JSONObject.class);
        if (appTag == null) {
            return;
        }
        String traget = appTag.getString("traget");
        String type = appTag.getString("type");
        if (!"fragment".equals(traget)) {
            return;
        }
        // Another tab of a different mode gets the same reply and drops it here; a tag without a
        // type also fails this check.
        if (!this.type.equals(type)) {
            return;
        }
        String code = json.getString("code");
        // Code "0" means success; any other code shows the server's msg text.
        if ("0".equals(code)) {
            ToastUtils.show(ctx, "删除成功");
            // Uses the id echoed in the tag rather than the sent position, so rows shifted by a
            // reload in between are still matched correctly.
            removeBeanById(appTag.getString("leavemsg_id"));
        } else {
            ToastUtils.show(ctx, json.getString("msg"));
        }
    }

    /**
     * Removes only the first row whose id matches; a null id removes nothing, and the adapter is
     * refreshed either way.
     */
    private void removeBeanById(String id) {
        for (int i = 0; i < mBeans.size(); i++) {
            if (id != null && id.equals(mBeans.get(i).id)) {
                mBeans.remove(i);
                break;
            }
        }
        mAdapter.replaceAll(mBeans);
    }

    /**
     * Mode "0" asks liston with type 1, mode "1" asks listoff with no type, and any other mode
     * asks liston with type 2, always for the current device.
     */
    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("deviceId", App.getInstance().getUserBean().getDeviceId());
        String paramsUrl = "http://robot.example/app/leavemsg/liston";
        if ("0".equals(type)) {
            map.put("type", "1");
        } else if ("1".equals(type)) {
            paramsUrl = "http://robot.example/app/leavemsg/listoff";
        } else {
            map.put("type", "2");
        }
        String Authorization = App.getInstance().getUserBean().getAuthorization();
        HttpUtils.getRequest(ctx, paramsUrl).params(map)
                .headers("Authorization", Authorization).execute(new StringCallbackDefault((BaseActivity) ctx) {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    BaseData data = BaseDataUtil.getDataArray(s, LiuYanBean.class);
                    if (data.isBackOK()) {
                        // Replaces the backing list with the response list, so later position
                        // lookups read the new data.
                        mBeans = (ArrayList<LiuYanBean>) data.data;
                        mAdapter.replaceAll(mBeans);
                    } else {
                        // On a failure code the old rows stay and the server message is shown.
                        ToastUtils.show(ctx, data.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
                // Runs after both success and failure, so the refresh spinner always stops.
                mSwipeRecyclerView.complete();

            }
        });
    }

    /**
     * Resolves both the voice directory and the target file to canonical paths and accepts only
     * files strictly inside the directory. For example "../x" resolves to the parent and fails;
     * appending the separator keeps a sibling such as "voice2" from passing the prefix test. Null
     * names and IO errors return false.
     */
    private static boolean isInVoiceDir(String fileName) {
        if (fileName == null) {
            return false;
        }
        try {
            File dir = new File(FileUtils.getVoiceDir()).getCanonicalFile();
            File file = new File(dir, fileName + ".amr").getCanonicalFile();
            return file.getPath().startsWith(dir.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Posts the device id as boardId with the file name; FileCallback saves the body as
     * fileName.amr in the voice directory, which the tap handlers then find on later taps.
     */
    private void downLoadVoice(final BaseActivity ctx, final ImageView imageView, String fileName) {
        if (!isInVoiceDir(fileName)) {
            ToastUtils.show(ctx, "下载失败");
            return;
        }
        Map<String, String> params = new HashMap<>();
        String boardId = App.getInstance().getUserBean().getDeviceId();
        params.put("boardId", boardId);
        params.put("fileName", fileName);
        HttpUtils.postRequest(ctx, "http://203.0.113.10:8080/robot_filter-web/voiceMessage/download.html").params(params)
                .execute(new FileCallback(FileUtils.getVoiceDir(), fileName + ".amr") {

                    @Override
                    public void onSuccess(File voiceFile, Call call, Response response) {
                        // A downloaded file under 5 bytes is reported as bad audio and not played.
                        if (voiceFile.length() < 5) {
                            ToastUtils.show(ctx, "音频文件异常");
                            return;
                        }
                        if (AppCache.getPlayService() != null) {
                            AppCache.getPlayService().setImageView(imageView);
                            AppCache.getPlayService().stopPlayVoiceAnimation();
                            AppCache.getPlayService().play(voiceFile.getAbsolutePath());
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // Only a toast is shown; the play icon is left as it was.
                        super.onError(call, response, e);
                        ToastUtils.show(ctx, "下载失败");
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in initData so the destroyed fragment no longer receives
        // delete replies.
        EventBus.getDefault().unregister(this);
    }
}
