/*
 * Binds ReplyItemModel items into one of four holder kinds, chosen by the itemType fixed at
 * construction. getItemViewType returns that itemType for every position, so all rows in one
 * adapter share one holder and layout. onCreateViewHolder and onBindViewHolder branch on the same
 * value, which keeps their casts consistent. Video reply and reply notification holders receive
 * mListener, so setAdapterInfo has to be called before those holders are created.
 */
package com.talvetra.molive.kuso.gui.notification.ui

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.gui.base.adapter.BaseRecyclerAdapter
import com.talvetra.molive.kuso.gui.notification.holder.NotificationFansItemViewHolder
import com.talvetra.molive.kuso.gui.notification.holder.NotificationLikeItemViewHolder
import com.talvetra.molive.kuso.gui.notification.holder.NotificationReplyItemViewHolder
import com.talvetra.molive.kuso.gui.notification.holder.VideoReplyItemViewHolder
import com.talvetra.molive.kuso.gui.notification.model.ReplyItemModel
import com.talvetra.molive.kuso.gui.notification.presenter.NotificationRecyclePresenter

/**
 * itemType is compared with NotificationRecyclePresenter's request constants; any other value
 * falls back to the reply notification holder.
 */
class NotificationRecycleAdapter(private val mContext: Context, private val itemType: Int) : BaseRecyclerAdapter<ReplyItemModel>() {
    var mListener: ReplyOnClickListener? = null
    var mOpusid: String? = ""

    /**
     * The listener is handed over only when a holder is created, so holders that already exist
     * keep the previous one.
     */
    fun setAdapterInfo(listener: ReplyOnClickListener?) {
        this.mListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (itemType == NotificationRecyclePresenter.VIDEO_REPLY_TYPE_REQUEST) {
            val viewHolder = VideoReplyItemViewHolder(mContext,
                    LayoutInflater.from(parent.context).inflate(R.layout.item_video_reply_recycle, parent, false))
            viewHolder.setReplyListener(mListener)
            viewHolder
        } else if (itemType == NotificationRecyclePresenter.FANS_TYPE_REQUEST) {
            // The fans and like holders are built without any click listener.
            NotificationFansItemViewHolder(mContext, LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_notification_fans_recycle, parent, false))
        } else if (itemType == NotificationRecyclePresenter.LIKE_TYPE_REQUEST) {
            NotificationLikeItemViewHolder(mContext, LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_notification_like_recycle, parent, false))
        } else if (itemType == NotificationRecyclePresenter.REPLY_NOTIFICATION_TYPE_REQUEST) {
            val replyItemViewHolder = NotificationReplyItemViewHolder(mContext,
                    LayoutInflater.from(parent.context).inflate(R.layout.item_notification_reply_recycle, parent, false))
            replyItemViewHolder.setReplyListener(mListener)
            replyItemViewHolder
        } else {
            val viewHolder = NotificationReplyItemViewHolder(mContext,
                    LayoutInflater.from(parent.context).inflate(R.layout.item_notification_reply_recycle, parent, false))
            viewHolder.setReplyListener(mListener)
            viewHolder
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each cast matches the holder made for the same itemType, because both methods branch on
        // one constant. For example, FANS_TYPE_REQUEST creates and binds
        // NotificationFansItemViewHolder.
        if (getItemViewType(position) == NotificationRecyclePresenter.VIDEO_REPLY_TYPE_REQUEST) {
            (holder as VideoReplyItemViewHolder).setData(getItem(position))
        } else if (getItemViewType(position) == NotificationRecyclePresenter.REPLY_NOTIFICATION_TYPE_REQUEST) {
            (holder as NotificationReplyItemViewHolder).setData(getItem(position))
        } else if (getItemViewType(position) == NotificationRecyclePresenter.FANS_TYPE_REQUEST) {
            (holder as NotificationFansItemViewHolder).setData(getItem(position))
        } else if (getItemViewType(position) == NotificationRecyclePresenter.LIKE_TYPE_REQUEST) {
            (holder as NotificationLikeItemViewHolder).setData(getItem(position))
        } else {
            (holder as NotificationReplyItemViewHolder).setData(getItem(position))
        }
    }

    /**
     * A single constant view type means RecyclerView recycles only one holder kind for this
     * adapter.
     */
    override fun getItemViewType(position: Int): Int {
        return itemType
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
    }

}
