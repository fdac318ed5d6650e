/*
 * Opens the comments for a video, passing the hot comment's id when there is one. Clicks on items
 * with no opus id are ignored.
 */
package com.talvetra.molive.kuso.gui.videolist.ui

import android.view.View
import com.talvetra.molive.kuso.api.bean.VideoItemModel

class OpusHotCommentClickListener(
        private val holder: VideoListRecyclerView.VideoAdapter.VideoItemHolder,
        private val item: VideoItemModel) : View.OnClickListener {
   override fun onClick(view: View) {
      item.opusId
              ?.let { holder.showCommentWithHotComment(it, item.hotComments?.cmntId) }
   }
}
