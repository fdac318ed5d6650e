/*
 * Shows video search results in a two-column grid: it asks the presenter for pages, and the
 * results come back through refreshData. searchData stores the query and starts a fresh request.
 * Pull-to-refresh and scrolling to the bottom reuse that stored query, so neither does anything
 * until searchData has run. requestData and refreshData share startOffset and mListModel: a null
 * offset means the next response replaces the list, and a non-null offset means it is appended.
 * Tapping a cell hands the loaded list, the paging state and the query to FeedActivity.
 */
package com.talvetra.molive.kuso.gui.search.ui.recycler

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.api.bean.VideoItemModel
import com.talvetra.molive.kuso.api.bean.VideoListModel
import com.talvetra.molive.kuso.common.GridSpacingItemDecoration
import com.talvetra.molive.kuso.gui.base.MoliveRecyclerView
import com.talvetra.molive.kuso.gui.base.adapter.BaseRecyclerAdapter
import com.talvetra.molive.kuso.gui.base.empty.ListEmptyView
import com.talvetra.molive.kuso.gui.search.presenter.SearchCommonVideoRecyclerPresenter
import com.talvetra.molive.kuso.gui.goto_.KusoGoto
import com.talvetra.molive.kuso.gui.feed.model.FeedExtrasModel
import com.talvetra.molive.kuso.gui.feed.ui.FeedActivity
import com.talvetra.molive.kuso.gui.videolist.ui.FeedType
import unnamed.DensityUtil
import unnamed.ImageLoader
import com.talvetra.mmutil.StringUtils
import unnamed.ViewIds
import unnamed.ViewUtil

class SearchCommonVideoRecycler : BaseSearchRecyclerView {

    /**
     * The presenter is built with this view so it can hand results back to refreshData.
     */
    private val mPresenter = SearchCommonVideoRecyclerPresenter(this)

    private var mAdapter: SearchCommonVideoAdapter? = null
    private var searchContent: String? = null
    /**
     * Paging cursor sent with each request; it is reset to null on refresh and then set from the
     * last response's nextOffset.
     */
    private var startOffset: String? = null
    /**
     * Holds the last page received; its hasNext decides whether load-more requests go out, and it
     * is passed on to the feed screen.
     */
    private var mListModel = VideoListModel()

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun initRecycler() {
        findViewById<MoliveRecyclerView>(ViewIds.recycleView)?.layoutManager = GridLayoutManager(context, 2)
        context?.let {
            mAdapter = SearchCommonVideoAdapter(it)
        }
        findViewById<MoliveRecyclerView>(ViewIds.recycleView)?.layoutManager = MoliveRecyclerView.MoliveGridLayoutManager(context, 2)
        findViewById<MoliveRecyclerView>(ViewIds.recycleView)?.addItemDecoration(GridSpacingItemDecoration(2, DensityUtil.dp2px(6F), true))
        findViewById<MoliveRecyclerView>(ViewIds.recycleView)?.adapter = mAdapter
    }

    override fun searchData(content: String) {
        this.searchContent = content
        requestData(content, true)
    }

    override fun onScrollToBottomLoadData() {
        searchContent?.let {
            requestData(it, false)
        }
    }

    override fun pullToRefreshData() {
        searchContent?.let {
            requestData(it, true)
        }
    }

    override fun hasDataNext(): Boolean {
        return mListModel.hasNext
    }

    /**
     * On refresh it clears the offset so the response replaces the list. On load-more it stops
     * with footer state 0 when the last page reported no next page; otherwise it sets footer state
     * 1 and asks for the page after startOffset.
     */
    private fun requestData(content: String, isRefresh: Boolean) {
        if (isRefresh) {
            startOffset = null
        } else {
            if (!mListModel.hasNext) {
                //end
                footView?.changeState(0)
                return
            } else {
                footView?.changeState(1)
            }
        }

        // Blocks the request whenever an offset is held but the last page reported no further
        // data.
        if (!startOffset.isNullOrEmpty() && !mListModel.hasNext) {
            return
        }

        // An empty query sends nothing, though the offset and footer state may already have been
        // changed above.
        if (StringUtils.isEmpty(content)) return

        mPresenter.searchList(content, startOffset)
    }

    /**
     * Receives a page of results, and the order of steps matters: startOffset is read to choose
     * between replacing and appending before it is overwritten with the new nextOffset. For
     * example, after a refresh startOffset is null, so the page replaces the list and the footer
     * is left alone. If that page returns nextOffset "20", the next load-more sends "20", its page
     * is appended, and the footer goes to 2 if hasNext is set, else 0.
     */
    fun refreshData(videoListModel: VideoListModel?) {
        // Stops the pull-to-refresh spinner whether or not the response carried data.
        if (findViewById<SwipeRefreshLayout>(ViewIds.pullToRefresh)?.isRefreshing == true) {
            findViewById<SwipeRefreshLayout>(ViewIds.pullToRefresh)?.isRefreshing = false
        }
        videoListModel?.list?.let {
            if (it.size >= 0) {
                if (startOffset.isNullOrEmpty()) {
                    //pull to refresh
                    mAdapter?.replaceAll(it)
                } else {
                    mAdapter?.addAll(it)
                }
            }
        }
        // A null response leaves mListModel and startOffset unchanged, so the next load-more
        // retries the same offset.
        videoListModel?.let {
            if (startOffset != null) {
                footView?.changeState(if (it.hasNext) 2 else 0)
            }
            mListModel = it
            startOffset = mListModel.nextOffset
        }
    }

    /**
     * Builds a new empty view on every call, full width and wrap-content height, with white text
     * saying no search results matched.
     */
    override fun getListEmptyView(): ListEmptyView? {
        return ListEmptyView(context)
                .apply {
                    layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    view?.text = "没有匹配的搜索结果"
                    view?.setTextColor(Color.WHITE)
                }
    }

    override fun recyclerSpanCount(): Int {
        return 1
    }

    /**
     * Binds each VideoItemModel to a SearchVideoItemViewHolder inflated from
     * view_search_all_type_video; as an inner class its holders can read the outer query and
     * paging state.
     */
    open inner class SearchCommonVideoAdapter : BaseRecyclerAdapter<VideoItemModel> {
        val mContext: Context

        constructor(context: Context) {
            this.mContext = context
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.view_search_all_type_video, parent, false)
            return SearchVideoItemViewHolder(mContext, view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Holders of any other type are skipped without binding.
            val actualViewHolder: SearchVideoItemViewHolder? = holder as? SearchVideoItemViewHolder
            actualViewHolder?.setData(getItem(position))
        }
    }

    /**
     * Holds one result cell. Holders are recycled, so setData rebinds every view on each call, and
     * any visual state set for one item must be set again for the next.
     */
    inner class SearchVideoItemViewHolder : RecyclerView.ViewHolder, View.OnClickListener {
        var context: Context
        var srcUri: String? = null
        var item: VideoItemModel? = null


        constructor(context: Context, itemView: View) : super(itemView) {
            this.context = context
        }

        @SuppressLint("SetTextI18n")
        fun setData(item: VideoItemModel?) {
            if (item == null) return
            this.item = item
            // The title is highlighted only when the name contains the exact search text;
            // String.contains is used without ignoreCase, so the match is case-sensitive.
            if (!StringUtils.isEmpty(item.name) && !StringUtils.isEmpty(searchContent) && item.name!!.contains(searchContent!!)) {
                var text = ViewUtil.highlightText(context, item.name, searchContent, "#ff10d8", 0, 0)
                itemView.findViewById<TextView>(ViewIds.titleSelectItem)?.text = text

            } else {
                itemView.findViewById<TextView>(ViewIds.titleSelectItem).text = item.name
            }
            ImageLoader.loadRoundedUrl(context, item.thumb, itemView.findViewById<ImageView>(ViewIds.backgroundSelectItem), 4)
            ImageLoader.loadCircleUrl(context, item.user?.avatar, itemView.findViewById<ImageView>(ViewIds.uploaderProfile))
            itemView.findViewById<TextView>(ViewIds.likeTv).text = item.sns.love.toString()
            itemView.findViewById<ImageView>(ViewIds.backgroundSelectItem).visibility = View.VISIBLE
            itemView?.findViewById<ImageView>(ViewIds.playFrameSelectItem)?.visibility = View.VISIBLE
            itemView.findViewById<ConstraintLayout>(ViewIds.playContainer)?.isSelected = false
            // Shows the usage count followed by a label meaning that many people are using it.
            itemView.findViewById<TextView>(ViewIds.uploaderItem)?.text = item.count.toString() + "人正在使用"
            itemView.findViewById<TextView>(ViewIds.titleSelectItem)?.isSelected = false

            // These are defaults set before the selection switch; the 5dp bottom padding survives
            // only when resourceItemSelectType matches none of the three constants, because every
            // branch resets the padding.
            itemView.findViewById<View>(ViewIds.unSelectBackground).visibility = View.GONE
            itemView.findViewById<ConstraintLayout>(ViewIds.itemContainer).setPadding(DensityUtil.dp2px(2F), DensityUtil.dp2px(2F), DensityUtil.dp2px(2F), DensityUtil.dp2px(5F))
            when (item.resourceItemSelectType) {
                VideoItemModel.SELECT_TYPE_DEFAULT -> {
                    itemView.findViewById<View>(ViewIds.unSelectBackground).visibility = View.GONE
                    itemView.findViewById<ConstraintLayout>(ViewIds.itemContainer).setPadding(DensityUtil.dp2px(2F), DensityUtil.dp2px(2F), DensityUtil.dp2px(2F), DensityUtil.dp2px(2F))
                }
                VideoItemModel.SELECT_TYPE_SELECTED -> {
                    //选中
                    itemView.findViewById<View>(ViewIds.unSelectBackground).visibility = View.GONE
                    // Selected cells drop all padding, so the content fills the whole frame.
                    itemView.findViewById<ConstraintLayout>(ViewIds.itemContainer).setPadding(0, 0, 0, 0)
                }
                VideoItemModel.SELECT_TYPE_UNSELECT -> {
                    // Unselected cells show an overlay view on top of the content.
                    itemView.findViewById<View>(ViewIds.unSelectBackground).visibility = View.VISIBLE
                    itemView.findViewById<ConstraintLayout>(ViewIds.itemContainer).setPadding(DensityUtil.dp2px(2F), DensityUtil.dp2px(2F), DensityUtil.dp2px(2F), DensityUtil.dp2px(2F))
                }
            }


            itemView?.findViewById<ImageView>(ViewIds.uploaderProfile)?.setOnClickListener {
                KusoGoto.startOtherProfileActivity(
                        context, item.user?.uid)
            }
            // Sets the like count again and marks the like label selected when the item is liked,
            // so its selected styling follows isLike.
            itemView?.findViewById<TextView>(ViewIds.likeTv)?.run {
                item.sns.love
                text = item.sns.love.toString()
                isSelected = item.isLike
            }

            // Opens the feed screen at the tapped cell with the whole loaded list and the current
            // paging state, so the feed can keep loading from startOffset with the same query.
            itemView?.findViewById<ConstraintLayout>(ViewIds.itemContainer)?.setOnClickListener {

                // If the adapter list is missing or empty, nothing opens.
                if (mAdapter?.items == null || mAdapter?.items?.size == 0) return@setOnClickListener
                val intent = Intent(context, FeedActivity::class.java)
                val bundle = Bundle()
                val model = FeedExtrasModel()
                // The as? cast yields null if the adapter's list is not an ArrayList.
                model.list = mAdapter?.items as? ArrayList<VideoItemModel>
                // position is read when the click happens, not when the cell was bound.
                model.position = position
                model.fromType = FeedType.SEARCH_VIDEO
                model.nextOffset = startOffset
                model.hasNext = mListModel.hasNext
                model.searchKey = searchContent

                bundle.putSerializable("FEED_MODEL_KEY", model)
                intent.putExtras(bundle)

                (context as? Activity)?.startActivityForResult(intent, 222)
            }
        }

        override fun onClick(v: View?) {

        }
    }
}
