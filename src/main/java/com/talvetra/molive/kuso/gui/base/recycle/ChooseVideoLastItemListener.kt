/*
 * Bottom-of-list detection that overrides only the scroll-state check and reuses the dy that
 * LastItemListener.onScrolled records.
 */
package com.talvetra.molive.kuso.gui.base.recycle

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

/**
 * The grid branch matches LastItemListener, but the linear branch accepts only lastPos equal to
 * the item count or to the last item index.
 */
open class ChooseVideoLastItemListener : LastItemListener(), BottomListener {
    override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
        val layoutManager = recyclerView?.layoutManager
        // GridLayoutManager is tested first because it extends LinearLayoutManager; in the other
        // order the grid branch would never run.
        if (layoutManager is GridLayoutManager) {
            val lastPos = (layoutManager as GridLayoutManager).findLastVisibleItemPosition()
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {//0-停止滚动
                // dy holds the last scroll delta, so stopping after an upward scroll or no
                // movement never counts as the bottom; with getItemCount() of 10, lastPos 9, 10 or
                // 11 fires here.
                if (dy <= 0) {
                    return
                }
                // 滑到最底部时
                if (lastPos == layoutManager.getItemCount()                // 去除了子类的footerView
                        || lastPos == layoutManager.getItemCount() + 1    // 有footerView
                        || lastPos == layoutManager.getItemCount() - 1) { // 有emptyView
                    onScrollToBottom()
                }
            }
        } else if (layoutManager is LinearLayoutManager) {
            val lastPos = (layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (dy <= 0) {
                    return
                }
                // With getItemCount() of 10, stopping with lastPos 9 fires onScrollToBottom, while
                // lastPos 11 does not.
                if (lastPos == layoutManager.getItemCount()
                        || lastPos == layoutManager.getItemCount() - 1) {
                    onScrollToBottom()
                }
            }
        }
    }
}
