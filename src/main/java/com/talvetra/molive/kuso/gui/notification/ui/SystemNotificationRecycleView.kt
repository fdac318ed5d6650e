/*
 * Shows a paged, pull-to-refresh list of system notifications and serves as the view for
 * NotificationRecyclePresenter. The constructors inflate the layout, create the presenter and wire
 * up the list layout, spacing, a load-more scroll listener and swipe refresh. setRequestData must
 * then be called to attach an adapter and ask for the first page. Paging state is startOffset,
 * where null means the first page, together with mListModel.hasNext. The presenter answers through
 * refreshData, which replaces or appends items based on that offset and then stores the next
 * offset.
 */
package com.talvetra.molive.kuso.gui.notification.ui

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.util.AttributeSet
import android.view.View
import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.common.GridSpacingItemDecoration
import com.talvetra.molive.kuso.gui.base.MoliveRecyclerView
import com.talvetra.molive.kuso.gui.base.empty.ListEmptyView
import com.talvetra.molive.kuso.gui.base.recycle.LastItemListener
import com.talvetra.molive.kuso.gui.notification.contract.NotificationRecycleContract
import com.talvetra.molive.kuso.gui.notification.model.ReplyItemModel
import com.talvetra.molive.kuso.gui.notification.model.ReplyListModel
import com.talvetra.molive.kuso.gui.notification.presenter.NotificationRecyclePresenter
import unnamed.DensityUtil
import unnamed.ViewIds

class SystemNotificationRecycleView : ConstraintLayout, NotificationRecycleContract.IView {
    private var mAdapter: SystemNotificationRecycleAdapter? = null
    private var mPresenter: NotificationRecyclePresenter? = null
    /**
     * Null or empty means the next response is a first page; refreshData reads this before
     * overwriting it with the response's nextOffset.
     */
    private var startOffset: String? = null
    /**
     * Before any response arrives, this default model is what requestData checks for hasNext.
     */
    private var mListModel: ReplyListModel = ReplyListModel()
    /**
     * Compared against each item's cmntId in refreshData to pin the matching item to the top.
     */
    private var stickCommentId = ""
    var emptyView: ListEmptyView? = null

    constructor(context: Context) : super(context) {
        init()
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
        initView()
    }

    /**
     * Runs before initView in every constructor, because initView's findViewById lookups need the
     * inflated layout.
     */
    private fun init() {
        View.inflate(context, R.layout.view_select_page_recycle, this)
        mPresenter = NotificationRecyclePresenter(this)
    }

    /**
     * Creates a new adapter on every call, so calling it again drops the loaded items and reloads
     * from the first page.
     */
    fun setRequestData() {
        initData()
        requestData(true)
        setRecycleBackground()
    }

    private fun initView() {
        findViewById<MoliveRecyclerView>(ViewIds.id.recycleView)?.also {
            it.layoutManager = LinearLayoutManager(context)
        }
        // Adds spacing of 18dp, converted to pixels, between rows.
        findViewById<MoliveRecyclerView>(ViewIds.id.recycleView)?.addItemDecoration(GridSpacingItemDecoration(1, DensityUtil.dp2px(18f), true))
        //加载更多
        findViewById<MoliveRecyclerView>(ViewIds.id.recycleView)?.addOnScrollListener(object : LastItemListener() {
            override fun onScrollToBottom() {
                // Passing false keeps the current offset, and requestData does nothing once the
                // last response reported no next page.
                requestData(false)
            }
        })
        findViewById<SwipeRefreshLayout>(ViewIds.id.pullToRefresh)?.let {
            it.setOnRefreshListener {
                requestData(true)
            }
        }
    }

    /**
     * With refresh true the offset is cleared and the first page is requested. With refresh false
     * and hasNext false it returns without a request. Otherwise it passes the stored offset.
     */
    fun requestData(refresh: Boolean) {
        if (refresh)
            startOffset = null
        else if (!mListModel.hasNext)
            return
        mPresenter?.getDataList(NotificationRecyclePresenter.SYSTEM_TYPE_REQUEST, startOffset)
    }

    fun setCanRefresh(refresh: Boolean) {
        findViewById<SwipeRefreshLayout>(ViewIds.id.pullToRefresh)?.also {
            it.isEnabled = refresh
        }
    }

    override fun refreshFinish() {
        findViewById<SwipeRefreshLayout>(ViewIds.id.pullToRefresh)?.also {
            it.isRefreshing = false
        }
    }

    fun addHeadView(headView: View?) {
        headView?.also {
            findViewById<MoliveRecyclerView>(ViewIds.id.recycleView)?.also {
                it.addHeaderView(headView)
            }
        }
    }

    /**
     * Builds a fresh empty view on each call and replaces the LinearLayoutManager set in initView
     * with a one-column MoliveGridLayoutManager.
     */
    fun setEmptyView() {
        val view = ListEmptyView(context)
        view.view?.also {
            it.text = "暂无更多内容"
        }
        findViewById<MoliveRecyclerView>(ViewIds.id.recycleView)?.also { viewsystemmsg_recreycyclerview ->
            viewsystemmsg_recreycyclerview.emptyView = view
        }
        findViewById<MoliveRecyclerView>(ViewIds.id.recycleView)?.also { viewsystemmsg_recreycyclerview ->
            viewsystemmsg_recreycyclerview.layoutManager = MoliveRecyclerView.MoliveGridLayoutManager(context, 1)
        }
        findViewById<MoliveRecyclerView>(ViewIds.id.recycleView)?.also { viewsystemmsg_recreycyclerview ->
            viewsystemmsg_recreycyclerview.setAutoShowEmptyView(true)
        }
    }

    private fun initFootView() {

    }

    private fun setRecycleBackground() {

    }

    private fun initData() {
        mAdapter = SystemNotificationRecycleAdapter(context)
        findViewById<MoliveRecyclerView>(ViewIds.id.recycleView)?.also {
            it.adapter = mAdapter
        }
        setEmptyView()
    }

    override fun stickComment(model: ReplyItemModel?) {
    }

    /**
     * Stops the refresh spinner first, then merges the list, pins the stuck comment, updates the
     * paging state and shows the empty view if nothing is left.
     */
    override fun refreshData(data: ReplyListModel?) {
        findViewById<SwipeRefreshLayout>(ViewIds.id.pullToRefresh)?.also {
            it.isRefreshing = false
        }
        data?.let {
            it.list?.also { list ->
                if (startOffset.isNullOrEmpty())
                    mAdapter?.replaceAll(list)
                else
                    mAdapter?.addAll(list)
            }
            if (stickCommentId != null) {
                mAdapter?.items?.also {
                    var deleteModel: ReplyItemModel? = null
                    // move the stuck comment to the top of the list
                    for (model in it)
                        if (model.cmntId.equals(stickCommentId)) {
                            deleteModel = model
                        }
                    if (deleteModel != null) {
                        mAdapter?.items?.remove(deleteModel)
                        mAdapter?.items?.add(0, deleteModel)
                        mAdapter?.notifyDataSetChanged()
                    }
                }
            }
            // Paging state is saved only after the merge, because the replace-or-append choice
            // above depends on the old offset.
            mListModel = it
            startOffset = it.nextOffset
            var size = 0
            mAdapter?.items?.also { list ->
                size = list.size
            }
            // Checks the adapter's total item count after merging, not just the size of this
            // response.
            if (size == 0) {
                setEmptyView()
            }
        }
    }
}
