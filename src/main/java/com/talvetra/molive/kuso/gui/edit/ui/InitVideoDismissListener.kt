/*
 * After the user picks an audio effect, places a draggable icon for it over the frame preview bar
 * and registers a new effect track with the fragment. The drag view's hashCode string is the key
 * passed to addAudioTrack, addAudioFragment, addAudioTrackPcm, updateAudioTrackStartPos and
 * removeAudioFragment. Positions are converted between pixels and video time using the bar's frame
 * preview width and fragment.videoDuration. A drag that ends past the video's duration removes the
 * effect; any other drag moves its start position.
 */
package com.talvetra.molive.kuso.gui.edit.ui

import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.api.bean.AudioEffectItemModel
import com.talvetra.molive.kuso.gui.edit.view.AudioEffectDragView
import com.talvetra.molive.kuso.gui.edit.view.FramePreviewProgressBar
import com.dorviria.live.editer.AudioExtrackPCM
import unnamed.ImageLoader
import unnamed.ViewIds
import unnamed.SettingsCache

internal class InitVideoDismissListener(private val listener: InitVideoClickListener) : ChooseAudioEffectDialog.OnDismissListener {

    override fun onDismiss(audioEffectItemModel: AudioEffectItemModel?, origin: String?) {
        // A dialog closed without a choice, meaning a null model or an empty origin, returns
        // before any view or track is created.
        if (TextUtils.isEmpty(origin) || audioEffectItemModel == null) {
            return
        }
        val fragment = listener.fragment
        // This stays 0 when the bar is missing, and that zero is checked before it is used as a
        // divisor in onDragEnd.
        var startMarginLeft = 0
        val bar = fragment.view!!.findViewById<FramePreviewProgressBar>(ViewIds.framePreviewProgressBar)
        if (bar != null) {
            startMarginLeft = bar!!.getFramePreviewWidth()
        }
        // While the effect is placed, the bar's choose button shows the chosen effect's icon.
        ImageLoader.loadUrl(fragment.context, audioEffectItemModel!!.icon, fragment.view!!.findViewById<FramePreviewProgressBar>(ViewIds.framePreviewProgressBar)?.getChooseAudioEffectBtn())
        val audioEffectDragView = AudioEffectDragView(fragment.requireActivity())
        val layout = fragment.view!!.findViewById<FrameLayout>(ViewIds.audioEffectLayout)
        layout?.addView(audioEffectDragView)
        audioEffectDragView.showImage(audioEffectItemModel!!.icon)
        val finalStartMarginLeft = startMarginLeft
        audioEffectDragView.setOnDragListener(object : AudioEffectDragView.OnDragListener {
            override fun onDragEnd() {
                val player = fragment.globalIJKPlayer
                // Playback is paused and the selected track's preview is stopped before the
                // effect's position is read and applied.
                if (player?.isPlaying() == true) {
                    fragment.pauseVideo()
                    val view = fragment.findSelectedTrack()
                    view?.stopPreview()
                }
                var position = (0F).toInt()
                // This maps the view's x pixel back to time. With a width of 500, a duration of
                // 10000 and x at 250, position = 250 * 10000 / 500 = 5000. A zero width leaves
                // position at 0.
                if (finalStartMarginLeft != 0) {
                    position = (audioEffectDragView.x * fragment.videoDuration / finalStartMarginLeft).toInt()
                }
                // When the effect is dropped past the end, the choose button gets back the
                // settings icon (or the default drawable if that icon is empty). The fragment then
                // drops the audio fragment and the view is hidden.
                if (position > fragment.videoDuration) {
                    val setting = SettingsCache.sysSetting
                    if (TextUtils.isEmpty(setting?.sdIcon)) {
                        fragment.view!!.findViewById<FramePreviewProgressBar>(ViewIds.framePreviewProgressBar)?.getChooseAudioEffectBtn()?.setImageResource(R.drawable.choose_music_icon)
                    } else {
                        ImageLoader.loadUrl(fragment.context, SettingsCache.sysSetting?.sdIcon, fragment.view!!.findViewById<FramePreviewProgressBar>(ViewIds.framePreviewProgressBar)?.getChooseAudioEffectBtn())
                    }
                    fragment.removeAudioFragment(audioEffectDragView.hashCode().toString())
                    audioEffectDragView.setVisibility(View.GONE)
                } else {
                    fragment.updateAudioTrackStartPos(audioEffectDragView.hashCode().toString(), position)
                }
            }

            // While the icon is dragged out, the choose button shows a delete icon. Dragging it
            // back restores the effect's own icon.
            override fun isOut(out: Boolean) {
                if (out) {
                    fragment.view!!.findViewById<FramePreviewProgressBar>(ViewIds.framePreviewProgressBar)?.getChooseAudioEffectBtn()?.setImageResource(R.drawable.audio_delete_icon)
                } else {
                    ImageLoader.loadUrl(fragment.context, audioEffectItemModel!!.icon, fragment.view!!.findViewById<FramePreviewProgressBar>(ViewIds.framePreviewProgressBar)?.getChooseAudioEffectBtn())
                }
            }
        })
        var currentProgres = 0
        val bar1 = fragment.view!!.findViewById<FramePreviewProgressBar>(ViewIds.framePreviewProgressBar)
        if (bar1 != null) {
            currentProgres = bar1.getProgress()
        }
        var startX = (0F)
        if (fragment.videoDuration != 0L) {
            // This is the inverse of the onDragEnd mapping. Progress 5000 with a width of 500 and
            // a duration of 10000 gives startX = 5000 * 500 / 10000 = 250. A zero duration leaves
            // the view at x 0.
            startX = (currentProgres * finalStartMarginLeft).toFloat() / fragment.videoDuration
        }
        audioEffectDragView.setX(startX)
        // All three registrations use the drag view's key, so later drags update or remove this
        // same track. The start time is the bar's current progress, and origin is passed to
        // addAudioTrackPcm.
        fragment.addAudioTrack(audioEffectDragView.hashCode().toString(), AudioExtrackPCM.TRACKTYPE.TRACK_EFFECT)
        fragment.addAudioFragment(audioEffectDragView.hashCode().toString())
        fragment.addAudioTrackPcm(audioEffectDragView.hashCode().toString(), currentProgres.toLong(), origin, false)
    }
}
