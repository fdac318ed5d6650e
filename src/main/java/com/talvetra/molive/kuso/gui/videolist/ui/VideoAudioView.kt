/*
 * Volume overlay tied to the system STREAM_MUSIC stream. audioUp and audioDown move the stream by
 * about five percent of its range, then redraw a 0–100 progress bar from the value read back. Each
 * press restarts a chain: the show animator raises the container's alpha to 1, and when it ends it
 * starts the hide animator. The hide animator waits one second and fades to 0 over 200 ms.
 */
package com.talvetra.molive.kuso.gui.videolist.ui

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.media.AudioManager
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.ProgressBar

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.gui.base.view.BaseConstraintLayout

/**
 * @Title: VideoAudioView
 * @Package com.talvetra.molive.kuso.gui.videolist.ui
 */
class VideoAudioView : BaseConstraintLayout {

    companion object {
        /**
         * These set the progress-bar scale. setCurrentVolume also uses MIN_PROGRESS as the lowest
         * volume, and only the sign of the change constants matters there.
         */
        const val MIN_PROGRESS = 0
        const val ADD_CHANGE_PROGRESS = 5
        const val MAX_PROGRESS = 100
        const val REDUCE_CHANGE_PROGRESS = -5
    }

    private var hideAnimator: ObjectAnimator? = null
    private var showAnimator: ObjectAnimator? = null

    private var audioManager: AudioManager? = null

    override fun getLayout(): Int {
        return R.layout.view_audio
    }

    constructor(context: Context) : super(context) {
        audioManager = this.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        initAnimator()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        audioManager = this.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        initAnimator()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        audioManager = this.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        initAnimator()
    }

    private fun initAnimator() {
        showAnimator = ObjectAnimator()
        hideAnimator = ObjectAnimator()
        showAnimator?.interpolator = LinearInterpolator()
        showAnimator?.duration = 100
        // Built once and reused by every startAnimator call, fading audioContainer from opaque to
        // invisible.
        hideAnimator = ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.audioContainer), "alpha", 1f, 0f)
        hideAnimator?.interpolator = LinearInterpolator()
        hideAnimator?.duration = 200
        hideAnimator?.startDelay = 1000
        hideAnimator?.addListener(object : Animator.AnimatorListener{
            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
            }
        })
    }

    override fun initPositionAndViews() {
        findViewById<ProgressBar>(R.id.progressBar)?.apply {
            findViewById<ProgressBar>(R.id.progressBar)?.max = MAX_PROGRESS
        }
        refreshProgress()
    }


    private fun getSystemMaxVolume(): Int {
        // Falls back to 100 without an AudioManager, matching the progress scale.
        return audioManager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC) ?: 100//获得最大音量
    }

    private fun getSystemCurrentVolume():Int{
        return audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 0//获得当前音量
    }

    private fun getAudioProgress(): Int {
        // Integer math truncates: current 7 of max 15 gives 700 / 15 = 46.
        return getSystemCurrentVolume() * MAX_PROGRESS / getSystemMaxVolume()
    }

    private fun refreshProgress() {
        findViewById<ProgressBar>(R.id.progressBar)?.progress = getAudioProgress()
    }

    private fun setCurrentVolume(change: Int) {
        // Starts at max, so a step up that would pass the ceiling leaves the volume at max.
        var newVolume = getSystemMaxVolume()
        val oldVolume = getSystemCurrentVolume()
        // Five percent of the range, rounded up: max 15 gives 0.75, so 1, and max 30 gives 1.5, so
        // 2.
        val changeVolume = Math.ceil((getSystemMaxVolume() * 0.05)).toInt()
        if (change > 0) {
            val tempVolume = oldVolume + changeVolume
            if (tempVolume <= newVolume) {
                newVolume= tempVolume
            }
        } else {
            // Down clamps at 0: with step 2, current 5 becomes 3, while current 2 becomes 0.
            newVolume = if (oldVolume > changeVolume) {
                oldVolume - changeVolume
            } else {
                MIN_PROGRESS
            }
        }
        // Flag 0 changes the volume without the system volume UI, leaving this overlay as the
        // feedback.
        audioManager?.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0)
    }

    fun audioDown() {
        startAnimator()
        setCurrentVolume(REDUCE_CHANGE_PROGRESS)
        refreshProgress()
    }

    fun audioUp() {
        startAnimator()
        setCurrentVolume(ADD_CHANGE_PROGRESS)
        refreshProgress()
    }

    fun startAnimator(){
        // Cancelling the hide animator during its start delay stops a pending fade, so each press
        // resets the one-second hold.
        showAnimator?.cancel()
        hideAnimator?.cancel()
        // Starts from the current alpha, so a press during a fade brightens from there instead of
        // jumping. The duration is the animator default.
        showAnimator = ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.audioContainer), "alpha",  findViewById<ConstraintLayout>(R.id.audioContainer).alpha, 1f)
        showAnimator?.addListener(object : Animator.AnimatorListener{
            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                hideAnimator?.start()
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
            }
        })
        showAnimator?.start()
    }

    fun setBackground(color: Int) {
        // A color of 0 clears the background instead of painting a transparent color.
        if (color == 0) {
            findViewById<ConstraintLayout>(R.id.audioContainer)?.background = null
        } else {
            findViewById<ConstraintLayout>(R.id.audioContainer)?.setBackgroundColor(color)
        }
    }
}
