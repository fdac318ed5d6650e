/*
 * Alternates insets by adapter position parity; with distance 20, even positions get 20,20,10,0
 * and odd positions 10,20,20,0.
 */
package com.talvetra.molive.kuso.gui.choosevideo.ui

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

class SelectRecycleDivider(private var distance: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)

        // A view without an adapter position gives -1 here, which matches neither branch.
        when (parent.getChildAdapterPosition(view) % 2) {
            0 -> {
                outRect.set(distance, distance, distance / 2, 0)
            }

            1 -> {
                outRect.set(distance / 2, distance, distance, 0)
            }
        }
    }
}
