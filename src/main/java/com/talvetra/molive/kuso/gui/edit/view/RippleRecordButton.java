/*
 * Builds a record button whose inner view pulses and sends out expanding, fading circles while
 * recording. Setup inflates the layout and reads styled attributes into one shared paint and the
 * sizes. It then adds a pool of hidden circle views centered behind the button. Starting sets a
 * running flag and begins a chain: each 700 ms shrink-and-restore pulse of the record view
 * launches the next pooled circle when it ends, and starts another pulse if the flag is still set.
 * Stopping only clears the flag, so the chain ends after the pulse in flight.
 */
package com.talvetra.molive.kuso.gui.edit.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.talvetra.molive.kuso.R;

import java.util.ArrayList;

import unnamed.ViewIds;

public class RippleRecordButton extends RelativeLayout {
    private final static int DEFAULT_RIPPLE_COUNT        = 6;
    private final static int DEFAULT_DURATION_TIME       = 3000;
    private final static int DEFAULT_FILL_TYPE           = 0;
    private final static int DEFAULT_STROKE_TYPE         = 0;
    private final static float DEFAULT_SCALE             = 6.0f;

    /**
     * The pulse chain reads this after every pulse, and clearing it is what ends the loop.
     */
    private boolean animationRunning    = false;;
    /**
     * Position in rippleViewList of the next circle to animate; it wraps to 0 after the last one.
     */
    private int currentAnimationRippleIndex = 0;

    private Paint paint;
    private int rippleColor;
    private float rippleStrokeWidth;
    private float rippleRadius;
    private int rippleDurationTime;
    private int rippleAmount;
    private float rippleScale;
    private int rippleType;
    private float rippleDashWidth;
    private float rippleDashGap;
    private int rippleStrokeType;

    private RelativeLayout.LayoutParams rippleParams;
    private ArrayList<RippleView> rippleViewList  = new ArrayList<>();

    private View record;
    private RelativeLayout rootLayout;

    public RippleRecordButton(Context context) {
        super(context);
    }

    public RippleRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RippleRecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    /**
     * Only the constructors that take attributes call this. In the layout editor it stops after
     * inflating, so no attributes are read and no circles are added.
     */
    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_ripple_record_button, this);
        rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
        record = findViewById(R.id.record);

        if (isInEditMode()) return;

        if (null == attrs) {
            throw new IllegalArgumentException("Attributes should be provided to this view,");
        }

        // Values are read by position from the styleable array. Each has a fallback taken from the
        // constants above or from dimension resources.
        final TypedArray typedArray     = context.obtainStyledAttributes(attrs, ViewIds.Styleable.RippleBackground);
        rippleColor                     = typedArray.getColor(0, 0xFF000000);

        rippleStrokeWidth               = typedArray.getDimension(8,
                getResources().getDimension(R.dimen.rippleStrokeWidth));

        rippleRadius                    = typedArray.getDimension(4,
                getResources().getDimension(R.dimen.rippleRadius));

        rippleDurationTime              = typedArray.getInt(3,
                DEFAULT_DURATION_TIME);

        rippleAmount                    = typedArray.getInt(5,
                DEFAULT_RIPPLE_COUNT);

        rippleScale                     = typedArray.getFloat(6,
                DEFAULT_SCALE);

        rippleDashWidth                 = typedArray.getFloat(2, 5);
        rippleDashGap                   = typedArray.getFloat(1, 10);

        rippleType                      = typedArray.getInt(9, DEFAULT_FILL_TYPE);
        rippleStrokeType                = typedArray.getInt(7, DEFAULT_STROKE_TYPE);
        typedArray.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);

        // Fill type sets the stroke width to zero, so the view side becomes 2 × radius and the
        // filled circle reaches the view edge. Any other type draws an outline.
        if (rippleType == DEFAULT_FILL_TYPE) {
            rippleStrokeWidth = 0;
            paint.setStyle(Paint.Style.FILL);
        } else {
            paint.setStyle(Paint.Style.STROKE);
        }

        // Any stroke type other than the default dashes the outline, using the dash width and gap
        // read above (5 and 10 unless set).
        if (rippleStrokeType != DEFAULT_STROKE_TYPE) {
            final DashPathEffect dashPathEffect = new DashPathEffect(new float[]{rippleDashWidth, rippleDashGap}, 0);
            paint.setPathEffect(dashPathEffect);
        }

        paint.setColor(rippleColor);

        // Each circle view is square with side 2 × (radius + stroke). For example, a radius of 20
        // px and a stroke of 2 px give 44 × 44 px. All circle views share this one params object.
        rippleParams = new LayoutParams(
                (int)(2* (rippleRadius + rippleStrokeWidth)),
                (int)(2* (rippleRadius + rippleStrokeWidth)));

        rippleParams.addRule(CENTER_IN_PARENT, TRUE);

        // The circles are added to rootLayout on top of its inflated children, all centered and
        // all starting invisible.
        for (int i = 0; i < rippleAmount; i++) {
            final RippleView rippleView = new RippleView(getContext());
            rootLayout.addView(rippleView, rippleParams);
            rippleViewList.add(rippleView);
        }
    }

    /**
     * Method to start the animation
     */
    public void startRippleAnimation() {
        // A second call while the animation runs is ignored, so this method never starts two pulse
        // chains.
        if (!isRippleAnimationRunning()) {
            animationRunning = true;
            performRecordAnimation();
        }
    }

    //performRecordAnimation
    private void performRecordAnimation() {
        // Shrinks the record view to 90% around its center over 350 ms and plays it back once in
        // reverse, so one pulse takes 700 ms.
        ScaleAnimation recordScale = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        recordScale.setDuration(350);
        recordScale.setRepeatCount(1);
        recordScale.setInterpolator(new LinearInterpolator());
        recordScale.setRepeatMode(Animation.REVERSE);
        recordScale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The circle is launched before the flag is checked, so the pulse that ends after
                // stopRippleAnimation still sends out one last circle.
                performRippleAnimation();

                if(isRippleAnimationRunning()) {
                    performRecordAnimation();
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        record.startAnimation(recordScale);
    }

    /**
     * Scales the next pooled circle from 1 to rippleScale around its center while fading it out,
     * at a linear rate over rippleDurationTime. With the defaults, one circle per 700 ms pulse and
     * six views give 4200 ms before a view is reused, which is longer than the 3000 ms a circle
     * animates.
     */
    private void performRippleAnimation() {
        final View rippleView = rippleViewList.get(currentAnimationRippleIndex);
        final ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, rippleScale, 1.0f, rippleScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        final AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);

        final AnimationSet animationSet     = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(rippleDurationTime);
        animationSet.setInterpolator(new LinearInterpolator());

        // A circle view is shown only while its animation runs and is hidden again when it ends.
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                rippleView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rippleView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        rippleView.startAnimation(animationSet);

        // Advances round-robin; with six circles the index runs 0 to 5 and then back to 0.
        currentAnimationRippleIndex++;
        if (currentAnimationRippleIndex >= rippleAmount) {
            currentAnimationRippleIndex = 0;
        }
    }

    /**
     * Method to stop the Animation
     */
    public void stopRippleAnimation() {
        // Circles already expanding are not cancelled. They run to their end and then hide
        // themselves.
        if (isRippleAnimationRunning()) {
            animationRunning = false;
        }
    }

    /**
     * @return <tt>true</tt> if the animation is running,<tt>false</tt> otherwise.
     */
    public boolean isRippleAnimationRunning() {
        return animationRunning;
    }


    /**
     * One circle of the pool. It draws with the outer class's paint and stroke width, so every
     * circle looks the same.
     */
    class RippleView extends View {

        /**
         * Constructor for RippleView
         */
        public RippleView(Context context) {
            super(context);
            this.setVisibility(View.INVISIBLE);
        }

        /**
         * Centers the circle on the view's smaller side and shrinks its radius by the stroke
         * width, so an outline stays inside the bounds. With fill type that inset is 0.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            //===Variables===//
            int radius = Math.min(getWidth(), getHeight()) / 2;
            //===DrawCircle===//
            canvas.drawCircle(radius, radius, radius - rippleStrokeWidth, paint);
        }
    }

}
