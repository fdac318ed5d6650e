/*
 * Calls onScrollToBottom when a downward scroll comes to rest near the end of the list. onScrolled
 * stores the latest vertical delta in dy, and onScrollStateChanged reads it once the state becomes
 * idle. The BottomListener methods are empty here, for subclasses to override.
 */
package com.talvetra.molive.kuso.gui.base.recycle

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

open class LastItemListener : RecyclerView.OnScrollListener(), BottomListener {

    /**
     * Public so subclasses can read it; holds the delta from the most recent onScrolled call and
     * is 0 before any scroll.
     */
    var dy: Int = 0

    override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
        this.dy = dy
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
        val layoutManager = recyclerView?.layoutManager
        if (layoutManager is GridLayoutManager) {
            val lastPos = (layoutManager).findLastVisibleItemPosition()
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {//0-停止滚动
                // Both branches apply the same three-position test: with getItemCount() of 20,
                // lastPos 19, 20 or 21 fires.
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
            val lastPos = layoutManager.findLastVisibleItemPosition()
            if (newState == RecyclerView.SCROLL_STATE_IDLE) { // 0-停止滚动
                if (dy <= 0) {
                    return
                }
                // 滑到最底部时
                if (lastPos == layoutManager.getItemCount()                // 去除了子类的footerView
                        || lastPos == layoutManager.getItemCount() + 1    // 有footerView
                        || lastPos == layoutManager.getItemCount() - 1) {// 有emptyView
                    onScrollToBottom()
                }
            }
        }
    }

    override fun onScrollToBottom() {}

    override fun onFirstShowItemPosition(firstPosition: Int, secondPosition: Int) {}
}
