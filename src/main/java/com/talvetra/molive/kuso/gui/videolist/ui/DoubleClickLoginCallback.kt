/*
 * Replays a double-click like after login succeeds, passing the stored touch coordinates to the
 * holder's double-click-to-like handler.
 */
package com.talvetra.molive.kuso.gui.videolist.ui

import unnamed.LoginListenerHolder

/**
 * 双击Item登录回调实现
 */
internal class DoubleClickLoginCallback(
        private val holder: VideoListRecyclerView.VideoAdapter.VideoItemHolder,
        private val x: Float, private val y: Float)
    : LoginListenerHolder.LoginListener {

    override fun onLoginSuccess() {
        holder.doubleClikeToLike(x, y)
    }

}
