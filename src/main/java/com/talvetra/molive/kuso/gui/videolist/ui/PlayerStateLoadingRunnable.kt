/*
 * Starts the loading Lottie animation in the holder's current item view. It does nothing when that
 * view is not found, and because it is a Runnable it can be posted to run later.
 */
package com.talvetra.molive.kuso.gui.videolist.ui

import com.airbnb.lottie.LottieAnimationView
import unnamed.ViewIds

/**
 * 播放器状态变化时处理loadingAnimation
 */
internal class PlayerStateLoadingRunnable(
        private val holder: VideoListRecyclerView.VideoAdapter.VideoItemHolder) : Runnable {

    override fun run() {
        val view = holder.itemView

        val loadingAnim = view.findViewById<LottieAnimationView>(ViewIds.id.loadingAnimation)
        loadingAnim?.playAnimation()
    }

}
