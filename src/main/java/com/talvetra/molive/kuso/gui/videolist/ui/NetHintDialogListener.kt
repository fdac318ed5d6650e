/*
 * Handles the two buttons of the network hint dialog, and both of them dismiss it.
 */
package com.talvetra.molive.kuso.gui.videolist.ui

import com.talvetra.molive.kuso.gui.videolist.ui.VideoListRecyclerView.VideoAdapter.VideoItemHolder
import unnamed.SettingsCache

/**
 * 网络提示弹窗点击事件监听
 */
class NetHintDialogListener(private val holder: VideoItemHolder,
                            private val dialog: VideoNetHintDialog)
    : VideoNetHintDialog.NetAffirmAListener {

    override fun startPlay() {
        // Sets the shared SettingsCache flag before starting playback at the holder's current
        // position, then closes the dialog.
        SettingsCache.isTopicRefreshed = true
        holder.startAffirmVideo(holder.position)
        dialog.dismiss()
    }

    override fun stopPlay() {
        dialog.dismiss()
    }

}
