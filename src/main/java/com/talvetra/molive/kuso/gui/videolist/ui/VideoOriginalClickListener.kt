/*
 * Opens the video original screen for the item's originalData id when the rotating view is tapped,
 * using that view's context. If the item has no originalData, the id passed is null.
 */
package com.talvetra.molive.kuso.gui.videolist.ui

import android.view.View
import com.growingio.android.sdk.agent.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented
import com.talvetra.molive.kuso.api.bean.VideoItemModel
import com.talvetra.molive.kuso.gui.goto_.KusoGoto
import com.talvetra.molive.kuso.gui.videolist.anim.VideoOriginalRotateAnimatorView
import com.talvetra.molive.kuso.gui.videolist.ui.VideoListRecyclerView.VideoAdapter.VideoItemHolder

/**
 * 点击跳转视频原声
 */
internal class VideoOriginalClickListener(private val animatorView: VideoOriginalRotateAnimatorView,
                                          private val holder: VideoItemHolder,
                                          private val item: VideoItemModel)
    : View.OnClickListener {

    @Instrumented
    override fun onClick(v: View?) {
        // Reports the click to the GrowingIO agent before navigating.
        VdsAgent.onClick(this, v)
        KusoGoto.startVideoOriginalActivity(animatorView.context, item.originalData?.originalId)
    }

}
