/*
 * Switches the video preloader and image loading with the list's scroll state: preloading resumes
 * when the list is idle and pauses while it is dragged or settling.
 */
package com.talvetra.molive.kuso.gui.videolist.ui

import android.support.v7.widget.RecyclerView
import com.talvetra.molive.kuso.gui.base.MoliveRecyclerView
import unnamed.ImageLoader

/**
 * 滑动状态监听器
 * 停止滑动时恢复预加载，滑动时暂停预加载
 */
internal class ScrollStateListener(private val recyclerView: MoliveRecyclerView,private val owner: VideoListRecyclerView):RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(view: RecyclerView?, newState: Int) {
        super.onScrollStateChanged(view, newState)
        // Dragging and settling run the same steps; any other state changes nothing.
        when (newState) {
            // 停止滑动时
            RecyclerView.SCROLL_STATE_IDLE -> {
                ImageLoader.pauseLoading(recyclerView.context)
                // The preloader calls are skipped when owner has no mIJKMediaPreLoader.
                owner?.mIJKMediaPreLoader?.resumePreload()
            }
            // 手指滑动时
            RecyclerView.SCROLL_STATE_DRAGGING -> {
                ImageLoader.resumeLoading(recyclerView.context)
                owner?.mIJKMediaPreLoader?.pausePreLoad()
            }
            // 抬起手指，即RecyclerView滑动时
            RecyclerView.SCROLL_STATE_SETTLING -> {
                ImageLoader.resumeLoading(recyclerView.context)
                owner?.mIJKMediaPreLoader?.pausePreLoad()
            }
            else -> {
            }
        }
    }

}
