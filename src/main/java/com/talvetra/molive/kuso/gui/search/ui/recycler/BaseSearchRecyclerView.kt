/*
 * Builds a search result list: each constructor inflates a layout with a swipe-refresh container
 * and a recycler, then wires their events to abstract hooks. Reaching the last item sets the
 * footer's state and calls onScrollToBottomLoadData only while hasDataNext is true. A pull gesture
 * calls pullToRefreshData, and subclasses end the spinner with pullToRefreshFinish or
 * refreshFinish. A main-looper post then builds the recycler, the footer and the empty view in
 * that order.
 */
package com.talvetra.molive.kuso.gui.search.ui.recycler

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.support.constraint.ConstraintLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.util.AttributeSet
import android.view.View

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.common.activity.BaseToolbarActivity
import com.talvetra.molive.kuso.gui.base.MoliveRecyclerView
import com.talvetra.molive.kuso.gui.base.empty.ListEmptyView
import com.talvetra.molive.kuso.gui.base.recycle.LastItemListener
import com.talvetra.molive.kuso.gui.base.view.BasePtrFootView
import com.talvetra.molive.kuso.gui.login.ui.LoginActivity

import unnamed.DensityUtil

/**
 * Base list for search results with pull-to-refresh, load-more footer and optional empty view.
 * Every constructor calls initView; the abstract hooks are posted to run once the subclass
 * property initializers are done, so what they set is kept.
 */
abstract class BaseSearchRecyclerView : android.support.constraint.ConstraintLayout {

    /**
     * initFootView assigns a new footer when the posted setup runs, so a footer given through
     * setFootView before then is replaced.
     */
    @JvmField protected var footView: BasePtrFootView? = null
    /**
     * Only stored here; both setChangeTabListener and setSearchResultChangeTabListener write it.
     */
    @JvmField protected var changeTabListener: SearchResultChangeTabListener? = null

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    fun getFootView(): BasePtrFootView? {
        return footView
    }

    fun setFootView(footView: BasePtrFootView?) {
        this.footView = footView
    }

    fun getChangeTabListener(): SearchResultChangeTabListener? {
        return changeTabListener
    }

    fun setChangeTabListener(changeTabListener: SearchResultChangeTabListener?) {
        this.changeTabListener = changeTabListener
    }

    private fun initView() {
        View.inflate(context, R.layout.view_select_page_recycle, this)
        findViewById<MoliveRecyclerView>(R.id.recycleView)?.addOnScrollListener(object : LastItemListener() {
            override fun onScrollToBottom() {
                // Footer goes to state 1 before the subclass loads more, and to state 0 when there
                // is no next page.
                if (hasDataNext()) {
                    footView?.changeState(1)
                    onScrollToBottomLoadData()
                } else {
                    footView?.changeState(0)
                }
            }
        })
        findViewById<SwipeRefreshLayout>(R.id.pullToRefresh)?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                pullToRefreshData()
            }
        })
        // The posted block runs after the constructor returns, so subclass fields are set before
        // the hooks use them; initRecycler runs before the footer is added and the empty view is
        // set.
        Handler(Looper.getMainLooper()).post {
            initRecycler()
            initFootView()
            setEmptyView()
        }
    }

    private fun initFootView() {
        footView = BasePtrFootView(context)
        // Full width, content height, with a 25dp bottom margin.
        val ps = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        ps.setMargins(0, 0, 0, DensityUtil.dp2px(25f))
        footView?.layoutParams = ps

        // For two columns the grid layout manager is set before the footer is added.
        if (recyclerSpanCount() == 2) {
            findViewById<MoliveRecyclerView>(R.id.recycleView)?.setLayoutManager(MoliveRecyclerView.MoliveGridLayoutManager(context, 2))
        }
        findViewById<MoliveRecyclerView>(R.id.recycleView)?.addFooterView(footView)
    }

    /**
     * Does nothing when the subclass returns no empty view; otherwise it turns on automatic
     * empty-view display and sets the two-column manager again if needed.
     */
    fun setEmptyView() {
        val emptyView = getListEmptyView()
        emptyView?.let {
            findViewById<MoliveRecyclerView>(R.id.recycleView)?.setEmptyView(emptyView)
            findViewById<MoliveRecyclerView>(R.id.recycleView)?.setAutoShowEmptyView(true)
            if (recyclerSpanCount() == 2) {
                findViewById<MoliveRecyclerView>(R.id.recycleView)?.setLayoutManager(MoliveRecyclerView.MoliveGridLayoutManager(context, 2))
            }
        }
    }

    fun setSearchResultChangeTabListener(changeTabListener: SearchResultChangeTabListener) {
        this.changeTabListener = changeTabListener
    }

    /**
     * rv显示列数
     */
    abstract fun recyclerSpanCount(): Int

    /**
     * 配空页面
     */
    abstract fun getListEmptyView(): ListEmptyView?

    /**
     * 是否有下一页
     */
    abstract fun hasDataNext(): Boolean

    /**
     * 滑动到底加载更多数据
     */
    abstract fun onScrollToBottomLoadData()

    /**
     * 下拉刷新数据
     */
    abstract fun pullToRefreshData()

    /**
     * 初始化recycler
     */
    abstract fun initRecycler()

    /**
     * 发起搜索
     */
    abstract fun searchData(keyWord: String)

    /**
     * 手势下拉刷新加载结束
     */
    fun pullToRefreshFinish() {
        // Clears the spinner even if no refresh is running.
        findViewById<SwipeRefreshLayout>(R.id.pullToRefresh)?.isRefreshing = false
    }

    /**
     * 设置是否支持滑动嵌套
     */
    fun setIsNestedScrollingEnabled(enabled: Boolean) {
        findViewById<MoliveRecyclerView>(R.id.recycleView)?.isNestedScrollingEnabled = enabled
    }

    fun refreshFinish(){
        // Clears only when a refresh is running, so an idle layout is left untouched.
        if(findViewById<SwipeRefreshLayout >(R.id.pullToRefresh)?.isRefreshing == true){
            findViewById<SwipeRefreshLayout >(R.id.pullToRefresh)?.isRefreshing=false
        }
    }

    fun gotoLogin(){
        // Closes the hosting activity only when the view's context is a BaseToolbarActivity; login
        // is started either way.
        if(context is BaseToolbarActivity){
            (context as BaseToolbarActivity).finish()
        }
        context?.let { LoginActivity.startSelf(it) }
    }
}
