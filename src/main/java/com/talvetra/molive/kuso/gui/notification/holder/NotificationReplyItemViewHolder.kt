/*
 * Shows a reply or comment notification in a list row and forwards its taps. setData ignores a
 * null item; for a real item it stores it and fills the hint wording, content, cover, sender,
 * time, unread bolding and play hint. Body taps are passed to a ReplyOnClickListener supplied from
 * outside through setReplyListener. If no listener is set, those taps do nothing. A tap on the
 * avatar opens the sender's profile, and a tap on the cover opens FeedActivity for the work. All
 * three navigating taps, other than the avatar, check first whether the work is deleted.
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

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.gui.feed.model.FeedExtrasModel
import com.talvetra.molive.kuso.gui.feed.ui.FeedActivity
import com.talvetra.molive.kuso.gui.goto_.KusoGoto
import com.talvetra.molive.kuso.gui.notification.model.ReplyItemModel
import com.talvetra.molive.kuso.gui.notification.ui.ReplyOnClickListener
import com.talvetra.molive.kuso.gui.videolist.ui.FeedType

import unnamed.ImageLoader
import unnamed.RelativeTimeFormatter
import unnamed.StringUtils2
import com.talvetra.mmutil.StringUtils
import unnamed.ToastUtils

class NotificationReplyItemViewHolder(
        context: Context,
        itemView: View
) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

    /**
     * Holds the last non-null item given to setData; every click handler reads from it.
     */
    internal var mItem: ReplyItemModel? = null
    var mListener: ReplyOnClickListener? = null
    /**
     * Fixed at construction and never null, so uses need no safe calls, unlike in the like holder.
     */
    private var mContext: Context = context


    /**
     * The four click targets are registered once, so recycled rows reuse them and only their
     * content changes.
     */
    init {
        itemView.findViewById<ConstraintLayout>(R.id.aitReplyItem)?.setOnClickListener(this)
        //评论点击
        itemView.findViewById<ConstraintLayout>(R.id.replyItemContainer)?.setOnClickListener(this)
        //图片点击，跳转到视频页面
        itemView.findViewById<ImageView>(R.id.picReplyItem)?.setOnClickListener(this)
        //头像
        itemView.findViewById<ImageView>(R.id.headReplyItem)?.setOnClickListener(this)
    }


    fun setReplyListener(mListener: ReplyOnClickListener?) {
        this.mListener = mListener
    }

    fun setData(item: ReplyItemModel?) {
        // A null item returns before anything is stored, so both mItem and the views keep the
        // previous row's data.
        if (item == null) return
        mItem = item
        // StringUtils2.contains compares cmntId with pcmntId to choose the hint. If it returns
        // false, the text is notification_reply_you; otherwise it is notification_comment_you.
        // Both branches hide aitReplyItem.
        if (!StringUtils2.contains(mItem?.cmntId, mItem?.pcmntId, false)) {
            //回复评论
            itemView?.findViewById<ConstraintLayout>(R.id.aitReplyItem)?.visibility = View.GONE
            itemView?.findViewById<TextView>(R.id.replyHint)?.text = mContext.getString(R.string.notification_reply_you)
        } else {
            //回复视频
            itemView?.findViewById<ConstraintLayout>(R.id.aitReplyItem)?.visibility = View.GONE
            itemView?.findViewById<TextView>(R.id.replyHint)?.text = mContext.getString(R.string.notification_comment_you)
        }

        itemView?.findViewById<TextView>(R.id.replyContentReplyItem)?.text = mItem?.content

        // An empty or missing thumb hides the cover, so no cover tap can happen for that row.
        if (!StringUtils.isEmpty(mItem?.opusInfo?.thumb)) {
            ImageLoader.loadRoundedUrl10(mContext, mItem?.opusInfo?.thumb, itemView?.findViewById(R.id.picReplyItem))
            itemView?.findViewById<ImageView>(R.id.picReplyItem)?.visibility = View.VISIBLE
        } else {
            itemView?.findViewById<ImageView>(R.id.picReplyItem)?.visibility = View.GONE
        }

        // If fromUser is null, the name and avatar keep their previous values.
        mItem?.fromUser?.let {
            itemView?.findViewById<TextView>(R.id.nameReplyItem)?.text = it.nickname
            //设置头像
            if (!TextUtils.isEmpty(it.avatar)) {
                ImageLoader.loadCircleUrl(mContext, it.avatar, itemView?.findViewById(R.id.headReplyItem))
            } else {
                ImageLoader.loadCircleResource(mContext, R.mipmap.ic_launcher, itemView?.findViewById(R.id.headReplyItem))
            }
        }

        mItem?.let {
            itemView?.findViewById<TextView>(R.id.timeReplyItem)?.text = RelativeTimeFormatter.timeAgo(it.timestamp)
            // Bolding is set on every bind from unread. Because the row's paint is reused, a
            // recycled row goes back to normal weight when the new item is read.
            itemView?.findViewById<TextView>(R.id.replyContentReplyItem)?.paint?.apply { isFakeBoldText = it.unread }
        }

        mItem?.let {
            it.opusInfo?.let {
                // mode 0 shows the play hint
                if (it.mode == 0) {
                    itemView?.findViewById<ImageView>(R.id.videoPlayHint)?.visibility = View.VISIBLE
                } else {
                    itemView?.findViewById<ImageView>(R.id.videoPlayHint)?.visibility = View.GONE
                }
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The aitReplyItem and replyItemContainer taps run the same code.
            R.id.aitReplyItem -> {
                if (mItem?.opusInfo?.deleted == true) {
                    ToastUtils.show(mContext.getString(R.string.video_deleted_hint))
                } else {
                    // The listener gets the item's user name and uid, not fromUser. fromUser is
                    // what the avatar, the name and the profile tap use.
                    mListener?.onReplyItemclick(mItem?.clipId, mItem?.cmntId, mItem?.user?.nickname, mItem?.user?.uid)
                }

            }
            R.id.replyItemContainer -> {
                if (mItem?.opusInfo?.deleted == true) {
                    ToastUtils.show(mContext.getString(R.string.video_deleted_hint))
                } else {
                    mListener?.onReplyItemclick(mItem?.clipId, mItem?.cmntId, mItem?.user?.nickname, mItem?.user?.uid)
                }

            }
            R.id.headReplyItem -> {
                KusoGoto.startOtherProfileActivity(mContext, mItem?.fromUser?.uid)
            }
            R.id.picReplyItem -> {
                if (mItem?.opusInfo?.deleted == true) {
                    ToastUtils.show(mContext.getString(R.string.video_deleted_hint))
                } else {
                    // The work is opened by opusInfo.opusid with the same ONE_VIDEO extras as in
                    // the like holder. A missing id makes the tap do nothing.
                    mItem?.opusInfo?.opusid?.let {
                        val intent = Intent(mContext, FeedActivity::class.java)
                        val bundle = Bundle()
                        val model = FeedExtrasModel()
                        model.fromType = FeedType.ONE_VIDEO
                        model.opusId = it
                        bundle.putSerializable("FEED_MODEL_KEY", model)
                        intent.putExtras(bundle)
                        mContext.startActivity(intent)
                    }
                }
            }
        }
    }
}
