/*
 * Shows an empty-state panel with two images, a title and a description, and reacts to touch by
 * enlarging one image and swapping the other. A press runs a short scale-up animation on the thorn
 * and shows one doll drawable. Release or cancel animates the thorn back and shows the other
 * drawable. Both directions share the single mAnimator field, so each new animation cancels any
 * running one and starts from the thorn's current scale.
 */
package com.talvetra.molive.kuso.gui.base.empty

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.talvetra.molive.kuso.R

class CommonEmptyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr){


    internal var mIvThorn: ImageView
    internal var mIvDoll: ImageView
    internal var mTvTitle: TextView
    internal var mTvDesc: TextView

    /**
     * Holds the latest scale animation; null until the first touch, and replaced on each press or
     * release.
     */
    internal var mAnimator: ValueAnimator? = null

    init{
        FrameLayout.inflate(context, R.layout.hani_view_common_empty, this)
        mIvThorn = findViewById(R.id.view_common_empty_iv_thorn)
        mIvDoll = findViewById(R.id.view_common_empty_iv_doll)
        mTvTitle = findViewById(R.id.view_common_empty_tv_title)
        mTvDesc = findViewById(R.id.view_common_empty_tv_desc)

        // Starts the thorn at the resting scale that endTouch returns to, so the first press
        // animates from 1.0 to 1.1.
        mIvThorn.scaleX = MIN_THORN_SCALE
        mIvThorn.scaleY = MIN_THORN_SCALE
    }

    fun setTitle(text: String){
        mTvTitle.text = text
    }

    fun setDesc(text: String){
        mTvDesc.text = text
    }

    fun setTitle(titleRes : Int){
        mTvTitle.setText(titleRes)
    }

    fun setDesc(descRes : Int){
        mTvDesc.setText(descRes)
    }


    private fun beginTouch(){
        // Cancelling first keeps an older release animation from writing scale values at the same
        // time as this one.
        mAnimator?.takeIf { it.isRunning }?.cancel()

        // Starting from the current scaleX keeps an interrupted animation continuous: pressing
        // again while a release is at 1.05 animates 1.05 to 1.1 over 60 ms.
        mAnimator = ValueAnimator.ofFloat(mIvThorn.scaleX, MAX_THORN_SCALE)
        mAnimator?.apply {
            duration = TOUCH_ANIMATION_DURATION.toLong()
            addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    val value = animation.animatedValue as Float
                    mIvThorn.scaleX = value
                    mIvThorn.scaleY = value
                }
            })
            start()
        }
        mIvDoll.setImageResource(R.drawable.hani_img_empty_p)
    }

    private fun endTouch(){
        mAnimator?.takeIf { it.isRunning }?.cancel()

        mAnimator = ValueAnimator.ofFloat(mIvThorn.scaleX, MIN_THORN_SCALE)
        mAnimator?.apply {
            duration = END_TOUCH_ANIMATION_DURATION.toLong()
            addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    val value = animation.animatedValue as Float
                    mIvThorn.scaleX = value
                    mIvThorn.scaleY = value
                }
            })
            start()
        }

        mIvDoll.setImageResource(R.drawable.hani_img_empty_n)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning true for ACTION_DOWN is what makes the view receive the later ACTION_UP or
        // ACTION_CANCEL; moves and other actions go to the default handling.
        if(event.action == MotionEvent.ACTION_DOWN){
            beginTouch()
            return true
        }else if(event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL){
            endTouch()
            return true
        }
        return super.onTouchEvent(event)
    }

    companion object {
        internal val MAX_THORN_SCALE = 1.1f
        internal val MIN_THORN_SCALE = 1.0f
        internal val TOUCH_ANIMATION_DURATION = 60
        internal val END_TOUCH_ANIMATION_DURATION = 80
    }
}
