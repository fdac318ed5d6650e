/*
 * Shows search results as a two-column grid of video cards and loads them page by page through a
 * presenter. searchData stores the query and starts from the first page. Scrolling to the bottom
 * and pull-to-refresh reuse that stored query. refreshData takes a loaded page: it either replaces
 * or appends the adapter's items, then keeps the model and its nextOffset for the next request.
 * Each card's look depends on the item's select type, and tapping a card opens it by originalId.
 */
package com.talvetra.molive.kuso.gui.search.ui.recycler

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.support.constraint.ConstraintLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.api.bean.VideoItemModel
import com.talvetra.molive.kuso.api.bean.VideoListModel
import com.talvetra.molive.kuso.common.GridSpacingItemDecoration
import com.talvetra.molive.kuso.gui.base.MoliveRecyclerView
import com.talvetra.molive.kuso.gui.base.adapter.BaseRecyclerAdapter
import com.talvetra.molive.kuso.gui.base.empty.ListEmptyView
import com.talvetra.molive.kuso.gui.goto_.KusoGoto
import com.talvetra.molive.kuso.gui.search.presenter.SearchCommonSourceRecyclerPresenter

import unnamed.DensityUtil
import unnamed.ImageLoader
import com.talvetra.mmutil.StringUtils
import unnamed.ViewIds

class SearchCommonSourceRecycler : BaseSearchRecyclerView {
    /**
     * Created only in initRecycler, and only when context is non-null; until then, refreshData's
     * adapter calls do nothing.
     */
    private var mAdapter: SearchCommonSourceAdapter? = null
    /**
     * Holds the most recently received page; its hasNext flag decides whether load-more sends a
     * request.
     */
    var mListModel = VideoListModel()
    /**
     * A null or empty offset means the next result is treated as a first page and replaces the
     * list. It is reset to null on refresh and set from nextOffset after each page.
     */
    private var startOffset: String? = null
    /**
     * Stays null until searchData runs, so scroll and refresh requests before the first search do
     * nothing.
     */
    private var searchContent: String? = null
    private var mPresenter = SearchCommonSourceRecyclerPresenter(this)
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun initRecycler() {
        // The two columns match recyclerSpanCount and the spacing decoration's span count.
        findViewById<MoliveRecyclerView>(ViewIds.id.recycleView)?.layoutManager = GridLayoutManager(context, 2)
        context?.let { mAdapter = SearchCommonSourceAdapter(it) }
        findViewById<MoliveRecyclerView>(ViewIds.id.recycleView)?.addItemDecoration(GridSpacingItemDecoration(2, DensityUtil.dp2px(6f),true))
        findViewById<MoliveRecyclerView>(ViewIds.id.recycleView)?.adapter = mAdapter
    }

    open inner class SearchCommonSourceAdapter(val mContext: Context) : BaseRecyclerAdapter<VideoItemModel>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Passing false leaves attaching the view to the RecyclerView.
            val rootView = LayoutInflater.from(parent.context).inflate(R.layout.view_search_all_type_source, parent, false)
            // The holder gets the adapter's context, not the parent's, and uses it for image
            // loading, resources and navigation.
            return SearchSourceItemViewHolder(mContext, rootView)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as? SearchSourceItemViewHolder)?.setData(getItem(position))
        }

    }

    /**
     * Clicks are handled by the listener set in setData; onClick is empty.
     */
    inner class SearchSourceItemViewHolder(var context: Context, itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var item: VideoItemModel? = null
        var srcUri: String? = null

        @SuppressLint("SetTextI18n")
        fun setData(item: VideoItemModel?) {
            // A null item leaves whatever the recycled view showed before.
            if (item == null) return
            this.item = item
            // An empty name clears the title explicitly, so a recycled view does not keep an
            // earlier item's title.
            if (!StringUtils.isEmpty(item.name)) {
                itemView.findViewById<TextView>(ViewIds.id.titleSelectItem).text = item.name
            } else {
                itemView.findViewById<TextView>(ViewIds.id.titleSelectItem).text = ""
            }
            ImageLoader.loadRoundedUrl(context, item.thumb, itemView.findViewById(ViewIds.id.backgroundSelectItem), 4)
            itemView.findViewById<ImageView>(ViewIds.id.backgroundSelectItem).visibility = View.VISIBLE
            itemView?.findViewById<ImageView>(ViewIds.id.playFrameSelectItem)?.visibility = View.VISIBLE
            itemView.findViewById<ConstraintLayout>(ViewIds.id.playContainer)?.isSelected = false
            // Shows the item's count followed by a fixed text suffix.
            itemView.findViewById<TextView>(ViewIds.id.uploaderItem)?.text = item.count.toString() + "人正在使用"
            // These lines reset the card to the default look first, so a select type that matches
            // no branch below still ends up in the default state.
            itemView.findViewById<TextView>(ViewIds.id.titleSelectItem)?.isSelected = false
            itemView.findViewById<ConstraintLayout>(ViewIds.id.textContainer)?.setBackground(null)
            itemView.findViewById<View>(ViewIds.id.unSelectBackground).visibility = View.GONE
            itemView.findViewById<ConstraintLayout>(ViewIds.id.itemContainer).setPadding(DensityUtil.dp2px(2f), DensityUtil.dp2px(2f), DensityUtil.dp2px(2f), DensityUtil.dp2px(5f))
            val selectType = item.resourceItemSelectType
            when (selectType) {
                VideoItemModel.SELECT_TYPE_DEFAULT -> {
                    itemView.findViewById<TextView>(ViewIds.id.titleSelectItem)?.isSelected = false
                    itemView.findViewById<ConstraintLayout>(ViewIds.id.playContainer)?.isSelected = false
                    itemView.findViewById<ConstraintLayout>(ViewIds.id.textContainer)?.setBackground(null)
                    itemView.findViewById<View>(ViewIds.id.unSelectBackground).visibility = View.GONE
                    itemView.findViewById<ConstraintLayout>(ViewIds.id.itemContainer).setPadding(DensityUtil.dp2px(2f), DensityUtil.dp2px(2f), DensityUtil.dp2px(2f), DensityUtil.dp2px(5f))
                }
                VideoItemModel.SELECT_TYPE_SELECTED -> {
                    itemView.findViewById<TextView>(ViewIds.id.titleSelectItem)?.isSelected = true
                    itemView.findViewById<ConstraintLayout>(ViewIds.id.playContainer)?.isSelected = true
                    itemView.findViewById<ConstraintLayout>(ViewIds.id.textContainer)?.setBackground(context.getResources()?.getDrawable(R.drawable.video_resource_item_white_bg))
                    itemView.findViewById<View>(ViewIds.id.unSelectBackground).visibility = View.GONE
                    // A selected card drops its 2/2/2/5 dp padding to zero, so it fills its cell
                    // next to the white text background.
                    itemView.findViewById<ConstraintLayout>(ViewIds.id.itemContainer).setPadding(0, 0, 0, 0)
                }
                VideoItemModel.SELECT_TYPE_UNSELECT -> {
                    itemView.findViewById<TextView>(ViewIds.id.titleSelectItem)?.isSelected = false
                    itemView.findViewById<ConstraintLayout>(ViewIds.id.playContainer)?.isSelected = false
                    itemView.findViewById<ConstraintLayout>(ViewIds.id.textContainer)?.setBackground(null)
                    itemView.findViewById<View>(ViewIds.id.unSelectBackground).visibility = View.VISIBLE
                    itemView.findViewById<ConstraintLayout>(ViewIds.id.itemContainer).setPadding(DensityUtil.dp2px(2f), DensityUtil.dp2px(2f), DensityUtil.dp2px(2f), DensityUtil.dp2px(5f))
                }
            }
            // The listener is set again on every bind and captures the item bound here, so a
            // recycled view opens its current item.
            itemView.findViewById<ConstraintLayout>(ViewIds.id.itemContainer)?.setOnClickListener {
                item?.let {
                    KusoGoto.startVideoOriginalActivity(this.context, it.originalId)
                }
            }
        }

        override fun onClick(view: View?) {

        }

    }

    /**
     * A new query always restarts from the first page.
     */
    override fun searchData(content: String) {
        this.searchContent = content
        requestData(content, true)
    }

    override fun onScrollToBottomLoadData() {
        searchContent?.let { requestData(it,false) }
    }

    override fun pullToRefreshData() {
        searchContent?.let { requestData(it, true) }
    }

    override fun hasDataNext(): Boolean {
        return mListModel.hasNext
    }

    /**
     * A refresh clears the offset so the reply replaces the list. A load-more first checks
     * hasNext: with no next page it sets the footer to state 0 and stops; otherwise it sets state
     * 1 and goes on.
     */
    private fun requestData(searchContent: String, isRefreshByUser: Boolean) {
        if (isRefreshByUser) {
            startOffset = null
        } else {
            if (!mListModel.hasNext) {
                getFootView()?.changeState(0)
                return
            }
            getFootView()?.changeState(1)
        }

        // After a refresh the offset is null, so this passes. On the load-more path hasNext is
        // already true. For example, after a page with nextOffset "20" and hasNext true, a scroll
        // sends "20".
        if (startOffset.isNullOrEmpty() || mListModel.hasNext) {
            // An empty query stops here, after the footer state was already changed.
            if (StringUtils.isEmpty(searchContent)) return
            mPresenter.searchList(searchContent, startOffset)
        }
    }

    fun refreshData(mListModel: VideoListModel?) {
        //下拉刷新接口请求完成
        if (findViewById<SwipeRefreshLayout>(ViewIds.id.pullToRefresh)?.isRefreshing == true) {
            findViewById<SwipeRefreshLayout>(ViewIds.id.pullToRefresh)?.isRefreshing = false
        }
        mListModel?.list?.let {
            if (it.size < 0) return@let
            // This check must run before startOffset is overwritten below; otherwise the first
            // page would be appended instead of replacing old results.
            if (startOffset.isNullOrEmpty()) {
                    mAdapter?.replaceAll(it)
                } else {
                    mAdapter?.addAll(it)
                }
        }

        mListModel?.let {
            // The footer is only updated for later pages, never for a first page loaded with a
            // null offset.
            if (startOffset != null) {
                getFootView()?.changeState(if (it.hasNext) 2 else 0)
            }
            this.mListModel = it
            // If nextOffset is null or empty, the next request counts as a first page and replaces
            // the list.
            startOffset = it.nextOffset
        }

    }

    /**
     * Built fresh on each call: a full-width view with white text and a fixed message.
     */
    override fun getListEmptyView(): ListEmptyView? {
        val listEmptyView = ListEmptyView(context)
        listEmptyView.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        listEmptyView.view?.text = "没有匹配的搜索结果"
        listEmptyView.view?.setTextColor(Color.WHITE)
        return listEmptyView
    }

    /**
     * Must stay equal to the GridLayoutManager's span count set in initRecycler.
     */
    override fun recyclerSpanCount(): Int {
        return 2
    }
}
