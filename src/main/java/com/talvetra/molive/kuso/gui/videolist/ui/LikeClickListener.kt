/*
 * Likes the item once the user is logged in. If the login check returns true, likeUser runs at
 * once; otherwise the listener passed to the check calls likeUser on login success.
 */
package com.talvetra.molive.kuso.gui.videolist.ui

import android.view.View
import com.talvetra.molive.kuso.api.bean.VideoItemModel
import unnamed.AppSession
import unnamed.LoginListenerHolder

class LikeClickListener(
        private val holder: VideoListRecyclerView.VideoAdapter.VideoItemHolder,
        private val item: VideoItemModel) : View.OnClickListener {
   override fun onClick(view: View) {
      if (AppSession
                      .checkLoginWithListener(holder.adapter.recyclerView.mActivity,
                              object : LoginListenerHolder.LoginListener {
                                 override fun onLoginSuccess() {
                                    holder.likeUser(item)
                                 }
                              })) {
         // Reached only when the check reports that the user is already logged in.
         holder.likeUser(item)
      }

   }
}
