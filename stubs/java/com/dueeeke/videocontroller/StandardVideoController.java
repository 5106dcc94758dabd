// Stand-in for DKPlayer's StandardVideoController (com.dueeeke, not served on Maven Central): the
// controls over the video; plain: shows "直播" for a live stream and the player's state.
package com.dueeeke.videocontroller;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class StandardVideoController extends FrameLayout {
    private final TextView mStateTv;
    private boolean mLive;

    public StandardVideoController(Context context) {
        super(context);
        mStateTv = new TextView(context);
        addView(mStateTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setLive() {
        mLive = true;
    }

    public void setPlayState(String state) {
        mStateTv.setText(mLive ? "直播 " + state : state);
    }
}
