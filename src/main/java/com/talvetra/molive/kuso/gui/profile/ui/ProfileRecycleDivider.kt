/*
 * Spaces items in a three-column grid. Each item gets distance on top and nothing below, with
 * horizontal insets set by column.
 */
package com.talvetra.molive.kuso.gui.profile.ui

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * 个人主页RecycleView的item之间的间隔，3个item一行
 */
class ProfileRecycleDivider(private var distance: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)

        val pos = parent.getChildAdapterPosition(view)
        // With distance 20, column 0 gets left 20 and right 10, column 1 gets 15 and 15, and
        // column 2 gets 10 and 20.
        when (pos % 3) {
            0 -> outRect.set(distance, distance, distance/2, 0)
            2 -> outRect.set(distance/2, distance, distance, 0)
            else -> outRect.set(distance*3/4, distance, distance*3/4, 0)
        }
    }
}
