/*
 * A horizontally draggable FrameLayout: touching its inner ConstraintLayout moves this whole view
 * by the finger's raw-x change, kept at or above 0 and no further right than maxRight. Passing
 * rightEnd flips isOut, and the listener hears of it only when the state changes. While a touch is
 * active, the parent may not intercept events and the audioEffectView indicator is visible.
 * Lifting or cancelling the touch hides the indicator and calls onDragEnd.
 */
package com.talvetra.molive.kuso.gui.edit.view

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import com.talvetra.molive.kuso.R

import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.ViewIds

class AudioEffectDragView : FrameLayout {

    /**
     * Raw screen x of the last accepted touch position; each move is measured from here.
     */
    private var lastX = 0f
    private var parentMarginLeft = DensityUtil.dp2px(30F)
    private var parentHalfMarginRight = DensityUtil.dp2px(21F)
    /**
     * At 360 px width and density 1: maxRight = 360-30-21-12 = 297 and rightEnd = 360-30-42-12 =
     * 276, so the view can travel 21 px past rightEnd.
     */
    private var dragViewHalfWidth = DensityUtil.dp2px(24F) / 2
    private var maxRight = 0
    /**
     * Tracks which side of rightEnd the last move left the view on, so the listener is called only
     * on a crossing.
     */
    private var isOut = false
    private var rightEnd = 0


    private var onDragListener: OnDragListener? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }

    fun setOnDragListener(onDragListener: OnDragListener?) {
        this.onDragListener = onDragListener
    }

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.view_audio_effect_drag, this)
        maxRight = DensityUtil.getScreenWidth() - parentMarginLeft - parentHalfMarginRight - dragViewHalfWidth

        rightEnd = DensityUtil.getScreenWidth() - parentMarginLeft - parentHalfMarginRight * 2 - dragViewHalfWidth
        // Runs in the constructor body, after property initializers, so onTouchListener is already
        // set.
        findViewById<ConstraintLayout>(ViewIds.audioEffectDragView)?.setOnTouchListener(onTouchListener)
    }

    fun showImage(url: String?) {
        ImageLoader.loadUrl(context, url, findViewById<ImageView>(ViewIds.audioEffectDragIv))
    }

    private val onTouchListener = View.OnTouchListener { _, event ->
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                parent.requestDisallowInterceptTouchEvent(true)
                findViewById<View>(ViewIds.audioEffectView)?.visibility = View.VISIBLE
                lastX = event.rawX
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.rawX - lastX
                if (x + dx >= 0) {
                    // If the step would pass maxRight, neither x nor lastX changes, so dx keeps
                    // growing until the finger comes back.
                    if (x + dx <= maxRight) {
                        x += dx
                        lastX = event.rawX
                    }
                    if (x > rightEnd) {
                        if (!isOut) {
                            isOut = true
                            onDragListener?.isOut(isOut)
                        }
                    } else {
                        if (isOut) {
                            isOut = false
                            onDragListener?.isOut(isOut)
                        }
                    }
                } else {
                    // An overshoot to the left snaps the view to the edge instead of ignoring the
                    // step.
                    x = 0F
                    lastX = event.rawX
                }

            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_OUTSIDE, MotionEvent.ACTION_CANCEL -> {
                parent.requestDisallowInterceptTouchEvent(false)
                findViewById<View>(ViewIds.audioEffectView)?.visibility = View.INVISIBLE
                onDragListener?.onDragEnd()
            }
        }
        true
    }


    interface OnDragListener {

        fun onDragEnd()

        fun isOut(isOut: Boolean)
    }

}
