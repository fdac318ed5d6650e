/*
 * Draws a circular progress indicator: a full background circle in roundColor, then an arc or pie
 * slice in progressColor whose sweep is progress out of max. Colors, widths, max, style and start
 * angle come from XML attributes in the constructor, setProgress clamps the value and schedules a
 * redraw, and onDraw recomputes the geometry from the current width on every pass.
 */
package com.talvetra.molive.kuso.gui.base.view.progress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import unnamed.ViewIds;

/**
 * Description：带进度的圆形
 */

public class RoundProgressBar extends View {

    private Paint paint;
    private int roundColor;//圆弧颜色
    private int progressColor;//进度颜色
    private float roundWidth;//圆弧宽度
    private float progressWidth;//进度宽度
    private int max;//最大进度
    private int progress;//进度
    private int startAngle;
    private int style;

    public static final int STROKE = 0;
    public static final int FILL = 1;

    public RoundProgressBar(Context context) {
        this(context, null);
    }


    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ViewIds.styleable.RoundProgressBar);
        roundColor = typedArray.getColor(3, Color.RED);
        // Without the attribute the ring is 5 pixels wide, and the progress width below falls back
        // to this value.
        roundWidth = typedArray.getDimension(4, 5);
        progressColor = typedArray.getColor(1, Color.GREEN);
        progressWidth = typedArray.getDimension(2, roundWidth);//如果没有设置进度宽度,则默认和圆宽度相同
        max = typedArray.getInteger(0, 100);
        style = typedArray.getInt(6, STROKE);
        startAngle = typedArray.getInt(5, 90);
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int center = getWidth() / 2;
        // Only the width is used, so the view is drawn as if square; insetting by half the stroke
        // keeps the ring inside the bounds, e.g. width 100 and roundWidth 10 give center 50 and
        // radius 45.
        int radius = (int) (center - roundWidth / 2);//圆半径
        paint.setStrokeWidth(roundWidth);//设置画笔宽度
        paint.setColor(roundColor);//设置画笔颜色
        paint.setAntiAlias(true);//设置是否抗锯齿
        // Any style other than STROKE or FILL leaves the paint style as it was and draws no arc
        // below.
        switch (style) {
            case STROKE:
                paint.setStyle(Paint.Style.STROKE);
                break;
            case FILL:
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                break;
        }
        canvas.drawCircle(center, center, radius, paint);
        paint.setStrokeWidth(progressWidth);//设置画笔宽度
        paint.setColor(progressColor);//设置画笔颜色
        RectF oval = new RectF(center - radius, center - radius, center + radius, center + radius);
        // Integer degrees, e.g. progress 25 of max 100 gives 25*360/100 = 90; max 0 gives no
        // sweep. The arc begins at startAngle, whose default 90 is the bottom of the circle in
        // canvas coordinates, and runs clockwise.
        int sweepAngle = max > 0 ? progress * 360 / max : 0;
        switch (style) {
            case STROKE:
                canvas.drawArc(oval, startAngle, sweepAngle, false, paint);
                break;
            case FILL:
                canvas.drawArc(oval, startAngle, sweepAngle, true, paint);
                break;
        }
    }

    /**
     * 设置最大进度值
     */
    public synchronized void setMax(int max) {
        if (max < 0)
            throw new IllegalArgumentException("max not less than 0");
        this.max = max;
    }

    /**
     * 获取进度
     */
    public synchronized int getProgress() {
        return progress;
    }

    /**
     * 设置进度
     * 可直接外部修改 会直接刷新重绘
     */
    public synchronized void setProgress(int progress) {
        // Clamps into 0..max, e.g. with max 100 a value of 150 becomes 100 and -5 becomes 0;
        // postInvalidate lets this be called off the UI thread.
        if (progress > max) {
            progress = max;
        }
        this.progress = progress < 0 ? 0 : progress;
        postInvalidate();
    }
}
