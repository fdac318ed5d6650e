/*
 * Shows a paged list of the users a given user has blocked, each row drawn by BlockItemViewHolder
 * through FollowRecycleAdapter. Nothing loads until setRequestData supplies the user: it creates
 * the adapter and requests the first page. After that, reaching the last item or pulling to
 * refresh calls requestData, which sends BlockListRequest through getBlockList. The response comes
 * back in refreshData, which replaces or appends rows and stores the next offset and hasNext.
 * startOffset and mListModel are the state carried from one page request to the next.
 */
package com.talvetra.molive.kuso.gui.setting.ui

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.api.bean.User
import com.talvetra.molive.kuso.api.request.BlockListRequest
import com.talvetra.molive.kuso.gui.base.MoliveRecyclerView
import com.talvetra.molive.kuso.gui.base.adapter.BaseRecyclerAdapter
import com.talvetra.molive.kuso.gui.base.empty.ListEmptyView
import com.talvetra.molive.kuso.gui.base.recycle.LastItemListener
import com.talvetra.molive.kuso.gui.base.view.BasePtrFootView
import com.talvetra.molive.kuso.gui.edit.player.GlobalIJKPlayer
import com.talvetra.molive.kuso.gui.notification.contract.FollowRecycleContract
import com.talvetra.molive.kuso.gui.profile.model.FollowListModel
import unnamed.ApiCallback
import unnamed.ViewIds

class BlockRecycleView : ConstraintLayout,
        FollowRecycleContract.IView {
    /**
     * Paging cursor. Null means the next response starts a fresh list; otherwise it holds the
     * offset the server returned for the following page.
     */
    private var startOffset: String? = null
    private var mUser: User? = null
    private var footView: BasePtrFootView? = null
    private var mAdapter: FollowRecycleAdapter? = null
    private var mType: Int = TYPE_FOLLOW
    var emptyView: ListEmptyView? = null

    /**
     * Each constructor inflates the layout before initView, because initView looks up views that
     * only exist after inflation.
     */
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

    private fun init() {
        View.inflate(getContext(), R.layout.view_select_page_recycle, this)
    }

    /**
     * Must be called before paging can work. Until it is, mUser is null, so requestData never
     * reaches getBlockList.
     */
    fun setRequestData(user: User?){
        mUser = user
        initData()
        requestData(true)
    }

    private fun initView() {
        findViewById<MoliveRecyclerView>(ViewIds.id.recycleView)?.layoutManager = LinearLayoutManager(context)
        findViewById<MoliveRecyclerView>(ViewIds.id.recycleView)?.addOnScrollListener(object : LastItemListener() {
            override fun onScrollToBottom() {
                requestData(false)
            }
        })
        findViewById<SwipeRefreshLayout>(ViewIds.id.pullToRefresh)?.setOnRefreshListener { requestData(true) }
    }

    private fun initFootView() {
        footView = BasePtrFootView(context)
        footView?.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        findViewById<MoliveRecyclerView>(ViewIds.id.recycleView)?.addFooterView(footView)
    }

    /**
     * With no items no footer is added, so an empty list shows only the empty view. The footer is
     * created on first use and reused afterwards.
     */
    private fun showFootView(state: Int?) {
        if (mAdapter?.getItems()?.size == 0) {
            return
        }
        if (footView == null) {
            initFootView()
        }
        footView?.changeState(state ?: 0)
    }

    /**
     * A refresh clears the cursor so the response replaces the list. A bottom scroll reuses the
     * stored cursor so the response is appended.
     */
    private fun requestData(isRefresh: Boolean) {
        if (isRefresh) {
            startOffset = null
        } else if (!mListModel.hasNext) {
            footView?.changeState(0)
            return
        } else {
            footView?.changeState(1)
        }
        mUser?.let { getBlockList(it.uid, startOffset) }
    }

    fun setCanRefresh(isRefresh: Boolean){
        findViewById<SwipeRefreshLayout>(ViewIds.id.pullToRefresh)?.setEnabled(isRefresh)
    }

    override fun refreshFinish() {
        findViewById<SwipeRefreshLayout>(ViewIds.id.pullToRefresh)?.isRefreshing = false
    }

    fun addHeadView(headerView: View?){
        headerView?.let { findViewById<MoliveRecyclerView>(ViewIds.id.recycleView)?.addHeaderView(it) }
    }

    /**
     * Runs once; later calls return early. It also swaps the linear layout manager for a
     * one-column grid.
     */
    fun setEmptyView() {
        if (emptyView != null) {
            return
        }
        emptyView = ListEmptyView(context)
        emptyView?.view?.text = "暂无更多内容"
        emptyView?.view?.setTextColor(resources.getColor(R.color.text_aaaaaa))
        findViewById<MoliveRecyclerView>(ViewIds.id.recycleView)?.emptyView = emptyView
        findViewById<MoliveRecyclerView>(ViewIds.id.recycleView)?.setLayoutManager(MoliveRecyclerView.MoliveGridLayoutManager(context, 1))
        findViewById<MoliveRecyclerView>(ViewIds.id.recycleView)?.setAutoShowEmptyView(true)
    }

    private val mGlobalIJKPlayer = GlobalIJKPlayer.getInstance()

    private fun initData() {
        context
        mAdapter = FollowRecycleAdapter(context, mType)
        findViewById<MoliveRecyclerView>(ViewIds.id.recycleView)?.adapter = mAdapter
    }

    private var mListModel = FollowListModel()
    override fun refreshData(model: FollowListModel?) {
        findViewById<SwipeRefreshLayout>(ViewIds.id.pullToRefresh)?.isRefreshing = false
        if (model != null) {
            val list = model.list
            if (list != null) {
                // startOffset still holds the value sent with this request, since it is updated
                // below. Example: the first load sends null, so the list is replaced and the
                // page's nextOffset is stored; the next bottom scroll sends that offset and its
                // rows are appended.
                if (startOffset.isNullOrEmpty()) {
                    mAdapter?.replaceAll(list)
                } else {
                    mAdapter?.addAll(list)
                }
            }
            mListModel = model
            startOffset = model.nextOffset
            // The footer shows state 2 while more pages exist and state 0 at the end.
            showFootView(if (model.hasNext) 2 else 0)
        }
        // A null adapter or zero items both count as empty.
        if (mAdapter?.getItems()?.size ?: 0 == 0) {
            setEmptyView()
        }
    }

    fun releaseVideo() {
        mGlobalIJKPlayer.release()
    }

    private fun getBlockList(uid: String?, startOffset: String?) {
        val request = BlockListRequest(uid, startOffset)
        // Only onSuccess is overridden; the returned model goes straight to refreshData.
        request.tryHoldBy(this).execute(object : ApiCallback<FollowListModel>() {
            override fun onSuccess(model: FollowListModel?) {
                super.onSuccess(model)
                refreshData(model)
            }
        })
    }

    companion object {
        val TYPE_FANS = 1
        val TYPE_FOLLOW = 0
        val BUNDLE_FOLLOW_USER = "BUNDLE_FOLLOW_USER"
    }

    /**
     * Every row gets the same view type and a BlockItemViewHolder built from the follow-item
     * layout, whatever type holds.
     */
    class FollowRecycleAdapter(private val mContext: Context, val type:Int) : BaseRecyclerAdapter<User>() {
        override fun getItemViewType(position: Int): Int {
            return type
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return BlockItemViewHolder(mContext, LayoutInflater.from(parent.context).inflate(R.layout.item_follow_recycle_item, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as BlockItemViewHolder).setData(getItem(position))
        }

        override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
            super.onViewAttachedToWindow(holder)
        }
    }
}
