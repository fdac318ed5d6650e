/*
 * Opens a new ChooseAudioEffectDialog when its view is tapped, and wires the dialog's dismissal to
 * InitVideoDismissListener, which adds the chosen effect. The fragment is exposed as an internal
 * field so that the dismiss listener can reach it. A previous dialog that is still showing is
 * dismissed before the fragment's field is replaced. The new dialog is then shown and the show is
 * reported to the GrowingIO agent.
 */
package com.talvetra.molive.kuso.gui.edit.ui

import android.app.Dialog
import android.app.TimePickerDialog
import android.view.View
import android.widget.PopupMenu
import android.widget.Toast
import com.growingio.android.sdk.agent.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented

internal class InitVideoClickListener(internal val fragment: VideoEditFragment) : View.OnClickListener {

    @Instrumented
    override fun onClick(view: View) {
        VdsAgent.onClick(this, view)

        if (fragment.mChooseAudioEffectDialog != null && fragment.mChooseAudioEffectDialog!!.isShowing()) {
            fragment.mChooseAudioEffectDialog!!.dismiss()
        }
        // A new dialog is built on every tap rather than reused. Its dismiss listener is set
        // before show, so the listener is in place before any dismissal can happen.
        fragment.mChooseAudioEffectDialog = ChooseAudioEffectDialog(fragment.requireActivity())
        fragment.mChooseAudioEffectDialog?.setOnDismissListener(InitVideoDismissListener(this))
        val dialog = fragment.mChooseAudioEffectDialog
        if (dialog != null) {
            dialog.show()
            // Report the show to the GrowingIO agent
            var shown = false
            // These are the same ordered checks as for the track delete dialog: the shown flag
            // lets only the first matching type report the show.
            if (VdsAgent.isRightClass("com/talvetra/molive/kuso/gui/edit/ui/ChooseAudioEffectDialog", "show", "()V",
                            "android/app/Dialog")) {
                VdsAgent.showDialog(dialog as Dialog)
                shown = true
            }
            if (!shown && VdsAgent.isRightClass("com/talvetra/molive/kuso/gui/edit/ui/ChooseAudioEffectDialog", "show",
                            "()V", "android/widget/Toast")) {
                VdsAgent.showToast(dialog as Any as Toast)
                shown = true
            }
            if (!shown && VdsAgent.isRightClass("com/talvetra/molive/kuso/gui/edit/ui/ChooseAudioEffectDialog", "show",
                            "()V", "android/app/TimePickerDialog")) {
                VdsAgent.showDialog(dialog as Any as TimePickerDialog)
                shown = true
            }
            if (!shown && VdsAgent.isRightClass("com/talvetra/molive/kuso/gui/edit/ui/ChooseAudioEffectDialog", "show",
                            "()V", "android/widget/PopupMenu")) {
                VdsAgent.showPopupMenu(dialog as Any as PopupMenu)
            }
        }
    }
}
