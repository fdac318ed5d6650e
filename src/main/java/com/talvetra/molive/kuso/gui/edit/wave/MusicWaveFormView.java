/*
 * Draws a row of vertical bars of random height across the view. Each bar is colored by where it
 * falls relative to three pixel positions set by the caller. The heights are generated on the
 * first draw and kept, so the pattern stays fixed while the colors change on later draws.
 */
package com.talvetra.molive.kuso.gui.edit.wave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.talvetra.molive.kuso.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import unnamed.DensityUtil;

public class MusicWaveFormView extends View {
    private Random mRandom = new Random();
    private List<Float> virtualHeightList = new ArrayList<>();
    private Paint  mWavePaint;
    private int mStart;//起点
    private int mEnd;//终点
    private int mCurrent;//当前播放进度
    /**
     * Bar thickness and gap are both 2 dp, so bar centers are 4 dp apart.
     */
    private int mStrokeWidth = DensityUtil.dp2px(2.0f);
    private int mWavePadding = DensityUtil.dp2px(2.0f);

    public MusicWaveFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setFocusable(false);

        mWavePaint = new Paint();
        mWavePaint.setAntiAlias(false);
        mWavePaint.setColor(context.getResources().getColor(R.color.bg_19ffffff));
        mWavePaint.setStyle(Paint.Style.STROKE);
        mWavePaint.setStrokeWidth(mStrokeWidth);
        mWavePaint.setStrokeCap(Paint.Cap.ROUND);
        mStart = 0;
        virtualHeightList.clear();
    }

    /**
     * All three values are pixel positions from the left edge. Nothing redraws until the caller
     * invalidates the view.
     */
    public void setParameters(int start, int end, int current) {
        mStart = start;
        mEnd = end;
        mCurrent = current;
    }

    public int getOffset() {
        return mStart;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getMeasuredHeight() / 2;
        // count is how many bars fit in mEnd pixels, and decCount is how many fit across the view.
        // With a 4 px stroke and gap, a 100 px view gives (100 + 4) / 8 = 13 bars.
        int count = (mEnd + mWavePadding) / (mStrokeWidth + mWavePadding);
        int decCount = (getMeasuredWidth() + mWavePadding) / (mStrokeWidth + mWavePadding);

        // Heights are filled only while the list is empty, which happens once per view, using the
        // height measured at that draw.
        if (virtualHeightList.size() == 0) {
            for(int i=0; i<decCount; i++) {
                float virtualHeight = getVirtualHeight();
                virtualHeightList.add(virtualHeight);
            }
        }

        int currentCount = 0;
        for (int i=0; i<decCount; i++) {
            // Bar i is centered at i × (stroke + gap) + stroke / 2, for example at 2, 10 and 18 px
            // with a 4 px stroke and gap.
            int start = (mStrokeWidth + mWavePadding)*i + mStrokeWidth/2;
            mWavePaint.setColor(Color.WHITE);
            // Later checks override earlier ones. Bars left of mStart and bars at index count or
            // beyond take bg_19ffffff. Any bar from mStart through mCurrent takes bg_32f4f4, even
            // one past count. The remaining bars stay white.
            if (start < mStart) {
                mWavePaint.setColor(getResources().getColor(R.color.bg_19ffffff));
            }
            if (currentCount >= count) {
                mWavePaint.setColor(getResources().getColor(R.color.bg_19ffffff));
            }
            if(start >= mStart && start <= mCurrent) {
                mWavePaint.setColor(getResources().getColor(
                        R.color.bg_32f4f4));
            }
            canvas.drawLine(start, centerY - virtualHeightList.get(i), start, centerY + virtualHeightList.get(i), mWavePaint);
            currentCount++;
        }

    }

    private float getVirtualHeight() {
        // 获取随机高度
        float min = 0;
        // Heights are half-lengths above and below the center, ranging from 0 up to half of the
        // height less the stroke, so the round caps stay inside the view.
        float max = (getMeasuredHeight() - mStrokeWidth) / 2;
        return min + (max-min)*mRandom.nextFloat();
    }
}
