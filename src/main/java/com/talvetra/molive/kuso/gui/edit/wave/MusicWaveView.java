/*
 * Maps audio times onto pixel positions of an inner waveform view and keeps that view in step with
 * playback. Each setter stores times and posts a conversion that hands the start, end and playhead
 * pixels to the waveform view and redraws it. start() begins a 100 ms polling loop that reads the
 * shared audio player's position as the current time while it is playing. stop() removes every
 * pending message, which ends the loop.
 */
package com.talvetra.molive.kuso.gui.edit.wave;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.talvetra.molive.kuso.R;
import com.talvetra.molive.kuso.gui.edit.music.GlobalAudioPlayer;

public class MusicWaveView extends FrameLayout {

    private MusicWaveFormView mWaveFormView;

    private long mStartTime;//起点时间
    private long mEndTime;//终点时间
    private long mMaxTime;//音频总时长
    /**
     * The playhead is drawn this far after mStartTime, not after the start of the audio.
     */
    private long mCurrentTime; //音频当前进度

    public MusicWaveView(@NonNull Context context) {
        super(context);
        init(); }

    public MusicWaveView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(); }

    public MusicWaveView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View view = View.inflate(getContext(), R.layout.view_music_wave, this);
        mWaveFormView = (MusicWaveFormView) view.findViewById(R.id.waveform);
    }

    /**
     * 初始化数据
     */
    public void initData(long startTime, long endTime, long maxTime) {
        mStartTime = startTime;
        mEndTime = endTime;
        mMaxTime = maxTime;
        updateDisplay();
    }

    /**
     * 改变当前时间
     */
    public void updateCurrentTime(long curTime) {
        this.mCurrentTime = curTime;
        updateDisplay();
    }

    public void updateStartEndTime(long startTime, long endTime) {
        mStartTime = startTime;
        mEndTime = endTime;
        updateDisplay();
    }

    /**
     * Posting defers the conversion to the view's message queue. The fields are read when the
     * runnable runs, so several quick updates all draw the latest values.
     */
    private void updateDisplay() {
        post(new Runnable() {
            @Override
            public void run() {
                // The playhead pixel is computed from start + current, because the current time
                // counts from the start point.
                mWaveFormView.setParameters(timeToPixel(mStartTime),
                        timeToPixel(mEndTime),
                        timeToPixel(mCurrentTime + mStartTime));
                mWaveFormView.postInvalidate();
            }
        });
    }

    private int getRealWidth() {
        return getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    }

    //相同时间长度的范围内画多长的线能显示，根据View的宽度和时间计算的
    private int timeToPixel(long time) {
        // Scales by width over total time, multiplying first so the long product keeps its
        // precision. With 600 px of content and a total of 30000, a time of 5000 maps to 100 px. A
        // zero total maps every time to 0.
        if (mMaxTime != 0) {
            return (int) (time * getRealWidth() / mMaxTime);
        }
        return 0;
    }


    private static final int WHAT_NORMAL = 1;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the view.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_NORMAL) {
                if(GlobalAudioPlayer.getInstance().isPlaying()){
                    updateCurrentTime(GlobalAudioPlayer.getInstance().getCurrentPosition());
                }
                // Re-sent whether or not audio is playing, so polling continues until stop() is
                // called.
                handler.sendEmptyMessageDelayed(WHAT_NORMAL,100);
            }
        }
    };

    public void start(){
        handler.sendEmptyMessage(WHAT_NORMAL);
    }

    public void stop(){
        // Passing null clears every message and callback on this handler, which ends the polling
        // loop.
        handler.removeCallbacksAndMessages(null);
    }
}
