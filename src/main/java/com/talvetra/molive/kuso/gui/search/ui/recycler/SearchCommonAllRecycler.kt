/*
 * Shows the combined search results as a two-column video grid below a header view that holds the
 * user, original, topic and opus sections, and pages through the opus videos. A search or
 * pull-to-refresh clears startOffset and calls requestData, which asks
 * SearchCommonAllRecyclerPresenter for a page. refreshData takes a SearchAllRequestModel page,
 * fills the header and the adapter, and stores the next offset for the next scroll-to-bottom
 * request. startOffset and mListModel are the shared paging state: a null startOffset marks a
 * first page, and refreshData must run for a page before the following request so the offset
 * advances. SearchSourceItemViewHolder binds each grid cell, highlights the keyword in the title
 * and opens FeedActivity with the whole loaded list when tapped.
 */
package com.talvetra.molive.kuso.gui.search.ui.recycler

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
import com.talvetra.molive.kuso.gui.base.MoliveRecyclerView
import com.talvetra.molive.kuso.gui.base.adapter.BaseRecyclerAdapter
import com.talvetra.molive.kuso.gui.base.empty.ListEmptyView
import com.talvetra.molive.kuso.gui.choosevideo.ui.SelectRecycleDivider
import com.talvetra.molive.kuso.gui.feed.model.FeedExtrasModel
import com.talvetra.molive.kuso.gui.feed.ui.FeedActivity
import com.talvetra.molive.kuso.gui.goto_.KusoGoto
import com.talvetra.molive.kuso.gui.search.model.SearchAllRequestModel
import com.talvetra.molive.kuso.gui.search.presenter.SearchCommonAllRecyclerPresenter
import com.talvetra.molive.kuso.gui.videolist.ui.FeedType

import unnamed.DensityUtil
import unnamed.ImageLoader
import com.talvetra.mmutil.StringUtils
import unnamed.ViewIds
import unnamed.ViewUtil

class SearchCommonAllRecycler : BaseSearchRecyclerView {
    private val mPresenter = SearchCommonAllRecyclerPresenter(this)

    /**
     * Last page stored by refreshData. Its opus.hasNext decides whether requestData fetches more
     * and what hasDataNext reports.
     */
    var mListModel: SearchAllRequestModel = SearchAllRequestModel()

    private var headView: SearchCommonAllRecyclerHeadView? = null

    /**
     * Keyword of the current search, set by searchData. Scroll and refresh requests do nothing
     * while it is null, and item titles highlight it.
     */
    private var searchContent: String? = null

    private var mAdapter: SearchCommonSourceAdapter? = null

    /**
     * Offset sent with the next request. Null means a first page, which refreshes the header and
     * clears the adapter; otherwise it holds the opus nextOffset of the last page.
     */
    private var startOffset: String? = null


    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    /**
     * Builds the two-column grid with a 6dp divider between cells, attaches the adapter, adds
     * headView as a header row above the videos and pads the view by 10dp on the left and right.
     */
    override fun initRecycler() {
        val recyclerView = findViewById<MoliveRecyclerView?>(ViewIds.recycleView)
        recyclerView?.setLayoutManager(GridLayoutManager(context, 2))


        // Stays null if context is null, and the grid then gets no adapter.
        mAdapter = context?.let { SearchCommonSourceAdapter(it) }

        val recyclerView1 = findViewById<MoliveRecyclerView?>(ViewIds.recycleView)
        recyclerView1?.setAdapter(mAdapter)
        headView = SearchCommonAllRecyclerHeadView(context)

        val recyclerView2 = findViewById<MoliveRecyclerView?>(ViewIds.recycleView)
        recyclerView2?.setLayoutManager(MoliveRecyclerView.MoliveGridLayoutManager(context, 2))
        val recyclerView3 = findViewById<MoliveRecyclerView?>(ViewIds.recycleView)
        recyclerView3?.addItemDecoration(SelectRecycleDivider(DensityUtil.dp2px(6f)))

        findViewById<MoliveRecyclerView>(ViewIds.recycleView).addHeaderView(headView)
        setPadding(DensityUtil.dp2px(10f), 0, DensityUtil.dp2px(10f), 0)

    }

    /**
     * A new search remembers the keyword and requests the first page.
     */
    override fun searchData(content: String) {
        searchContent = content
        requestData(content, true)
    }

    /**
     * Nothing is requested until searchData has set a keyword.
     */
    override fun onScrollToBottomLoadData() {
        searchContent?.let { requestData(it, false) }
    }

    /**
     * Reloads the first page for the current keyword.
     */
    override fun pullToRefreshData() {
        searchContent?.let { requestData(it, true) }
    }

    /**
     * False before any page has arrived, and also when the last page had no opus section.
     */
    override fun hasDataNext(): Boolean {
        return mListModel.opus?.hasNext ?: false
    }

    fun addHeadView(view: View) {
        val recyclerView = findViewById<MoliveRecyclerView?>(ViewIds.recycleView)
        recyclerView?.addHeaderView(view)
    }

    /**
     * For a refresh, the offset is cleared. For a next page, it stops with footer state 0 if the
     * last opus reported no more pages; otherwise it shows footer state 1 and keeps startOffset.
     * Example: after a first page whose opus has nextOffset "20" and hasNext true, a scroll calls
     * searchList(keyword, "20").
     */
    fun requestData(keyword: String?, isRefresh: Boolean) {
        if (isRefresh) {
            startOffset = null

        } else {
            if (mListModel.opus != null && !mListModel.opus!!.hasNext) {
                footView?.changeState(0)
                return
            }
            footView?.changeState(1)
        }
        if (!startOffset.isNullOrEmpty() && mListModel.opus != null && !mListModel.opus!!.hasNext) {
            return
        }

        // An empty keyword, as judged by StringUtils.isEmpty, sends nothing, but any footer state
        // set above stays.
        if (StringUtils.isEmpty(keyword)) {
            return
        }
        mPresenter.searchList(keyword, startOffset)

    }

    /**
     * Applies one page of results. The parameter shadows the property of the same name, and the
     * property is only replaced further down. Until then, startOffset still holds the offset this
     * page was requested with, so the checks before that point can tell a first page from a later
     * one.
     */
    fun refreshData(mListModel: SearchAllRequestModel?) {
        val refreshing = findViewById<SwipeRefreshLayout?>(ViewIds.pullToRefresh)
        if (refreshing != null && refreshing.isRefreshing) {
            findViewById<SwipeRefreshLayout?>(ViewIds.pullToRefresh)?.isRefreshing = false
        }
        // Hands changeTabListener to the header only while the header has none, so it is set once.
        if (headView?.mChangeTabListener == null) {
            changeTabListener?.let {
                headView?.setSearchResultChangeTabListener(it)
            }
        }
        // Only on a first page do the four header sections show the new results.
        if (startOffset == null) {
            headView?.refreshData(searchContent, mListModel?.user)
            headView?.refreshData(searchContent, mListModel?.original)
            headView?.refreshData(searchContent, mListModel?.topic)
            headView?.refreshOpusData(searchContent, mListModel?.opus)
        }
        if (startOffset == null) {
            mAdapter?.clear()
        }
        mListModel?.let {
            // A null opus list leaves the grid as it is. A null or empty startOffset replaces the
            // items, and any other offset appends them.
            if (it.opus?.list != null && it.opus!!.list!!.size >= 0) {
                if (startOffset.isNullOrEmpty()) {
                    mAdapter?.replaceAll(it.opus?.list)
                } else {
                    mAdapter?.addAll(it.opus?.list)
                }
            }
        }
        mListModel?.let {
            // The footer changes only for later pages: state 2 while more opus pages remain, state
            // 0 at the end.
            if (startOffset != null) {
                footView?.changeState(if (it.opus != null && it.opus!!.hasNext) 2 else 0)
            }
            this.mListModel = it
            // Advances paging. A null nextOffset makes the following request look like a first
            // page again.
            startOffset = it.opus?.nextOffset
        }

        if (mListModel == null) {
            return
        }

        //无内容文案
        var isEmpty = true
        // The empty view shows only if original, opus, topic and user each carry a non-null list
        // that is empty. A missing section or list counts as content and hides the empty view.
        // Each later check runs only while no earlier section has shown content.
        if (mListModel.original?.list != null && mListModel.original!!.list!!.isEmpty()) {

        } else {
            isEmpty = false
        }
        if (isEmpty) {
            if (mListModel.opus?.list != null && mListModel.opus!!.list!!.isEmpty()) {

            } else {
                isEmpty = false
            }
        }
        if (isEmpty) {
            if (mListModel.topic?.list != null && mListModel.topic!!.list!!.isEmpty()) {

            } else {
                isEmpty = false
            }
        }
        if (isEmpty) {
            if (mListModel.user?.list != null && mListModel.user!!.list!!.isEmpty()) {

            } else {
                isEmpty = false
            }
        }
        if (isEmpty) {
            findViewById<MoliveRecyclerView?>(ViewIds.recycleView)?.emptyView?.visibility = View.VISIBLE
        } else {
            findViewById<MoliveRecyclerView?>(ViewIds.recycleView)?.emptyView?.visibility = View.GONE
        }

    }

    /**
     * A full-width empty view with white text saying that no search results matched.
     */
    override fun getListEmptyView(): ListEmptyView? {
        return ListEmptyView(context).apply {
            layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            view?.setText("没有匹配的搜索结果")
            view?.setTextColor(Color.WHITE)
        }

    }

    /**
     * Matches the two columns of the grid layout manager.
     */
    override fun recyclerSpanCount(): Int {
        return 2
    }

    /**
     * Adapter for the opus videos. Every row is inflated from the same layout and bound by
     * SearchSourceItemViewHolder, and mContext is handed to each holder for image loading and
     * navigation.
     */
    @Suppress("RECEIVER_NULLABLE_TYPE_BECOMES_FORCE_NOT_NULL_AS_ERROR")
    open inner class SearchCommonSourceAdapter(val mContext: Context) : BaseRecyclerAdapter<VideoItemModel>() {
        override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.view_search_all_type_total, parent, false)
            return SearchSourceItemViewHolder(mContext, view)
        }


        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
            // A holder of any other type is left unbound.
            val holder = viewHolder as? SearchSourceItemViewHolder
            holder?.setData(getItem(i))
        }
    }

    /**
     * Binds one VideoItemModel to a grid cell. Holders are reused, so every bind resets
     * visibility, selection and padding before the state of the item is applied.
     */
    @Suppress("RECEIVER_NULLABLE_TYPE_BECOMES_FORCE_NOT_NULL_AS_ERROR")
    inner class SearchSourceItemViewHolder(var context: Context, itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var item: VideoItemModel? = null
        var srcUri: String? = null

        fun setData(item: VideoItemModel?) {
            item?.let { videoItem ->
                this@SearchSourceItemViewHolder.item = videoItem


                // The name is highlighted only when both it and the keyword are non-empty and the
                // name contains the keyword as a case-sensitive substring. Otherwise the name is
                // shown as it is.
                if (!StringUtils.isEmpty(videoItem.name) && !StringUtils.isEmpty(searchContent)) {
                    if (videoItem.name!!.contains(searchContent!!)) {
                        val string = ViewUtil.highlightText(context, videoItem.name, searchContent, "#ff10d8",
                                0, 0)
                        itemView.findViewById<TextView?>(ViewIds.titleSelectItem)?.text = string
                    } else {
                        itemView.findViewById<TextView>(ViewIds.titleSelectItem).text = videoItem.name
                    }
                } else {
                    itemView.findViewById<TextView>(ViewIds.titleSelectItem).text = videoItem.name
                }

                ImageLoader.loadRoundedUrl(context, videoItem.thumb, itemView.findViewById<ImageView?>(ViewIds.backgroundSelectItem), 4)
                ImageLoader.loadCircleUrl(context, videoItem.user?.avatar, itemView.findViewById<ImageView?>(ViewIds.uploaderProfile))
                itemView.findViewById<TextView>(ViewIds.likeTv).text = videoItem.sns.love.toString()

                itemView.findViewById<ImageView>(ViewIds.backgroundSelectItem).visibility = View.VISIBLE
                itemView.findViewById<ImageView?>(ViewIds.playFrameSelectItem)?.visibility = View.VISIBLE
                itemView.findViewById<ConstraintLayout?>(ViewIds.playContainer)?.isSelected = false
                // The usage count followed by a caption saying how many people are using it.
                itemView.findViewById<TextView?>(ViewIds.uploaderItem)?.text = videoItem.count.toString() + "人正在使用"
                itemView.findViewById<TextView?>(ViewIds.titleSelectItem)?.isSelected = false
                itemView.findViewById<View>(ViewIds.unSelectBackground).visibility = View.GONE
                // The default padding is 2dp, with 5dp at the bottom. The branches below replace
                // it for the three known select types, so the 5dp bottom stays only for any other
                // value.
                itemView.findViewById<ConstraintLayout>(ViewIds.itemContainer).setPadding(DensityUtil.dp2px(2f), DensityUtil.dp2px(2f), DensityUtil.dp2px(2f), DensityUtil.dp2px(5f))
                when (videoItem.resourceItemSelectType) {
                    VideoItemModel.SELECT_TYPE_DEFAULT -> {
                        itemView.findViewById<View>(ViewIds.unSelectBackground).visibility = View.GONE
                        itemView.findViewById<ConstraintLayout>(ViewIds.itemContainer).setPadding(DensityUtil.dp2px(2f), DensityUtil.dp2px(2f), DensityUtil.dp2px(2f), DensityUtil.dp2px(2f))
                    }
                    VideoItemModel.SELECT_TYPE_SELECTED -> {
                        itemView.findViewById<View>(ViewIds.unSelectBackground).visibility = View.GONE
                        // A selected item fills its cell with no padding.
                        itemView.findViewById<ConstraintLayout>(ViewIds.itemContainer).setPadding(0, 0, 0, 0)
                    }
                    VideoItemModel.SELECT_TYPE_UNSELECT -> {
                        // An unselected item shows the overlay view on top.
                        itemView.findViewById<View>(ViewIds.unSelectBackground).visibility = View.VISIBLE
                        itemView.findViewById<ConstraintLayout>(ViewIds.itemContainer).setPadding(DensityUtil.dp2px(2f), DensityUtil.dp2px(2f), DensityUtil.dp2px(2f), DensityUtil.dp2px(2f))
                    }
                }
                // Opens the uploader's profile. The uid is null when the item has no user.
                itemView.findViewById<ImageView?>(ViewIds.uploaderProfile)?.setOnClickListener { view -> KusoGoto.startOtherProfileActivity(this@SearchSourceItemViewHolder.context, videoItem.user?.uid) }
                itemView.findViewById<TextView?>(ViewIds.likeTv)?.let {
                    videoItem.sns.love
                    it.text = videoItem.sns.love.toString()
                    itemView.findViewById<TextView?>(ViewIds.likeTv)?.isSelected = videoItem.isLike
                }
                itemView.findViewById<ConstraintLayout?>(ViewIds.itemContainer)?.setOnClickListener {
                    // Nothing opens while the adapter holds no items.
                    if (mAdapter?.getItems() == null || mAdapter?.getItems()!!.size == 0) {
                        return@setOnClickListener
                    }
                    val second = Intent(this@SearchSourceItemViewHolder.context, FeedActivity::class.java)
                    val bundle = Bundle()
                    val feedModel = FeedExtrasModel()
                    // Passes every loaded video. If the adapter's list is not an ArrayList, the
                    // safe cast gives null.
                    feedModel.list = mAdapter?.getItems() as? java.util.ArrayList<VideoItemModel>
                    // the list has a header view, so the adapter position is off by one
                    feedModel.position = position - 1
                    feedModel.fromType = FeedType.SEARCH_VIDEO
                    // After refreshData, this is the offset of the page after the loaded ones, so
                    // the feed can keep paging with the same keyword and hasNext flag.
                    feedModel.nextOffset = startOffset
                    feedModel.hasNext = mListModel.opus?.hasNext ?: false
                    feedModel.searchKey = searchContent
                    bundle.putSerializable("FEED_MODEL_KEY", feedModel)
                    second.putExtras(bundle)
                    (context as? Activity)?.startActivityForResult(second, 222)
                }


            }


        }

        private fun setLikeIcon(isLike: Boolean) {
            itemView.findViewById<TextView?>(ViewIds.likeTv)?.setSelected(isLike)
        }

        override fun onClick(v: View?) {

        }


    }
}
