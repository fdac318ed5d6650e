/*
 * Routes gestures on a video item to the holder and its progress view. A double tap goes to the
 * holder's double-click handling, and a single tap toggles between pause and resume. A down event
 * tags the current progress, and horizontal scrolls move the progress view and set a flag on the
 * holder.
 */
package com.talvetra.molive.kuso.gui.videolist.ui

import android.view.View
import com.talvetra.molive.kuso.gui.videolist.other.VideoGestureListener
import com.talvetra.molive.kuso.gui.videolist.ui.VideoListRecyclerView.VideoAdapter.VideoItemHolder
import unnamed.ViewIds

/**
 * 视频item手势操作回调
 */
class VideoItemGestureCallback(private val holder: VideoItemHolder, private val itemView: View)
    : VideoGestureListener.VideoGestureCallBack {

    override fun onDoubleClick(x: Float, y: Float) {
        holder.doubleClick(x, y)
    }

    override fun onSingleClick() {
        val item = holder.adapter.recyclerView.mVideoAdapter?.getItem(holder.position)

        // The tap is ignored only when the item has a source URI that differs from the global
        // player's current URI. A null item or a null srcUri falls through to the toggle, and a
        // null player URI counts as different.
        if (item != null
                && item.srcUri != null
                && item.srcUri != holder.adapter.recyclerView.mGlobalIJKPlayer?.currentUri?.toString()) {

            //播放器当前播放的不是该item的视频时，不响应点击
            return
        }

        if (holder.adapter.recyclerView.mGlobalIJKPlayer.isPlaying) {
            holder.pauseVideo()
        } else {
            //恢复播放
            holder.resumeVideo()
        }
    }

    override fun onActionDown() {
        val progressView = itemView.findViewById<VideoProgressView>(ViewIds.id.videoProgress)
        progressView?.progressCurrentTag()
    }

    override fun onActionUp() {

    }

    override fun onScrollLeft() {
        val progressView = itemView.findViewById<VideoProgressView>(ViewIds.id.videoProgress)
        progressView?.progressLeft()
        // Both left and right scrolls set the same flag, and nothing in this class clears it.
        holder.isScrollLeftOrRight = true
    }

    override fun onScrollRight() {
        val progressView = itemView.findViewById<VideoProgressView>(ViewIds.id.videoProgress)
        progressView?.progressRight()
        holder.isScrollLeftOrRight = true
    }

}
