/*
 * Turns a start time and a current time into the offset and width of an inner bar view, so bars
 * appear only between the two. Each setter stores its values and posts the conversion and a
 * redraw. The selection state is passed straight through to the inner view.
 */
package com.talvetra.molive.kuso.gui.edit.wave;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.talvetra.molive.kuso.R;

public class WaveView extends FrameLayout {

    private WaveFormView mWaveFormView;

    private long startTime;//起点时间
    private long maxTime;//音频总时长
    private long currentTime; //音频当前进度

    public WaveView(@NonNull Context context) {
        super(context);
        init(); }

    public WaveView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(); }

    public WaveView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View view = View.inflate(getContext(), R.layout.honey_view_wave, this);
        mWaveFormView = (WaveFormView) view.findViewById(R.id.waveform);
    }

    /**
     * 初始化数据
     */
    public void initData(long startTime, long maxTime, long currentTime) {
        this.startTime = startTime;
        this.maxTime = maxTime;
        this.currentTime = currentTime;
        updateDisplay();
    }

    /**
     * 改变当前时间
     */
    public void updateCurrentTime(long currentTime) {
        this.currentTime = currentTime;
        updateDisplay();
    }

    public void setSelectState(boolean isSelect){
        mWaveFormView.setSelectState(isSelect);
    }

    private void updateDisplay() {
        post(new Runnable() {
            @Override
            public void run() {
                // The offset is the start position and the width is the span from start to
                // current. For example, 500 px of content, a total of 10000, a start of 2000 and a
                // current time of 6000 give an offset of 100 and a width of 200.
                mWaveFormView.setParameters(timeToPixel(startTime), timeToPixel(currentTime - startTime));
                mWaveFormView.postInvalidate();
            }
        });
    }

    private int getRealWidth() {
        return getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    }

    //相同时间长度的范围内画多长的线能显示，根据View的宽度和时间计算的
    private int timeToPixel(long time) {
        // Multiplies before dividing to keep precision; a zero total maps every time to 0.
        if (maxTime != 0) {
            return (int) (time * getRealWidth() / maxTime);
        }
        return 0;
    }
}
