package com.talvetra.molive.kuso.gui.search.holder

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View

import com.talvetra.molive.kuso.gui.search.model.SearchAllRequestModel

/**
 * A row of the all-results list; each kind shows its own section of the model.
 */
abstract class SearchAllTypeCommonViewHolder(val context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun setData(model: SearchAllRequestModel?)
}
