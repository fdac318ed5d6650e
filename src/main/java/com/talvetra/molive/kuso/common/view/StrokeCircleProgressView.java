/*
 * Draws a round-capped stroke arc that starts at the top of a square view and sweeps clockwise in
 * proportion to progress / maxProgress. Progress can be set directly or animated with an
 * ObjectAnimator on the "progress" property, which drives setProgress. Any running animation is
 * cancelled before a new one starts.
 */
package com.talvetra.molive.kuso.common.view;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import unnamed.DensityUtil;
import unnamed.ViewIds;

public class StrokeCircleProgressView extends View {

    private Paint paint;
    private RectF arcBounds;

    // extra-属性
    private int progressColor = Color.RED;
    private float strokeWidth = DensityUtil.dp2px(2.0f);
    private float progress = 0;
    private int maxProgress = 100;
    /**
     * Is the animation length in seconds; animateProgress multiplies it by 1000.
     */
    private int duration = 10;
    /**
     * Canvas angle 0 points to the right and angles grow clockwise, so -90 starts the arc at the
     * top.
     */
    private float startAngle = -90f;

    private Handler handler = new Handler();

    private ObjectAnimator progressAnimator;

    public StrokeCircleProgressView(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public StrokeCircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public StrokeCircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    @TargetApi(21)
    public StrokeCircleProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Is created here because every constructor calls this method, so onMeasure always has a
        // rect to fill.
        arcBounds = new RectF();

        if (attrs != null) {
            TypedArray data = context.obtainStyledAttributes(attrs,
                    ViewIds.Styleable.StrokeCircleProgressView);
            if (data != null) {
                try {
                    progressColor = data.getColor(2, progressColor);
                    strokeWidth = data.getDimension(3, strokeWidth);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    data.recycle();
                }
            }
        }

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(progressColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int measuredHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        final int measuredWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // The view is forced square using the smaller of the two default sizes, so the arc is a
        // circle rather than an oval.
        final int size = Math.min(measuredWidth, measuredHeight);

        setMeasuredDimension(size, size);

        // 四周留出半个描边宽度，避免圆弧被裁切
        arcBounds.set(strokeWidth / 2, strokeWidth / 2, size - strokeWidth / 2, size - strokeWidth / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Example: progress 25 with maxProgress 100 gives a 90° sweep, from the top of the circle
        // to its right side.
        final float sweepAngle = progress * 360 / maxProgress;
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paint);
    }


    public void setProgress(float progress) {
        // Negative values are clamped to 0; there is no upper clamp here.
        this.progress = progress < 0 ? 0 : progress;
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    public float getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        // A non-positive maximum falls back to 100, which keeps the sweep division in onDraw from
        // dividing by zero.
        this.maxProgress = maxProgress > 0 ? maxProgress : 100;
        invalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        paint.setStrokeWidth(strokeWidth);
        // arcBounds is inset by half the stroke in onMeasure, so a new width needs a layout pass
        // as well as a redraw.
        requestLayout();
        invalidate();
    }

    public int getProgressColor() {
        return progressColor;
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        paint.setColor(progressColor);
        invalidate();
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setProgressWithAnim(float progress) {
        animateProgress(progress, duration);
    }

    public void animateProgress(float progress, int duration) {
        animateProgress(progress, duration, new LinearInterpolator());
    }
    public void animateProgress(float progress, int duration, Interpolator interpolator) {
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        // Given a single value, ObjectAnimator reads the start value through getProgress and
        // animates toward the target, calling setProgress on each frame.
        progressAnimator = ObjectAnimator.ofFloat(this,
                        "progress", progress);
        progressAnimator.setDuration(duration * 1000);
        progressAnimator.setInterpolator(interpolator != null? interpolator : new LinearInterpolator());
        progressAnimator.start();
    }

}
