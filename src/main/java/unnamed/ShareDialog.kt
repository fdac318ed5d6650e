/*
 * Shows a bottom-sheet dialog of actions for one video: share to a social platform, copy a share
 * link, save the video with a watermark, report it, or delete it if the current user is its
 * author. Building the dialog binds every button and requests the share address, which the copy
 * and share actions then read. Saving downloads the file into the video directory through a
 * FileDownloadCache and prepares watermark images on a background task. It then overlays them into
 * a copy in the camera directory and removes the temporary files. Server calls (fetch address,
 * record a share, delete) run through requests held by this dialog.
 */
package unnamed

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.AsyncTask
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import com.growingio.android.sdk.agent.VdsAgent
import com.talvetra.mmutil.StringUtils
import com.talvetra.molive.kuso.AppContext
import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.api.bean.BaseApiBean
import com.talvetra.molive.kuso.api.bean.ShareAddress
import com.talvetra.molive.kuso.api.bean.VideoItemModel
import com.talvetra.molive.kuso.api.request.AddShareOpusRequest
import com.talvetra.molive.kuso.api.request.GetShareAddressRequest
import com.talvetra.molive.kuso.api.request.OpusDeleteRequest
import com.talvetra.molive.kuso.foundation.eventcenter.event.OpusDeleteSuccessEvent
import com.talvetra.molive.kuso.foundation.eventcenter.eventdispatcher.NotifyDispatcher
import com.talvetra.molive.kuso.gui.edit.common.MediaRetrieverWithCache
import com.talvetra.molive.kuso.gui.goto_.KusoGoto
import com.talvetra.molive.share.PlatformType
import com.dorviria.live.editer.IOverlayEx
import com.dorviria.live.editer.OverlayEx2
import com.dorviria.live.editer.OverlayExType

import pub.devrel.easypermissions.EasyPermissions

import java.io.File

/**
 * fileName names an image inside FileUtils.getImageDir(); it gates reporting, is the overlay image
 * passed to the watermark step, and is deleted once that step ends.
 */
class ShareDialog(private val mActivity: Activity,
                  private val videoItemModel: VideoItemModel, val fileName: String?) : BaseHoldableDialog(mActivity, R.style.ShareDialog) {
    /**
     * Optional hook called after a share is handed off; set through setOnShareListener and may
     * stay null.
     */
    private var shareListener: OnShareListener? = null
    /**
     * Written only by requestShareAddress's success callback; a failed request leaves it null for
     * the dialog's lifetime.
     */
    private var shareAddress: ShareAddress? = null

    /**
     * Created on the first save and reused afterwards, so its cached and in-progress checks span
     * repeated saves from this dialog.
     */
    private var downloader: FileDownloadCache? = null

    /**
     * Replaced on each showDownloadDialog; download callbacks null-check it because a progress
     * update can come before any dialog exists.
     */
    private var progressDialog: DownloadProcessDialog? = null

    init {
        setContentView(R.layout.dialog_share)

        val window = window
        if (null != window) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            val lp = window.attributes
            // Together with MATCH_PARENT width and WRAP_CONTENT height, this anchors the dialog as
            // a full-width sheet at the bottom of the screen.
            window.setGravity(Gravity.BOTTOM)
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            window.attributes = lp
            window.setWindowAnimations(R.style.SharePopupFromBottomAnimation)
        }
        setCanceledOnTouchOutside(true)

        bindClickListeners()

        // Requested while the dialog is being built. shareAddress stays null until this succeeds,
        // so early taps on share pass null and early taps on copy do nothing.
        requestShareAddress()
    }

    /**
     * Each view is looked up and null-checked, so a layout without one of these ids just lacks
     * that action.
     */
    private fun bindClickListeners() {
        val view = findViewById<View>(ViewIds.delete) as TextView?
        if (view != null) {
            // Delete is shown only to a logged-in user whose uid equals the video author's uid;
            // the listener is attached even when the view is hidden.
            val visible = if (AppSession.getUser() != null && AppSession.getUser()?.uid == videoItemModel.user?.uid) View.VISIBLE else View.GONE
            view.visibility = visible
            view.setOnClickListener(DeleteOpusClickListener(view, this))
        }

        val saveTv = findViewById<View>(ViewIds.save) as TextView?
        if (saveTv != null) {
            // Save is offered only when videoItemModel.mode is 0; other modes hide it.
            saveTv.visibility = if (videoItemModel.mode == 0) View.VISIBLE else View.GONE
            saveTv.setOnClickListener(SaveVideoClickListener(saveTv, this))
        }

        val copyTv = findViewById<View>(ViewIds.copy) as TextView?
        if (copyTv != null) {
            // Copying needs a loaded share address; before it arrives, the tap returns without
            // copying, toasting or dismissing.
            copyTv.setOnClickListener { v ->
                val url = shareAddress?.url ?: return@setOnClickListener
                AppInfo.copyToClipboard(url)
                ToastUtils.show("复制链接成功")
                dismiss()
            }
        }

        val report = findViewById<TextView>(ViewIds.report)
        if (report != null) {
            report.setOnClickListener(ReportClickListener(report, this))
        }

        // All five platform buttons go through shareToPlatform and differ only in the PlatformType
        // passed.
        val sina = findViewById<View>(ViewIds.shareToSina) as TextView?
        if (sina != null) {
            sina.setOnClickListener { v -> shareToPlatform(PlatformType.SINA_WB) }
        }

        val qq = findViewById<View>(ViewIds.shareToQQ) as TextView?
        if (qq != null) {
            qq.setOnClickListener { v -> shareToPlatform(PlatformType.QQ) }
        }

        val qzone = findViewById<View>(ViewIds.shareToQzone) as TextView?
        if (qzone != null) {
            qzone.setOnClickListener { v -> shareToPlatform(PlatformType.QZONE) }
        }

        val weixin = findViewById<View>(ViewIds.shareToWeixin) as TextView?
        if (weixin != null) {
            weixin.setOnClickListener { v -> shareToPlatform(PlatformType.WEIXIN) }
        }

        val weixinFriends = findViewById<View>(ViewIds.shareToWeixinFriends) as TextView?
        if (weixinFriends != null) {
            weixinFriends.setOnClickListener { v -> shareToPlatform(PlatformType.WEIXIN_CIRCLE) }
        }
    }

    /**
     * Sharing requires both storage permissions; without them the dialog stays open and only the
     * permission request is made, so the user must tap again.
     */
    private fun shareToPlatform(platertype: PlatformType) {
        if (EasyPermissions.hasPermissions(context, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // The dialog is dismissed first, then the share is handed to ShareHelper; the listener
            // is then notified and the share is reported to the server, whatever the platform
            // result turns out to be.
            dismiss()
            ShareHelper.share(mActivity, platertype, ShareResultListener(), shareAddress) //分享回调
            shareListener?.onShare()
            addShareOpus()
        } else {
            EasyPermissions.requestPermissions(mActivity, context.getString(R.string.permission_storage_apply_tip),
                    10001, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    /**
     * Turns platform results into short toasts for every platform except WEIXIN and WEIXIN_CIRCLE,
     * which get no toast from this listener in any of the three outcomes.
     */
    inner class ShareResultListener : ShareStatusListener {

        override fun onComplete(platform_type: PlatformType) {
            if (platform_type !== PlatformType.WEIXIN_CIRCLE
                    && platform_type !== PlatformType.WEIXIN) {
                val toast = Toast.makeText(mActivity, "分享成功", Toast.LENGTH_SHORT)
                toast.show()
                // The toast is always shown first; VdsAgent.showToast is then also given the toast
                // when the isRightClass check passes.
                if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                    VdsAgent.showToast(toast)
                }
            }
        }

        override fun onError(platform_type: PlatformType) {
            if (platform_type !== PlatformType.WEIXIN_CIRCLE
                    && platform_type !== PlatformType.WEIXIN) {
                val toast = Toast.makeText(mActivity, "分享失败", Toast.LENGTH_SHORT)
                toast.show()
                if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                    VdsAgent.showToast(toast)
                }
            }
        }


        override fun onCancel(platform_type: PlatformType) {
            if (platform_type !== PlatformType.WEIXIN_CIRCLE
                    && platform_type !== PlatformType.WEIXIN) {
                val toast = Toast.makeText(mActivity, "分享取消", Toast.LENGTH_SHORT)
                toast.show()
                if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                    VdsAgent.showToast(toast)
                }
            }
        }

    }

    //下载视频
    private fun downloadVideoToCameraDirectory(url: String?, uid: String?) {
        // A null source URL ends the save with no feedback; otherwise the URL may be rewritten,
        // checked against the cache, then fetched with a progress dialog.
        if (url == null) {
            return
        }

        var url = url
        if (url.endsWith(".flv", ignoreCase = true)) {
            val pos = url.indexOf("_")
            if (pos != -1) {
                url = url.replaceRange(pos, url.length, ".mp4")
            }
        }

        AppLogger.warn("jdoe", "downloadVideoToCameraDirectory url = " + url!!)

        if (downloader == null) {
            downloader = FileDownloadCache(File(FileUtils.getVideoDir()))
        }

        // 如果该 url 是已缓存文件，则直接返回结果
        if (downloader!!.isCached(url)) {
            return
        }

        // A second tap during a download only shows a toast, so the same URL is never fetched
        // twice at once.
        if (downloader!!.isDownloading(url)) {
            ToastUtils.show("正在下载")
            return
        }

        showDownloadDialog()
        downloader?.fetch(url, object : FileDownloadCache.DownloadCallback {
            override fun onSuccessed(url: String, localFile: File) {
                dismissDownloadDialog()
                ToastUtils.show("保存成功，请在系统相册中查看")

                // Reading the video width and writing watermark images run off the main thread;
                // the overlay then starts from onPostExecute on the main thread.
                object : AsyncTask<Void, Void, Boolean>() {

                    protected override fun doInBackground(vararg voids: Void): Boolean? {
                        val retriever = MediaRetrieverWithCache()
                        var width = 0
                        try {
                            retriever.setDataSource(localFile.absolutePath)
                            // Any failure here, including missing width metadata, leaves width at
                            // 0, which is still passed to saveWaterMarkImages.
                            width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH).toInt()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        } finally {
                            retriever.release()
                        }
                        return AppInfo.saveWaterMarkImages(context, uid, width)
                    }

                    // The Boolean from saveWaterMarkImages is not checked; the watermark overlay
                    // starts either way.
                    override fun onPostExecute(result: Boolean?) {
                        super.onPostExecute(result)
                        addWatermark(localFile)
                    }

                }.execute()
            }

            override fun onCanceled(url: String) {
                dismissDownloadDialog()
            }

            override fun onFailed(url: String) {
                dismissDownloadDialog()
                ToastUtils.show("下载失败，请稍后重试")
            }

            override fun inProgress(value: Float) {
                if (progressDialog != null) {
                    progressDialog!!.setProgress(value)
                }
            }
        })
    }

    /**
     * The output keeps the downloaded file's name but goes to the camera directory, e.g.
     * video/abc.mp4 becomes camera/abc.mp4.
     */
    private fun addWatermark(result: File) {
        val inputpath = result.absolutePath
        val outputpath = FileUtils.getCameraDir() + "/" + result.name

        val overlayEx = OverlayEx2(object : IOverlayEx {
            override fun onOverlayError(overlayType: OverlayExType?, errorString: String?) {
                AppLogger.warn("jdoe", "onOverlayError strError = $errorString")

                // Both error and finish delete the downloaded source and the image named fileName,
                // so neither temporary file outlives the overlay.
                deleteFileAsync(result)

                deleteLocalFile(fileName)

                //drop log
                val params = HashMap<String, String>()
                // The error is sent as a client log keyed by function, user agent, source file and
                // message, with a null message sent as an empty string.
                params.put("function", "onOverlayError")
                val ua = AppInfo.getUserAgent()
                params.put("ua", ua)
                params.put("fileName", "ShareDialog")
                params.put("error", if (errorString == null) "" else errorString)
                ClientLogger.sendClientLog(params)
            }

            override fun onOverlayProgress(nProgress: Int) {
                AppLogger.warn("jdoe", "onOverlayProgress nProgress = $nProgress")
            }

            override fun onOverlayFinish() {
                AppLogger.warn("jdoe", "onOverlayFinish waterFilePath = $outputpath")
                deleteFileAsync(result)

                deleteLocalFile(fileName)

                // The media-scan broadcast makes the new file visible to the system gallery; it is
                // sent only on success.
                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                intent.data = Uri.fromFile(File(outputpath))
                AppContext.sInstance.getApplication()?.sendBroadcast(intent)
            }
        })

        // start runs the overlay with the image at image dir + fileName, the same path
        // deleteLocalFile later removes.
        overlayEx.initOverlayEx(inputpath, outputpath, 0, 0)
        overlayEx.start(FileUtils.getImageDir() + "/" + fileName, "water_file")
    }

    /**
     * Deletion runs on ThreadPoolManager so callbacks never block on file I/O.
     */
    private fun deleteFileAsync(file: File) {
        ThreadPoolManager.execute(2, DeleteFileTask(file))
    }

    private class DeleteFileTask(val file: File) : Runnable {

        override fun run() {
            FileUtils.deleteRecursive(file)
        }

    }

    /**
     * fileName may be null here; the path is then built with the literal text "null".
     */
    private fun deleteLocalFile(fileName: String?) {
        ThreadPoolManager.execute(2, DeleteLocalFileTask(fileName))
    }

    private class DeleteLocalFileTask(val fileName: String?) : Runnable {

        override fun run() {
            FileUtils.deleteRecursive(FileUtils.getImageDir() + "/" + fileName)
        }

    }

    /**
     * Safe to call when no progress dialog exists or it is already hidden; download success,
     * failure and cancel all route through here.
     */
    fun dismissDownloadDialog() {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
    }

    /**
     * Dismissing any earlier progress dialog first means at most one is showing.
     */
    fun showDownloadDialog() {
        dismissDownloadDialog()

        progressDialog = DownloadProcessDialog(context)
        progressDialog?.setCancelable(true)
        progressDialog?.show()
    }

    /**
     * Static class with an explicit dialog reference so it can call the dialog's private download
     * method.
     */
    private class SaveVideoClickListener(private val textView: TextView, private val shareDialog: ShareDialog) : View.OnClickListener {

        override fun onClick(v: View) {
            if (EasyPermissions.hasPermissions(textView.context, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // The share dialog is dismissed right after the download starts; the callbacks
                // still use its context and progressDialog afterwards.
                shareDialog.downloadVideoToCameraDirectory(shareDialog.videoItemModel.srcUri, shareDialog.videoItemModel.user?.uid)
                shareDialog.dismiss()
            } else {
                EasyPermissions.requestPermissions(shareDialog.mActivity, textView.context.getString(R.string.permission_storage_apply_tip),
                        10001, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        }

    }

    private class ReportClickListener(private val textView: TextView, private val shareDialog: ShareDialog) : View.OnClickListener {

        override fun onClick(v: View) {
            // Without a fileName or a logged-in user with a uid, the tap does nothing and the
            // dialog stays open.
            if (StringUtils.isEmpty(shareDialog.fileName)
                    || AppSession.getUser() == null || StringUtils.isEmpty(AppSession.getUser().uid)) {
                return
            }

            // A null opusId skips opening the report page, but the dialog is still dismissed
            // below.
            val vid = shareDialog.videoItemModel.opusId
            if (vid != null) {
                val urltypeOne = ReportUrls.TYPE_OBJ_ONE
                val url = ReportUrls.buildReportUrl(urltypeOne, vid, AppSession.getUser().uid!!)
                KusoGoto.startWebActivity(textView.context, url, "举报")
            }
            shareDialog.dismiss()
        }

    }

    private class DeleteOpusClickListener(private val textView: TextView, private val shareDialog: ShareDialog) : View.OnClickListener {

        override fun onClick(v: View) {
            // The confirm dialog outlives this one: the share dialog closes immediately, and
            // confirming later calls requestDeleteOpus on it.
            val dialog = ButtonsDialog.createConfirmCancelDialog(textView.context, "确认删除该视频?") { dialog, which -> shareDialog.requestDeleteOpus() }
            dialog.show()
            shareDialog.dismiss()
        }

    }

    /**
     * On success, OpusDeleteSuccessEvent carries the model so listeners elsewhere can drop this
     * video; errors show the server message only when it is non-empty.
     */
    private fun requestDeleteOpus() {
        val request = OpusDeleteRequest(videoItemModel.opusId)
        request.tryHoldBy(this).execute(object : ApiCallback<BaseApiBean>() {
            override fun onSuccess(bean: BaseApiBean) {
                super.onSuccess(bean)
                ToastUtils.show("删除成功")
                NotifyDispatcher.dispatch(OpusDeleteSuccessEvent(videoItemModel))
            }

            override fun onError(code: Int, em: String) {
                super.onError(code, em)
                if (!TextUtils.isEmpty(em)) {
                    ToastUtils.show(em)
                }
            }
        })
    }

    /**
     * Only success is handled; failures fall to ApiCallback's defaults and leave shareAddress
     * null.
     */
    private fun requestShareAddress() {
        val request = GetShareAddressRequest(videoItemModel.opusId)
        request.tryHoldBy(this).execute(object : ApiCallback<ShareAddress>() {
            override fun onSuccess(address: ShareAddress?) {
                super.onSuccess(address)
                shareAddress = address
            }
        })
    }

    /**
     * Records the share on the server; the response is handled by AddShareOpusCallback, which adds
     * nothing to ApiCallback.
     */
    private fun addShareOpus() {
        val request = AddShareOpusRequest(videoItemModel.opusId)
        request.tryHoldBy(this).execute(AddShareOpusCallback())

    }

    private class AddShareOpusCallback : ApiCallback<BaseApiBean>()

    /**
     * Passing null removes the listener; shareToPlatform then skips the notification.
     */
    fun setOnShareListener(listener: OnShareListener?) {
        this.shareListener = listener
    }

    /**
     * onShare fires once per share attempt that passes the permission check, before the platform
     * reports a result.
     */
    interface OnShareListener {
        fun onShare()
    }
}
