/*
 * Bottom dialog that offers to save the image at url into the camera directory, or to cancel.
 * Tapping save goes through checkPermission, which saves at once if both storage permissions are
 * held and otherwise requests them with code 10001. saveImage then asks the FileDownloadCache
 * whether url is already cached, and fetches it if not. On success it broadcasts a media scan so
 * the file shows up in the gallery. The dialog dismisses as soon as the fetch starts, so the
 * download callbacks run after it has closed.
 */
package com.talvetra.molive.kuso.gui.longimage

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager

import com.talvetra.molive.kuso.R

import java.io.File

import kotlinx.android.synthetic.main.dialog_image_long_click.*

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

import unnamed.AppLogger
import unnamed.BaseHoldableDialog
import unnamed.FileDownloadCache
import unnamed.FileUtils
import unnamed.ToastUtils

/**
 * 功能：长按图片弹窗
 */

class ImageLongClickDialog(private val mActivity: Activity, private val url: String?) : BaseHoldableDialog(mActivity, R.style.ShareDialog) {

    /**
     * Download cache rooted at the camera directory; it is created in init before any click can
     * reach saveImage.
     */
    private var mDownloadHelper: FileDownloadCache? = null

    init {
        setContentView(R.layout.dialog_image_long_click)
        // Pins the window to the bottom at full width with content height; attributes is assigned
        // back so the edited params take effect.
        window?.run {
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            val params = attributes
            setGravity(Gravity.BOTTOM)
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            attributes = params
            setWindowAnimations(R.style.SharePopupFromBottomAnimation)
        }
        setCanceledOnTouchOutside(true)
        mDownloadHelper = FileDownloadCache(File(FileUtils.getCameraDir()))
        initViews()
    }

    private fun initViews() {
        saveImageTv?.setOnClickListener {
            checkPermission()
        }

        cancelTv?.setOnClickListener {
            dismiss()
        }
    }

    /**
     * The value 10001 must match the request code passed to requestPermissions below, so
     * EasyPermissions can call this method again once the permissions are granted.
     */
    @AfterPermissionGranted(10001)
    private fun checkPermission() {
        if (EasyPermissions.hasPermissions(context, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            saveImage()
        } else {
            //没有权限，申请权限
            EasyPermissions.requestPermissions(mActivity, context.getString(R.string.permission_storage_apply_tip),
                    10001,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    private fun saveImage() {
        mDownloadHelper?.run {
            // A cached url means the file is already on disk, so nothing is downloaded and the
            // user is only told it is saved.
            if (isCached(url)) {
                ToastUtils.show("图片已保存")
            } else {
                fetch(url, object : FileDownloadCache.DownloadCallback {
                    override fun onSuccessed(url: String, localFile: File) {
                        try {
                            // The scan broadcast makes the new file visible to gallery apps.
                            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                            intent.data = Uri.fromFile(localFile)
                            context.sendBroadcast(intent)
                            ToastUtils.show("保存成功，请在系统相册中查看")
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun onCanceled(url: String) {
                        AppLogger.warn("devuser", "onCanceled url = $url")
                    }

                    override fun onFailed(url: String) {
                        AppLogger.warn("devuser", "onFailed url = $url")
                    }

                    override fun inProgress(progress: Float) {
                        AppLogger.warn("devuser", "inProgress progress = $progress")
                    }
                })
            }
        }
        // Runs in both branches, so the dialog closes without waiting for the download to finish.
        dismiss()
    }

}
