/*
 * Tells subclasses when a RecyclerView scroll stops near the end of its list after moving toward
 * it, and for grids also reports the first visible and last fully visible positions once at rest.
 * onScrolled stores each vertical delta in dy, and onScrollStateChanged reads it when the state
 * turns idle.
 */
package com.talvetra.molive.kuso.gui.base.recycle

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log

open class SelectVideoLastItemListener : RecyclerView.OnScrollListener(),BottomListener {

    /**
     * Latest vertical delta from onScrolled; a positive value means the list was last moving
     * toward its end.
     */
    var dy = 0

    override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {

        val manager = recyclerView?.layoutManager
        // GridLayoutManager extends LinearLayoutManager, so this check has to come first, or grids
        // would take the linear branch and skip onFirstShowItemPosition.
        if (manager is GridLayoutManager) {
            val findLastVisibleItemPosition = manager.findLastVisibleItemPosition()
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                onFirstShowItemPosition( manager.findFirstVisibleItemPosition(), manager.findLastCompletelyVisibleItemPosition())
                //上拉到底部刷新
                if (dy > 0) {
                    // Accepts a last visible position within one of itemCount; with 20 items, a
                    // last visible position of 19 matches itemCount-1 and fires the callback.
                    if (findLastVisibleItemPosition == manager.itemCount  || findLastVisibleItemPosition == manager.itemCount+1||findLastVisibleItemPosition == manager.itemCount-1) {
                        onScrollToBottom()
                    }
                    Log.d("--->","findFirstVisibleItemPosition:"+manager.findFirstVisibleItemPosition())
                    Log.d("--->","findFirstCompletelyVisibleItemPosition:"+manager.findFirstCompletelyVisibleItemPosition())
                }
            }
        } else if (manager is LinearLayoutManager) {
            val findLastVisibleItemPosition = manager.findLastVisibleItemPosition()
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                //上拉到底部刷新
                if (dy > 0) {
                    if (findLastVisibleItemPosition == manager.itemCount  || findLastVisibleItemPosition == manager.itemCount+1||findLastVisibleItemPosition == manager.itemCount-1) {
                        onScrollToBottom()
                    }
                }
            }
        }

    }

    override fun onFirstShowItemPosition(firstItemPosition: Int,firstFullyItemPosition:Int) {
    }

    override fun onScrollToBottom() {

    }

    override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
        this.dy = dy

    }

}
