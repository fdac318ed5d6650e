/*
 * Grid-only scroll listener that reports nearing the bottom and turns scroll-state changes into
 * stop or scrolling callbacks.
 */
package com.talvetra.molive.kuso.gui.base.recycle

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView

open class ProfileLastItemListener : RecyclerView.OnScrollListener(), ProfileBottomListener {
    var dy: Int = 0

    override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
        this.dy = dy
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
        // Any other layout manager gives null, so lastPos is 0 and no bottom test matches.
        val layoutManager = recyclerView?.layoutManager as? GridLayoutManager
        val lastPos = layoutManager?.findLastVisibleItemPosition() ?: 0
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {//0-停止滚动
            // Unlike LastItemListener, dy of 0 passes.
            if (dy < 0) {
                return
            }
            // 滑到最底部时
            if (lastPos > 5 && lastPos >= (layoutManager?.getItemCount() ?: 0) - 5) {
                onScrollToBottom()
            } else if (lastPos == layoutManager?.getItemCount()                // 去除了子类的footerView
                    || lastPos == (layoutManager?.getItemCount() ?: -2) + 1    // 有footerView
                    || lastPos == (layoutManager?.getItemCount() ?: -2) - 1) { // 有emptyView
                onScrollToBottom()
            } else if (lastPos == (layoutManager?.getItemCount() ?: -2) + 3) {
                onScrollToBottom()
            }
        }
        // Reached only if the dy check did not return, so an idle state after an upward scroll
        // reports no stop.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            onScrollStop()
        } else {
            onRecycleViewScrolling()
        }
    }

    override fun onScrollToBottom() {

    }

    override fun onScrollStop() {

    }

    override fun onRecycleViewScrolling() {

    }

}
