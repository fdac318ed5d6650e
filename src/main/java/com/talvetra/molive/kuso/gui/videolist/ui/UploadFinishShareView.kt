/*
 * Shows a share panel with the uploaded work's thumbnail for four seconds, along with six share
 * buttons. showView stores the ShareAddress that every button reads, so presses before the first
 * showView do nothing. One main-looper Handler holds the auto-hide timer. showView and gotoShare
 * both clear it first, so an old timer never hides a newer showing, and picking a target hides the
 * panel at once.
 */
package com.talvetra.molive.kuso.gui.videolist.ui

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.api.bean.ShareAddress
import com.talvetra.molive.kuso.common.activity.BaseToolbarActivity
import com.talvetra.molive.kuso.gui.base.view.BaseConstraintLayout
import com.talvetra.molive.share.PlatformType

import unnamed.AppInfo
import unnamed.ImageLoader
import unnamed.ShareHelper
import unnamed.ShareStatusListener
import unnamed.ToastUtils

class UploadFinishShareView : BaseConstraintLayout {

    private var mShareAddress: ShareAddress? = null
    /**
     * Posts to the main looper, so the delayed hide runs on the UI thread.
     */
    private var mHandler = Handler(Looper.getMainLooper())

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun initPositionAndViews() {
        // Each button passes its own PlatformType, and if the layout lacks that id, the safe-call
        // just skips that button.
        findViewById<ImageView>(R.id.shareToQQ)?.setOnClickListener {
            mShareAddress?.let {
                gotoShare(PlatformType.QQ, it)
            }
        }

        findViewById<ImageView>(R.id.shareToWx)?.setOnClickListener {
            mShareAddress?.let {
                gotoShare(PlatformType.WEIXIN, it)
            }
        }

        findViewById<ImageView>(R.id.shareToWxFriends)?.setOnClickListener {
            mShareAddress?.let {
                gotoShare(PlatformType.WEIXIN_CIRCLE, it)
            }
        }

        findViewById<ImageView>(R.id.shareToQzone)?.setOnClickListener {
            mShareAddress?.let {
                gotoShare(PlatformType.QZONE, it)
            }
        }

        findViewById<ImageView>(R.id.shareToSina)?.setOnClickListener {
            mShareAddress?.let {
                gotoShare(PlatformType.SINA_WB, it)
            }
        }

        findViewById<ImageView>(R.id.shareToCopyUrl)?.setOnClickListener {
            mShareAddress?.let {
                gotoShare(PlatformType.COPY_URL, it)
            }
        }
    }

    override fun getLayout(): Int {
        return R.layout.view_upload_finish_share
    }

    fun showView(shareAddress: ShareAddress) {
        context?.let {
            ImageLoader.loadUrl(it, shareAddress.srcThumb, findViewById(R.id.opusImage))
        }
        mShareAddress = shareAddress
        // Calling showView again within four seconds restarts the full 4000 ms instead of hiding
        // early.
        mHandler.removeCallbacksAndMessages(null)
        visibility = View.VISIBLE
        mHandler.postDelayed({
            visibility = View.GONE
        }, 4000)
    }

    private fun gotoShare(type: PlatformType, address: ShareAddress) {
        mHandler.removeCallbacksAndMessages(null)
        visibility = View.GONE
        // Copy-link needs no activity: it copies address.url and shows a toast saying the link was
        // copied.
        if (type == PlatformType.COPY_URL) {
            AppInfo.copyToClipboard(address.url)
            ToastUtils.show("复制链接成功")
            return
        }

        (context as? BaseToolbarActivity)?.apply {
            // Sharing happens only inside a BaseToolbarActivity, and in any other context the
            // panel just closes. Cancel, complete and error callbacks are all ignored.
            ShareHelper.share(this, type, object : ShareStatusListener {
                override fun onCancel(type: PlatformType?) {
                }

                override fun onComplete(type: PlatformType?) {
                }

                override fun onError(type: PlatformType?) {
                }

            }, address)
        }
    }


}
