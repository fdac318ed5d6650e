/*
 * Keeps at most one tracked dialog per fragment and passes runtime-permission results on to
 * EasyPermissions. showDialog calls closeDialog first, so a new dialog replaces the previous one.
 */
package com.talvetra.molive.kuso.common.fragment

import android.app.Dialog

import com.growingio.android.sdk.agent.VdsAgent

import me.yokeyword.fragmentation_swipeback.SwipeBackFragment

import pub.devrel.easypermissions.EasyPermissions

open class BaseFragment : SwipeBackFragment() {


    /**
     * The dialog last passed to showDialog; it is cleared only when closeDialog actually dismisses
     * it.
     */
    private var dialog: Dialog? = null
    @Synchronized
    fun showDialog(dialog: Dialog) {
        closeDialog()
        this.dialog = dialog
        // The dialog is stored even when the activity is gone or finishing, but it is shown only
        // while the host can still display it.
        if (activity != null && !activity!!.isFinishing) {
            dialog.show()
            if (VdsAgent.isRightClass("android/app/Dialog", "show", "()V", "android/app/Dialog")) {
                VdsAgent.showDialog(dialog)
            }
        }
    }

    @Synchronized
    fun closeDialog() {
        // Nothing is dismissed when no dialog is held, it is already hidden, or the fragment is
        // detached; in those cases the reference is kept.
        if (dialog == null || !dialog!!.isShowing || activity == null) {
            return
        }
        if (activity!!.isFinishing) {
            return
        }
        dialog!!.dismiss()
        dialog = null
    }

    override fun shouldShowRequestPermissionRationale(permission: String): Boolean = false

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // After the framework's own handling, EasyPermissions receives the same result, with this
        // fragment as the receiver.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }
}
