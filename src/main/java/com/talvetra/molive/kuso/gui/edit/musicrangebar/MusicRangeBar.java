/*
 * Shows a single adjustable time range over a fixed 75 dp strip by wrapping one
 * VideoRangeSelectorView. The bar styles that view at construction and passes duration, listeners
 * and touches through to it. It keeps at most one range of its own: addRange creates and colors
 * the range on the first call, then returns that same range until clearAllRanges forgets it.
 */
package com.talvetra.molive.kuso.gui.edit.musicrangebar;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.IntRange;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.talvetra.molive.kuso.R;
import com.talvetra.molive.kuso.gui.videodraft.view.videorangebar.RangeBarListener;
import com.talvetra.molive.kuso.gui.videodraft.view.videorangebar.VideoRange;
import com.talvetra.molive.kuso.gui.videodraft.view.videorangebar.VideoRangeSelectorView;

import unnamed.DensityUtil;

public class MusicRangeBar extends FrameLayout {

    private VideoRangeSelectorView rangeSelectorView;
    private int extraHeight;
    private VideoRange videoRange;

    public MusicRangeBar(Context context) {
        super(context);
        init(context);
    }

    public MusicRangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MusicRangeBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(21)
    public MusicRangeBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Every constructor ends here, so each way of creating the view gets the same child and
     * settings.
     */
    private void init(Context context) {

        rangeSelectorView = new VideoRangeSelectorView(context);
        // The extra height is twice the range border dimension, in pixels.
        extraHeight = getResources().getDimensionPixelSize(R.dimen.vrb_range_border_width) * 2;
        rangeSelectorView.setExtraHeight(extraHeight);
        rangeSelectorView.setTopHeight(DensityUtil.dp2px(25.0F));
        rangeSelectorView.setCancelSelectOnTouchOutside(false);
        // Zero is the fully transparent ARGB color.
        rangeSelectorView.setOutsidePaintColor(0);
        rangeSelectorView.setEmptyHeaderFooterWidth(DensityUtil.dp2px(15.0F));
        addView(rangeSelectorView, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dp2px(75.0F)));

    }

    public void setTotalVideoDurationInMs(long totalVideoDurationInMs) {
        rangeSelectorView.setTotalVideoDurationInMs(totalVideoDurationInMs);
    }

    public void addRangeBarListener(RangeBarListener rangeBarSelectedListener) {
        rangeSelectorView.addOnSelectedRangeChangedListener(rangeBarSelectedListener);
    }

    public void removeRangeBarListener(RangeBarListener rangeBarSelectedListener) {
        rangeSelectorView.removeOnSelectedRangeChangedListener(rangeBarSelectedListener);
    }

    /**
     * Times are in milliseconds, and rangeType is checked against 1 to 4 only by lint, not at run
     * time. When a range already exists, every argument is ignored and the existing range is
     * returned.
     */
    public VideoRange addRange(long startTimeInMs, long endTimeInMs, float widthPer, boolean isTouchable, boolean hasPreview,
                               long minDurationInMs, long maxDurationInMs,
                               @IntRange(from = 1, to = 4) int rangeType) {
        if (videoRange == null) {
            videoRange = rangeSelectorView.addRange(startTimeInMs, endTimeInMs, widthPer, isTouchable, hasPreview,
                    minDurationInMs, maxDurationInMs, rangeType);

            // A null from the selector leaves the field null, so the next call tries again.
            if (videoRange != null) {
                videoRange.setPaintColor(getContext().getResources().getColor(R.color.bg_ff10d8));
                videoRange.setTextPaintColor(getContext().getResources().getColor(R.color.text_66ffffff));
                videoRange.setMiddlePainColor(getContext().getResources().getColor(R.color.bg_da00b6));

                videoRange.setHandlerRadius(DensityUtil.dp2px(8.0F));
                videoRange.setHandlerWidth(DensityUtil.dp2px(8.0F));
            }
        }
        return videoRange;
    }

    public void clearAllRanges() {
        // Forgetting the range lets the next addRange create a fresh one.
        videoRange = null;
        rangeSelectorView.clearAllRanges();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The selector receives the current horizontal scroll offset with each event. When it
        // consumes the event nothing else sees it; otherwise FrameLayout's default handling runs.
        if (rangeSelectorView.handleTouchEvent(event, getScrollX())) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
