/*
 * Shows a horizontal row of page markers, one view per page, each with its own copy of one
 * indicator drawable as background and sized to that drawable's intrinsic size.
 * setIndicatorDrawable must come before setCount, since setCount copies whichever drawable is
 * current into the markers.
 */
package com.talvetra.molive.kuso.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talvetra.molive.kuso.R;

public class SlidingIndicator extends LinearLayout {

    private int count;
    private int spacing = 0;
    private int padding = 0;
    private LayoutInflater inflater;
    private View[] indicatorViews;
    private Drawable indicatorDrawable = new ColorDrawable();

    public SlidingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        setOrientation(LinearLayout.HORIZONTAL);
    }

    public void setIndicatorDrawable(Drawable indicatorDrawable) {
        // Null is ignored and the previous drawable kept.
        if (indicatorDrawable != null) {
            this.indicatorDrawable = indicatorDrawable;
        }
    }

    public synchronized void setCount(int count) {

        this.count = count;
        // Each call rebuilds every marker, so calling it twice with 3 leaves three markers, not
        // six.
        removeAllViews();

        int width = indicatorDrawable.getIntrinsicWidth();
        int height = indicatorDrawable.getIntrinsicHeight();

        indicatorViews = new View[this.count];
        for (int i = 0; i < this.count; i++) {

            indicatorViews[i] = inflater.inflate(R.layout.img_gallery_indicator, null);
            // newDrawable gives each marker its own drawable instance built from the shared
            // constant state.
            indicatorViews[i].setBackgroundDrawable(indicatorDrawable.getConstantState().newDrawable());

            LayoutParams params = new LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The WRAP_CONTENT values are replaced by the drawable's intrinsic size.
            params.width = width;
            params.height = height;
            params.setMargins(spacing, 0, spacing, 0);
            params.gravity = Gravity.CENTER_VERTICAL;

            addView(indicatorViews[i], params);
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int count = getChildCount();
        int width = indicatorDrawable.getIntrinsicWidth();
        int height = indicatorDrawable.getIntrinsicHeight();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);

            int newWidthMeasureSpec;
            int newHeightMeasureSpec;

            // After the normal pass, each child is measured again at exactly the drawable's
            // intrinsic size, whatever its layout params ask for.
            newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            child.measure(newWidthMeasureSpec, newHeightMeasureSpec);

        }

    }

}
