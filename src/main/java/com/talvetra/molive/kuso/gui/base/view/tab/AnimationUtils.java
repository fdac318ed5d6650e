/*
 * Runs simple property animations on a view: each single-property method builds its own
 * ValueAnimator that writes one property (alpha, scaleX, scaleY, x or y) on every frame and starts
 * it at once. The combined methods start several of these in parallel with the same duration and
 * interpolator, attaching the listener to only one of them, while createSpringAnimation builds a
 * physics-based animation that the caller starts. Nothing cancels an earlier animator on the same
 * view, so overlapping calls both write the property each frame.
 */
package com.talvetra.molive.kuso.gui.base.view.tab;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.support.animation.DynamicAnimation;
import android.support.animation.SpringAnimation;
import android.support.animation.SpringForce;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.View;
import android.view.animation.Interpolator;

public class AnimationUtils {

    /**
     * One shared instance, suitable as the interpolator argument of the perform methods.
     */
    public static final Interpolator FAST_OUT_SLOW_IN_INTERPOLATOR = new FastOutSlowInInterpolator();

    /**
     * Linear interpolation rounded to an int, e.g. lerp(10, 20, 0.25f) = 10 + round(2.5) = 13;
     * fractions outside 0..1 extrapolate past the ends.
     */
    public static int lerp(int startValue, int endValue, float fraction) {
        return startValue + Math.round(fraction * (endValue - startValue));
    }

    /**
     * Starts five animators together (scaleX, scaleY, x, y, alpha), all over duration with the
     * same interpolator.
     */
    public static void performAnimation(final View view,
                                        float startTranslationX, float endTranslationX,
                                        float startTranslationY, float endTranslationY,
                                        float startScaleX, float endScaleX,
                                        float startScaleY, float endScaleY,
                                        float startA, float endA,
                                        int duration, TimeInterpolator interpolator,
                                        Animator.AnimatorListener listener) {
        // The scale and translate parts receive a null listener, so only the alpha animator
        // reports to the caller; since every part shares one duration, its end marks the end of
        // the whole group.
        AnimationUtils.performScaleAnimation(view, startScaleX, endScaleX, startScaleY, endScaleY, duration, interpolator, null);
        AnimationUtils.performTranslateAnimation(view, startTranslationX, endTranslationX, startTranslationY, endTranslationY, duration, interpolator, null);
        AnimationUtils.performAlphaAnimation(view, startA, endA, duration, interpolator, listener);
    }

    /**
     * The listener goes on the scaleX animator only; the scaleY one stays in step because it
     * shares duration and interpolator.
     */
    public static void performScaleAnimation(final View view,
                                             float startScaleX, float endScaleX,
                                             float startScaleY, float endScaleY,
                                             int duration,
                                             TimeInterpolator interpolator,
                                             Animator.AnimatorListener listener) {
        AnimationUtils.performScaleXAnimation(view, startScaleX, endScaleX, duration, interpolator, listener);
        AnimationUtils.performScaleYAnimation(view, startScaleY, endScaleY, duration, interpolator, null);
    }

    /**
     * Same pairing as the scale method, with the listener on the x animator only. The values are
     * written through setX and setY, so they act as absolute positions within the parent rather
     * than offsets from the layout position.
     */
    public static void performTranslateAnimation(final View view,
                                                 float startTranslationX, float endTranslationX,
                                                 float startTranslationY, float endTranslationY,
                                                 int duration,
                                                 TimeInterpolator interpolator,
                                                 Animator.AnimatorListener listener) {
        AnimationUtils.performTranslateXAnimation(view, startTranslationX, endTranslationX, duration, interpolator, listener);
        AnimationUtils.performTranslateYAnimation(view, startTranslationY, endTranslationY, duration, interpolator, null);
    }

    /**
     * A null view returns before anything is created, so the listener is never called; in
     * performAnimation that means no callback reaches the caller at all.
     */
    public static void performAlphaAnimation(final View view,
                                             float startA, float endA,
                                             int duration,
                                             TimeInterpolator interpolator,
                                             Animator.AnimatorListener listener) {
        if (view == null) {
            return;
        }
        // Each frame casts the animated value back to Float, which is the type ofFloat produces.
        ValueAnimator acrossScaleAnimator = ValueAnimator.ofFloat(startA, endA);
        acrossScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setAlpha((Float) animation.getAnimatedValue());
            }
        });
        if (listener != null) {
            acrossScaleAnimator.addListener(listener);
        }
        // With a null interpolator the animator keeps ValueAnimator's default easing.
        if (interpolator != null) {
            acrossScaleAnimator.setInterpolator(interpolator);
        }
        acrossScaleAnimator.setDuration(duration);
        acrossScaleAnimator.start();
    }

    /**
     * Same structure as the alpha method, writing scaleX each frame.
     */
    public static void performScaleXAnimation(final View view,
                                              float startScaleX, float endScaleX,
                                              int duration,
                                              TimeInterpolator interpolator,
                                              Animator.AnimatorListener listener) {
        if (view == null) {
            return;
        }
        ValueAnimator scaleXAnimator = ValueAnimator.ofFloat(startScaleX, endScaleX);
        scaleXAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setScaleX((Float) animation.getAnimatedValue());
            }
        });
        if (listener != null) {
            scaleXAnimator.addListener(listener);
        }
        if (interpolator != null) {
            scaleXAnimator.setInterpolator(interpolator);
        }
        scaleXAnimator.setDuration(duration);
        scaleXAnimator.start();
    }

    /**
     * Same structure, writing scaleY each frame.
     */
    public static void performScaleYAnimation(final View view,
                                              float startScaleY, float endScaleY,
                                              int duration,
                                              TimeInterpolator interpolator,
                                              Animator.AnimatorListener listener) {
        if (view == null) {
            return;
        }
        ValueAnimator scaleYAnimator = ValueAnimator.ofFloat(startScaleY, endScaleY);
        scaleYAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setScaleY((Float) animation.getAnimatedValue());
            }
        });
        if (listener != null) {
            scaleYAnimator.addListener(listener);
        }
        if (interpolator != null) {
            scaleYAnimator.setInterpolator(interpolator);
        }
        scaleYAnimator.setDuration(duration);
        scaleYAnimator.start();
    }

    /**
     * Writes the view's x coordinate, placing it relative to its parent's left edge whatever its
     * layout position.
     */
    public static void performTranslateXAnimation(final View view,
                                                  float startTranslationX, float endTranslationX,
                                                  int duration,
                                                  TimeInterpolator interpolator,
                                                  Animator.AnimatorListener listener) {
        if (view == null) {
            return;
        }
        ValueAnimator translationXAnimator = ValueAnimator.ofFloat(startTranslationX, endTranslationX);
        translationXAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setX((Float) animation.getAnimatedValue());
            }
        });
        if (listener != null) {
            translationXAnimator.addListener(listener);
        }
        if (interpolator != null) {
            translationXAnimator.setInterpolator(interpolator);
        }
        translationXAnimator.setDuration(duration);
        translationXAnimator.start();
    }

    /**
     * Same as the x variant, for the y coordinate.
     */
    public static void performTranslateYAnimation(final View view,
                                                  float startTranslationY, float endTranslationY,
                                                  int duration,
                                                  TimeInterpolator interpolator,
                                                  Animator.AnimatorListener listener) {
        if (view == null) {
            return;
        }
        ValueAnimator translationYAnimator = ValueAnimator.ofFloat(startTranslationY, endTranslationY);
        translationYAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setY((Float) animation.getAnimatedValue());
            }
        });
        if (listener != null) {
            translationYAnimator.addListener(listener);
        }
        if (interpolator != null) {
            translationYAnimator.setInterpolator(interpolator);
        }
        translationYAnimator.setDuration(duration);
        translationYAnimator.start();
    }

    /**
     * Builds but does not start a spring that drives prop toward finalPos with the given stiffness
     * and damping ratio, beginning at velocity; the caller must call start on the result.
     */
    public static SpringAnimation createSpringAnimation(
            View view,
            DynamicAnimation.ViewProperty prop,
            float finalPos,
            float stiffness,
            float dampingRatio,
            float velocity) {
        SpringAnimation result = new SpringAnimation(view, prop);
        SpringForce springForce = new SpringForce(finalPos);
        springForce.setStiffness(stiffness);
        springForce.setDampingRatio(dampingRatio);
        result.setSpring(springForce);
        result.setStartVelocity(velocity);
        return result;
    }

}
