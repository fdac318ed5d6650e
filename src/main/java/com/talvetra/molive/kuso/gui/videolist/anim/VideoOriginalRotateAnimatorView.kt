/*
 * Shows two image views that spin nonstop at slightly different speeds, loads one avatar URL into
 * both as circular images, and plays a Lottie animation alongside them. Once initPositionAndViews
 * has run, the two rotation animators exist and are already running. From then on startAnim,
 * pauseAnim, resumeAnim and clear drive the rotators and the Lottie view together. The animator
 * fields are lateinit, so calling any of these control methods before initPositionAndViews throws
 * UninitializedPropertyAccessException.
 */
package com.talvetra.molive.kuso.gui.videolist.anim

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.ImageView

import com.airbnb.lottie.LottieAnimationView
import com.talvetra.molive.kuso.R

import unnamed.ImageLoader
import com.talvetra.mmutil.StringUtils
import unnamed.ViewIds

class VideoOriginalRotateAnimatorView : BaseConstraintLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, i: Int) : super(context, attrs, i)

    private lateinit var bigRotationAnimator: ObjectAnimator
    private lateinit var middleRotationAnimator: ObjectAnimator

    override fun getLayout(): Int =
        R.layout.view_video_item_rotate_original_animator

    override fun initPositionAndViews() {
        initAnimator()
    }

    private fun initAnimator() {
        // The image turns linearly from 0 to 360 degrees every 8000 ms (45 degrees per second) and
        // repeats without end; Animation.INFINITE is -1.
        bigRotationAnimator = ObjectAnimator.ofFloat(findViewById<ImageView>(ViewIds.bigImage), "rotation", 0f, 360f)
        bigRotationAnimator.interpolator = LinearInterpolator()
        bigRotationAnimator.duration = 8000
        bigRotationAnimator.repeatCount = Animation.INFINITE

        // At 7000 ms per turn (about 51.4 degrees per second), this ring slowly gains on the big
        // one, so the two drift against each other.
        middleRotationAnimator = ObjectAnimator.ofFloat(findViewById<ImageView>(ViewIds.middleImage), "rotation", 0f, 360f)
        middleRotationAnimator.interpolator = LinearInterpolator()
        middleRotationAnimator.duration = 7000
        middleRotationAnimator.repeatCount = Animation.INFINITE
        addListener()
        // Rotation starts as soon as the animators are built, without waiting for a startAnim
        // call.
        startAnim()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        addListener()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeListener()
    }

    fun setAnimatorProfile(avatarUrl: String?) {
        // For an empty URL it returns early and leaves whatever images are already shown.
        if (StringUtils.isEmpty(avatarUrl)) return
        ImageLoader.loadCircleUrl(context, avatarUrl, findViewById<ImageView>(ViewIds.bigImage))
        ImageLoader.loadCircleUrl(context, avatarUrl, findViewById<ImageView>(ViewIds.middleImage))
    }

    /**
     * Animator.pause, resume and isPaused exist from API 19; the annotation only silences the lint
     * check for them.
     */
    @SuppressLint("NewApi")
    fun pauseAnim() {
        bigRotationAnimator.pause()
        middleRotationAnimator.pause()
        // The safe call skips the Lottie step when no view with that id is found.
        findViewById<LottieAnimationView>(ViewIds.originalAnimation)?.pauseAnimation()
    }

    @SuppressLint("NewApi")
    fun resumeAnim() {
        // Resuming continues each rotation from the angle it was paused at, not from 0.
        if (bigRotationAnimator.isPaused)
            bigRotationAnimator.resume()
        if (middleRotationAnimator.isPaused)
            middleRotationAnimator.resume()
        findViewById<LottieAnimationView>(ViewIds.originalAnimation)?.playAnimation()
    }

    /**
     * The rotators are only paused and keep their angle, while the Lottie animation is cancelled.
     */
    fun clear() {
        bigRotationAnimator.pause()
        middleRotationAnimator.pause()
        findViewById<LottieAnimationView>(ViewIds.originalAnimation)?.cancelAnimation()
    }

    /**
     * start() runs each rotation from 0 degrees again, even if it is already running or paused.
     */
    fun startAnim() {
        bigRotationAnimator.start()
        middleRotationAnimator.start()
        findViewById<LottieAnimationView>(ViewIds.originalAnimation)?.playAnimation()
    }

    private fun addListener() {
    }

    private fun removeListener() {
    }

}
