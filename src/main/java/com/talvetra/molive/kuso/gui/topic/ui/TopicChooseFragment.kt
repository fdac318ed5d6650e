/*
 * Shows a list of topics: recommended topics on first load, then keyword search results, both
 * fetched in pages through SearchTopicPresenter. requestData decides whether a page is fetched and
 * from where, using the shared paging state (startOffset, mSearchModel, lastRequestType,
 * searchContent). refreshData receives each page: it replaces or appends the adapter's items,
 * stores the next offset and the page model, and updates the footer or empty view. When a first
 * page has its create flag set, a placeholder row is put at position 0; the adapter draws it with
 * its own holder, and tapping it opens CreateTopicFragment.
 */
package com.talvetra.molive.kuso.gui.topic.ui

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.common.fragment.BaseToolbarFragment
import com.talvetra.molive.kuso.gui.base.MoliveRecyclerView
import com.talvetra.molive.kuso.gui.base.adapter.BaseRecyclerAdapter
import com.talvetra.molive.kuso.gui.base.empty.ListEmptyView
import com.talvetra.molive.kuso.gui.base.recycle.LastItemListener
import com.talvetra.molive.kuso.gui.base.view.BasePtrFootView
import com.talvetra.molive.kuso.gui.topic.contract.SearchTopicContract
import com.talvetra.molive.kuso.gui.topic.contract.SearchTopicPresenter
import com.talvetra.molive.kuso.gui.topic.holder.SearchTopicExitedViewHolder
import com.talvetra.molive.kuso.gui.topic.holder.SearchTopicUnExitedViewHolder
import com.talvetra.molive.kuso.gui.topic.model.SearchTopicRequestModel
import com.talvetra.molive.kuso.gui.topic.model.TopicModel
import unnamed.DensityUtil
import com.talvetra.mmutil.StringUtils

class TopicChooseFragment : BaseToolbarFragment(), SearchTopicContract.IView {

    private var emptyView: ListEmptyView? = null
    private var startOffset: String? = null
    private var mAdapter: TopicAdapter? = null
    private var mPresenter: SearchTopicPresenter? = null
    /**
     * The keyword last searched for; scroll-to-bottom loads pass it back in, and the placeholder
     * row uses it as its topic name.
     */
    private var searchContent: String = "选择话题"
    private var lastSearchName: String = ""
    /**
     * Holds the most recent page model; its hasNext decides whether a load-more request is sent.
     */
    private var mSearchModel: SearchTopicRequestModel = SearchTopicRequestModel()     //当前是否还有数据

    /**
     * The type of the previous request; a change of type resets the offset and the page model, so
     * paging never mixes recommendations and search results.
     */
    private var lastRequestType: String = ""

    private var footView: BasePtrFootView? = null


    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
    }


    override fun getLayout(): Int {
        return R.layout.fragment_topic_choose
    }

    override fun initViews() {
        this.requireView().findViewById<MoliveRecyclerView>(R.id.recycleViewTopic)?.run {
            layoutManager = LinearLayoutManager(this@TopicChooseFragment.context)
        }
        this.requireView().findViewById<MoliveRecyclerView>(R.id.recycleViewTopic)?.run {
            // Loading more continues whatever type was last requested, with isRefresh false so the
            // stored offset is kept.
            addOnScrollListener(object: LastItemListener(){
                override fun onScrollToBottom() {
                    requestData(lastRequestType, searchContent, false)
                }
            })
        }
        mPresenter = SearchTopicPresenter(this)

        context?.run {
            mAdapter = TopicAdapter(this)
        }

        this.requireView().findViewById<MoliveRecyclerView>(R.id.recycleViewTopic)?.run {
            adapter = mAdapter
        }
        // The first load is recommendations, as a refresh from offset null.
        initRecommendData()

    }

    private fun initRecommendData() {
        requestData(REQUEST_RECOMMEND_TYPE, "", true)
    }

    /**
     * Sets the container's top margin: 95dp when the cancel control is shown, 60dp otherwise. The
     * params are assigned back so the view lays out again.
     */
    fun showCancelPosition(showCancel: Boolean) {
        val mParams = this.requireView().findViewById<ConstraintLayout>(R.id.container)?.layoutParams as? ConstraintLayout.LayoutParams
        if (showCancel) {
            mParams?.setMargins(0, DensityUtil.dp2px(95f), 0, 0)
        } else {
            mParams?.setMargins(0, DensityUtil.dp2px(60f), 0, 0)
        }
        this.requireView().findViewById<ConstraintLayout>(R.id.container)?.layoutParams = mParams
    }


    /**
     * noTopicTag makes getItemViewType pick the un-existed layout for this row.
     */
    private fun getNoTopicItem(): TopicModel {
        val model = TopicModel()
        model.desc = context?.getString(R.string.topic_no_create_hint)
        model.topicName = searchContent
        model.noTopicTag = true

        return model
    }

    /**
     * Example: a search page returned nextOffset "20" with hasNext true; scrolling to the bottom
     * sets the footer to state 1 and calls getSearchList(keyword, "20"). If hasNext were false,
     * the footer goes to state 0 and nothing is sent.
     */
    fun requestData(requestType: String, keyword: String?, isRefresh: Boolean) {
        if (lastRequestType != requestType) {
            startOffset = null
            lastRequestType = requestType
            mSearchModel = SearchTopicRequestModel()     //当前是否还有数据
        }

        if (isRefresh) {
            startOffset = null
        } else {
            if (!mSearchModel.hasNext) {
                footView?.changeState(0)
                return
            }

            footView?.changeState(1)
        }
        if (startOffset != null && startOffset?.isNotEmpty()!!) {
            if (!mSearchModel.hasNext) {
                return
            }
        }

        when (requestType) {
            REQUEST_SEARCH_TYPE -> {
                // An empty keyword sends no search request.
                if (StringUtils.isEmpty(keyword)) {
                    return
                }

                // A new keyword restarts paging from the first page.
                if (searchContent != keyword) {
                    searchContent = keyword ?: "选择话题"
                    startOffset = null
                }

                mPresenter?.getSearchList(keyword, startOffset)
            }
            REQUEST_RECOMMEND_TYPE -> {
                mPresenter?.getRecommendTopicList(startOffset)
            }
        }
    }

    /**
     * Has two row types, one for real topics and one for the placeholder row that refreshData
     * adds.
     */
    inner class TopicAdapter(val mContext: Context) : BaseRecyclerAdapter<TopicModel>() {

        private var TOPIC_EXITED: Int = 0
        private val TOPIC_NO_EXITED: Int = 1
        private var mModel: TopicModel? = null

        override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
            if (i == TOPIC_NO_EXITED) {
                // The click always opens item 0, which is the only position where refreshData
                // inserts the placeholder.
                return SearchTopicUnExitedViewHolder(mContext, LayoutInflater.from(parent.context).inflate(R.layout.item_search_topic_recycle_un_existed, parent, false)).also { it.itemView.setOnClickListener { start(CreateTopicFragment.newInstance(getItem(0))) } }
            }

            return SearchTopicExitedViewHolder(mContext, LayoutInflater.from(parent.context).inflate(R.layout.item_search_topic_recycle_existed, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
            mModel = getItem(i)
            // The casts hold only while getItemViewType agrees with the holder type built in
            // onCreateViewHolder.
            if (getItemViewType(i) == TOPIC_EXITED) {
                (holder as SearchTopicExitedViewHolder).setData(mModel)
            } else {
                (holder as SearchTopicUnExitedViewHolder).setData(mModel)
            }
        }

        override fun getItemViewType(i: Int): Int {
            if (!getItem(i).noTopicTag) {
                return TOPIC_EXITED
            }

            return TOPIC_NO_EXITED
        }
    }

    /**
     * Built lazily on the first showFootView call and attached to the recycler as its footer.
     */
    private fun initFootView() {
        context?.run {
            footView = BasePtrFootView(this)
            footView?.footTextView?.setTextColor(resources.getColor(R.color.white))
            footView?.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
            this@TopicChooseFragment.requireView().findViewById<MoliveRecyclerView>(R.id.recycleViewTopic)?.addFooterView(footView)

        }
    }

    /**
     * No footer is shown while the adapter holds no items; a null state is treated as 0.
     */
    private fun showFootView(state: Int?) {
        if (mAdapter?.items != null && mAdapter?.items?.size == 0) {
            return
        }

        if (footView == null) {
            initFootView()
        }
        footView?.changeState(state ?: 0)
    }

    /**
     * A changed keyword clears the list and the offset first, so old rows never stay above new
     * results; every call then sends a refresh request.
     */
    fun requestSearchData(keyword: String?) {
        if (lastSearchName != keyword) {
            lastSearchName = keyword ?: ""
            startOffset = null
            mAdapter?.clear()
        }

        requestData(REQUEST_SEARCH_TYPE, keyword, true)
    }

    /**
     * An empty offset marks a first page, so its items replace the list; otherwise they are
     * appended. Example: the first search for a new keyword returns 3 topics with create set, so
     * the adapter ends up with 4 rows, the placeholder first. The next offset and the model are
     * stored afterwards, so the next requestData call pages on from here.
     */
    override fun refreshData(mSearchModel: SearchTopicRequestModel?) {
        mSearchModel?.list?.apply {
            if (size >= 0) {
                if (isEmpty()) {
                    setEmptyView()
                }
                if (startOffset.isNullOrEmpty()) {
                    if (mSearchModel.create) {
                        // The placeholder is inserted into the received list itself before it
                        // replaces the adapter's items.
                        add(0, getNoTopicItem())
                    }
                    mAdapter?.replaceAll(this)
                } else {
                    mAdapter?.addAll(this)
                }
            } else {
                setEmptyView()
            }
            startOffset = mSearchModel.nextOffset
        }

        mSearchModel?.run {
            // Footer state 2 is used while more pages exist and 0 when none remain.
            showFootView(if (hasNext) 2 else 0)
            // The parameter hides the field of the same name, so the field has to be qualified
            // here.
            this@TopicChooseFragment.mSearchModel = this
        }
    }

    /**
     * The empty view is created once; later calls return at once, and the recycler then shows or
     * hides it by itself.
     */
    private fun setEmptyView() {
        if (emptyView != null) {
            return
        }

        context?.run {
            emptyView = ListEmptyView(this)
            emptyView?.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
            this@TopicChooseFragment.requireView().findViewById<MoliveRecyclerView>(R.id.recycleViewTopic)?.setEmptyView(emptyView)
            this@TopicChooseFragment.requireView().findViewById<MoliveRecyclerView>(R.id.recycleViewTopic)?.setAutoShowEmptyView(true)
            emptyView?.view?.text = "没有匹配的搜索结果"
            emptyView?.view?.setTextColor(Color.BLACK)

        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): TopicChooseFragment {
            return TopicChooseFragment()
        }
        /**
         * requestData compares these keys in its when; any other string sends no request.
         */
        const val REQUEST_SEARCH_TYPE: String = "REQUEST_SEARCH_TYPE"
        const val REQUEST_RECOMMEND_TYPE = "REQUEST_RECOMMEND_TYPE"
    }
}
