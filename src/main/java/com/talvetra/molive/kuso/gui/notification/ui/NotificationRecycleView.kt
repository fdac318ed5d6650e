/*
 * Shows a paged, pull-to-refresh list of notification or reply items and acts as the view side of
 * a presenter contract. setRequestData builds a fresh adapter for the given type and asks the
 * presenter for the first page. The presenter answers through refreshData, which replaces or
 * appends items depending on the stored offset, pins a chosen comment to the top and records the
 * next offset. Scrolling to the bottom calls requestData(false) to fetch the next page with that
 * offset. Like, unlike and delete edit the adapter's items in place and redraw.
 */
package com.talvetra.molive.kuso.gui.notification.ui

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.util.AttributeSet
import android.view.View

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.gui.base.MoliveRecyclerView
import com.talvetra.molive.kuso.gui.base.empty.ListEmptyView
import com.talvetra.molive.kuso.gui.base.recycle.LastItemListener
import com.talvetra.molive.kuso.gui.base.view.BasePtrFootView
import com.talvetra.molive.kuso.gui.edit.player.GlobalIJKPlayer
import com.talvetra.molive.kuso.gui.notification.contract.NotificationRecycleContract
import com.talvetra.molive.kuso.gui.notification.model.ReplyItemModel
import com.talvetra.molive.kuso.gui.notification.model.ReplyListModel
import com.talvetra.molive.kuso.gui.notification.presenter.NotificationRecyclePresenter

import unnamed.ViewIds

class NotificationRecycleView : ConstraintLayout, NotificationRecycleContract.IView {
    /**
     * Told after every refreshData call whether the list counts as empty; only reply notifications
     * with no items report true.
     */
    interface ListDataNullCallBack {
        fun dataNullCallBack(isNull: Boolean)
    }

    /**
     * Called after a user pull-to-refresh, once the refresh request has been sent to the
     * presenter.
     */
    interface ReplyRefreshListener {
        fun pullToRefresh()
    }

    private var mAdapter: NotificationRecycleAdapter? = null
    private var mListModel: ReplyListModel = ReplyListModel()
    /**
     * Id of the comment that refreshData moves to the front of the list; it stays set, so later
     * pages re-pin it as well.
     */
    private var stickCommentId: String? = null
    /**
     * Offset of the next page as returned by the last response; null makes the next response
     * replace the list instead of appending to it.
     */
    private var startOffset: String? = null
    private var opusid = ""
    private var type = 0
    private var mListener: ReplyRefreshListener? = null
    private var mPresenter: NotificationRecyclePresenter? = null
    private var footView: BasePtrFootView? = null
    private val mGlobalIJKPlayer: GlobalIJKPlayer = GlobalIJKPlayer.getInstance()
    private var mDataNullListener: ListDataNullCallBack? = null


    /**
     * Every constructor inflates the layout before initView, since initView looks up views inside
     * that inflated layout.
     */
    constructor(context: Context) : super(context) {
        init()
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, i: Int) : super(context, attrs, i) {
        init()
        initView()
    }

    private fun init() {
        inflate(context, R.layout.view_select_page_recycle, this)
        mPresenter = NotificationRecyclePresenter(this)
    }

    /**
     * 网络请求
     */
    fun setRequestData(type: Int, opusid: String) {
        // A new adapter is built here, so a listener passed to setReplyClickListener on an earlier
        // adapter does not carry over; set it again after this call.
        this.type = type
        this.opusid = opusid
        initData()
        requestData(true)
        setRecycleBackground(type)
    }

    /**
     * 网络请求
     */
    fun setRequestData(type: Int) {
        this.type = type
        initData()
        requestData(true)
        setRecycleBackground(type)
    }

    // Every type currently keeps the default background
    private fun setRecycleBackground(type: Int) {
        if (type == NotificationRecyclePresenter.REPLY_NOTIFICATION_TYPE_REQUEST || type == NotificationRecyclePresenter.FANS_TYPE_REQUEST) {
        } else if (type == NotificationRecyclePresenter.LIKE_TYPE_REQUEST) {
        }
    }

    /**
     * 固定某一条评论置顶
     */
    fun setStickComment(stickCommentId: String?) {
        // Must follow setRequestData(type, opusid), since the lookup uses the stored opusid, which
        // is empty before that.
        if (stickCommentId == null) return
        this.stickCommentId = stickCommentId
        mPresenter?.getOneComment(opusid, this.stickCommentId)
    }

    /**
     *回复点赞回复
     */
    fun setReplyClickListener(listener: ReplyOnClickListener){
        // Has no effect before setRequestData, since mAdapter stays null until initData runs.
        mAdapter?.setAdapterInfo(listener)
    }

    private fun initView() {
        findViewById<MoliveRecyclerView>(ViewIds.Id.recycleView)?.layoutManager = LinearLayoutManager(context)
        // Reaching the last item asks for the next page, which requestData ignores when the last
        // response had no next page.
        findViewById<MoliveRecyclerView>(ViewIds.Id.recycleView)?.addOnScrollListener(object : LastItemListener() {
            override fun onScrollToBottom() {
                requestData(false)
            }
        })
        findViewById<SwipeRefreshLayout>(ViewIds.Id.pullToRefresh)?.setOnRefreshListener {
            requestData(true)
            mListener?.pullToRefresh()
        }
    }

    private fun initFootView() {
        footView = BasePtrFootView(context)
        footView?.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        findViewById<MoliveRecyclerView>(ViewIds.Id.recycleView)?.addFooterView(footView)
    }

    /**
     * The footer is created lazily on the first non-empty page, and nothing is shown while the
     * list is empty.
     */
    private fun showFootView(status: Int?) {
        if (mAdapter?.items?.size == 0) {
            return
        }
        if (footView == null) {
            initFootView()
        }
        footView?.changeState(status ?: 0)
    }
    
    /**
     * 请求数据
     */
    fun requestData(isRefresh: Boolean) {
        // A refresh clears the offset so the response replaces the list; a page request sets
        // footer state 0 and stops when the last response had no next page, otherwise sets state 1
        // while loading.
        if (isRefresh) {
            startOffset = null
        } else {
            if (!mListModel.hasNext) {
                footView?.changeState(0)
                return
            }
            footView?.changeState(1)
        }
        // Only video replies pass opusid along with the type and offset.
        if (type == NotificationRecyclePresenter.VIDEO_REPLY_TYPE_REQUEST) {
            mPresenter?.getDataList(opusid, type, startOffset)
        } else {
            mPresenter?.getDataList(type, startOffset)
        }
    }

    fun setCanRefresh(can: Boolean) {
        findViewById<SwipeRefreshLayout>(ViewIds.Id.pullToRefresh)?.isEnabled = can
    }

    override fun refreshFinish() {
        findViewById<SwipeRefreshLayout>(ViewIds.Id.pullToRefresh)?.isRefreshing = false
    }

    fun addHeadView(view: View?) {
        view?.let { findViewById<MoliveRecyclerView>(ViewIds.Id.recycleView)?.addHeaderView(it) }
    }

    fun setEmptyView() {
        val emptyView = ListEmptyView(context)
        emptyView.view?.text = "暂无内容"
        findViewById<MoliveRecyclerView>(ViewIds.Id.recycleView)?.setEmptyView(emptyView)
        // Swaps in a one-column grid manager, replacing the linear one set in initView.
        findViewById<MoliveRecyclerView>(ViewIds.Id.recycleView)?.layoutManager = MoliveRecyclerView.MoliveGridLayoutManager(context, 1)
        findViewById<MoliveRecyclerView>(ViewIds.Id.recycleView)?.setAutoShowEmptyView(true)
    }

    private fun initData() {
        mAdapter = NotificationRecycleAdapter(context, type)
        findViewById<MoliveRecyclerView>(ViewIds.Id.recycleView)?.adapter = mAdapter
    }

    override fun refreshData(listModel: ReplyListModel?) {
        findViewById<SwipeRefreshLayout>(ViewIds.Id.pullToRefresh)?.isRefreshing = false
        listModel?.let {
            it.list?.let {
                // The offset still holds the value this request was sent with, because it is
                // updated only further down: null or empty means a first page, as after
                // requestData(true), so items are replaced; otherwise they are appended.
                if (startOffset.isNullOrEmpty()) {
                    mAdapter?.replaceAll(it)
                } else {
                    mAdapter?.addAll(it)
                }
            }
            if (stickCommentId != null) {
                var stickComment: ReplyItemModel? = null
                // Scans every item without stopping, so with duplicate ids the last match is the
                // one moved; for example [a, s, b] with s pinned becomes [s, a, b].
                mAdapter?.items?.forEach {
                    if (it.cmntId.equals(stickCommentId)) {
                        stickComment = it
                    }
                }
                if (stickComment != null) {
                    mAdapter?.items?.remove(stickComment)
                    mAdapter?.items?.add(0, stickComment)
                    mAdapter?.notifyDataSetChanged()
                }
            }

            mListModel = it
            startOffset = it.nextOffset
            // Footer state 2 when more pages remain, 0 when the response says there are none.
            showFootView(if (!it.hasNext) 0 else 2)
        }

        // This runs even when listModel is null. For reply notifications, an empty list is
        // reported as null data.
        if (type == NotificationRecyclePresenter.REPLY_NOTIFICATION_TYPE_REQUEST && mAdapter?.items?.size == 0) {
            mDataNullListener?.dataNullCallBack(true)
        } else {
            mDataNullListener?.dataNullCallBack(false)
        }
    }

    override fun stickComment(model: ReplyItemModel?) {

    }

    /**
     * 评论点赞
     */
    fun replyLike(opusid: String) {
        // forEach is inline, so return leaves replyLike after the first item whose cmntId matches;
        // the parameter is a comment id despite its name.
        mAdapter?.items?.forEach {
            if (it.cmntId.equals(opusid)) {
                it.isLike = true
                it.lovedUser += 1
                mAdapter?.notifyDataSetChanged()
                return
            }
        }
    }

    /**
     * 评论取消赞
     */
    fun replyUnLike(opusid: String) {
        mAdapter?.items?.forEach {
            if (it.cmntId.equals(opusid)) {
                it.isLike = false
                // Clamps at zero: 5 becomes 4, while 1 or 0 becomes 0.
                it.lovedUser = if (it.lovedUser > 1) {
                    it.lovedUser - 1
                } else {
                    0
                }
                mAdapter?.notifyDataSetChanged()
                return
            }
        }
    }

    /**
     * 删除该评论
     */
    fun replyDelete(opusid: String) {
        val items = mAdapter?.items ?: return
        // Breaking right after the remove keeps the loop from continuing over the changed list;
        // only the first match is removed.
        for (item in items) {
            if (item.cmntId.equals(opusid)) {
                mAdapter?.items?.remove(item)
                mAdapter?.notifyDataSetChanged()
                break
            }
        }
        // When the last item is deleted, the footer is set to state 2.
        if (mAdapter?.items?.size == 0) {
            footView?.changeState(2)
        }
    }

    fun setReplyRefreshListener(listener: ReplyRefreshListener) {
        mListener = listener
    }

    fun setListDataNullCallBack(listener: ListDataNullCallBack) {
        mDataNullListener = listener
    }

    fun releaseVideo() {
        // Releases the player obtained from GlobalIJKPlayer.getInstance, not one created by this
        // view.
        mGlobalIJKPlayer.release()
    }
}
