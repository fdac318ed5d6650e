/*
 * ViewPager that returns false from both touch callbacks, so it neither intercepts nor consumes
 * touches. Swiping never changes the page; pages must be switched in code, for example with
 * setCurrentItem.
 */
package com.talvetra.molive.kuso.gui.profile.ui

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * 禁止左右滑动的viewPager
 */

class ProfileViewPager : ViewPager {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean =
            // 禁止左右滑动
            false

    override fun onTouchEvent(ev: MotionEvent): Boolean =
            // 禁止左右滑动
            false
}
