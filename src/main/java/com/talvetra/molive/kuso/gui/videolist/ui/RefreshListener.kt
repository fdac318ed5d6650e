/*
 * On swipe-to-refresh, scrolls the list found inside the refresh layout back to its first item,
 * then asks the video list to reload its data.
 */
package com.talvetra.molive.kuso.gui.videolist.ui

import android.support.v4.widget.SwipeRefreshLayout
import com.talvetra.molive.kuso.gui.base.MoliveRecyclerView
import unnamed.ViewIds

class RefreshListener(private val layout: SwipeRefreshLayout,private val recyclerView: VideoListRecyclerView) : SwipeRefreshLayout.OnRefreshListener {
  override fun onRefresh() {
     layout.findViewById<MoliveRecyclerView>(ViewIds.recyclerView)?.scrollToPosition(0)
     recyclerView.refreshData()
  }
}
