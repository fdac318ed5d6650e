/*
 * A RelativeLayout that can draw a hairline along its bottom edge as a toolbar shadow, controlled
 * by the showShadow flag from XML or setShowShadow. isElevationSupported always returns false, so
 * the line is always drawn in dispatchDraw rather than through elevation, and toggling the flag
 * only triggers a redraw.
 */
package com.talvetra.molive.kuso.common.view.toolbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.DimenRes;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.talvetra.molive.kuso.R;

import unnamed.ViewIds;

public class CompatAppbarLayout extends  RelativeLayout {
    /**
     *  是否显示 toolbar 阴影
     */
    private boolean showShadow = true;
    private Paint shadowPaint;

    public CompatAppbarLayout(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public CompatAppbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if(attrs != null){
            TypedArray transformerTypel = context.obtainStyledAttributes(attrs, ViewIds.Styleable.CompatAppbarLayout);
            // The attribute is read only when XML attrs exist; otherwise the field default, true,
            // is kept.
            showShadow = transformerTypel.getBoolean(0, showShadow);
            transformerTypel.recycle();
        }

        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(getResources().getColor(R.color.toolbar_shadow_color));
        // STROKE with the default width of 0 draws a one-pixel hairline.
        shadowPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The line is drawn after super.dispatchDraw, so it lies on top of the child views.
        super.dispatchDraw(canvas);
        if(!isElevationSupported() && showShadow && shadowPaint != null){
            canvas.drawLine(0, getHeight() -1, getWidth(), getHeight(), shadowPaint);
        }
    }

    /**
     *  是否显示 toolbar 阴影
     * @param showShadow
     */
    public void setShowShadow(boolean showShadow){
        // An unchanged value returns early, which avoids a needless redraw.
        if(this.showShadow == showShadow){
            return ;
        }
        this.showShadow = showShadow;
        if(isElevationSupported()){
            setElevation(this.showShadow? getDimenPixelSize(R.dimen.toolbar_shadow_size): 0);
        }
        else{
            invalidate();
        }
    }

    private int getDimenPixelSize(@DimenRes int resId){
        return getResources().getDimensionPixelSize(resId);
    }

    /**
     * 始终不使用 elevation，阴影由 dispatchDraw 自行绘制
     * @return
     */
    private boolean isElevationSupported(){
        return false;
    }
}
