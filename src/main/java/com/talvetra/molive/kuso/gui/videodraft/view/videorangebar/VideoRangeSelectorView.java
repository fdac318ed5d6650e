package com.talvetra.molive.kuso.gui.videodraft.view.videorangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Draws ranges over a time line of totalVideoDurationInMs and lets the user drag their two
 * handles (and, for a touchable range, the whole range) within each range's length limits. The
 * host passes its touch events to handleTouchEvent.
 */
public class VideoRangeSelectorView extends View {

    private static final int DRAG_NONE = 0, DRAG_START = 1, DRAG_END = 2, DRAG_MOVE = 3;

    private final List<VideoRange> ranges = new ArrayList<>();
    private final List<RangeBarListener> listeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private long totalDuration;
    private int extraHeight;
    private int topHeight;
    private boolean cancelSelectOnTouchOutside = true;
    private int outsidePaintColor = 0x99000000;
    private int emptyHeaderFooterWidth;
    private VideoRange selected;
    private int dragMode = DRAG_NONE;
    private float lastX;

    public VideoRangeSelectorView(Context context) {
        super(context);
        paint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 11);
    }

    public void setExtraHeight(int extraHeight) {
        this.extraHeight = extraHeight;
    }

    public void setTopHeight(int topHeight) {
        this.topHeight = topHeight;
    }

    public void setCancelSelectOnTouchOutside(boolean cancel) {
        this.cancelSelectOnTouchOutside = cancel;
    }

    public void setOutsidePaintColor(int color) {
        this.outsidePaintColor = color;
    }

    public void setEmptyHeaderFooterWidth(int width) {
        this.emptyHeaderFooterWidth = width;
    }

    public void setTotalVideoDurationInMs(long totalVideoDurationInMs) {
        this.totalDuration = totalVideoDurationInMs;
        invalidate();
    }

    public void addOnSelectedRangeChangedListener(RangeBarListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOnSelectedRangeChangedListener(RangeBarListener listener) {
        listeners.remove(listener);
    }

    /**
     * Adds a range clamped to the time line and selects it; null when there is no time line yet.
     * widthPer, hasPreview and rangeType only name how the caller shows the range.
     */
    public VideoRange addRange(long startTimeInMs, long endTimeInMs, float widthPer, boolean isTouchable, boolean hasPreview,
                               long minDurationInMs, long maxDurationInMs, int rangeType) {
        if (totalDuration <= 0) {
            return null;
        }
        long start = Math.max(0, Math.min(startTimeInMs, totalDuration));
        long end = Math.max(start, Math.min(endTimeInMs, totalDuration));
        VideoRange range = new VideoRange(start, end, isTouchable, minDurationInMs,
                maxDurationInMs > 0 ? maxDurationInMs : totalDuration);
        ranges.add(range);
        selected = range;
        invalidate();
        return range;
    }

    public void clearAllRanges() {
        ranges.clear();
        selected = null;
        dragMode = DRAG_NONE;
        invalidate();
    }

    private float lineWidth() {
        return Math.max(1, getWidth() - 2 * emptyHeaderFooterWidth);
    }

    private float timeToX(long time) {
        return emptyHeaderFooterWidth + (totalDuration <= 0 ? 0 : time * lineWidth() / totalDuration);
    }

    /**
     * Handles a touch at the host's coordinates plus its horizontal scroll; true while a range is
     * being dragged.
     */
    public boolean handleTouchEvent(MotionEvent event, int scrollX) {
        float x = event.getX() + scrollX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragMode = DRAG_NONE;
                VideoRange hit = null;
                for (VideoRange range : ranges) {
                    float slop = Math.max(range.handlerWidth * 2, 24);
                    if (Math.abs(x - timeToX(range.startTime)) <= slop
                            && Math.abs(x - timeToX(range.startTime)) <= Math.abs(x - timeToX(range.endTime))) {
                        dragMode = DRAG_START;
                    } else if (Math.abs(x - timeToX(range.endTime)) <= slop) {
                        dragMode = DRAG_END;
                    } else if (range.touchable && x > timeToX(range.startTime) && x < timeToX(range.endTime)) {
                        dragMode = DRAG_MOVE;
                    }
                    if (dragMode != DRAG_NONE) {
                        hit = range;
                        break;
                    }
                }
                if (hit == null) {
                    if (cancelSelectOnTouchOutside && selected != null) {
                        selected = null;
                        notifySwitched();
                        invalidate();
                    }
                    return false;
                }
                if (hit != selected) {
                    selected = hit;
                    notifySwitched();
                    invalidate();
                }
                lastX = x;
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == DRAG_NONE || selected == null) {
                    return false;
                }
                long delta = (long) ((x - lastX) * totalDuration / lineWidth());
                if (delta != 0) {
                    lastX = x;
                    moveBy(selected, delta);
                    for (RangeBarListener listener : new ArrayList<>(listeners)) {
                        listener.onRangeMoving(selected);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragMode == DRAG_NONE || selected == null) {
                    return false;
                }
                dragMode = DRAG_NONE;
                for (RangeBarListener listener : new ArrayList<>(listeners)) {
                    listener.onRangeMoveStopped(selected);
                }
                return true;
            default:
                return dragMode != DRAG_NONE;
        }
    }

    private void moveBy(VideoRange range, long delta) {
        if (dragMode == DRAG_START) {
            long lowest = Math.max(0, range.endTime - range.maxDuration);
            range.startTime = Math.max(lowest, Math.min(range.startTime + delta, range.endTime - range.minDuration));
        } else if (dragMode == DRAG_END) {
            long highest = Math.min(totalDuration, range.startTime + range.maxDuration);
            range.endTime = Math.min(highest, Math.max(range.endTime + delta, range.startTime + range.minDuration));
        } else {
            long shift = Math.max(-range.startTime, Math.min(delta, totalDuration - range.endTime));
            range.startTime += shift;
            range.endTime += shift;
        }
    }

    private void notifySwitched() {
        for (RangeBarListener listener : new ArrayList<>(listeners)) {
            listener.onSelectedRangeSwitched(selected);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float top = topHeight;
        float bottom = getHeight();
        float border = Math.max(1, extraHeight / 2f);
        if (selected != null && outsidePaintColor != 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(outsidePaintColor);
            canvas.drawRect(emptyHeaderFooterWidth, top, timeToX(selected.startTime), bottom, paint);
            canvas.drawRect(timeToX(selected.endTime), top, getWidth() - emptyHeaderFooterWidth, bottom, paint);
        }
        for (VideoRange range : ranges) {
            float left = timeToX(range.startTime);
            float right = timeToX(range.endTime);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(range.middlePaintColor);
            canvas.drawRect(left, top, right, bottom, paint);
            paint.setColor(range.paintColor);
            canvas.drawRect(left, top, right, top + border, paint);
            canvas.drawRect(left, bottom - border, right, bottom, paint);
            rect.set(left - range.handlerWidth, top, left, bottom);
            canvas.drawRoundRect(rect, range.handlerRadius, range.handlerRadius, paint);
            rect.set(right, top, right + range.handlerWidth, bottom);
            canvas.drawRoundRect(rect, range.handlerRadius, range.handlerRadius, paint);
            paint.setColor(range.textPaintColor);
            String text = String.format(Locale.US, "%.1fs", (range.endTime - range.startTime) / 1000f);
            canvas.drawText(text, left, Math.max(top - paint.descent(), -paint.ascent()), paint);
        }
    }
}
