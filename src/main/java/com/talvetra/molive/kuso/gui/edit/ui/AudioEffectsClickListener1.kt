/*
 * Selects audio effect type 0 in AudioEffectsDialog when tapped. A tap on the type already
 * selected returns early, so setAudioEffects runs only when the selection actually changes.
 */
package com.talvetra.molive.kuso.gui.edit.ui

import android.view.View
import com.growingio.android.sdk.agent.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented

internal class AudioEffectsClickListener1(
    private val dialog: VideoEditFragment.AudioEffectsDialog
) : View.OnClickListener {

    @Instrumented
    override fun onClick(view: View) {
        VdsAgent.onClick(this, view)

        if (dialog.mSelectedType == 0) {
            return
        }
        dialog.mSelectedType = 0
        dialog.setAudioEffects(dialog.mSelectedType)
    }
}
