package com.talvetra.molive.kuso.gui.search.holder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.gui.search.model.SearchAllRequestModel

import unnamed.ImageLoader

/**
 * Shows the first original of the original section.
 */
class SearchAllTypeSourceViewHolder(context: Context, itemView: View) : SearchAllTypeCommonViewHolder(context, itemView) {
    override fun setData(model: SearchAllRequestModel?) {
        val item = model?.original?.list?.firstOrNull() ?: return
        itemView.findViewById<TextView>(R.id.titleSelectItem)?.text = item.name
        itemView.findViewById<TextView>(R.id.uploaderItem)?.text = item.user?.nickname
        ImageLoader.loadUrl(context, item.thumb, itemView.findViewById<ImageView>(R.id.backgroundSelectItem))
    }
}
