/*
 * Opens the profile screen of the item's user when the avatar is tapped, using the avatar's
 * context; if the item has no user, a null uid is passed on.
 */
package com.talvetra.molive.kuso.gui.videolist.ui

import android.view.View
import android.widget.ImageView
import com.growingio.android.sdk.agent.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented
import com.talvetra.molive.kuso.api.bean.VideoItemModel
import com.talvetra.molive.kuso.gui.goto_.KusoGoto

/**
 * Item中的头像点击事件监听
 */
internal class ItemAvatarClickListener(private val avatar: ImageView,
                                       private val item: VideoItemModel)
    : View.OnClickListener {

    @Instrumented
    override fun onClick(v: View?) {
        // Reports the click to the GrowingIO agent first.
        VdsAgent.onClick(this, v)
        KusoGoto.startOtherProfileActivity(avatar.context, item.user?.uid)
    }

}
