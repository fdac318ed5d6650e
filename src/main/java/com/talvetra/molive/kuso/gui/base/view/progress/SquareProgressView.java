package com.talvetra.molive.kuso.gui.base.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Upload progress over a square thumbnail: a dark veil over the part not yet done (0..100,
 * filling from the bottom).
 */
public class SquareProgressView extends View {
    private final Paint paint = new Paint();
    private int progress;

    public SquareProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentPogress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(0x99000000);
        canvas.drawRect(0, 0, getWidth(), getHeight() * (100 - progress) / 100f, paint);
    }
}
