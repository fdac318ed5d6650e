/*
 * Ties the like animation's visibility to its playback. The LottieAnimationView found by
 * ViewIds.likeAnimation in the holder's item view is shown when the animation starts and hidden
 * when it ends.
 */
package com.talvetra.molive.kuso.gui.videolist.ui

import android.animation.Animator
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.talvetra.molive.kuso.api.bean.VideoItemModel
import unnamed.ViewIds

class LikeAnimationListener(
        private val holder: VideoListRecyclerView.VideoAdapter.VideoItemHolder,
        private val item: VideoItemModel) : Animator.AnimatorListener {

   override fun onAnimationEnd(animator: Animator?) {
      // The view is looked up again on each callback, and nothing happens if the item view has no
      // such child.
      holder.itemView.findViewById<LottieAnimationView>(ViewIds.likeAnimation)?.visibility = View.GONE
   }

   override fun onAnimationCancel(animator: Animator?) {

   }

   override fun onAnimationRepeat(animator: Animator?) {
   }

   override fun onAnimationStart(animator: Animator?) {
      holder.itemView.findViewById<LottieAnimationView>(ViewIds.likeAnimation)?.visibility = View.VISIBLE
   }
}
