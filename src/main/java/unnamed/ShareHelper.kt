/*
 * Shares a ShareAddress to a social platform through ShareManager, using a thumbnail bitmap from a
 * file download cache in the image directory. share either uses a cached thumbnail at once or
 * downloads it first and shares in the success callback. buildContent picks the per-platform title
 * and description and records a shareItem analytics event.
 */
package unnamed

import android.app.Activity
import android.graphics.BitmapFactory

import com.talvetra.molive.kuso.api.bean.ShareAddress
import com.talvetra.molive.share.PlatformType

import java.io.File

/**
 * 分享帮助类
 */
class ShareHelper {

    companion object {

        // 缩略图已缓存时直接分享，否则先下载缩略图再分享
        fun share(activity: Activity, platformType: PlatformType, shareListener: ShareStatusListener, shareAddress: ShareAddress?) {
            // Without a thumbnail URL nothing is shared and the listener is never called.
            if (shareAddress == null || shareAddress.srcThumb == null) {
                return
            }

            val mShareManager = ShareManager.getInstance()
            val downloadCache = FileDownloadCache(File(FileUtils.getImageDir()))

            // A cached thumbnail is shared immediately, and a missing ShareManager silently skips
            // the share.
            if (downloadCache.isCached(shareAddress.srcThumb)) {
                if (mShareManager != null) {
                    val file = downloadCache.getCacheFile(shareAddress.srcThumb)
                    mShareManager.shareMedia(activity, platformType, buildContent(platformType, shareAddress, file?.path) as ShareMedia, shareListener)
                }
                return
            }

            // If a download of the same thumbnail is already running, this call does nothing, so a
            // repeated tap does not queue a second share.
            if (!downloadCache.isDownloading(shareAddress.srcThumb)) {
                downloadCache.fetch(shareAddress.srcThumb, object : FileDownloadCache.DownloadCallback {
                    override fun onSuccessed(url: String, localFile: File) {
                        if (mShareManager != null) {
                            mShareManager.shareMedia(activity, platformType, buildContent(platformType, shareAddress, localFile.absolutePath) as ShareMedia, shareListener)
                        }
                    }

                    // Progress, failure and cancellation are ignored, so a failed download ends
                    // the share with no callback to shareListener.
                    override fun inProgress(progress: Float) {}
                    override fun onFailed(url: String) {}
                    override fun onCanceled(url: String) {}
                })
            }
        }

        private fun buildContent(myPlatformType: PlatformType, address: ShareAddress?, thumb: String?): ShareContent {
            val shareContent = ShareContent()

            // Each listed platform reads its own desc entry and falls back to a fixed default
            // title when that title is null. Other platform types get no title, description or
            // event.
            when (myPlatformType) {
                PlatformType.WEIXIN -> {
                    shareContent.setTitle(if (address?.desc?.weixin?.title != null) address.desc?.weixin?.title else "超有梗")
                    shareContent.setDescription(address?.desc?.weixin?.desc)
                    // The analytics event fires when the content is built, which on the download
                    // path happens only after the thumbnail arrives.
                    EventNames.trackEventWithParam("shareItem", "platform", "wechat")
                }
                PlatformType.WEIXIN_CIRCLE -> {
                    shareContent.setTitle(if (address?.desc?.timeline?.title != null) address.desc?.timeline?.title else "超有梗")
                    shareContent.setDescription(address?.desc?.timeline?.desc)
                    EventNames.trackEventWithParam("shareItem", "platform", "timeline")
                }
                PlatformType.QZONE -> {
                    shareContent.setTitle(if (address?.desc?.qzone?.title != null) address.desc?.qzone?.title else "超有梗")
                    shareContent.setDescription(address?.desc?.qzone?.desc)
                    EventNames.trackEventWithParam("shareItem", "platform", "qzone")
                }
                PlatformType.QQ -> {
                    shareContent.setTitle(if (address?.desc?.qq?.title != null) address.desc?.qq?.title else "超有梗")
                    shareContent.setDescription(address?.desc?.qq?.desc)
                    EventNames.trackEventWithParam("shareItem", "platform", "qq")
                }
                PlatformType.SINA_WB -> {
                    shareContent.setTitle(if (address?.desc?.weibo?.title != null) address.desc?.weibo?.title else "超有梗")
                    shareContent.setDescription(address?.desc?.weibo?.desc)
                    EventNames.trackEventWithParam("shareItem", "platform", "weibo")
                }
                else -> {}
            }

            // The URL and bitmap are set for every platform, and the bitmap comes from decoding
            // the thumbnail file path.
            shareContent.setUrl(address?.url)
            shareContent.setBitmap(BitmapFactory.decodeFile(thumb))
            return shareContent
        }
    }
}
