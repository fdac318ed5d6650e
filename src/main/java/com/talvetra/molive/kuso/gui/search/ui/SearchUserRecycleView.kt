/*
 * Shows paged user search results and acts as the view side of SearchUserContract, with
 * SearchRecycleViewPresenter fetching the data. requestData checks the network and the content,
 * and resets the list and offset when the query changes. It then asks the presenter for the page
 * at startOffset, and the presenter answers through refreshData. refreshData replaces or appends
 * items, stores the next offset and keeps the response so a later load-more can read hasNext.
 * Pull-to-refresh reloads the current query from the first page, and scrolling to the last item
 * loads the next page. The empty view and the footer are created lazily the first time they are
 * needed.
 */
package com.talvetra.molive.kuso.gui.search.ui

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.common.activity.BaseToolbarActivity
import com.talvetra.molive.kuso.gui.base.MoliveRecyclerView
import com.talvetra.molive.kuso.gui.base.adapter.BaseRecyclerAdapter
import com.talvetra.molive.kuso.gui.base.empty.ListEmptyView
import com.talvetra.molive.kuso.gui.base.recycle.LastItemListener
import com.talvetra.molive.kuso.gui.base.view.BasePtrFootView
import com.talvetra.molive.kuso.gui.edit.player.GlobalIJKPlayer
import com.talvetra.molive.kuso.gui.goto_.KusoGoto
import com.talvetra.molive.kuso.gui.login.ui.LoginActivity
import com.talvetra.molive.kuso.gui.search.contract.SearchUserContract
import com.talvetra.molive.kuso.gui.search.model.SearchUser
import com.talvetra.molive.kuso.gui.search.model.SearchUserRequestModel
import com.talvetra.molive.kuso.gui.search.presenter.SearchRecycleViewPresenter

import unnamed.ViewIds
import unnamed.ImageLoader
import unnamed.NetworkUtils
import unnamed.StringUtils2
import com.talvetra.mmutil.StringUtils
import unnamed.ToastUtils
import unnamed.ViewUtil

class SearchUserRecycleView : ConstraintLayout, SearchUserContract.IView {

    private var mAdapter: SelectAdapter? = null
    private var emptyView: ListEmptyView? = null
    private var lastSearchName: String? = ""
    private var searchContent: String? = ""
    private var footView: BasePtrFootView? = null
    /**
     * A null or empty offset means the first page; refreshData uses this to choose between
     * replacing the list and appending to it.
     */
    private var startOffset: String? = null
    /**
     * Holds the last response. A default instance is used until the first response arrives, and
     * its hasNext gates load-more requests.
     */
    private var mSearchModel: SearchUserRequestModel = SearchUserRequestModel()
    private var mPresenter: SearchRecycleViewPresenter? = null
    private var mGlobalIJKPlayer: GlobalIJKPlayer? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    /**
     * initView must run first, because initData looks up the RecyclerView that initView inflates.
     */
    private fun init() {
        initView()
        initData()
        mGlobalIJKPlayer = GlobalIJKPlayer.getInstance()
        mPresenter = SearchRecycleViewPresenter(this)
    }

    private fun initView() {
        View.inflate(context, R.layout.view_select_page_recycle, this)
        findViewById<MoliveRecyclerView>(ViewIds.recycleView)?.layoutManager = LinearLayoutManager(context)
        findViewById<MoliveRecyclerView>(ViewIds.recycleView)?.addOnScrollListener(object : LastItemListener() {
            override fun onScrollToBottom() {
                // Loads the next page of the query already shown; requestData returns early while
                // searchContent is empty.
                requestData(searchContent, false)
            }
        })
        findViewById<SwipeRefreshLayout>(ViewIds.pullToRefresh)?.setOnRefreshListener {
            requestData(searchContent, true)
        }
    }

    private fun initData() {
        mAdapter = SelectAdapter(context)
        findViewById<MoliveRecyclerView>(ViewIds.recycleView)?.adapter = mAdapter
    }

    fun setCanRefresh(can: Boolean) {
        findViewById<SwipeRefreshLayout>(ViewIds.pullToRefresh)?.isEnabled = can
    }

    override fun refreshFinish() {
        findViewById<SwipeRefreshLayout>(ViewIds.pullToRefresh).isRefreshing = false
    }


    /**
     * Passes needRefresh as true, so every new search starts from the first page whatever the
     * offset was.
     */
    fun requestSearchData(content: String?) {
        if (lastSearchName != content) {
            startOffset = null
        }
        requestData(content, true)
    }


    fun requestData(content: String?, needRefresh: Boolean) {
        // When offline, a toast is shown, the refresh spinner is stopped and no request is made.
        val isConnected = NetworkUtils.isConnected(context)
        if (!isConnected) {
            ToastUtils.show(context?.getString(R.string.network_error))
            findViewById<SwipeRefreshLayout>(ViewIds.pullToRefresh).isRefreshing = false
            return
        }
        if (StringUtils.isEmpty(content)) {
            return
        }
        // A new query clears the shown items at once. For example, going from "ab" to "abc"
        // empties the list before the request is sent.
        if (searchContent != content) {
            mAdapter?.clear()
            searchContent = content
            startOffset = null
        }

        // A refresh clears the offset. Otherwise, when the last response had no next page, the
        // footer is set to state 0 and the request is skipped. If there is a next page, the footer
        // is set to state 1 and the stored offset is sent.
        if (needRefresh) {
            startOffset = null
        } else if (!mSearchModel.hasNext) {
            // no further page to load
            footView?.changeState(0)
            return
        } else {
            footView?.changeState(1)
        }
        mPresenter?.getSearchList(content, startOffset)

    }


    /**
     * Runs once: later calls return at the null check. The first call also swaps in a one-column
     * grid layout manager and lets the RecyclerView show the empty view by itself.
     */
    private fun setEmptyView() {
        if (emptyView != null) {
            return
        }
        emptyView = ListEmptyView(context)
        emptyView?.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        findViewById<MoliveRecyclerView>(ViewIds.recycleView)?.setEmptyView(emptyView)
        findViewById<MoliveRecyclerView>(ViewIds.recycleView)?.layoutManager = MoliveRecyclerView.MoliveGridLayoutManager(context, 1)
        findViewById<MoliveRecyclerView>(ViewIds.recycleView)?.setAutoShowEmptyView(true)
        emptyView?.view?.text = "没有匹配的搜索结果"
    }

    /**
     * Closes the host activity when it is a BaseToolbarActivity, then opens the login screen.
     */
    override fun gotoLogin() {
        (context as? BaseToolbarActivity)?.finish()
        LoginActivity.startSelf(context)
    }

    /**
     * Example: the first page is requested with a null offset, so its items replace the list, and
     * a nextOffset of "20" is stored. The next scroll then sends "20" and the returned items are
     * appended. startOffset changes only when the response list is non-null. A null response only
     * stops the spinner.
     */
    override fun refreshData(me: SearchUserRequestModel?) {
        findViewById<SwipeRefreshLayout>(ViewIds.pullToRefresh)?.isRefreshing = false
        if (me != null) {
            val list = me.list
            if (list != null) {
                if (list.size > 0) {
                    if (startOffset.isNullOrEmpty()) {
                        mAdapter?.replaceAll(list)
                    } else {
                        mAdapter?.addAll(list)
                    }
                } else {
                    setEmptyView()
                }
                startOffset = me.nextOffset
            }
        }
        if (me != null) {
            // The footer is set to state 2 when more pages exist and to 0 otherwise. Storing the
            // response makes its hasNext the value requestData checks on the next scroll.
            showFootView(if (me.hasNext) 2 else 0)
            mSearchModel = me
        }
    }

    private fun initFootView() {
        footView = BasePtrFootView(context)
        footView?.footTextView?.setTextColor(context!!.resources.getColor(R.color.text_393939))
        footView?.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        findViewById<MoliveRecyclerView>(ViewIds.recycleView)?.addFooterView(footView)
    }

    /**
     * Skips the footer while the adapter holds zero items, so an empty result shows no footer.
     * Otherwise the footer is built on first use.
     */
    private fun showFootView(state: Int?) {
        if (mAdapter != null && mAdapter!!.items != null && mAdapter!!.items!!.size == 0) {
            return
        }

        if (footView == null) {
            initFootView()
        }
        footView?.changeState(state ?: 0)
    }

    /**
     * Binds SearchUser items to rows. Every holder comes from onCreateViewHolder, which is why the
     * cast in onBindViewHolder holds.
     */
    inner class SelectAdapter(private val mContext: Context) : BaseRecyclerAdapter<SearchUser>() {

        private var lastPlayerItem: Int = -1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_search_user_recycle_item, parent, false)
            return SearchUserItemViewHolder(mContext, view)
        }


        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, index: Int) {
            (viewHolder as SearchUserItemViewHolder).setData(getItem(index))
        }


        inner class SearchUserItemViewHolder(context: Context, itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

            internal var mItemData: SearchUser? = null

            init {
                itemView.findViewById<ConstraintLayout>(ViewIds.searchContainer).setOnClickListener(this)
            }

            /**
             * A tap on the row container opens the profile for the uid of the item bound last.
             */
            override fun onClick(v: View) {
                when (v.id) {
                    R.id.searchContainer -> {
                        mItemData?.let {
                            KusoGoto.startOtherProfileActivity(mContext, it.uid)
                        }
                    }
                    else -> {
                    }
                }
            }

            /**
             * A null item returns early and leaves the previous item's text and image in place.
             * searchContent is read from the enclosing view at bind time, so rows rebound after a
             * new query highlight the new term.
             */
            fun setData(mItemData: SearchUser?) {
                if (mItemData == null) {
                    return
                }

                this.mItemData = mItemData
                if (!StringUtils.isEmpty(mItemData.nickname) && !StringUtils.isEmpty(searchContent) && StringUtils2.contains(mItemData.nickname!!, searchContent!!)) {
                    val nickName = ViewUtil.highlightText(mContext, mItemData.nickname, searchContent, "#ff10d8", 0, 0)
                    itemView.findViewById<TextView>(ViewIds.nameSearchItem)?.text = nickName
                } else {
                    itemView.findViewById<TextView>(ViewIds.nameSearchItem)?.text = mItemData.nickname
                }

                // The uid is checked for the query first, and then the formatted id text is
                // highlighted. For example, with the query "12", the uid "51234" gets its "12"
                // highlighted.
                if (!StringUtils.isEmpty(mItemData.uid) && !StringUtils.isEmpty(searchContent) && StringUtils2.contains(mItemData.uid!!, searchContent!!)) {
                    val momoId = ViewUtil.highlightText(mContext, String.format(mContext.getString(R.string.search_user_item_id), mItemData.uid), searchContent, "#ff10d8", 0, 0)
                    itemView.findViewById<TextView>(ViewIds.idSearchItem)?.text = momoId
                } else {
                    itemView.findViewById<TextView>(ViewIds.idSearchItem)?.text = String.format(mContext.getString(R.string.search_user_item_id), mItemData.uid)
                }

                itemView.findViewById<TextView>(ViewIds.fansSearchItem)?.text = String.format(mContext.getString(R.string.search_user_item_fans), mItemData?.fans)
                itemView.findViewById<TextView>(ViewIds.opusFollowSelect)?.text = String.format(mContext.getString(R.string.search_user_item_opus), mItemData?.myOpus)
                // When there is no avatar URL, the launcher icon is loaded as a circle instead.
                if (!TextUtils.isEmpty(mItemData?.avatar)) {
                    ImageLoader.loadCircleUrl(mContext, mItemData?.avatar, itemView.findViewById(ViewIds.headSearchItem))
                } else {
                    ImageLoader.loadCircleResource(mContext, R.mipmap.ic_launcher, itemView.findViewById(ViewIds.headSearchItem))
                }
            }

        }

    }

    /**
     * Releases the GlobalIJKPlayer instance obtained in init.
     */
    fun releaseVideo() {
        mGlobalIJKPlayer?.release()
    }


}
