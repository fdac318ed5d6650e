/*
 * Binds one published profile item to its row by loading the thumbnail, picking a type icon from
 * mode and filling a counter with either the number of images or the item's count. setData returns
 * the holder so setItemClickListener can be chained onto it. Taps on the thumbnail are forwarded
 * to that listener with the holder's position.
 */
package com.talvetra.molive.kuso.gui.profile.holder

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.growingio.android.sdk.agent.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented
import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.api.bean.VideoItemModel
import com.talvetra.molive.kuso.gui.profile.ui.ProfileRecycleView

import unnamed.ImageLoader
import unnamed.ViewIds

class ProfileVideoItemHolder(context: Context, itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

    private var mContext: Context = context
    private var mListener: ProfileRecycleView.HolderClickListener? = null
    /**
     * lateinit: showVideoCount and showImageCount read it, so calling them before setData has
     * stored a non-null model throws.
     */
    private lateinit var itemModel: VideoItemModel

    init {
        (itemView.findViewById<ImageView>(ViewIds.backgrounumProfileItem)).setOnClickListener(this)
    }

    @SuppressLint("SetTextI18n")
    fun setData(itemModel: VideoItemModel?): ProfileVideoItemHolder {
        if (itemModel != null) {
            this.itemModel = itemModel
            ImageLoader.loadRoundedBitmapUrl(mContext, itemModel.thumb, itemView.findViewById(ViewIds.backgrounumProfileItem), 4)

            val typeIv = itemView.findViewById<ImageView>(ViewIds.type)
            // The icon and the counter are updated only when the row has a type view; mode 1 picks
            // the image icon and image count, any other value the video ones.
            if (typeIv != null) {
                if (itemModel.mode == 1) {
                    ImageLoader.loadResource(mContext, R.drawable.profile_item_type_image, typeIv)
                    showImageCount()
                } else {
                    ImageLoader.loadResource(mContext, R.drawable.profile_item_type_video, typeIv)
                    showVideoCount()
                }
            }
        }
        return this
    }

    fun showVideoCount() {
        // A count of -1 hides the counter; any other value, zero included, is shown as is.
        if (itemModel.count == -1) {
            itemView.findViewById<TextView>(ViewIds.playNumProfileItem)?.visibility = View.GONE
        } else {
            itemView.findViewById<TextView>(ViewIds.playNumProfileItem)?.visibility = View.VISIBLE
            itemView.findViewById<TextView>(ViewIds.playNumProfileItem).text = itemModel.count.toString()
        }
    }

    fun showImageCount() {
        // A null or empty list hides the counter.
        if (itemModel.imageList == null || itemModel.imageList!!.size == 0) {
            itemView.findViewById<TextView>(ViewIds.playNumProfileItem)?.visibility = View.GONE
        } else {
            itemView.findViewById<TextView>(ViewIds.playNumProfileItem)?.visibility = View.VISIBLE
            itemView.findViewById<TextView>(ViewIds.playNumProfileItem).text = itemModel.imageList?.size.toString()
        }
    }

    fun setItemClickListener(listener: ProfileRecycleView.HolderClickListener) {
        mListener = listener
    }

    @Instrumented
    override fun onClick(v: View) {
        VdsAgent.onClick(this, v)
        when (v.id) {
            R.id.backgrounumProfileItem -> {
                // With no listener set, the tap goes no further than the analytics call.
                mListener?.onItemClickListener(position)
            }
        }
    }

}
