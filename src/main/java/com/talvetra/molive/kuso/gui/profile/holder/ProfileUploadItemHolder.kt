/*
 * Binds one upload entry of a profile list to its row view and turns the row's close and retry
 * buttons into upload actions. setData stores the model and derives a percentage, a thumbnail and
 * the visibility of the progress square, hint text and buttons from its uploadModel. onClick later
 * acts on that stored model, so the buttons do nothing until setData has received a non-null
 * model. Close dispatches an UploadFileDeleteEvent through NotifyDispatcher, and retry dispatches
 * the same event and then starts a new upload through UploadVideoManager.
 */
package com.talvetra.molive.kuso.gui.profile.holder

import android.annotation.SuppressLint
import android.content.Context
import android.media.ThumbnailUtils
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.growingio.android.sdk.agent.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented
import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.api.bean.VideoItemModel
import com.talvetra.molive.kuso.foundation.eventcenter.eventdispatcher.NotifyDispatcher
import com.talvetra.molive.kuso.gui.base.view.progress.SquareProgressView
import com.talvetra.molive.kuso.gui.profile.event.UploadFileDeleteEvent
import com.talvetra.molive.kuso.gui.videopublish.upload.UploadVideoManager

import kotlin.math.floor

import unnamed.AppSession
import unnamed.ImageLoader
import com.talvetra.mmutil.StringUtils
import unnamed.ToastUtils
import unnamed.ViewIds

class ProfileUploadItemHolder(context: Context, itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

    private var mContext: Context = context
    /**
     * The last non-null model given to setData; a null argument leaves the previous one in place
     * for onClick.
     */
    private var itemModel: VideoItemModel? = null

    init {
        // Both buttons route to this holder's onClick, which tells them apart by view id.
        itemView.findViewById<TextView>(ViewIds.closeUpload).setOnClickListener(this)
        itemView.findViewById<TextView>(ViewIds.retryUpload).setOnClickListener(this)
    }

    @SuppressLint("SetTextI18n")
    fun setData(itemModel: VideoItemModel?) {
        // A null model is ignored, so the row keeps whatever its previous binding showed.
        if (itemModel != null) {
            this.itemModel = itemModel

            // A missing uploadModel or byte count is read as zero, so the sections below that
            // depend on them are skipped.
            val totalSize = itemModel.uploadModel?.totalBytes?.toInt() ?: 0
            val remaintSize = itemModel.uploadModel?.remainingBytes?.toInt() ?: 0

            // Skipped when nothing remains or the size is unknown, which also keeps the division
            // from using a zero total.
            if (remaintSize != 0 && totalSize != 0) {
                // computed in floating point so large files do not overflow
                val out = floor(remaintSize.toLong() * 100.0 / totalSize + 0.5)
                itemView?.findViewById<SquareProgressView>(ViewIds.sqareProcess)?.setCurrentPogress(out.toInt())
            }

            if (itemModel.uploadModel != null) {
                // A thumb URL is loaded with corner radius 4; without one, a frame is taken from
                // the local srcUri, and a null frame leaves the image unchanged.
                if (!StringUtils.isEmpty(itemModel.uploadModel?.originalData?.thumb)) {
                    ImageLoader.loadRoundedBitmapUrl(mContext, itemModel.uploadModel?.originalData?.thumb, itemView?.findViewById(ViewIds.backgrounumProfileItem), 4)
                } else {
                    val thumb = ThumbnailUtils.createVideoThumbnail(itemModel.uploadModel?.originalData?.srcUri, 2)
                    if (thumb != null) {
                        itemView?.findViewById<ImageView>(ViewIds.backgrounumProfileItem)?.setImageBitmap(thumb)
                    }
                }

                //上传失败
                if (itemModel.uploadModel!!.isUploadFail) {
                    itemView?.findViewById<SquareProgressView>(ViewIds.sqareProcess)?.visibility = View.INVISIBLE
                    itemView?.findViewById<TextView>(ViewIds.uploadHintText)?.visibility = View.VISIBLE
                    itemView?.findViewById<TextView>(ViewIds.closeUpload)?.visibility = View.VISIBLE
                    itemView?.findViewById<TextView>(ViewIds.retryUpload)?.visibility = View.VISIBLE
                } else {
                    itemView?.findViewById<SquareProgressView>(ViewIds.sqareProcess)?.visibility = View.VISIBLE
                    itemView?.findViewById<TextView>(ViewIds.closeUpload)?.visibility = View.GONE
                    itemView?.findViewById<TextView>(ViewIds.retryUpload)?.visibility = View.GONE
                    itemView?.findViewById<TextView>(ViewIds.uploadHintText)?.visibility = View.GONE
                }
            }

            //上传完成
            if (totalSize != 0 && remaintSize == 0) {
                if (itemModel.uploadModel != null && itemModel.uploadModel!!.done) {
                    itemView?.findViewById<SquareProgressView>(ViewIds.sqareProcess)?.visibility = View.INVISIBLE
                    itemView?.findViewById<TextView>(ViewIds.closeUpload)?.visibility = View.INVISIBLE
                    itemView?.findViewById<TextView>(ViewIds.retryUpload)?.visibility = View.INVISIBLE
                    itemView?.findViewById<TextView>(ViewIds.uploadHintText)?.visibility = View.INVISIBLE
                    ToastUtils.show("\u4e0a\u4f20\u6210\u529f")
                }
            }

        }
    }

    @Instrumented
    override fun onClick(v: View) {
        VdsAgent.onClick(this, v)
        when (v.id) {
            R.id.closeUpload -> {
                if (itemModel != null) {
                    NotifyDispatcher.dispatch(UploadFileDeleteEvent(itemModel!!))
                }
            }
            R.id.retryUpload -> {
                //重传
                if (itemModel != null) {
                    // Retry dispatches the same delete event as close before starting a new upload
                    // from the stored type, original data, name, path and topic id plus the
                    // current session token.
                    NotifyDispatcher.dispatch(UploadFileDeleteEvent(itemModel!!))
                }

                if (itemModel != null && itemModel!!.uploadModel != null) {
                    UploadVideoManager.getInstance().upload(
                            itemModel!!.uploadModel!!.type,
                            itemModel!!.uploadModel!!.originalData,
                            AppSession.getToken(),
                            itemModel!!.uploadModel!!.name,
                            itemModel!!.uploadModel!!.path,
                            itemModel!!.uploadModel!!.topicId
                    )
                }
            }
        }
    }


}
