/*
 * Runs four child views through a looping animation in which each view turns a full circle while
 * growing from zero to twice its size over 3000 ms, and a separate value animator moves it from
 * pointFA to pointFB of a VideoOriginalAnimatorViewPath. initPositionAndViews finds the views,
 * builds a rotation-and-scale set plus a curve animator for each, attaches listeners and starts
 * all eight. Each view gets its own start delay, so they appear one after another. Detaching from
 * the window strips every listener and cancels every animator, while pauseAnim and resumeAnim act
 * on all eight together.
 */
package com.talvetra.molive.kuso.gui.videolist.anim

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

import com.talvetra.molive.kuso.R

class VideoOriginalAnimatorView : BaseConstraintLayout {
    private lateinit var imageViewA: View
    private lateinit var imageViewB: View
    private lateinit var imageViewC: View
    private lateinit var imageViewD: View

    private lateinit var bezierValueAnimatorA: ValueAnimator
    private lateinit var animatorSetA: AnimatorSet
    private lateinit var bezierValueAnimatorB: ValueAnimator
    private lateinit var animatorSetB: AnimatorSet
    private lateinit var bezierValueAnimatorC: ValueAnimator
    private lateinit var animatorSetC: AnimatorSet
    private lateinit var bezierValueAnimatorD: ValueAnimator
    private lateinit var animatorSetD: AnimatorSet

    var path: Path = Path()
    /**
     * Must be assigned before initAnimator runs, because getBezierValueAnimator reads its points.
     */
    private lateinit var videoAnimatorViewPath: VideoOriginalAnimatorViewPath

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    override fun getLayout(): Int {
        return R.layout.view_video_original_animator
    }

    override fun initPositionAndViews() {
        // Created first so the curve animators built below can read its points; its animatorPath
        // is also exposed through the public path field.
        videoAnimatorViewPath = VideoOriginalAnimatorViewPath()
        path = videoAnimatorViewPath.animatorPath

        imageViewA = findViewById<View>(R.id.imageA)
        imageViewB = findViewById<View>(R.id.imageB)
        imageViewC = findViewById<View>(R.id.imageC)
        imageViewD = findViewById<View>(R.id.imageD)

        initAnimator()
    }

    private fun initAnimator() {
        bezierValueAnimatorA = getBezierValueAnimator(imageViewA)
        animatorSetA = getAnimatorSet(imageViewA)

        bezierValueAnimatorB = getBezierValueAnimator(imageViewB)
        animatorSetB = getAnimatorSet(imageViewB)

        bezierValueAnimatorC = getBezierValueAnimator(imageViewC)
        animatorSetC = getAnimatorSet(imageViewC)

        bezierValueAnimatorD = getBezierValueAnimator(imageViewD)
        animatorSetD = getAnimatorSet(imageViewD)

        // Listeners go on before startAnim so the first run already reports to them.
        addListener()

        startAnim()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Re-adds one ViewShowAnimatorListener per set after a detach removed them; the animators
        // cancelled on detach are not restarted here, which needs a call to startAnim.
        addListener()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // removeListener also cancels every animator, not only its listeners.
        removeListener()
    }

    /**
     * Animator pause, resume and isPaused need API 19, hence the suppression.
     */
    @SuppressLint("NewApi")
    fun pauseAnim(){
        // Every animator field is lateinit, so calling this before initPositionAndViews has run
        // throws.
        animatorSetA.pause()
        bezierValueAnimatorA.pause()

        animatorSetB.pause()
        bezierValueAnimatorB.pause()

        animatorSetC.pause()
        bezierValueAnimatorC.pause()

        animatorSetD.pause()
        bezierValueAnimatorD.pause()
    }

    @SuppressLint("NewApi")
    fun resumeAnim(){
        // Checking isPaused first means only animators that were actually paused get resumed.
        if (animatorSetA.isPaused){
            animatorSetA.resume()
        }
        if (bezierValueAnimatorA.isPaused){
            bezierValueAnimatorA.resume()
        }

        if (animatorSetB.isPaused){
            animatorSetB.resume()
        }
        if (bezierValueAnimatorB.isPaused){
            bezierValueAnimatorB.resume()
        }

        if (animatorSetC.isPaused){
            animatorSetC.resume()
        }
        if (bezierValueAnimatorC.isPaused){
            bezierValueAnimatorC.resume()
        }

        if (animatorSetD.isPaused){
            animatorSetD.resume()
        }
        if (bezierValueAnimatorD.isPaused){
            bezierValueAnimatorD.resume()
        }
    }

    /**
     * Only hides the views; the animators keep running.
     */
    fun clear() {
        imageViewA.visibility = View.GONE
        imageViewB.visibility = View.GONE
        imageViewC.visibility = View.GONE
        imageViewD.visibility = View.GONE
    }

    fun startAnim() {
        // Zero scale keeps each view invisible during its start delay, for example imageD waits
        // 2000 ms before its scale animation begins at 0.
        imageViewA.scaleX = 0f
        imageViewB.scaleX = 0f
        imageViewC.scaleX = 0f
        imageViewD.scaleX = 0f

        imageViewA.scaleY = 0f
        imageViewB.scaleY = 0f
        imageViewC.scaleY = 0f
        imageViewD.scaleY = 0f

        animatorSetA.start()
        bezierValueAnimatorA.start()

        animatorSetB.start()
        bezierValueAnimatorB.start()

        animatorSetC.start()
        bezierValueAnimatorC.start()

        animatorSetD.start()
        bezierValueAnimatorD.start()
    }

    private fun getBezierValueAnimator(target: View): ValueAnimator {//贝塞尔动画
        // The evaluator is built from the two mid points, and BezierListener receives each
        // computed value for the target.
        val evaluator = BezierEvaluator(videoAnimatorViewPath.midPointFA,videoAnimatorViewPath.midPointFB)
        val animator = ValueAnimator.ofObject(evaluator, videoAnimatorViewPath.pointFA,videoAnimatorViewPath.pointFB)
        animator.addUpdateListener(BezierListener(target))
        // A linear interpolator feeds the evaluator a fraction that moves at a constant rate over
        // the 3000 ms cycle.
        animator.interpolator = LinearInterpolator()as TimeInterpolator?
        animator.duration = 3000
        animator.repeatCount = ValueAnimator.INFINITE
        animator.setTarget(target)
        // Uses the same delay as the view's rotation and scale animators, so the curve and the
        // growth start together.
        val delay: Long = getDelayTime(target)
        animator.startDelay = delay
        return animator
    }

    private fun getAnimatorSet(target: View): AnimatorSet {
        val animatorSet = AnimatorSet()
        // A full turn in 3000 ms is 120 degrees per second.
        val animator = ObjectAnimator.ofFloat(target, "rotation", 0f, 360f)
        animator.interpolator = LinearInterpolator()as TimeInterpolator?
        animator.duration = 3000
        animator.repeatCount = ValueAnimator.INFINITE
        val delay: Long = getDelayTime(target)
        animator.startDelay = delay

        // Scale grows linearly, so 1500 ms into a cycle the view is at its natural size of 1.0.
        val scaleX = ObjectAnimator.ofFloat(target, "scaleX", 0f, 2f)
        scaleX.interpolator = LinearInterpolator()as TimeInterpolator?
        scaleX.duration = 3000
        scaleX.repeatCount = ValueAnimator.INFINITE
        scaleX.startDelay = delay

        val scaleY = ObjectAnimator.ofFloat(target, "scaleY", 0f, 2f)
        scaleY.interpolator = LinearInterpolator()as TimeInterpolator?
        scaleY.duration = 3000
        scaleY.repeatCount = ValueAnimator.INFINITE
        scaleY.startDelay = delay

        // The three animators play together, and the delays sit on these child animators rather
        // than on the set; each child repeats forever, so the set itself never ends on its own.
        animatorSet.play(animator).with(scaleX).with(scaleY)
        return animatorSet
    }

    /**
     * Returns target to the zero-scale state that startAnim begins from.
     */
    fun resetAnimtor(target: View) {
        target.scaleX = 0f
        target.scaleY = 0f
    }

    /**
     * Staggers the views by 0, 600, 1300 and 2000 ms; any other id gets no delay.
     */
    private fun getDelayTime(target: View): Long {
        when (target.id) {
            R.id.imageA -> return 0
            R.id.imageB -> return 600
            R.id.imageC -> return 1300
            R.id.imageD -> return 2000
            else -> return 0
        }
    }

    private fun addListener() {
        // Each set gets a ViewShowAnimatorListener bound to the view it animates.
        animatorSetA.addListener(ViewShowAnimatorListener(imageViewA))

        animatorSetB.addListener(ViewShowAnimatorListener(imageViewB))

        animatorSetC.addListener(ViewShowAnimatorListener(imageViewC))

        animatorSetD.addListener(ViewShowAnimatorListener(imageViewD))
    }

    private fun removeListener(){
        // Listeners are removed before cancel so the cancellation is not reported to them.
        animatorSetA.removeAllListeners()
        animatorSetA.cancel()
        bezierValueAnimatorA.removeAllListeners()
        bezierValueAnimatorA.cancel()

        animatorSetB.removeAllListeners()
        animatorSetB.cancel()
        bezierValueAnimatorB.removeAllListeners()
        bezierValueAnimatorB.cancel()

        animatorSetC.removeAllListeners()
        animatorSetC.cancel()
        bezierValueAnimatorC.removeAllListeners()
        bezierValueAnimatorC.cancel()

        animatorSetD.removeAllListeners()
        animatorSetD.cancel()
        bezierValueAnimatorD.removeAllListeners()
        bezierValueAnimatorD.cancel()
    }
}
