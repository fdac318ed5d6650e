/*
 * Shows topic search results as a one-column list with pull-to-refresh and load-more paging.
 * searchData stores the query, and requestData chooses between a first-page load and the next page
 * before asking the presenter. refreshData takes a result model and either replaces or appends the
 * items, then stores the next offset. startOffset and mSearchModel hold the shared paging state: a
 * null offset marks a first-page load, and hasNext from the last result gates further loads. Each
 * row highlights the query inside the topic name and opens the topic screen when tapped.
 */
package com.talvetra.molive.kuso.gui.search.ui.recycler

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.common.GridSpacingItemDecoration
import com.talvetra.molive.kuso.gui.base.MoliveRecyclerView
import com.talvetra.molive.kuso.gui.base.adapter.BaseRecyclerAdapter
import com.talvetra.molive.kuso.gui.base.empty.ListEmptyView
import com.talvetra.molive.kuso.gui.goto_.KusoGoto
import com.talvetra.molive.kuso.gui.search.presenter.SearchCommonTopicRecyclerPresenter
import com.talvetra.molive.kuso.gui.topic.model.SearchTopicRequestModel
import com.talvetra.molive.kuso.gui.topic.model.TopicModel

import unnamed.DensityUtil
import com.talvetra.mmutil.StringUtils
import unnamed.ViewUtil

class SearchCommonTopicRecycler : BaseSearchRecyclerView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    private var mAdapter: SearchAllAdapter? = null
    private var searchContent: String? = null
    /**
     * Offset sent with the next request. While null, the next result is treated as a first page
     * and replaces the list.
     */
    private var startOffset: String? = null
    /**
     * Last result received. Its hasNext decides whether load-more may request again.
     */
    private var mSearchModel: SearchTopicRequestModel = SearchTopicRequestModel()
    private var mPresenter = SearchCommonTopicRecyclerPresenter(this)

    override fun initRecycler() {
        findViewById<MoliveRecyclerView>(R.id.recycleView)?.layoutManager = LinearLayoutManager(context)

        context?.let { mAdapter = SearchAllAdapter(it) }
        findViewById<MoliveRecyclerView>(R.id.recycleView)?.adapter = mAdapter
        // One span with 6dp of spacing, converted to pixels for the decoration.
        findViewById<MoliveRecyclerView>(R.id.recycleView)?.addItemDecoration(GridSpacingItemDecoration(1, DensityUtil.dp2px(6F), true))
    }

    /**
     * Stores the query so that scroll loading and pull-to-refresh can reuse it, then restarts from
     * the first page.
     */
    override fun searchData(content: String) {
        searchContent = content
        requestData(content, true)
    }

    /**
     * Does nothing until searchData has set a query, and the same holds for pullToRefreshData.
     */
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
        return mSearchModel.hasNext
    }

    /**
     * On refresh, the offset is cleared. On load-more, the footer is set to state 0 and the method
     * returns when hasNext is false; otherwise the footer is set to state 1 before the request. A
     * blank query never reaches the presenter.
     */
    private fun requestData(content: String, isRefresh: Boolean) {
        if (isRefresh) {
            startOffset = null
        } else {
            if (!mSearchModel.hasNext) {
                footView?.changeState(0)
                return
            }
            footView?.changeState(1)
        }
        // A paging offset without further pages means there is nothing left to load
        if (!startOffset.isNullOrEmpty() && !mSearchModel.hasNext) {
            return
        }
        if (StringUtils.isEmpty(content)) return
        mPresenter.getSearchList(content, startOffset)
    }

    /**
     * Example: the first result arrives with startOffset null, so the items are replaced, the
     * footer is left alone and startOffset becomes the result's nextOffset, say "a". The next
     * load-more sends "a", and its result is appended, with the footer set to 2 if hasNext or 0 if
     * not.
     */
    fun refreshData(mSearchModel: SearchTopicRequestModel?) {
        // Stops the pull-to-refresh spinner whether or not the result carries data.
        if (findViewById<SwipeRefreshLayout>(R.id.pullToRefresh)?.isRefreshing == true) {
            findViewById<SwipeRefreshLayout>(R.id.pullToRefresh)?.isRefreshing = false
        }
        // A null model or null list leaves the items as they are. A non-null model still updates
        // the paging state below.
        if (mSearchModel != null && mSearchModel.list != null && mSearchModel.list!!.size >= 0) {
            // No offset yet means this is the first page, so the old items are replaced
            if (startOffset.isNullOrEmpty()) {
                mAdapter?.replaceAll(mSearchModel.list)
            } else {
                mAdapter?.addAll(mSearchModel.list)
            }

        }
        if (mSearchModel != null) {
            // Only later pages touch the footer, because the offset is non-null only after a first
            // result.
            if (startOffset != null) {
                footView?.changeState(if (mSearchModel.hasNext) 2 else 0)
            }
            this.mSearchModel = mSearchModel
            // If nextOffset is null, the following result is treated as a first page again.
            startOffset = mSearchModel.nextOffset
        }
    }

    override fun getListEmptyView(): ListEmptyView? {
        return ListEmptyView(context).apply {
            this.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            this.view?.text = "没有匹配的搜索结果"
            // -0x1 is the ARGB int 0xFFFFFFFF, opaque white.
            this.view?.setTextColor(-0x1)
        }
    }

    override fun recyclerSpanCount(): Int {
        return 1
    }


    /**
     * Binds TopicModel items to topic rows. The attach, detach and recycle overrides only call
     * super.
     */
    open inner class SearchAllAdapter(val mContext: Context) : BaseRecyclerAdapter<TopicModel>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return LayoutInflater.from(parent.context).inflate(R.layout.view_search_all_type_topic, parent, false).run {
                SearchAllTypeTopicViewHolder(mContext, this)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is SearchAllTypeTopicViewHolder) holder.setData(getItem(position))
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

    /**
     * Keeps the bound item so that a tap on topicContainer opens the topic by its topicId. The
     * listener is set in init and again on each bind.
     */
    inner class SearchAllTypeTopicViewHolder(var context: Context, itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var mItemData: TopicModel? = null
        override fun onClick(v: View) {
            when (v.id) {
                R.id.topicContainer -> {
                    mItemData?.let {
                        KusoGoto.startVideoTopicActivity(context, it.topicId)
                    }
                }
            }
        }


        init {
            itemView.findViewById<ConstraintLayout>(R.id.topicContainer).setOnClickListener(this)
        }

        fun setData(t: TopicModel?) {
            if (null != t) {
                this.mItemData = t
                itemView?.let {
                    it.findViewById<TextView>(R.id.topicOneSymbol)?.let {
                        // Hides topicOneSymbol when the name already contains "#".
                        it.visibility = if (t.topicName.contains("#")) View.GONE else View.VISIBLE
                    }
                }
                // Highlights only when the name and the query are both non-empty and the name
                // contains the query. For example, query "cat" in "catdance" colours "cat" with
                // #ff10d8.
                if (!StringUtils.isEmpty(t.topicName) && !StringUtils.isEmpty(searchContent) && t.topicName!!.contains(searchContent!!)) {
                    itemView?.findViewById<TextView>(R.id.topicExitedName)?.let {
                        it.text = ViewUtil.highlightText(context, t.topicName, searchContent, "#ff10d8",0,0)
                    }
                } else {
                    itemView?.findViewById<TextView>(R.id.topicExitedName)?.let {
                        it.text = t.topicName
                    }
                }

                itemView?.let {
                    // Fills the item_opus_person_text format string with usedOpus.
                    it.findViewById<TextView>(R.id.opusExitedNum)?.text = String.format(context.getString(R.string.item_opus_person_text), t.usedOpus)
                }
            }

            // Runs even for a null item, and then mItemData keeps the previous item.
            itemView?.let {
                it.findViewById<ConstraintLayout>(R.id.topicContainer)?.setOnClickListener(this)
            }
        }
    }
}
