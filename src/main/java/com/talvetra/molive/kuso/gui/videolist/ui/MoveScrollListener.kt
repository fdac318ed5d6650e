/*
 * Completes a jump to an adapter position: after a requested scroll, it smooth-scrolls so the
 * target child's top lines up with the list's top.
 */
package com.talvetra.molive.kuso.gui.videolist.ui

import android.support.v7.widget.RecyclerView
import com.talvetra.molive.kuso.gui.base.MoliveRecyclerView

internal class MoveScrollListener(private val recyclerView: MoliveRecyclerView, private val owner: VideoListRecyclerView) : RecyclerView.OnScrollListener() {

    override fun onScrolled(view: RecyclerView?, dx: Int, dy: Int) {
        super.onScrolled(view, dx, dy)
        if (owner.mShouldMove) {
            // Cleared first so the scroll started below cannot trigger another correction.
            owner.mShouldMove = false
            // Converts the adapter position into a child index: target 7 with first visible 5
            // gives child 2, which is used only when at least 3 children are attached.
            val movePosition = owner.mMovePosition - (owner.mLinearLayoutManager?.findFirstVisibleItemPosition() ?: 0)
            val lastItemPosition = recyclerView.childCount - 1
            if ((movePosition >= 0) && (lastItemPosition >= movePosition)) {
                val childAtTop = recyclerView.getChildAt(movePosition).top
                recyclerView.smoothScrollBy(0, childAtTop)
            }
        }
    }

}
