package com.talvetra.molive.kuso.gui.search.holder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.gui.search.model.SearchAllRequestModel

import unnamed.ImageLoader

/**
 * Shows the first user of the user section.
 */
class SearchAllTypeUserViewHolder(context: Context, itemView: View) : SearchAllTypeCommonViewHolder(context, itemView) {
    override fun setData(model: SearchAllRequestModel?) {
        val user = model?.user?.list?.firstOrNull() ?: return
        itemView.findViewById<TextView>(R.id.nameSearchItem)?.text = user.nickname
        itemView.findViewById<TextView>(R.id.idSearchItem)?.text = String.format(context.getString(R.string.search_user_item_id), user.uid)
        itemView.findViewById<TextView>(R.id.fansSearchItem)?.text = String.format(context.getString(R.string.search_user_item_fans), user.fans)
        itemView.findViewById<TextView>(R.id.opusFollowSelect)?.text = String.format(context.getString(R.string.search_user_item_opus), user.myOpus)
        ImageLoader.loadCircleUrl(context, user.avatar, itemView.findViewById<ImageView>(R.id.headSearchItem))
    }
}
