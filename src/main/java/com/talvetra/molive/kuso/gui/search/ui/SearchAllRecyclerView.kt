/*
 * A ConstraintLayout that inflates a layout holding a recycler and a pull-to-refresh view, then
 * sets the recycler up as a two-column grid with a LastItemListener scroll listener and change
 * animations off. SearchAllAdapter picks the row holder from a holderType fixed at construction.
 * That type is returned for every position, so one adapter renders all its rows with one layout.
 * Binding goes through SearchAllTypeCommonViewHolder.setData with items from the base adapter.
 */
package com.talvetra.molive.kuso.gui.search.ui

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.gui.base.MoliveRecyclerView
import com.talvetra.molive.kuso.gui.base.adapter.BaseRecyclerAdapter
import com.talvetra.molive.kuso.gui.base.recycle.LastItemListener
import com.talvetra.molive.kuso.gui.search.holder.SearchAllTypeCommonViewHolder
import com.talvetra.molive.kuso.gui.search.holder.SearchAllTypeSourceViewHolder
import com.talvetra.molive.kuso.gui.search.holder.SearchAllTypeUserViewHolder
import com.talvetra.molive.kuso.gui.search.model.SearchAllRequestModel

import unnamed.ViewIds

class SearchAllRecyclerView : ConstraintLayout {
    /**
     * Each constructor inflates before initData, because initData looks up views that the inflated
     * layout provides.
     */
    constructor(context: Context) : super(context) {
        initView()
        initData()
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        initView()
        initData()
    }

    private fun initView() {
        View.inflate(context, R.layout.view_select_page_recycle, this)
    }

    fun initData() {
        findViewById<MoliveRecyclerView?>(ViewIds.recycleView)?.layoutManager= GridLayoutManager(context,2)
        findViewById<MoliveRecyclerView?>(ViewIds.recycleView)?.addOnScrollListener(object :
            LastItemListener() {
        })

        (findViewById<MoliveRecyclerView>(ViewIds.recycleView).itemAnimator as? SimpleItemAnimator)?.setSupportsChangeAnimations(
            false
        )

        findViewById<SwipeRefreshLayout?>(ViewIds.pullToRefresh)?.setOnRefreshListener {

        }
    }

    /**
     * holderType drives onCreateViewHolder through getItemViewType, and getHolderType exposes it
     * to callers.
     */
    open inner class SearchAllAdapter(private val mContext: Context, private val holderType: Int) :
        BaseRecyclerAdapter<SearchAllRequestModel>() {
        fun getHolderType():Int{
            return holderType
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Every branch of the when assigns it, so it is set before the return.
            lateinit var viewHolder: RecyclerView.ViewHolder
            // Only 2 selects the source row layout; 0, 1 and every other value inflate the user
            // row layout.
            when (viewType) {
                0 -> {
                    viewHolder = SearchAllTypeUserViewHolder(
                        mContext, LayoutInflater.from(parent.context)
                            .inflate(R.layout.view_search_all_type_user, parent, false)
                    )
                }
                1 -> {
                    viewHolder = SearchAllTypeUserViewHolder(
                        mContext, LayoutInflater.from(parent.context)
                            .inflate(R.layout.view_search_all_type_user, parent, false)
                    )
                }
                2 -> {
                    viewHolder = SearchAllTypeSourceViewHolder(
                        mContext, LayoutInflater.from(parent.context)
                            .inflate(R.layout.view_search_all_type_source, parent, false)
                    )
                }
                else -> {
                    viewHolder = SearchAllTypeUserViewHolder(
                        mContext, LayoutInflater.from(parent.context)
                            .inflate(R.layout.view_search_all_type_user, parent, false)
                    )
                }
            }
            return viewHolder
        }

        override fun getItemViewType(position: Int): Int {
            // The same value for every position. For example, holderType 2 makes every row a
            // source row.
            return holderType
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Holders of any other type are left without data.
            if (holder is SearchAllTypeCommonViewHolder) {
                holder.setData(getItem(position))
            }
        }

        override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
            super.onViewAttachedToWindow(holder)
        }

        override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
            super.onViewDetachedFromWindow(holder)
        }

        override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
            super.onViewRecycled(holder)
        }

    }
}
