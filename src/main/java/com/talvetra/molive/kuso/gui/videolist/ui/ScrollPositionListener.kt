/*
 * A singleton that logs a home-scroll tracking event on every snap position change and ignores
 * both positions.
 */
package com.talvetra.molive.kuso.gui.videolist.ui

import com.talvetra.molive.kuso.common.videosnaphelper.VideoLinearSnapHelper
import unnamed.EventNames

/**
 * 列表位置变化时上报滚动事件
 */
object ScrollPositionListener : VideoLinearSnapHelper.OnPositionChangedListener {

    override fun onPositionChanged(oldPosition: Int, newPosition: Int) {
        EventNames.trackEvent(EventNames.EVENT_HOME_SCROLL)
    }
}
