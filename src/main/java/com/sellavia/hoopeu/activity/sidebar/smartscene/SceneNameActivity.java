/*
 * Lets the user edit a scene name, prefilled from the sceneName extra, and hands the trimmed
 * result back with result code 10 under the same sceneName key.
 */
package com.sellavia.hoopeu.activity.sidebar.smartscene;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.sellavia.common.utils.ToastUtils;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.common.BaseActivity;

/**
 * 文件名称：SceneNameActivity
 * <p>
 * 功能说明：场景名称界面
 *
 */
public class SceneNameActivity extends BaseActivity implements View.OnClickListener{

    public static final String TAG = SceneNameActivity.class.getSimpleName();

    private String sceneName;
    private EditText nameET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scenename);
        sceneName = getIntentFromBundle("sceneName");

        setStatusBarLightMode();

        initView();
    }

    private void initView() {
        setBack();
        setTopTitle("场景名称");

        nameET = (EditText) findViewById(R.id.nameET);
        nameET.setText(sceneName);
        // Puts the cursor after the prefilled text so that typing appends to it.
        nameET.setSelection(nameET.getText().length());

        findViewById(R.id.sumbitTV).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sumbitTV://提交
                String scene_name = nameET.getText().toString().trim();
                // Input made only of whitespace trims to empty and is rejected with a toast; the
                // screen stays open and no result is set.
                if (TextUtils.isEmpty(scene_name)){
                    ToastUtils.show(ctx, "场景名称不能为空");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("sceneName", scene_name);
                    // Code 10 and the sceneName extra form the contract with the screen that
                    // started this one.
                    setResult(10, intent);
                    finish();
                }
                break;
        }
    }

}
