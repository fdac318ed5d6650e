/*
 * Runs after the last item's description has expanded and the layout has grown. It decides whether
 * the item layout keeps filling the list or grows with its content.
 */
package com.talvetra.molive.kuso.gui.videolist.ui

import android.support.constraint.ConstraintLayout
import android.view.ViewGroup

/**
 * 显示全部文字后，View会变大，处理View的布局参数
 * 如果高度大于RecyclerView的高度，则高度改为wrap_content，否则填满父布局
 */
internal class ItemLayoutSizeRunnable(
        private val layout: ConstraintLayout, private val listener: DescriptionClickListener) : Runnable {

    override fun run() {
        // mParentHeight comes from ParentHeightUpdater. For example, with a recorded height of
        // 1920, a 2100 px layout switches to wrap_content, while an 1800 px layout keeps
        // match_parent; if the height is still 0, any positive height wraps.
        if (layout.height > (listener.holder.adapter.recyclerView.mParentHeight)) {
            val layoutParam = layout.layoutParams
            layoutParam.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParam.height = ViewGroup.LayoutParams.WRAP_CONTENT
            layout.layoutParams = layoutParam
        } else {
            val layoutParam = layout.layoutParams
            layoutParam.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParam.height = ViewGroup.LayoutParams.MATCH_PARENT
            layout.layoutParams = layoutParam
        }
    }

}
