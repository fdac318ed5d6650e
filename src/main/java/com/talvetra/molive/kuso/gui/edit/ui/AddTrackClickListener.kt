/*
 * Handles a tap on an audio track view by asking the user to confirm deleting that track, but only
 * while the global recorder is not recording. The fragment and track view are kept as internal
 * fields so that AddTrackDeleteClickListener, which receives this listener, can reach them once
 * the user confirms. After the dialog is shown, the show is reported to the GrowingIO agent.
 */
package com.talvetra.molive.kuso.gui.edit.ui

import android.app.Dialog
import android.app.TimePickerDialog
import android.view.View
import android.widget.PopupMenu
import android.widget.Toast
import com.growingio.android.sdk.agent.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented
import com.talvetra.molive.kuso.gui.edit.record.GlobalAudioRecorder
import unnamed.CenteredButtonDialog

internal class AddTrackClickListener(internal val fragment: VideoEditFragment, internal val trackView: AudioTrackView) : View.OnClickListener {

    @Instrumented
    override fun onClick(view: View) {
        VdsAgent.onClick(this, view)

        // While a recording is in progress the tap does nothing, so no delete dialog can open
        // mid-recording.
        if (!GlobalAudioRecorder.getInstance().isRecording()) {
            /**
             * 增加 删除 选项
             */
            val dialog = CenteredButtonDialog.createCenteredCancelConfirm(fragment.context,
                    "确认删除该音轨吗？", AddTrackDeleteClickListener(this))
            dialog.show()
            // Report the show to the GrowingIO agent
            var shown = false
            // The type checks run in order, and the shown flag skips the later ones after the
            // first match, so at most one agent show call is made for this dialog.
            if (VdsAgent.isRightClass("com/talvetra/molive/kuso/common/dialog/MoliveAlertDialog", "show", "()V",
                            "android/app/Dialog")) {
                VdsAgent.showDialog(dialog as Dialog)
                shown = true
            }
            if (!shown && VdsAgent.isRightClass("com/talvetra/molive/kuso/common/dialog/MoliveAlertDialog", "show", "()V",
                            "android/widget/Toast")) {
                VdsAgent.showToast(dialog as Any as Toast)
                shown = true
            }
            if (!shown && VdsAgent.isRightClass("com/talvetra/molive/kuso/common/dialog/MoliveAlertDialog", "show", "()V",
                            "android/app/TimePickerDialog")) {
                VdsAgent.showDialog(dialog as Any as TimePickerDialog)
                shown = true
            }
            if (!shown && VdsAgent.isRightClass("com/talvetra/molive/kuso/common/dialog/MoliveAlertDialog", "show", "()V",
                            "android/widget/PopupMenu")) {
                VdsAgent.showPopupMenu(dialog as Any as PopupMenu)
            }
        }
    }
}
