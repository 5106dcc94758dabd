/*
 * Plays one local voice file at a time with MediaPlayer and makes the icon given through
 * setImageView blink while it plays. play always stops the previous playback first.
 * stopPlayVoiceAnimation, whether reached by completion, error, an explicit stop or onDestroy,
 * releases the player, clears the blink and resets the static isPlaying flag. setImageView must be
 * called before play, because the icon is taken when playback starts.
 */
package com.sellavia.hoopeu.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * 语音留言播放服务（绑定后经 AppCache 共用）。播放时让当前语音图标闪动，播完或停止时复原
 */
public class PlayService extends Service {

    /**
     * 是否正在播放
     */
    public static boolean isPlaying = false;
    private MediaPlayer mPlayer;
    /**
     * 下一次播放要驱动的图标
     */
    private ImageView mImageView;
    /**
     * 正在闪动的图标
     */
    private ImageView mPlayingView;

    public class PlayBinder extends Binder {
        public PlayService getService() {
            return PlayService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new PlayBinder();
    }

    public void setImageView(ImageView imageView) {
        mImageView = imageView;
    }

    /**
     * 播放本地语音文件
     */
    public void play(String filePath) {
        // Stops any earlier playback, so only one player exists and the old icon stops blinking.
        stopPlayVoiceAnimation();
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(filePath);
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlayVoiceAnimation();
                }
            });
            mPlayer.prepare();
            mPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            // Releases the half-set-up player; isPlaying stays false because the method returns
            // before setting it.
            stopPlayVoiceAnimation();
            return;
        }
        isPlaying = true;
        // Copied at start, so a later setImageView does not change which icon is reset when this
        // playback ends.
        mPlayingView = mImageView;
        if (mPlayingView != null) {
            AlphaAnimation blink = new AlphaAnimation(1f, 0.2f);
            // Fades from 1 to 0.2 in 500 ms and back again, one blink per second, until the
            // animation is cleared.
            blink.setDuration(500);
            blink.setRepeatMode(Animation.REVERSE);
            blink.setRepeatCount(Animation.INFINITE);
            mPlayingView.startAnimation(blink);
        }
    }

    /**
     * 停止正在播放的语音，复原其图标
     */
    public void stopPlayVoiceAnimation() {
        if (mPlayer != null) {
            // stop throws IllegalStateException in some player states, such as before prepare
            // completes; catching it lets release still run.
            try {
                mPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mPlayer.release();
            mPlayer = null;
        }
        if (mPlayingView != null) {
            mPlayingView.clearAnimation();
            mPlayingView = null;
        }
        isPlaying = false;
    }

    /**
     * 页面不可见或开始录音时停止播放
     */
    public void stopPlayVoiceAnimation2() {
        stopPlayVoiceAnimation();
    }

    @Override
    public void onDestroy() {
        stopPlayVoiceAnimation();
        super.onDestroy();
    }
}
