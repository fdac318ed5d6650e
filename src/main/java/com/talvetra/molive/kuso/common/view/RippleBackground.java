/*
 * Draws concentric circles centred in this layout that grow and fade one after another in a
 * repeating loop, giving a ripple effect. Settings come from XML attributes, which readAttributes
 * uses to build one paint, the ripple views and one AnimatorSet. startRippleAnimation shows the
 * ripples and starts that set, and stopRippleAnimation ends it.
 */
package com.talvetra.molive.kuso.common.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.talvetra.molive.kuso.R;

import java.util.ArrayList;

import unnamed.ViewIds;

public class RippleBackground extends RelativeLayout {

    private Paint paint;
    private int rippleCount;
    private int rippleDelay;
    private float radius;
    private float strokeWidth;
    private int duration;
    private int fillStyle;
    private int color;
    private int dashed;
    private float dashLength;
    private float dashGap;
    private float maxScale;

    private boolean running = false;

    private ArrayList<RippleView> rippleViews = new ArrayList<>();
    private RelativeLayout.LayoutParams layoutParams;
    private AnimatorSet animatorSet;
    private ArrayList<Animator> animators;

    public RippleBackground(Context context) {
        super(context);
    }

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public RippleBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // In the layout editor no ripples or animators are built.
        if (isInEditMode())
            return;

        // Outside the editor, a missing attribute set is an error.
        if (attrs == null) {
            throw new IllegalArgumentException("Attributes should be provided to this view,");
        }

        TypedArray typedArray = context.obtainStyledAttributes(attrs, ViewIds.Styleable.RippleBackground);
        // Defaults are black, the two dimen resources, 3000 ms, 6 ripples, a maximum scale of 6,
        // dashes of 5 with gaps of 10, fill style and no dashing.
        color = typedArray.getColor(0, Color.BLACK);
        strokeWidth = typedArray.getDimension(8, getResources().getDimension(R.dimen.rippleStrokeWidth));
        radius = typedArray.getDimension(4, getResources().getDimension(R.dimen.rippleRadius));
        duration = typedArray.getInt(3, 3000);
        rippleCount = typedArray.getInt(5, 6);
        maxScale = typedArray.getFloat(6, 6.0f);
        dashLength = typedArray.getFloat(2, 5.0f);
        dashGap = typedArray.getFloat(1, 10.0f);
        fillStyle = typedArray.getInt(9, 0);
        dashed = typedArray.getInt(7, 0);
        typedArray.recycle();

        // Spreads the ripple starts evenly over one cycle: 3000 ms and 6 ripples give 500 ms, so
        // ripple i begins at i * 500 ms.
        rippleDelay = duration / rippleCount;
        paint = new Paint();
        paint.setAntiAlias(true);
        if (fillStyle == 0) {
            // A filled circle has no stroke, so the stroke width is zeroed and the circle uses the
            // full radius.
            strokeWidth = 0;
            paint.setStyle(Paint.Style.FILL);
        } else {
            paint.setStyle(Paint.Style.STROKE);
        }

        if (dashed != 0) {

            DashPathEffect dashPath = new DashPathEffect(new float[]{dashLength, dashGap}, 0);
            paint.setPathEffect(dashPath);

        }

        paint.setColor(color);

        // A square of side 2 * (radius + strokeWidth), so radius 64 and stroke 2 give 132 pixels,
        // centred so every ripple shares one centre.
        layoutParams = new RelativeLayout.LayoutParams((int) (2 * (radius + strokeWidth)), (int) (2 * (radius + strokeWidth)));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animators = new ArrayList<>();

        for (int i = 0; i < rippleCount; i++) {
            RippleView rippleView = new RippleView(getContext());
            addView(rippleView, layoutParams);
            rippleViews.add(rippleView);

            // Each ripple gets three animators with the same delay and duration: scale X and Y
            // grow from 1 to maxScale while alpha falls from 1 to 0, restarting without end.
            final ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(rippleView, "ScaleX", 1.0f, maxScale);
            scaleXAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            scaleXAnimator.setRepeatMode(ObjectAnimator.RESTART);
            scaleXAnimator.setStartDelay(i * rippleDelay);
            scaleXAnimator.setDuration(duration);
            animators.add(scaleXAnimator);

            final ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(rippleView, "ScaleY", 1.0f, maxScale);
            scaleYAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            scaleYAnimator.setRepeatMode(ObjectAnimator.RESTART);
            scaleYAnimator.setStartDelay(i * rippleDelay);
            scaleYAnimator.setDuration(duration);
            animators.add(scaleYAnimator);

            final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(rippleView, "Alpha", 1.0f, 0f);
            alphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            alphaAnimator.setRepeatMode(ObjectAnimator.RESTART);
            alphaAnimator.setStartDelay(i * rippleDelay);
            alphaAnimator.setDuration(duration);
            animators.add(alphaAnimator);
        }

        // Playing them together keeps each animator's own start delay, which produces the stagger.
        animatorSet.playTogether(animators);
    }

    /**
     * Shows the ripples and starts their animation; a second call while running does nothing.
     */
    public void startRippleAnimation() {
        if (!running) {
            for (RippleView rippleView : rippleViews) {
                rippleView.setVisibility(VISIBLE);
            }
            animatorSet.start();
            running = true;
        }
    }

    public void stopRippleAnimation() {
        if (running) {
            // Ending the set and clearing the flag lets a later start run the animation again.
            animatorSet.end();
            running = false;
        }
    }

    class RippleView extends View {

        public RippleView(Context context) {
            super(context);
            // Hidden until startRippleAnimation makes it visible.
            this.setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = this.getWidth();
            int h = this.getHeight();

            // Half the shorter side; in the 132-pixel view this is 66, and subtracting the stroke
            // width of 2 draws the circle at radius 64.
            int radius = Math.min(w, h) / 2;
            canvas.drawCircle(radius, radius, (radius - strokeWidth), paint);
        }
    }

}
