/*
 * Runs when the user confirms the delete dialog. It calls the fragment's videoDelete if the player
 * is playing, drops the track's audio data, removes the track view from its container, and shows
 * the add button again once the container has room.
 */
package com.talvetra.molive.kuso.gui.edit.ui

import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.growingio.android.sdk.agent.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented
import unnamed.ViewIds

internal class AddTrackDeleteClickListener(private val listener: AddTrackClickListener) : DialogInterface.OnClickListener {

    @Instrumented
    override fun onClick(di: DialogInterface, i: Int) {
        VdsAgent.onClick(this, di, i)

        val player = listener.fragment.globalIJKPlayer
        if (player?.isPlaying() == true) {
            listener.fragment.videoDelete()

        }

        // The key is the view's hashCode as a string, the same key form used when tracks are
        // added.
        listener.fragment.removeAudioTrack(listener.trackView.hashCode().toString())
        val layout = listener.fragment.view!!.findViewById<LinearLayout>(ViewIds.audioTrackContainer)
        layout?.removeView(listener.trackView)
        val layout1 = listener.fragment.view!!.findViewById<LinearLayout>(ViewIds.audioTrackContainer)
        // The count is read after the removal. With a maximum of 3 and 3 tracks before, the count
        // drops to 2 and the add button reappears.
        if (layout1!!.childCount < listener.fragment.MAX_RECORD_COUNTS) {
            val view = listener.fragment.view!!.findViewById<ImageView>(ViewIds.addAudio)
            view?.visibility = View.VISIBLE
        }
    }
}
