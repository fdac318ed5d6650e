/*
 * Handles a click by reporting it to the GrowingIO agent and then smooth-scrolling the video list
 * to a fixed position.
 */
package com.talvetra.molive.kuso.gui.videolist.ui

import android.view.View
import com.growingio.android.sdk.agent.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented
import com.talvetra.molive.kuso.gui.videolist.ui.VideoListRecyclerView.VideoAdapter.VideoItemHolder

/**
 * 定位到指定位置点击事件监听
 */
internal class ScrollToPositionClickListener(private val holder: VideoItemHolder,
                                             private val position: Int)
    : View.OnClickListener {

    @Instrumented
    override fun onClick(v: View?) {
        VdsAgent.onClick(this, v)
        // The position is captured when the listener is built, so it does not follow later shifts
        // in the items.
        holder.adapter.recyclerView.smoothScrollToPosition(position)
    }

}
