/*
 * A horizontally draggable FrameLayout, dragged either by its image or by its music view. It moves
 * its own x by the finger's raw-x change and is clamped only at 0 on the left. The parent cannot
 * intercept touches from down until up or cancel, which then calls onDragEnd. setMusicViewWidth
 * resizes the inner music view.
 */
package com.talvetra.molive.kuso.gui.edit.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import com.talvetra.molive.kuso.R

import unnamed.ViewIds

class MusicEditDragView : FrameLayout {

    private var lastX = 0f
    private var onDragListener: OnDragListener? = null

    fun setOnDragListener(onDragListener: OnDragListener?) {
        this.onDragListener = onDragListener
    }

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.view_music_edit_drag, this)
        // Both children share one listener, so a drag started on either one moves the whole view.
        findViewById<ImageView>(ViewIds.musicDragIv)?.setOnTouchListener(onTouchListener)
        findViewById<View>(ViewIds.musicView)?.setOnTouchListener(onTouchListener)

    }

    fun setMusicViewWidth(width: Int) {
        findViewById<View>(ViewIds.musicView)?.let {
            val musicLayoutParams = it.layoutParams
            musicLayoutParams.width = width
            // Reassigning layoutParams makes the new width take effect through a layout request.
            it.layoutParams = musicLayoutParams
        }
    }

    private val onTouchListener = View.OnTouchListener { _, event ->
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                parent.requestDisallowInterceptTouchEvent(true)
                lastX = event.rawX
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.rawX - lastX
                if (x + dx >= 0) {
                    // There is no right bound here, unlike the left clamp.
                    x += dx
                } else {
                    x = 0F
                }
                // Updated on every move, including clamped ones, so there is no accumulated
                // offset.
                lastX = event.rawX

            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_OUTSIDE, MotionEvent.ACTION_CANCEL -> {
                parent.requestDisallowInterceptTouchEvent(false)
                onDragListener?.onDragEnd()
            }
        }
        true
    }


    interface OnDragListener {

        fun onDragEnd()
    }
}
