/*
 * Shows a like notification in a list row and sends taps on its avatar, body and cover to the
 * right screen. setData stores the ReplyItemModel and fills the name, avatar, time, hint text,
 * cover and play hint. It also sets isVideoLike from whether cmntId is empty. onClick reads the
 * stored model and that flag, so it depends on setData having run for the row. Depending on the
 * flag, a body tap opens FeedActivity for the liked clip or a ReplyListDialog on the liked
 * comment. The context given at construction is used for every image load, string lookup and
 * activity start.
 */
package com.talvetra.molive.kuso.gui.notification.holder

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.talvetra.mmutil.StringUtils
import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.common.activity.BaseToolbarActivity
import com.talvetra.molive.kuso.gui.feed.model.FeedExtrasModel
import com.talvetra.molive.kuso.gui.feed.ui.FeedActivity
import com.talvetra.molive.kuso.gui.goto_.KusoGoto
import com.talvetra.molive.kuso.gui.notification.model.ReplyItemModel
import com.talvetra.molive.kuso.gui.notification.ui.ReplyListDialog
import com.talvetra.molive.kuso.gui.videolist.ui.FeedType

import unnamed.ImageLoader
import unnamed.RelativeTimeFormatter
import unnamed.ToastUtils

class NotificationLikeItemViewHolder(
        context: Context,
        itemView: View
) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

    /**
     * Nullable, so every use is a safe call; if it is null, image loads receive null and
     * navigation calls do nothing.
     */
    var mContext: Context? = null
    var model: ReplyItemModel? = null
    /**
     * Stays true until setData runs. It is true when the bound model has an empty comment id,
     * which marks a like on the video rather than on a comment.
     */
    var isVideoLike = true

    /**
     * The listeners are registered once per holder; setData only rebinds content, so a recycled
     * row keeps these handlers.
     */
    init {
        this.mContext = context
        itemView.findViewById<ImageView>(R.id.headLikeItem)?.setOnClickListener(this)
        itemView.findViewById<ConstraintLayout>(R.id.likeContainer)?.setOnClickListener(this)
        itemView.findViewById<ImageView>(R.id.picLikeItem)?.setOnClickListener(this)
    }


    /**
     * A null model is stored, but the views keep whatever the previous binding put there.
     */
    fun setData(model: ReplyItemModel?) {
        this.model = model
        model?.let {
            it.fromUser?.let { user ->
                itemView?.findViewById<TextView>(R.id.nameLikeItem)?.text = user.nickname
                //设置头像
                if (!TextUtils.isEmpty(user.avatar)) {
                    ImageLoader.loadCircleUrl(mContext, user.avatar, itemView?.findViewById(R.id.headLikeItem))
                } else {
                    ImageLoader.loadCircleResource(mContext, R.mipmap.ic_launcher, itemView?.findViewById(R.id.headLikeItem))
                }
                // The cover view first gets the sender's avatar URL. The step below then loads the
                // work's thumb into the same view when it has one, or hides the view.
                ImageLoader.loadUrl(mContext, user.avatar, itemView?.findViewById(R.id.picLikeItem))
            }
        }

        model?.let { ite ->
            itemView?.findViewById<TextView>(R.id.timeLikeItem)?.text = RelativeTimeFormatter.timeAgo(ite.timestamp)
            itemView?.findViewById<TextView>(R.id.likeHintContent)?.text = ite.content
            // Example: opusInfo null or an empty thumb hides the cover view, so tapping it cannot
            // happen for that row.
            if (!StringUtils.isEmpty(ite.opusInfo?.thumb)) {
                ImageLoader.loadRoundedUrl10(mContext, ite.opusInfo?.thumb, itemView?.findViewById(R.id.picLikeItem))
                itemView?.findViewById<ImageView>(R.id.picLikeItem)?.visibility = View.VISIBLE
            } else {
                itemView?.findViewById<ImageView>(R.id.picLikeItem)?.visibility = View.GONE
            }
        }
        model?.let {
            it.opusInfo?.let {
                // mode 0 shows the play hint
                if (it.mode == 0) {
                    // If opusInfo is null, neither branch runs and the play hint keeps its
                    // visibility from the previous row.
                    itemView?.findViewById<ImageView>(R.id.videoPlayHint)?.visibility = View.VISIBLE
                } else {
                    itemView?.findViewById<ImageView>(R.id.videoPlayHint)?.visibility = View.GONE
                }
            }
        }
        // This one flag decides the body-tap behaviour: an empty cmntId plays the clip, and a
        // non-empty one opens the comment list with that comment pinned.
        isVideoLike = StringUtils.isEmpty(model?.cmntId)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.headLikeItem -> {//头像
                KusoGoto.startOtherProfileActivity(mContext, model?.fromUser?.uid)
            }
            R.id.likeContainer -> {
                //判断是喜欢视频还是评论
                if (isVideoLike) {//直接播放
                    // Both body-tap branches need clipId; without it the tap is ignored.
                    model?.clipId?.let {
                        val intent = Intent(mContext, FeedActivity::class.java)
                        val bundle = Bundle()
                        val model = FeedExtrasModel()
                        model.fromType = FeedType.ONE_VIDEO
                        model.opusId = it
                        // FeedActivity receives the ONE_VIDEO request as a Serializable
                        // FeedExtrasModel under this key; the cover tap below builds the same
                        // extras.
                        bundle.putSerializable("FEED_MODEL_KEY", model)
                        intent.putExtras(bundle)
                        mContext?.startActivity(intent)
                    }
                } else {
                    model?.clipId?.let {
                        // The safe cast passes null when the context is not a BaseToolbarActivity.
                        // The video id and pinned comment are set after show().
                        val dialog = ReplyListDialog(mContext as? BaseToolbarActivity)
                        dialog.show()
                        dialog.setVideoId(it)
                        dialog.setStickComment(model?.cmntId)
                    }
                }
            }
            R.id.picLikeItem -> {//视频封面
                // A deleted work shows a toast instead of navigating. Otherwise the cover opens
                // opusInfo.opusid, whereas the body tap uses clipId.
                if (model?.opusInfo?.deleted == true) {
                    ToastUtils.show(mContext?.getString(R.string.video_deleted_hint))
                } else {
                    model?.opusInfo?.opusid?.let {
                        val intent = Intent(mContext, FeedActivity::class.java)
                        val bundle = Bundle()
                        val model = FeedExtrasModel()
                        model.fromType = FeedType.ONE_VIDEO
                        model.opusId = it
                        bundle.putSerializable("FEED_MODEL_KEY", model)
                        intent.putExtras(bundle)
                        mContext?.startActivity(intent)
                    }
                }
            }
        }
    }

}
