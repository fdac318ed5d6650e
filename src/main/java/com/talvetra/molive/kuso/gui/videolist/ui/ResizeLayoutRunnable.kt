/*
 * Picks the height mode for an item's layout by comparing its measured height with the list's
 * parent height. In both cases the width fills the parent.
 */
package com.talvetra.molive.kuso.gui.videolist.ui

import android.support.constraint.ConstraintLayout
import android.view.ViewGroup

class ResizeLayoutRunnable(private val layout: ConstraintLayout,
        private val holder: VideoListRecyclerView.VideoAdapter.VideoItemHolder,
        private val position: Int) : Runnable {
   override fun run() {
        // A height of 2200 against a 1920 parent gives WRAP_CONTENT, while 1500 gives
        // MATCH_PARENT. An unmeasured height of 0 also gives MATCH_PARENT.
        if(layout.height > holder.adapter.recyclerView.mParentHeight){
           val layoutParams = layout.layoutParams
           layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
           layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
           layout.layoutParams = layoutParams
        }else{
           val layoutParams = layout.layoutParams
           layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
           layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
           layout.layoutParams = layoutParams

        }

   }
}
