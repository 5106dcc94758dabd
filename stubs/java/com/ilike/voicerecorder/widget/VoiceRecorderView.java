// Stand-in for VoiceRecorder's VoiceRecorderView (com.ilike.voicerecorder, not served on Maven Central):
// a plain stand-in for the microphone. Pressing the button records AMR through the system MediaRecorder;
// releasing it over the button hands the file and its length in seconds to the callback, releasing it
// after sliding up above the button throws the recording away. It shows a hint while recording.
package com.ilike.voicerecorder.widget;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;

public class VoiceRecorderView extends FrameLayout {
    private final TextView mHintTv;
    private String mMoveUpToCancelHint = "手指上滑，取消发送";
    private String mReleaseToCancelHint = "松开手指，取消发送";
    private boolean mCustomNaming;
    private String mFileName;
    private MediaRecorder mRecorder;
    private File mFile;
    private long mStartTime;

    public interface EaseVoiceRecorderCallback {
        void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength);
    }

    public VoiceRecorderView(Context context) {
        this(context, null);
    }

    public VoiceRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHintTv = new TextView(context);
        addView(mHintTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setVisibility(View.INVISIBLE);
    }

    public void setShowMoveUpToCancelHint(String hint) {
        mMoveUpToCancelHint = hint;
    }

    public void setShowReleaseToCancelHint(String hint) {
        mReleaseToCancelHint = hint;
    }

    /** With custom naming on, the next recording is saved under fileName. */
    public void setCustomNamingFile(boolean customNaming, String fileName) {
        mCustomNaming = customNaming;
        mFileName = fileName;
    }

    public boolean onPressToSpeakBtnTouch(View v, MotionEvent event, EaseVoiceRecorderCallback callback) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setPressed(true);
                startRecording();
                return true;
            case MotionEvent.ACTION_MOVE:
                mHintTv.setText(event.getY() < 0 ? mReleaseToCancelHint : mMoveUpToCancelHint);
                return true;
            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                if (event.getY() < 0) {
                    discardRecording();
                } else {
                    int length = stopRecording();
                    if (length > 0 && callback != null) {
                        callback.onVoiceRecordComplete(mFile.getAbsolutePath(), length);
                    }
                }
                return true;
            default:
                v.setPressed(false);
                discardRecording();
                return false;
        }
    }

    private void startRecording() {
        File dir = getContext().getExternalFilesDir("voice");
        if (dir == null) dir = new File(getContext().getFilesDir(), "voice");
        dir.mkdirs();
        String name = mCustomNaming && mFileName != null ? mFileName : System.currentTimeMillis() + ".amr";
        mFile = new File(dir, name);
        try {
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(mFile.getAbsolutePath());
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            mRecorder = null;
            return;
        }
        mStartTime = SystemClock.elapsedRealtime();
        mHintTv.setText(mMoveUpToCancelHint);
        setVisibility(View.VISIBLE);
    }

    /** Stops and returns the recorded length in whole seconds, 0 when nothing was recorded. */
    private int stopRecording() {
        setVisibility(View.INVISIBLE);
        if (mRecorder == null) return 0;
        try {
            mRecorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mRecorder.release();
        mRecorder = null;
        return (int) ((SystemClock.elapsedRealtime() - mStartTime) / 1000);
    }

    private void discardRecording() {
        stopRecording();
        if (mFile != null) mFile.delete();
    }
}
