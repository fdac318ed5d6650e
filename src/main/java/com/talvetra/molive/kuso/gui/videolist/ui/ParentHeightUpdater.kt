/*
 * Copies the list's current height into mParentHeight, which ItemLayoutSizeRunnable compares item
 * heights against.
 */
package com.talvetra.molive.kuso.gui.videolist.ui

/**
 * 记录父布局RecyclerView的高度
 */
internal class ParentHeightUpdater(private val recyclerView: VideoListRecyclerView) : Runnable {

    override fun run() {
        recyclerView.mParentHeight = recyclerView.height
    }
}
