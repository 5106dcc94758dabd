/*
 * Edits one spoken phrase for a voice scene and returns it with result code 11 under the talkStr
 * key. When an existing phrase was passed in, a red delete button appears at the top right, and it
 * returns -1 in talkStr instead of a phrase.
 */
package com.sellavia.hoopeu.activity.sidebar.smartscene;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sellavia.common.utils.ToastUtils;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.common.BaseActivity;

/**
 * 文件名称：SceneTalkActivity
 * <p>
 * 功能说明：智能场景语音的说法界面
 *
 */
public class SceneTalkActivity extends BaseActivity implements View.OnClickListener{

    public static final String TAG = SceneTalkActivity.class.getSimpleName();

    private String talkStr;
    private EditText nameET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scenetalk);
        talkStr = getIntentFromBundle("talkStr");

        setStatusBarLightMode();

        initView();
    }

    private void initView() {
        setBack();
        setTopTitle("添加相似说法");
        TextView tv_rtv = setTopRightTitle("删除");
        tv_rtv.setTextColor(ContextCompat.getColor(ctx, R.color.tv_red));
        tv_rtv.setOnClickListener(this);

        nameET = (EditText) findViewById(R.id.nameET);
        nameET.setText(talkStr);
        nameET.setSelection(nameET.getText().length());

        // The delete button is hidden when no phrase came in, so it shows only when an existing
        // phrase is being edited.
        tv_rtv.setVisibility(TextUtils.isEmpty(talkStr)?View.GONE:View.VISIBLE);
        findViewById(R.id.sumbitTV).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // One Intent serves both branches and is used only when a result is actually set.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.sumbitTV://提交
                String scene_talk = nameET.getText().toString().trim();
                if (TextUtils.isEmpty(scene_talk)){
                    ToastUtils.show(ctx, "说法不能为空");
                } else {
                    intent.putExtra("talkStr", scene_talk);
                    setResult(11, intent);
                    finish();
                }
                break;
            case R.id.tb_rtv://删除
                // Delete returns the literal -1 with the same result code 11 as an edit, so the
                // value, not the code, tells a delete from an edit.
                intent.putExtra("talkStr", "-1");
                setResult(11, intent);
                finish();
                break;
        }
    }

}
