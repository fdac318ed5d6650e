/*
 * Handles clicks inside a video item's description text. A topic click opens the topic screen with
 * the item's topic id, which may be null. Expanding the full text resizes the item only when it is
 * the last one in the list: it posts an ItemLayoutSizeRunnable, which compares the item's new
 * height with the list's recorded height.
 */
package com.talvetra.molive.kuso.gui.videolist.ui

import android.support.constraint.ConstraintLayout
import com.talvetra.molive.kuso.api.bean.VideoItemModel
import com.talvetra.molive.kuso.gui.goto_.KusoGoto
import com.talvetra.molive.kuso.gui.videolist.ui.VideoListRecyclerView.VideoAdapter.VideoItemHolder
import unnamed.ViewIds

/**
 * 视频描述的点击事件监听
 */
internal class DescriptionClickListener(
        private val descriptionView: VideoDesTextView, val holder: VideoItemHolder,
        private val item: VideoItemModel, private val position: Int)
    : VideoDesTextView.VideoDesTextViewClickListener {

    override fun topicClick() {
        KusoGoto.startVideoTopicActivity(descriptionView.context, item.topic?.topicId)
    }

    override fun showAllContent() {
        val view = holder.itemView
        val parentLayout = view.findViewById<ConstraintLayout>(ViewIds.id.itemVideoLayout)

        // Any missing piece returns early: no layout, no adapter, or no item list. Otherwise only
        // the last position passes; with 5 items, only position 4 goes on to the resize.
        if (parentLayout == null
                || holder.adapter.recyclerView.mVideoAdapter == null
                || holder.adapter.recyclerView.mVideoAdapter?.items == null
                || position != (holder.adapter.recyclerView.mVideoAdapter?.items?.size ?: 0) - 1) {
            return
        }

        //最后一个Item显示全部内容后，根据高度调整Item的布局参数
        parentLayout.post(ItemLayoutSizeRunnable(parentLayout, this))
    }

}
