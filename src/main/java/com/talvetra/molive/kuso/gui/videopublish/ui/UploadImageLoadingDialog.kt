/*
 * Centered, modal upload progress dialog, 350dp square, that cannot be dismissed by an outside
 * touch or by the default cancel handling. Progress arrives through setProgress as a count and a
 * total. The close button and the Back key each notify the registered CancelUploadListener before
 * dismissing.
 */
package com.talvetra.molive.kuso.gui.videopublish.ui

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.KeyEvent
import android.view.View

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.gui.base.view.BaseDialog
import com.talvetra.molive.kuso.gui.edit.view.VideoDownloadProgress

import unnamed.DensityUtil
import unnamed.ViewIds

class UploadImageLoadingDialog(context: Context?) : BaseDialog(context, R.style.BaseDialogStyle), View.OnClickListener {

    var mContext: Context? = context

    override fun getLayout(): Int {
        return R.layout.dialog_upload_image_loading
    }


    override fun initPositionAndViews() {
        val params = window.attributes
        params.gravity = Gravity.CENTER
        params.width = DensityUtil.dp2px(350f)
        params.height = DensityUtil.dp2px(350f)
        window.attributes = params

        findViewById<VideoDownloadProgress>(ViewIds.videoDownloadProgress).setProgress(0f)
        findViewById<View>(ViewIds.close).setOnClickListener(this)

        setCanceledOnTouchOutside(false)
        setCancelable(false)
        setOnKeyListener(keylistener)
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.close -> {
                // mListener stays null if setCancelUploadListener was never called; the dialog
                // still dismisses.
                mListener?.cancelUpload()
                dismiss()
            }
        }
    }


    fun setCancelUploadListener(listener: CancelUploadListener) {
        mListener = listener
    }


    /**
     * Shows progress divided by total as a fraction, so 30 of 120 gives 0.25; converting total to
     * Float keeps the division from truncating, and a total of 0 gives Infinity, or NaN when
     * progress is also 0.
     */
    fun setProgress(progress: Int, total: Int) {
        findViewById<VideoDownloadProgress>(ViewIds.videoDownloadProgress).setProgress(progress / total.toFloat())
    }

    var mListener: CancelUploadListener? = null

    /**
     * Back on release notifies the listener and dismisses; returning true for every other key and
     * event, including Back's key-down, marks them as consumed, so the dialog ignores them.
     */
    private var keylistener: DialogInterface.OnKeyListener = DialogInterface.OnKeyListener { _, keyCode, event ->
        if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_UP) {
            mListener?.cancelUpload()
            dismiss()
            return@OnKeyListener false
        }
        return@OnKeyListener true
    }

    interface CancelUploadListener {
        fun cancelUpload()
    }
}
