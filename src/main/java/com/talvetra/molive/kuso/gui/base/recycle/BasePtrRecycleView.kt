/*
 * Base layout for a paged pull-to-refresh list: it inflates a layout holding a MoliveRecyclerView
 * and a SwipeRefreshLayout and wires both to abstract hooks. A pull calls pullToRefreshData.
 * Reaching the bottom asks hasDataNext, then either shows a loading footer and calls
 * onScrollToBottomLoadData or shows a no-more footer. Subclasses supply the footer button, the
 * empty view and these callbacks, and call pullToRefreshFinish once a refresh completes.
 */
package com.talvetra.molive.kuso.gui.base.recycle

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.util.AttributeSet
import android.view.View
import android.widget.Button

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.gui.base.MoliveRecyclerView

import unnamed.ViewIds

abstract class BasePtrRecycleView : ConstraintLayout {

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initView()
    }

    /**
     * Runs from every constructor, so the children exist before any other method looks them up;
     * each lookup uses a safe call and does nothing if the id is missing.
     */
    private fun initView() {
        View.inflate(context, R.layout.view_select_page_recycle, this)

        findViewById<MoliveRecyclerView>(ViewIds.recycleView)?.let {
            it.addOnScrollListener(object : LastItemListener() {
                // 滑到最底部
                override fun onScrollToBottom() {
                    if (hasDataNext()) {
                        getFootView().text = "加载中..."
                        // Adding only when no footer is attached keeps the same footer from being
                        // added twice on repeated bottom reaches.
                        if (findViewById<MoliveRecyclerView>(ViewIds.recycleView)?.getFooterViews()?.size == 0) {
                            findViewById<MoliveRecyclerView>(ViewIds.recycleView)?.addFooterView(getFootView())
                        }
                        onScrollToBottomLoadData()
                    } else {
                        getFootView().text = "没有更多了"
                        if (findViewById<MoliveRecyclerView>(ViewIds.recycleView)
                                        ?.getFooterViews()?.size == 0) {
                            findViewById<MoliveRecyclerView>(ViewIds.recycleView)?.addFooterView(getFootView())
                        }
                    }
                }
            })
        }

        findViewById<SwipeRefreshLayout>(ViewIds.pullToRefresh)?.let {
            it.setOnRefreshListener { pullToRefreshData() }
        }
    }

    /**
     * Returns early when no footer is attached, so removeFooterView is called only while one
     * exists.
     */
    fun removeFootView() {
        if (findViewById<MoliveRecyclerView>(ViewIds.recycleView)?.getFooterViews()?.size == 0) {
            return
        }
        findViewById<MoliveRecyclerView>(ViewIds.recycleView)?.removeFooterView(getFootView())
    }

    /**
     * Registers the subclass's empty view and turns on the auto-show flag.
     */
    fun setEmptyView() {
        findViewById<MoliveRecyclerView>(ViewIds.recycleView)?.setEmptyView(getEmptyView())
        findViewById<MoliveRecyclerView>(ViewIds.recycleView)?.setAutoShowEmptyView(true)
    }

    protected abstract fun getEmptyView(): View

    /**
     * 是否是有下一页数据
     */
    protected abstract fun hasDataNext(): Boolean

    /**
     * 到达最底部的加载数据事件
     */
    abstract fun onScrollToBottomLoadData()

    /**
     * 刷新数据事件
     */
    abstract fun pullToRefreshData()

    /**
     * 停止刷新状态
     */
    fun pullToRefreshFinish() {
        // Only hides the refresh spinner; the load started by pullToRefreshData is not touched
        // here.
        findViewById<SwipeRefreshLayout>(ViewIds.pullToRefresh)?.isRefreshing = false
    }
    fun setIsNestedScrollingEnabled(enabled: Boolean){
        findViewById<MoliveRecyclerView>(ViewIds.recycleView)?.isNestedScrollingEnabled = enabled
    }

    /**
     * removeFootView passes this result to removeFooterView, so it has to return the Button that
     * was added as the footer.
     */
    protected abstract fun getFootView(): Button
}
