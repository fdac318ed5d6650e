/*
 * Swaps the follow text for a Lottie animation while the animation runs. On start, the follow text
 * is hidden and the animation view is shown; on end, the animation view is hidden. Each callback
 * looks up the views again from the holder's current item view, and the safe calls skip views that
 * are missing.
 */
package com.talvetra.molive.kuso.gui.videolist.ui

import android.animation.Animator
import android.view.View
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.talvetra.molive.kuso.api.bean.VideoItemModel
import unnamed.ViewIds

/**
 * 关注动画监听，动画开始时隐藏关注文本并显示动画View，动画结束时隐藏动画View
 */
class FollowAnimationListener(private val holder: VideoListRecyclerView.VideoAdapter.VideoItemHolder,
                              private val item: VideoItemModel)
    : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator?) {
        val view = holder.itemView
        val followText = view.findViewById<TextView>(ViewIds.id.follow)
        followText?.visibility = View.GONE

        val followAnim = view.findViewById<LottieAnimationView>(ViewIds.id.followAnimation)
        followAnim?.visibility = View.VISIBLE
    }

    override fun onAnimationEnd(animation: Animator?) {
        val view = holder.itemView
        val followAnim = view.findViewById<LottieAnimationView>(ViewIds.id.followAnimation)
        // The follow text is not shown again here, so it stays hidden after the animation ends.
        followAnim?.visibility = View.GONE
    }

    /**
     * Cancel changes nothing, so the views keep whatever visibility the start callback set.
     */
    override fun onAnimationCancel(animation: Animator?) {

    }

    override fun onAnimationRepeat(animation: Animator?) {

    }

}
