/*
 * Plays a pop, settle and fade animation on the likeImage child, placed near a given point.
 * showLikeAnim and showUnLikeAnim both move the view with changePosition and then call
 * startAnimator. The pop scales the image from 0 to 1.3, and its end listener starts the settle
 * back to 1.0. The settle's start listener then launches the end animators, which grow the image
 * to 2x and fade it out. initAnimator builds every animator except rotation once, in the
 * constructors, and each run reuses them.
 */
package com.talvetra.molive.kuso.gui.videolist.ui

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.gui.base.view.BaseConstraintLayout
import unnamed.DensityUtil
import unnamed.ViewIds

class VideoLikeView : BaseConstraintLayout {
    override fun getLayout(): Int {
        return R.layout.view_video_like
    }

    override fun initPositionAndViews() {
    }

    /**
     * Pop phase (0 to 1.3) and settle phase (1.3 to 1.0), chained only through listeners.
     */
    private var startScaleXAnimator: ObjectAnimator? = null
    private var startScaleYAnimator: ObjectAnimator? = null
    private var startBScaleXAnimator: ObjectAnimator? = null
    private var startBScaleYAnimator: ObjectAnimator? = null

    /**
     * Grow-and-fade phase, cancelled by startAnimator before each new run.
     */
    var endScaleXAnimator: ObjectAnimator? = null
    var endScaleYAnimator: ObjectAnimator? = null
    var endAlphaAnimator: ObjectAnimator? = null

    /**
     * Replaced by a new animator on every like.
     */
    var rotateAnimator: ObjectAnimator? = null

    constructor(context: Context) : super(context) {
        initAnimator()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initAnimator()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initAnimator()
    }

    private fun initAnimator() {
        // Timeline after a start: the pop runs 0–600 ms, the settle 600–800 ms, the fade 700–1100
        // ms and the grow to 2x 800–1100 ms.
        startScaleXAnimator = ObjectAnimator.ofFloat(findViewById<ImageView>(ViewIds.id.likeImage), "scaleX", 0F, 1.3F)
        startScaleXAnimator?.interpolator = LinearInterpolator()
        startScaleXAnimator?.duration = 600
        startScaleYAnimator = ObjectAnimator.ofFloat(findViewById<ImageView>(ViewIds.id.likeImage), "scaleY", 0F, 1.3F)
        startScaleYAnimator?.interpolator = LinearInterpolator()
        startScaleYAnimator?.duration = 600

        startBScaleXAnimator = ObjectAnimator.ofFloat(findViewById<ImageView>(ViewIds.id.likeImage), "scaleX", 1.3F, 1.0F)
        startBScaleXAnimator?.interpolator = LinearInterpolator()
        startBScaleXAnimator?.duration = 200
        startBScaleYAnimator = ObjectAnimator.ofFloat(findViewById<ImageView>(ViewIds.id.likeImage), "scaleY", 1.3F, 1.0F)
        startBScaleYAnimator?.interpolator = LinearInterpolator()
        startBScaleYAnimator?.duration = 200



        // Chains pop to settle when the pop ends. On start, alpha is reset to 1 so that an image
        // faded by an earlier run shows again.
        startScaleXAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
                startBScaleXAnimator?.start()
                startBScaleYAnimator?.start()
            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationStart(animation: Animator?) {
                findViewById<ImageView>(ViewIds.id.likeImage).alpha = 1f
            }

        })


        startBScaleXAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {

            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            // The start delays offset the end phase from the settle: the fade begins 100 ms in,
            // and the scale-up begins at 200 ms, as the 200 ms settle finishes.
            override fun onAnimationStart(animation: Animator?) {
                endScaleXAnimator?.start()
                endScaleYAnimator?.start()
                endAlphaAnimator?.start()
            }

        })



        // These are created after the listeners that reference them, which works because the
        // listeners read the fields only when they fire.
        endScaleXAnimator = ObjectAnimator.ofFloat(findViewById<ImageView>(ViewIds.id.likeImage), "scaleX", 1F, 2F)
        endScaleXAnimator?.interpolator = LinearInterpolator()
        endScaleXAnimator?.startDelay = 200
        endScaleXAnimator?.duration = 300

        endScaleYAnimator = ObjectAnimator.ofFloat(findViewById<ImageView>(ViewIds.id.likeImage), "scaleY", 1F, 2F)
        endScaleYAnimator?.interpolator = LinearInterpolator()
        endScaleYAnimator?.startDelay = 200
        endScaleYAnimator?.duration = 300

        endAlphaAnimator = ObjectAnimator.ofFloat(findViewById<ImageView>(ViewIds.id.likeImage), "alpha", 1F, 0F)
        endAlphaAnimator?.interpolator = LinearInterpolator()
        endAlphaAnimator?.startDelay = 100
        endAlphaAnimator?.duration = 400
    }

    fun showLikeAnim(x: Float, y: Float) {

        // Math.random() lies in [0, 1), so the angle lies in [-45, 45). For example, 0.25 gives
        // -22.5 degrees.
        val rotate = ((Math.random() * 90) - 45).toFloat()
        rotateAnimator = ObjectAnimator.ofFloat(findViewById<ImageView>(ViewIds.id.likeImage), "rotation", 0F, rotate)
        rotateAnimator?.startDelay = 1
        rotateAnimator?.start()
        changePosition(x, y)

        startAnimator()
    }

    /**
     * No rotation is animated here, so the image keeps whatever angle the last like left.
     */
    fun showUnLikeAnim(x: Float, y: Float) {
        changePosition(x, y)
        startAnimator()
    }

    fun changePosition(x: Float, y: Float) {
        // Near the top or left edge the margin clamps to zero. If half is 150 px, x = 100 gives
        // 0 and x = 400 gives 250.
        val half = DensityUtil.dp2px(50F)
        var left = if (x < half) {
            0
        } else {
            x.toInt() - half
        }
        var top = if (y < half) {
            0
        } else {
            y.toInt() - half
        }

        // Margins are applied only when the parent supplies ConstraintLayout params. Subtracting
        // half moves the top-left corner up and to the left of the point.
        val params = layoutParams as? ConstraintLayout.LayoutParams
        params?.setMargins(left, top, 0, 0)
        layoutParams = params
    }

    private fun startAnimator() {
        // Stops any fade or grow still running from an earlier tap so it cannot fight the new pop.
        // A cancelled fade leaves alpha where it stopped until the pop's start listener resets it.
        endScaleXAnimator?.cancel()
        endScaleYAnimator?.cancel()
        endAlphaAnimator?.cancel()
        startScaleXAnimator?.start()
        startScaleYAnimator?.start()
    }
}
