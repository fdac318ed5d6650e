/*
 * Builds the rows of a list of ReplyItemModel system messages and picks one of three holder
 * classes from each item's type: 1 for text, 2 for text with a url, 3 for an image. Any other type
 * falls back to the plain-text holder. onCreateViewHolder inflates a layout for the type that
 * getItemViewType reports. onBindViewHolder casts the holder back by the same type, so the two
 * branch chains must stay in step. Each bind hands the holder its item plus the next item's
 * timestamp.
 */
package com.talvetra.molive.kuso.gui.notification.ui

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.gui.base.adapter.BaseRecyclerAdapter
import com.talvetra.molive.kuso.gui.notification.holder.SystemMsgImageItemHolder
import com.talvetra.molive.kuso.gui.notification.holder.SystemMsgTextItemHolder
import com.talvetra.molive.kuso.gui.notification.holder.SystemMsgTextUrlItemHolder
import com.talvetra.molive.kuso.gui.notification.model.ReplyItemModel

/**
 * mContext is passed to every holder, while layouts are inflated from the parent's context.
 */
class SystemNotificationRecycleAdapter(private val mContext: Context) : BaseRecyclerAdapter<ReplyItemModel>() {

    var mOpusid: String? = ""
    var mListener: ReplyOnClickListener? = null
    /**
     * Holds only the item from the most recent bind and is overwritten on every onBindViewHolder
     * call.
     */
    private var mModel: ReplyItemModel? = null

    fun setAdapterInfo(listener: ReplyOnClickListener?) {
        mListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == SYSTEM_DATA_TEXT) {
            val content = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_system_text_recycle, parent, false)
            return SystemMsgTextItemHolder(mContext, content)
        }
        if (viewType == SYSTEM_DATA_TEXT_WITH_URL) {
            val content = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_system_text_url_recycle, parent, false)
            return SystemMsgTextUrlItemHolder(mContext, content)
        }
        if (viewType == SYSTEM_DATA_IMAGE) {
            val content = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_system_image_recycle, parent, false)
            return SystemMsgImageItemHolder(mContext, content)
        }
        // Types other than 1, 2 or 3 get the text layout, which must match the else branch in
        // onBindViewHolder that casts to SystemMsgTextItemHolder.
        val content = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_system_text_recycle, parent, false)
        return SystemMsgTextItemHolder(mContext, content)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        mModel = getItem(position)
        val nextModel = getItem(position + 1)
        // timestamp of the following item, 0 when this is the last one
        val timestamp = if (nextModel != null) nextModel.timestamp else 0L
        // For example, an item with type 2 was given a SystemMsgTextUrlItemHolder in
        // onCreateViewHolder, so the second branch's cast holds.
        if (getItemViewType(position) == SYSTEM_DATA_TEXT) {
            (holder as SystemMsgTextItemHolder).setData(mModel, timestamp)
        } else if (getItemViewType(position) == SYSTEM_DATA_TEXT_WITH_URL) {
            (holder as SystemMsgTextUrlItemHolder).setData(mModel, timestamp)
        } else if (getItemViewType(position) == SYSTEM_DATA_IMAGE) {
            (holder as SystemMsgImageItemHolder).setData(mModel, timestamp)
        } else {
            (holder as SystemMsgTextItemHolder).setData(mModel, timestamp)
        }
    }

    /**
     * The view type is the model's own type field, so the values in the companion object must
     * match what the data carries.
     */
    override fun getItemViewType(position: Int): Int = getItem(position).type

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
    }

    companion object {
        val SYSTEM_DATA_TEXT = 1
        val SYSTEM_DATA_TEXT_WITH_URL = 2
        val SYSTEM_DATA_IMAGE = 3
    }
}
