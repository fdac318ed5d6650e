/*
 * When a drag of the music strip ends, pauses the video, stops the selected track's preview and
 * turns the strip's x offset into a start time for the music audio track.
 */
package com.talvetra.molive.kuso.gui.edit.ui

import com.talvetra.molive.kuso.gui.edit.view.MusicEditDragView
import kotlin.jvm.internal.Ref
import unnamed.ViewIds

class MusicDragEndListener(val totalWidth: Ref.IntRef, private val fragment: VideoEditFragment) : MusicEditDragView.OnDragListener {

    override fun onDragEnd() {
        fragment.pauseVideo()
        fragment.findSelectedTrack()?.stopPreview()
        val dragStartTime = fragment.view!!.findViewById<MusicEditDragView>(ViewIds.musicEditDragView)?.x ?: 0f
        // Pixels scale linearly to duration: x = 150 on a 600-wide timeline with videoDuration
        // 10000 gives 2500, and a width of zero yields 0 instead of a division by zero.
        val realStartTime = if (totalWidth.element != 0) (dragStartTime * fragment.videoDuration / totalWidth.element).toInt() else 0
        fragment.updateAudioTrackStartPos(fragment.MUSIC_AUDIOTRACK_ID, fragment.MUSIC_AUDIOTRACK_ID, realStartTime)
    }

}
