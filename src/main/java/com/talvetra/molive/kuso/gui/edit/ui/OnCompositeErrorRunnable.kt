/*
 * Hides the progress indicator on VideoEditActivity, but only when the activity held by the
 * fragment's weak reference still exists and is not finishing.
 */
package com.talvetra.molive.kuso.gui.edit.ui

import android.app.Activity

internal class OnCompositeErrorRunnable(private val listener: VideoEditAudioListener) : Runnable {

    override fun run() {
        val activity = listener.fragment.mWeakReference?.get()
        if (activity == null || activity.isFinishing()) {
            return
        }
        (activity as VideoEditActivity).hideProgress()
    }
}
