/*
 * Hosts a paged, pull-to-refresh list of users, showing either a follow list or a fans list for
 * one user. Loading goes through FollowRecyclePresenter, which reports back through refreshData
 * and refreshFinish. Between requests, startOffset carries the paging cursor: null means the first
 * page, which replaces the adapter contents, and any other value appends to them. setRequestData
 * must be called first, because it creates the adapter and supplies the user. Until then, every
 * request returns before reaching the presenter.
 */
package com.talvetra.molive.kuso.gui.profile.ui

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
import com.talvetra.molive.kuso.gui.base.MoliveRecyclerView
import com.talvetra.molive.kuso.gui.base.adapter.BaseRecyclerAdapter
import com.talvetra.molive.kuso.gui.base.empty.ListEmptyView
import com.talvetra.molive.kuso.gui.base.recycle.LastItemListener
import com.talvetra.molive.kuso.gui.base.view.BasePtrFootView
import com.talvetra.molive.kuso.gui.edit.player.GlobalIJKPlayer
import com.talvetra.molive.kuso.gui.notification.contract.FollowRecycleContract
import com.talvetra.molive.kuso.gui.profile.holder.NotificationFollowItemViewHolder
import com.talvetra.molive.kuso.gui.profile.model.FollowListModel
import com.talvetra.molive.kuso.gui.profile.presenter.FollowRecyclePresenter

import unnamed.ViewIds

class FollowRecycleView : ConstraintLayout,FollowRecycleContract.IView {

    private var mPresenter: FollowRecyclePresenter? = null
    private var mAdapter: FollowRecycleAdapter? = null
    private var mUser: User? = null
    var emptyView: ListEmptyView? = null
    private var footView: BasePtrFootView? = null
    /**
     * Compared against TYPE_FOLLOW and TYPE_FANS. It is also handed to the adapter, which returns
     * it as the view type of every row.
     */
    private var mType: Int = 0
    /**
     * Set from the last response's nextOffset and reset to null for a first-page load.
     */
    private var startOffset: String? = null
    /**
     * Set when a request is sent and cleared by either presenter callback. It only blocks
     * next-page loads, while refreshes always go through.
     */
    private var mLoading: Boolean = false

    private val mGlobalIJKPlayer: GlobalIJKPlayer = GlobalIJKPlayer.getInstance()
    constructor(context: Context) : super(context){
        init()
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs){
        init()
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        init()
        initView()
    }

    /**
     * Inflates the layout before initView runs, since initView looks up the recycler and refresh
     * views inside it.
     */
    private fun init(){
        View.inflate(context, R.layout.view_select_page_recycle, this)
        mPresenter= FollowRecyclePresenter(this)
    }

    fun setRequestData(type:Int,user: User?){
        mType= type
        mUser= user
        initData()
        requestData(true)
    }

    private fun initView(){
        findViewById<MoliveRecyclerView>(ViewIds.recycleView)?.layoutManager= LinearLayoutManager(context)
        // Reaching the bottom requests the next page, and a pull-to-refresh requests the first
        // page again.
        findViewById<MoliveRecyclerView>(ViewIds.recycleView)?.addOnScrollListener(object : LastItemListener(){
            override fun onScrollToBottom() {
                requestData(false)
            }
        })

        findViewById<SwipeRefreshLayout>(ViewIds.pullToRefresh)?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                requestData(true)
            }
        })
    }

    private fun initFootView(){
        footView= BasePtrFootView(context)
        footView?.layoutParams= ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        findViewById<MoliveRecyclerView>(ViewIds.recycleView)?.addFooterView(footView)
    }

    /**
     * Skipped while the list is empty, so an empty result never adds a footer. The footer is
     * created lazily on the first non-empty page.
     */
    private fun showFootView(state: Int?){
        if (mAdapter?.items?.size == 0){
            return
        }
        if (footView == null){
            initFootView()
        }
        footView?.changeState(state ?: 0)
    }

    private var mListModel: FollowListModel= FollowListModel()

    /**
     * For a next page, the footer shows state 1 (loading) when the last model has more items.
     * Otherwise it shows state 0 and stops.
     */
    private fun requestData(firstPage: Boolean){
        if (firstPage){
            startOffset= null
        }else{
            if (mLoading){
                return
            }
            if (mListModel?.hasNext!!){
                footView?.changeState(1)
            }else{
                footView?.changeState(0)
                return
            }
        }

        if (mUser == null){
            return
        }
        mLoading= true
        // TYPE_FANS loads the fans list. TYPE_FOLLOW and any other type load the follow list.
        if (mType == TYPE_FOLLOW){
            mPresenter?.getFollowList(mUser?.uid, startOffset)
            return
        }
        if (mType == TYPE_FANS){
            mPresenter?.getFansList(mUser?.uid, startOffset)
            return
        }
        mPresenter?.getFollowList(mUser?.uid, startOffset)
    }

    fun setCanRefresh(b: Boolean) {
        findViewById<SwipeRefreshLayout>(ViewIds.pullToRefresh)?.isEnabled = b
    }

    override fun refreshFinish() {
        mLoading= false
        findViewById<SwipeRefreshLayout>(ViewIds.pullToRefresh)?.isRefreshing = false
    }

    fun releaseVideo(){
        mGlobalIJKPlayer.release()
    }

    fun addHeadView(view: View?){
        if (view != null){
            findViewById<MoliveRecyclerView>(ViewIds.recycleView)?.addHeaderView(view)
        }
    }

    /**
     * Runs at most once. Besides attaching the empty view, it replaces the linear layout manager
     * with a one-span grid manager.
     */
    fun setEmptyView(){
        if (emptyView != null){
            return
        }
        emptyView = ListEmptyView(context)
        emptyView?.view?.text= "暂无更多内容"
        emptyView?.view?.setTextColor(resources.getColor(R.color.text_aaaaaa))
        findViewById<MoliveRecyclerView>(ViewIds.recycleView)?.setEmptyView(emptyView)
        findViewById<MoliveRecyclerView>(ViewIds.recycleView)?.layoutManager= MoliveRecyclerView.MoliveGridLayoutManager(context, 1)
        findViewById<MoliveRecyclerView>(ViewIds.recycleView)?.setAutoShowEmptyView(true)
    }

    private fun initData(){
        mAdapter= FollowRecycleAdapter(context, mType)
        findViewById<MoliveRecyclerView>(ViewIds.recycleView)?.adapter= mAdapter
    }

    /**
     * Clears the loading flag before handling the model, so later scrolls can page again even when
     * the model is null.
     */
    override fun refreshData(model: FollowListModel?) {
        mLoading= false
        findViewById<SwipeRefreshLayout>(ViewIds.pullToRefresh)?.isRefreshing = false
        if (model != null){
            // Because startOffset still holds the offset used for this request, a null or empty
            // value here marks a first page. For example, after a refresh, offset null leads to
            // replaceAll. After a page whose nextOffset was "20", the following response goes to
            // addAll.
            if (startOffset.isNullOrEmpty()){
                model?.list?.let { mAdapter?.replaceAll(it) }
            }else{
                model?.list?.let { mAdapter?.addAll(it) }
            }
            mListModel= model
            startOffset= model?.nextOffset
            // The footer shows state 2 when more pages remain and 0 at the end. Then, if the
            // adapter still has no items, the empty view is installed.
            showFootView(if (model?.hasNext!!) 2 else 0)
        }
        if ((mAdapter?.items?.size ?: 0) == 0){
            setEmptyView()
        }
    }

    companion object {
        val TYPE_FOLLOW= 0
        val TYPE_FANS= 1
        val BUNDLE_FOLLOW_USER= "BUNDLE_FOLLOW_USER"
    }

    /**
     * Ignores the viewType and always inflates the same row layout into
     * NotificationFollowItemViewHolder.
     */
    class FollowRecycleAdapter(private val mContext: Context, val type: Int) : BaseRecyclerAdapter<User>(){
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return NotificationFollowItemViewHolder(mContext, LayoutInflater.from(parent.context).inflate(R.layout.item_follow_recycle_item, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as NotificationFollowItemViewHolder).setData(getItem(position))
        }

        override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
            super.onViewAttachedToWindow(holder)

        }

        override fun getItemViewType(position: Int): Int {
            return type
        }
    }

}
