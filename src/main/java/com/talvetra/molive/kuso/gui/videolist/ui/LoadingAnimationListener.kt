/*
 * Shows the loading Lottie view only while its animation runs. Start makes the view visible, and
 * both end and cancel hide it, so an interrupted animation does not leave it on screen. Each
 * callback looks up the view again from the holder's current item view and skips it if it is
 * missing.
 */
package com.talvetra.molive.kuso.gui.videolist.ui

import android.animation.Animator
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.talvetra.molive.kuso.gui.videolist.ui.VideoListRecyclerView.VideoAdapter.VideoItemHolder
import unnamed.ViewIds

/**
 * Loading动画监听，动画开始时显示动画View，结束或取消时隐藏动画View
 */
internal class LoadingAnimationListener(private val holder: VideoItemHolder) : Animator.AnimatorListener {

    /**
     * A repeat keeps the view visible, so nothing needs to change.
     */
    override fun onAnimationRepeat(animation: Animator?) {

    }

    override fun onAnimationEnd(animation: Animator?) {
        val view = holder.itemView
        val loadingAnim = view.findViewById<LottieAnimationView>(ViewIds.id.loadingAnimation)
        loadingAnim?.visibility = View.GONE
    }

    override fun onAnimationCancel(animation: Animator?) {
        val view = holder.itemView
        val loadingAnim = view.findViewById<LottieAnimationView>(ViewIds.id.loadingAnimation)
        loadingAnim?.visibility = View.GONE
    }

    override fun onAnimationStart(animation: Animator?) {
        val view = holder.itemView
        val loadingAnim = view.findViewById<LottieAnimationView>(ViewIds.id.loadingAnimation)
        loadingAnim?.visibility = View.VISIBLE
    }

}
