/*
 * Handles the follow button. If the user is already logged in, the follow action runs at once;
 * otherwise a login listener is registered that runs the same action after login succeeds.
 */
package com.talvetra.molive.kuso.gui.videolist.ui

import android.view.View
import android.widget.TextView
import com.growingio.android.sdk.agent.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented
import com.talvetra.molive.kuso.api.bean.VideoItemModel
import com.talvetra.molive.kuso.gui.videolist.ui.VideoListRecyclerView.VideoAdapter.VideoItemHolder
import unnamed.AppSession
import unnamed.LoginListenerHolder

/**
 * 关注、取消关注按钮点击事件监听
 */
internal class FollowClickListener(
        private val followView: TextView, private val holder: VideoItemHolder,
        private val item: VideoItemModel) : View.OnClickListener {

    @Instrumented
    override fun onClick(v: View?) {
        // Reports the click to the GrowingIO agent before handling it.
        VdsAgent.onClick(this, v)
        // A true result is treated as already logged in. The true branch and the anonymous
        // listener both call followUser with the same item, so either path ends in the same follow
        // action.
        if (AppSession.checkLoginWithListener(followView.context, object : LoginListenerHolder.LoginListener {
                    override fun onLoginSuccess() {
                        holder.followUser(item)
                    }
                })) {
            //已登录
            holder.followUser(item)
        }
    }

}
