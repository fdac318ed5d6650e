/*
 * Draws evenly spaced vertical bars of random height. Only a run of bars that begins at a
 * caller-set pixel offset and covers a caller-set width is shown. Heights are made once on the
 * first draw and then reused. The bar color switches between white when selected and a fixed color
 * when not.
 */
package com.talvetra.molive.kuso.gui.edit.wave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import unnamed.DensityUtil;

public class WaveFormView extends View {
    private Random mRandom = new Random();
    private List<Float> virtualHeightList = new ArrayList<>();
    private Paint  mWavePaint;
    private int mOffset;//偏移量
    /**
     * Bar thickness and gap are both 6 dp, so bar centers sit 12 dp apart.
     */
    private int mStrokeWidth = DensityUtil.dp2px(6.0f);
    private int mWavePadding = DensityUtil.dp2px(6.0f);
    private int mWidth;

    public WaveFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setFocusable(false);

        mWavePaint = new Paint();
        mWavePaint.setAntiAlias(false);
        mWavePaint.setColor(Color.parseColor("#6aefe5"));
        mWavePaint.setStyle(Paint.Style.STROKE);
        mWavePaint.setStrokeWidth(mStrokeWidth);
        mWavePaint.setStrokeCap(Paint.Cap.ROUND);
        mOffset = 0;
        virtualHeightList.clear();
    }

    /**
     * Both values are in pixels; the view redraws only when invalidated.
     */
    public void setParameters(int offset, int width) {
        mOffset = offset;
        mWidth = width;
    }

    /**
     * Invalidates itself so the new color appears on the next frame.
     */
    public void setSelectState(boolean isSelect){
        if(isSelect){
            mWavePaint.setColor(Color.WHITE);
        }else{
            mWavePaint.setColor(Color.parseColor("#6aefe5"));
        }
        invalidate();
    }

    public int getOffset() {
        return mOffset;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getMeasuredHeight() / 2;
        // count limits how many bars are drawn after the offset. With a 12 px stroke and gap, a
        // width of 120 px gives (120 + 12) / 24 = 5 bars.
        int count = (mWidth + mWavePadding) / (mStrokeWidth + mWavePadding);
        int decCount = (getMeasuredWidth() + mWavePadding) / (mStrokeWidth + mWavePadding);

        if (virtualHeightList.size() == 0) {
            for(int i=0; i<decCount; i++) {
                float virtualHeight = getVirtualHeight();
                virtualHeightList.add(virtualHeight);
            }
        }

        int currentCount = 0;
        for (int i=0; i<decCount; i++) {
            int start = (mStrokeWidth + mWavePadding)*i + mStrokeWidth/2;
            // Bars whose center lies left of mOffset are skipped. Drawing stops once count bars
            // are drawn, or earlier at the last bar that fits in the view.
            if(start >= mOffset) {

                if (currentCount >= count) {
                    return;
                }
                canvas.drawLine(start, centerY - virtualHeightList.get(i), start, centerY + virtualHeightList.get(i), mWavePaint);
                currentCount++;
            }
        }
    }

    private float getVirtualHeight() {
        // 获取随机高度
        float min = 0;
        // Half-lengths range from 0 to half the height less the stroke, which keeps the round caps
        // inside the view.
        float max = (getMeasuredHeight() - mStrokeWidth) / 2;
        return min + (max-min)*mRandom.nextFloat();
    }
}
