/*
 * When the list reaches its end, it loads the next page from the model's offset, updates the
 * footer, and sets a next-page variable on two specific host activities.
 */
package com.talvetra.molive.kuso.gui.videolist.ui

import com.talvetra.molive.kuso.gui.base.MoliveRecyclerView
import com.talvetra.molive.kuso.gui.base.recycle.LastItemListener
import com.talvetra.molive.kuso.gui.videooriginal.ui.VideoOriginalActivity
import com.talvetra.molive.kuso.gui.videotopic.ui.VideoTopicActivity
import unnamed.EventNames

internal class BottomLoadListener(private val recyclerView: MoliveRecyclerView, private val owner: VideoListRecyclerView) : LastItemListener() {
    override fun onScrollToBottom() {
        // With no model, nothing is loaded and the footer is not updated; otherwise loadData runs
        // first, then the footer gets 0 when hasNext is false and 1 when it is true.
        owner.mVideoListModel?.let {
            if (it.hasNext) {
                owner.loadData(it.nextOffset)
            }
            if (!it.hasNext) {
                owner.showFootView(0)
            } else {
                owner.showFootView(1)
            }
        }
        recyclerView.context?.apply {
            // Any other context type sets nothing.
            when (this) {
                is VideoOriginalActivity -> EventNames.setPageNumberVariable(this, "nextPage", 1)
                is VideoTopicActivity -> EventNames.setPageNumberVariable(this, "nextPage", 1)
            }
        }
    }
}
