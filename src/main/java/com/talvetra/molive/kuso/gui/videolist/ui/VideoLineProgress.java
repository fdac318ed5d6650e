/*
 * Shows the playback progress of the global player by polling it every 50 ms through a
 * self-reposting Handler loop. While the player is playing, its position and duration are copied
 * into progress and max. startProgress begins the loop, and stopProgress or detaching from the
 * window ends it.
 */
package com.talvetra.molive.kuso.gui.videolist.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.talvetra.molive.kuso.gui.edit.player.GlobalIJKPlayer;

public class VideoLineProgress extends ProgressBar {

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (GlobalIJKPlayer.getInstance().isPlaying()) {
                setProgress((int) GlobalIJKPlayer.getInstance().getCurrentPosition(),
                        (int) GlobalIJKPlayer.getInstance().getDuration());
            }
            // Reposts itself even when the player is paused, so polling goes on until stopProgress
            // clears the queue.
            sendEmptyMessageDelayed(0, 50);
        }
    };

    public VideoLineProgress(Context context) {
        super(context);
    }

    public VideoLineProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoLineProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopProgress();
    }

    public void startProgress() {
        // Clearing first means a repeated call restarts the loop instead of running a second one
        // beside it.
        stopProgress();
        handler.sendEmptyMessage(0);
    }

    public void stopProgress() {
        removeCallbacksAndMessages();
    }

    public void setProgress(int progress, int max) {
        // Max is set before progress, so the new value is clamped to the new range rather than the
        // old one.
        setMax(max);
        setProgress(progress);
    }

    private void removeCallbacksAndMessages() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

}
