/*
 * An overlay that turns horizontal scroll gestures into a seek position for a GlobalIJKPlayer.
 * initProgress binds the player and uses its duration as the maximum, and progressCurrentTag takes
 * the current position as the starting point. Each step moves by 1.5% of the duration and fades
 * the overlay in, and progressRefresh fades it out and seeks. initProgress must come first,
 * because with a maximum of 0 the step size is 0.
 */
package com.talvetra.molive.kuso.gui.videolist.ui

import android.animation.ObjectAnimator
import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.ProgressBar
import android.widget.TextView
import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.gui.base.view.BaseConstraintLayout
import com.talvetra.molive.kuso.gui.edit.player.GlobalIJKPlayer
import unnamed.ViewIds
import kotlin.math.ceil

class VideoProgressView : BaseConstraintLayout {

    constructor(context: Context) : super(context) {
        initAnimator()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        initAnimator()
    }

    constructor(context: Context, attributeSet: AttributeSet, i: Int) : super(context, attributeSet,i) {
        initAnimator()
    }

    private var maxProgress = 0
    private var currentProgress = 0
    private var ijkPlayer: GlobalIJKPlayer? = null
    /**
     * Secondary constructor bodies run after the property initializers, so these null defaults are
     * set before initAnimator fills them.
     */
    private var showAnimator: ObjectAnimator? = null
    private var hideAnimator: ObjectAnimator? = null

    override fun getLayout(): Int {
        return R.layout.view_video_progress
    }

    override fun initPositionAndViews() {

    }

    private fun initAnimator() {
        // The fade-in takes 50 ms and the fade-out 100 ms, both acting on the progress container's
        // alpha.
        this.showAnimator = ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(ViewIds.id.progressContainer), "alpha", 0.0f, 1.0f).also {
            it.interpolator = LinearInterpolator()
            it.duration = 50
        }
        this.hideAnimator = ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(ViewIds.id.progressContainer), "alpha", 1.0f, 0.0f).also {
            it.interpolator = LinearInterpolator()
            it.duration = 100
        }
    }

    /**
     * + 向右滑动
     * - 向左滑动
     * 步进比例 ： 1.5%总时长
     */
    @Synchronized
    private fun setCurrent(value: Int) {
        // Only the sign of value matters. With a 60000 maximum the step is ceil(900) = 900: moving
        // forward from 59500 clamps to 60000, and moving back from 500 clamps to 0.
        val maxStep = ceil(maxProgress * 0.015).toInt() //每次滑动新增进度步数
        currentProgress = if (value > 0) {
            if (currentProgress + maxStep > maxProgress) maxProgress else currentProgress + maxStep
        } else {
            if (currentProgress > maxStep) currentProgress - maxStep else 0
        }
        findViewById<ProgressBar>(ViewIds.id.progressBar)?.apply {
            progress = currentProgress
        }
        findViewById<TextView>(ViewIds.id.totalTime)?.apply {
            // The 0.001 factor treats progress as milliseconds and rounds up to whole seconds, so
            // 61500 is shown as 62 seconds.
            text = formatNum(ceil(0.001 * maxProgress).toLong())
        }
        findViewById<TextView>(ViewIds.id.currentTime)?.apply {
            text = formatNum(ceil(0.001 * currentProgress).toLong()) + "/"
        }
    }

    fun progressCurrentTag() {
        // Sets the base that the next steps move from; with no player it falls back to 0.
        currentProgress = ijkPlayer?.currentPosition?.toInt() ?: 0
    }

    fun progressLeft() {
        startAnimator()
        setCurrent(SCROLL_LEFT_CHANGE_PROGRESS)
    }

    fun progressRight() {
        startAnimator()
        setCurrent(SCROLL_RIGHT_CHANGE_PROGRESS)
    }

    /**
     * One step per scroll event: a positive distance (the finger moved left) steps back.
     */
    fun onHorizontalScroll(distanceX: Float) {
        if (distanceX > 0) progressLeft() else progressRight()
    }

    fun progressRefresh() {
        hideAnimator?.start()
        // Without a player, only the fade-out runs.
        ijkPlayer?.seekTo(currentProgress.toLong())
    }

    fun initProgress(player: GlobalIJKPlayer?) {
        ijkPlayer = player
        // The maximum is 0 when no player is bound, which also makes every step 0.
        maxProgress = ijkPlayer?.duration?.toInt() ?: 0
        findViewById<ProgressBar>(ViewIds.id.progressBar)?.apply {
            max = maxProgress
        }
    }

    private fun startAnimator() {
        // Skips the fade-in while it is already running or the container is fully visible, so
        // repeated steps do not restart it.
        if (showAnimator?.isRunning == false && findViewById<ConstraintLayout>(ViewIds.id.progressContainer).alpha != 1.0f) {
            showAnimator?.start()
        }
    }

    private fun formatNum(num: Long): String {
        var timeStr = "00:00"
        val mo = 60
        val endNum: Int = mo * mo
        // Values up to 60 give "00:" plus the number, and 61 to 3600 give unpadded minutes and
        // seconds, so 62 gives "1:2"; above 3600 the default "00:00" is returned.
        when {
            num <= mo -> timeStr = "00:$num"
            num > mo && num <= endNum -> {
                val mi: Long = num / mo
                val se: Long = num % mo
                timeStr = "$mi:$se"
            }
        }
        return timeStr
    }

    companion object {
        const val SCROLL_LEFT_CHANGE_PROGRESS = -5 //向左滑动时进度后退
        const val SCROLL_RIGHT_CHANGE_PROGRESS = 5 //向右滑动时进度前进
    }
}
