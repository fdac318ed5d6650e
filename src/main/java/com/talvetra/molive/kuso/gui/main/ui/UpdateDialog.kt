/*
 * Shows a non-cancelable dialog describing an app update, and on confirm downloads the APK through
 * FileDownloadCache and hands it to the system package installer. A forced update shows only a
 * confirm button; an optional one adds a cancel button that stores the offered version under
 * server_app_version, the key MainActivity reads to skip declined versions. Download state lives
 * in the lazily created cache, so repeated confirms either install a cached file, report an
 * ongoing download or start a new fetch.
 */
package com.talvetra.molive.kuso.gui.main.ui

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.support.v4.content.FileProvider
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.api.bean.CheckAppUpdate

import java.io.File

import unnamed.FileDownloadCache
import unnamed.FileUtils
import unnamed.PreferenceHelper
import unnamed.ToastUtils
import unnamed.ViewIds

class UpdateDialog : Dialog {
    private val mCheckAppUpdate: CheckAppUpdate
    private val mContext: Context
    private var mDownloadHelper: FileDownloadCache? = null
    private var mSharedPreferencesUtil: PreferenceHelper? = null

    constructor(context: Context, checkAppUpdate: CheckAppUpdate) : super(
        context, R.style.ShareDialog
    ) {
        mContext = context
        mCheckAppUpdate = checkAppUpdate
        mSharedPreferencesUtil = PreferenceHelper.open("user_preference")
        setContentView(R.layout.dialog_update)
        val window = window
        if (window != null) {
            window.setSoftInputMode(16)
            val attributes = window.attributes
            window.setGravity(17)
            attributes.width = -1
            attributes.height = -2
            window.setAttributes(attributes)
        }
        // Back presses and outside touches cannot close the dialog; it closes only through the
        // cancel button or once the installer is started.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        initViews()
    }

    private fun initViews() {
        val message = findViewById<TextView>(ViewIds.dialog_tv_message)
        message.text = mCheckAppUpdate.desc
        // For a forced update the method returns after wiring button2, so button1 and button3 are
        // never made visible here and the only action offered is the download.
        if (mCheckAppUpdate.force) {
            val button2 =
                findViewById<Button>(ViewIds.dialog_button2)
            button2.visibility = View.VISIBLE
            button2.text = "确认"
            button2.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    downloadApk(mCheckAppUpdate.appUrl)
                }
            })
            return
        }
        val button1 = findViewById<Button>(ViewIds.dialog_button1)
        button1.visibility = View.VISIBLE
        button1.text = "取消"
        button1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Storing the offered version makes MainActivity skip it on later checks until a
                // higher version arrives.
                mSharedPreferencesUtil?.putInt("server_app_version", mCheckAppUpdate.version)
                dismiss()
            }
        })

        val button3 = findViewById<Button>(ViewIds.dialog_button3)
        button3.visibility = View.VISIBLE
        button3.text = "确认"
        button3.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                downloadApk(mCheckAppUpdate.appUrl)
            }
        })
    }

    private fun downloadApk(url: String) {
        // The cache is created on the first confirm and kept, so later taps see the same download
        // state.
        if (mDownloadHelper == null) {
            mDownloadHelper = FileDownloadCache(File(FileUtils.getInstallDir()))
        }
        mDownloadHelper?.let { fileDownloadCache ->
            if (fileDownloadCache.isCached(url)) {
                val fromFile =
                    Uri.fromFile(fileDownloadCache.getCacheFile(url))
                installApk(fromFile)
                dismiss()
            } else if (fileDownloadCache.isDownloading(url)) {
                ToastUtils.show("正在下载")
            } else {
                ToastUtils.show("开始下载")
                fileDownloadCache.fetch(
                    url,
                    object : FileDownloadCache.DownloadCallback {
                        // On success the downloaded file goes straight to the installer and the
                        // dialog closes, the same as the cached path.
                        override fun onSuccessed(url: String, localFile: File) {
                            val fromFile = Uri.fromFile(localFile)
                            installApk(fromFile)
                            dismiss()
                        }

                        // progress is treated as a fraction: 0.456 sets the bar to 45 after
                        // truncation, and any value above 1.0 is pinned at 100.
                        override fun inProgress(progress: Float) {
                            if (progress > 1.0f) {
                                val progressBar =
                                    findViewById<ProgressBar>(ViewIds.progressBar)
                                if (progressBar != null) {
                                    progressBar.progress = 100
                                }
                            } else {
                                val progressBar2 =
                                    findViewById<ProgressBar>(ViewIds.progressBar)
                                progressBar2?.progress = (progress * 100.0f).toInt()
                            }
                        }

                        override fun onCanceled(url: String) {
                        }

                        override fun onFailed(url: String) {
                        }
                    }
                )
            }
        }
    }

    private fun installApk(uri: Uri) {
        val intent = Intent("android.intent.action.VIEW")
        // From Android 7 a file uri may not leave the app, so the installer gets the app's
        // FileProvider uri and the right to read it.
        val apkUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) FileProvider.getUriForFile(mContext,
            "com.talvetra.molive.kuso.gui.videopublish.fileprovider", File(uri.path)) else uri
        // The package-archive MIME type makes the system resolve the intent to the package
        // installer.
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        mContext.startActivity(intent)
    }
}
