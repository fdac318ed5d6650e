/*
 * Turns GestureDetector callbacks on mView into VideoGestureCallBack calls for touch-down,
 * confirmed single tap, double tap with its position, and left or right scrolls. onScroll counts a
 * move as horizontal while the finger stays within 100 px vertically of the touch-down point. It
 * remembers the direction and an anchor x between calls, and it decides whether the parent may
 * intercept the touch. Until setVideoGestureCallBack is called, gestures are still handled but
 * reported nowhere.
 */
package com.talvetra.molive.kuso.gui.videolist.other

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

class VideoGestureListener(private var mView: View) : GestureDetector.SimpleOnGestureListener() {
    override fun onDown(e: MotionEvent): Boolean {
        mCallBack?.onActionDown()
        return super.onDown(e)
    }

    override fun onShowPress(e: MotionEvent) {
        super.onShowPress(e)
    }

    override fun onSingleTapConfirmed(event: MotionEvent?): Boolean {
        mCallBack?.onSingleClick()
        return super.onSingleTapConfirmed(event)
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        return super.onSingleTapUp(e)
    }


    override fun onDoubleTap(event: MotionEvent?): Boolean {
        // A null event is reported as the point (0, 0); returning true consumes the double tap.
        var x = 0f
        var y = 0f
        event?.let {
            x = it.x
            y = it.y
        }
        mCallBack?.onDoubleClick(x, y)
        return true
    }

    /**
     * mTempX is the x where the current direction began. Nothing resets these three fields between
     * gestures.
     */
    private var mTempX = 0f
    private var mCurrentScrollDirection = ScrollDirection.NONE
    private var mOldScrollDirection = ScrollDirection.NONE

    override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        // 只为左右滑做Y轴限制
        if (Math.abs(e1.y - e2.y) < 100) {
            // distanceX is the previous x minus the current x, so a move from 200 to 210 gives
            // -10, which means RIGHT.
            mCurrentScrollDirection = if (distanceX < 0) {
                ScrollDirection.RIGHT
            } else {
                ScrollDirection.LEFT
            }
            // A change of direction moves the anchor to the current x, so each turn must travel 30
            // px again before it is reported.
            if (mOldScrollDirection != mCurrentScrollDirection) {
                mOldScrollDirection = mCurrentScrollDirection
                mTempX = e2.x
            }

            // Fires on every scroll event beyond 30 px from the anchor. With the anchor at 200, x
            // = 240 reports right, and x = 245 reports right again.
            if (Math.abs(e2.x - mTempX) > 30) {
                if (mCurrentScrollDirection == ScrollDirection.LEFT) {
                    mCallBack?.onScrollLeft()
                } else {
                    mCallBack?.onScrollRight()
                }
            }

            // 阻止父布局拦截横向滑动
            mView.parent?.requestDisallowInterceptTouchEvent(true)
            return true
        }
        // Vertical drift of 100 px or more lets the parent intercept again, so it can scroll
        // vertically.
        mView.parent?.requestDisallowInterceptTouchEvent(false)
        return super.onScroll(e1, e2, distanceX, distanceY)
    }

    override fun onLongPress(e: MotionEvent) {
        super.onLongPress(e)
    }

    override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {

        return super.onFling(e1, e2, velocityX, velocityY)
    }

    /**
     * NONE is only the starting value; onScroll sets just LEFT or RIGHT.
     */
    enum class ScrollDirection {
        LEFT,// 向左滑
        RIGHT,// 向右滑
        NONE// 未发生
    }

    private var mCallBack: VideoGestureCallBack? = null

    fun setVideoGestureCallBack(callBack: VideoGestureCallBack) {
        mCallBack = callBack
    }

    interface VideoGestureCallBack {
        fun onDoubleClick(x: Float, y: Float)
        fun onSingleClick()
        fun onActionDown()
        fun onActionUp()
        fun onScrollLeft()
        fun onScrollRight()
    }
}
