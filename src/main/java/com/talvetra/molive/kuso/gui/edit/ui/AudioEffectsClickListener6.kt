/*
 * Sets the AudioEffectsDialog selection to type -1 when tapped. If -1 is already selected it
 * returns early, so setAudioEffects runs only when the selection changes.
 */
package com.talvetra.molive.kuso.gui.edit.ui

import android.view.View
import com.growingio.android.sdk.agent.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented

internal class AudioEffectsClickListener6(
    private val dialog: VideoEditFragment.AudioEffectsDialog
) : View.OnClickListener {

    @Instrumented
    override fun onClick(view: View) {
        VdsAgent.onClick(this, view)

        if (dialog.mSelectedType == -1) {
            return
        }
        dialog.mSelectedType = -1
        dialog.setAudioEffects(dialog.mSelectedType)
    }
}
