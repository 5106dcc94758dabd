// Stand-in for DKPlayer's IjkVideoView (com.dueeeke, not served on Maven Central): a plain stand-in for
// the video renderer. It takes the stream address, reports playing from start() until pause() or
// release(), shows its state on the controller, and its screenshot is the view as drawn.
package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dueeeke.videocontroller.StandardVideoController;

public class IjkVideoView extends FrameLayout {
    public static boolean IS_PLAY_ON_MOBILE_NETWORK = false;
    private String mUrl;
    private boolean mAutoRotate;
    private boolean mPlaying;
    private StandardVideoController mController;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setAutoRotate(boolean autoRotate) {
        mAutoRotate = autoRotate;
    }

    public void setVideoController(StandardVideoController controller) {
        removeView(mController);
        mController = controller;
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void start() {
        mPlaying = mUrl != null && !mUrl.isEmpty();
        showState(mPlaying ? "播放中" : "播放地址为空");
    }

    public void pause() {
        mPlaying = false;
        showState("已暂停");
    }

    public void resume() {
        start();
    }

    public void release() {
        mPlaying = false;
        showState("");
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    /** No full-screen mode here, so back is never taken. */
    public boolean onBackPressed() {
        return false;
    }

    public Bitmap doScreenShot() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    private void showState(String state) {
        if (mController != null) mController.setPlayState(state);
    }
}
