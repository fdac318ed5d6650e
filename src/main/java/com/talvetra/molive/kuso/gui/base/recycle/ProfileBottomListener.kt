/*
 * Callbacks for bottom reached, scroll stopped and scrolling in progress.
 */
package com.talvetra.molive.kuso.gui.base.recycle

interface ProfileBottomListener {
    // 滑到最底部
    fun onScrollToBottom()
    // 滑动结束
    fun onScrollStop()
    // 滑动中
    fun onRecycleViewScrolling()
}
