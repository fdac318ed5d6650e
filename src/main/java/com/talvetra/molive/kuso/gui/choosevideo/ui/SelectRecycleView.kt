/*
 * Shows a two-column grid of videos that a presenter fetches page by page, either search results
 * or a collection list chosen by dataType, with pull-to-refresh and load-more when scrolled to the
 * bottom. The view asks the presenter for a page using startOffset, and the presenter answers
 * through refreshData, which replaces or appends rows and stores the returned nextOffset and
 * hasNext for the next request. A single GlobalIJKPlayer instance plays inline video in one row at
 * a time, tracked by the adapter's lastPlayerItem. Scrolling that row out of view, playing another
 * row or opening the editor releases the player. Rows can also toggle collect status and open
 * other pages.
 */
package com.talvetra.molive.kuso.gui.choosevideo.ui

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.growingio.android.sdk.agent.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented
import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.api.bean.VideoItemModel
import com.talvetra.molive.kuso.api.bean.VideoListModel
import com.talvetra.molive.kuso.common.GridSpacingItemDecoration
import com.talvetra.molive.kuso.common.activity.BaseToolbarActivity
import com.talvetra.molive.kuso.gui.base.MoliveRecyclerView
import com.talvetra.molive.kuso.gui.base.adapter.BaseRecyclerAdapter
import com.talvetra.molive.kuso.gui.base.empty.ListEmptyView
import com.talvetra.molive.kuso.gui.base.recycle.SelectVideoLastItemListener
import com.talvetra.molive.kuso.gui.base.view.BasePtrFootView
import com.talvetra.molive.kuso.gui.choosevideo.contract.SelectContract
import com.talvetra.molive.kuso.gui.choosevideo.presenter.SelectRecycleViewPresenter
import com.talvetra.molive.kuso.gui.edit.player.GlobalIJKPlayer
import com.talvetra.molive.kuso.gui.edit.player.TextureRoundProvider
import com.talvetra.molive.kuso.gui.edit.ui.VideoEditActivity
import com.talvetra.molive.kuso.gui.goto_.KusoGoto
import com.talvetra.molive.kuso.gui.login.ui.LoginActivity

import kotlinx.android.synthetic.main.view_select_page_item_recycle.view.*
import kotlinx.android.synthetic.main.view_select_page_recycle.view.*

import unnamed.DensityUtil
import unnamed.ImageLoader
import com.talvetra.mmutil.StringUtils

/**
 * 视频列表页面（收藏列表与搜索结果）
 */
class SelectRecycleView : ConstraintLayout, SelectContract.IView {

    private var mGlobalIJKPlayer: GlobalIJKPlayer? = null

    /**
     * Paging cursor sent with each request. Null means the first page; after each response it
     * holds the model's nextOffset.
     */
    private var startOffset: String? = null
    /**
     * Compared with SelectRecycleViewPresenter.SEARCH_TYPE to choose between the search request
     * and the collect-list request.
     */
    private var dataType = 0
    private var lastSearchName = ""
    /**
     * Last response from the presenter; its hasNext decides whether a scroll to the bottom loads
     * another page.
     */
    private var mListModel = VideoListModel()
    private var searchContent: String? = ""

    private var mAdapter: SelectAdapter? = null

    private var mPresenter: SelectRecycleViewPresenter? = null
    private var emptyView: ListEmptyView? = null
    private var footView: BasePtrFootView? = null

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    private fun initView() {
        View.inflate(context, R.layout.view_select_page_recycle, this)
        recycleView?.apply {
            setBackgroundColor(Color.WHITE)
        }
        // Two columns. Adding a header, a footer or the empty view later replaces this with
        // MoliveGridLayoutManager, also with two columns.
        recycleView?.layoutManager = GridLayoutManager(context, 2)
        recycleView?.addOnScrollListener(object : SelectVideoLastItemListener() {
            override fun onScrollToBottom() {
                requestData(false)
            }

            override fun onFirstShowItemPosition(firstPosition: Int, lastPositon: Int) {
                // Elvis binds tighter than the comparisons, so this tests (lastPlayerItem ?: 0)
                // against the visible range. For example, with rows 4..9 visible and
                // lastPlayerItem 2, 2 < 4 holds, so the player is released and the marker reset.
                // When lastPlayerItem is -1, the first test holds for any firstPosition of 0 or
                // more.
                if (mAdapter?.lastPlayerItem ?: 0 < firstPosition || mAdapter?.lastPlayerItem
                                ?: 0 > lastPositon) {
                    releaseVideo()
                    mAdapter?.lastPlayerItem = -1
                }
            }
        })
        (recycleView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        pullToRefresh?.setOnRefreshListener {
            requestData(true)
        }
        onDetachedFromWindow()
        // Builds the adapter, player reference and presenter only after the layout is inflated,
        // because initData assigns the adapter to the inflated recycleView.
        initData()
    }

    private fun initData() {
        mAdapter = SelectAdapter(context)
        recycleView?.adapter = mAdapter
        mGlobalIJKPlayer = GlobalIJKPlayer.getInstance()
        mPresenter = SelectRecycleViewPresenter(this)
    }

    fun setCanRefresh(isCanRefresh: Boolean) {
        pullToRefresh?.apply {
            isEnabled = isCanRefresh
        }
    }

    /**
     * Each call adds one more decoration with 6dp spacing, so calling it twice stacks the spacing.
     */
    fun setDecoration(isGrid: Boolean) {
        if (isGrid) {
            recycleView?.addItemDecoration(GridSpacingItemDecoration(2, DensityUtil.dp2px(6f), true))
        } else {
            recycleView?.addItemDecoration(SelectRecycleDivider(DensityUtil.dp2px(6f)))
        }
    }

    /**
     * A new search term drops the cursor and the current rows, so the request fetches the first
     * page of the new term. With the same term, the stored cursor continues from the current
     * position.
     */
    fun requestSearchData(type: Int, searchName: String?) {
        dataType = type
        if (lastSearchName != searchName) {
            startOffset = null
            mAdapter?.clear()
        }

        searchContent = searchName

        mPresenter?.getSearchList(searchName, startOffset)
    }

    fun onPauseVideo() {
        // Rebinding every row runs setData again, which shows each thumbnail and marks each play
        // button as not playing.
        mAdapter?.notifyDataSetChanged()
    }

    fun addHeadView(view: View) {
        recycleView?.addHeaderView(view)
        recycleView?.layoutManager = MoliveRecyclerView.MoliveGridLayoutManager(context, 2)
    }

    /**
     * Switches the list source and always starts again from the first page.
     */
    fun requestData(type: Int) {
        dataType = type
        requestData(true)
    }

    /**
     * A refresh clears the cursor. Loading more stops with footer state 0 when the previous
     * response had no next page; otherwise it sets footer state 1 before requesting.
     */
    fun requestData(isRefresh: Boolean) {
        if (isRefresh) {
            startOffset = null
        } else {
            if (!mListModel.hasNext) {
                footView?.changeState(0)
                return
            }

            footView?.changeState(1)
        }

        if (dataType == SelectRecycleViewPresenter.SEARCH_TYPE) {
            mPresenter?.getSearchList(searchContent, startOffset)
        } else {
            mPresenter?.getCollectList(dataType, startOffset)
        }
    }

    /**
     * Finishes the hosting screen when it is a BaseToolbarActivity, then opens login using this
     * view's context.
     */
    override fun gotoLogin() {
        (context as? BaseToolbarActivity)?.apply {
            finish()
        }

        LoginActivity.startSelf(context)
    }

    private fun setEmptyView() {
        // Built once; later empty responses reuse the same empty view.
        if (emptyView != null) {
            return
        }
        emptyView = ListEmptyView(context)
        recycleView?.setEmptyView(emptyView)
        recycleView?.layoutManager = MoliveRecyclerView.MoliveGridLayoutManager(context, 2)
        recycleView?.setAutoShowEmptyView(true)
        emptyView?.view?.text = "没有匹配的搜索结果"
        emptyView?.view?.setTextColor(Color.BLACK)
    }

    override fun netHasChange() {

    }

    /**
     * A null model changes nothing except stopping the refresh indicator. An empty cursor marks a
     * first-page response, so its rows replace the list, while later pages are appended. The
     * player is paused whenever new rows arrive.
     */
    override fun refreshData(model: VideoListModel?) {
        pullToRefresh?.isRefreshing = false

        if (model != null) {
            if (model.list != null && model.list?.size!! > 0) {
                if (startOffset.isNullOrEmpty()) {
                    mAdapter?.replaceAll(model.list)
                    mGlobalIJKPlayer?.pause()
                } else {
                    mAdapter?.addAll(model.list)
                    mGlobalIJKPlayer?.pause()
                }
                // Footer state 2 when more pages remain, otherwise 0.
                showFootView(if (model.hasNext) 2 else 0)
            } else {
                // An empty first page clears the whole list; an empty load-more page keeps it.
                if (startOffset.isNullOrEmpty()) {
                    mAdapter?.clear()
                }
                setEmptyView()
                footView?.changeState(2)
            }
            mListModel = model
            // Saving the cursor after the rows are applied matters: the replace-or-append check
            // above must still see the cursor that produced this response.
            startOffset = mListModel.nextOffset
        }
    }

    private fun initFootView() {
        footView = BasePtrFootView(context)
        footView?.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        recycleView?.layoutManager = MoliveRecyclerView.MoliveGridLayoutManager(context, 2)
        recycleView?.addFooterView(footView)
    }

    private fun showFootView(integer: Int?) {
        // No footer is added while the list is empty. The footer is created lazily on the first
        // non-empty page.
        if (mAdapter?.getItems()?.size == 0) return
        if (footView == null) {
            initFootView()
        }
        footView?.changeState(integer ?: 0)
    }

    override fun onAttachedToWindow() {
        // The presenter is attached before the framework attach runs, and detached before the
        // framework detach runs.
        mPresenter?.attachView()
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        mPresenter?.detachView()
        super.onDetachedFromWindow()
    }

    fun releaseVideo() {
        mGlobalIJKPlayer?.release()
    }

    /**
     * Binds VideoItemModel rows. Positions are list positions that include header rows, so calls
     * into this adapter subtract recycleView.headerViews.size.
     */
    inner class SelectAdapter(private val mContext: Context) : BaseRecyclerAdapter<VideoItemModel>() {
        /**
         * List position (header rows counted) whose video holds the shared player; -1 means none.
         */
        var lastPlayerItem = -1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return SelectListItemViewHolder(mContext, LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_select_page_item_recycle, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as SelectListItemViewHolder).setData(getItem(position))
        }

        override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
            super.onViewAttachedToWindow(holder)
        }

        override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
            super.onViewDetachedFromWindow(holder)
            if (holder.position == lastPlayerItem) {
            }

        }

        override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
            super.onViewRecycled(holder)
        }

        /**
         * Each row shows a thumbnail over a rounded texture that receives the shared player's
         * output. The thumbnail's visibility records whether this row is currently playing.
         */
        inner class SelectListItemViewHolder(context: Context, itemView: View)
            : RecyclerView.ViewHolder(itemView), View.OnClickListener {

            internal var item: VideoItemModel? = null
            private var srcUri: String? = null

            init {
                itemView.textureSelectItem.apply {
                    outlineProvider = TextureRoundProvider(DensityUtil.dp2px(10f))
                }
                itemView.textureSelectItem.apply {
                    setClipToOutline(true)
                }

                itemView.collectFrameSelectItem.setOnClickListener(this)
                itemView.playFrameSelectItem.setOnClickListener(this)
                itemView.moreFrameSelectItem.setOnClickListener(this)
                itemView.playContainer.setOnClickListener(this)
            }

            fun onPauseVideo() {
                itemView.backgroundSelectItem.apply {
                    visibility = View.VISIBLE
                }
            }

            /**
             * 设置数据，初始化其它view的状态
             */
            fun setData(item: VideoItemModel?) {
                if (item == null) {
                    return
                }

                this.item = item

                if (!StringUtils.isEmpty(item.name)) {
                    itemView.titleSelectItem.text = item.name
                } else {
                    itemView.titleSelectItem.text = ""
                }

                ImageLoader.loadRoundedUrl10(this@SelectRecycleView.context, item.thumb, itemView.backgroundSelectItem)
                itemView.likeSelectItem.apply {
                    isSelected = item.collection
                }
                itemView.backgroundSelectItem.apply {
                    visibility = View.VISIBLE
                }

                // 已暂停状态
                itemView?.playFrameSelectItem?.isSelected = false
            }

            /**
             * 设置视频布局
             */
            fun setVideoLayout() {
                // 按视频宽高比例设置,高为条目宽度
                val videoProportional = if (item?.w == 0 || item?.h == 0) 1f else item!!.w * 1f / item!!.h
                val layoutParams = itemView.textureSelectItem.layoutParams
                layoutParams.height = itemView.width

                layoutParams.width = (layoutParams.height * videoProportional).toInt()
                itemView.textureSelectItem.layoutParams = layoutParams
            }

            private fun refreshAll() {
                mAdapter?.notifyDataSetChanged()
            }

            @Instrumented
            override fun onClick(v: View) {
                VdsAgent.onClick(this, v)
                if (item == null) {
                    return
                }

                when (v.id) {
                    R.id.collectFrameSelectItem -> {
                        // Toggles the heart at once from its current selected state: if not
                        // selected it adds to the collection, if selected it removes. The heart
                        // flips without waiting for the request's result.
                        if (mPresenter == null && item == null) {
                            return
                        }
                        val status = itemView.likeSelectItem.isSelected
                        if (!status) {
                            mPresenter?.addCollect(item!!.originalId)
                        } else {
                            mPresenter?.delCollect(item!!.originalId)
                        }
                        itemView.likeSelectItem.apply {
                            isSelected = !status
                        }
                    }

                    R.id.playFrameSelectItem -> {
                        // Tapping the row that already owns the player toggles it. A visible
                        // thumbnail means not playing, so the player is released and prepared
                        // again from srcUri. Otherwise playback is paused and the thumbnail covers
                        // the texture again.
                        if (lastPlayerItem == position) {
                            if (itemView.backgroundSelectItem.visibility == View.VISIBLE) {
                                mGlobalIJKPlayer?.release()
                                mGlobalIJKPlayer?.setMediaLogVideoInfo(item?.opusId, item?.srcUri)
                                mGlobalIJKPlayer?.setUploadMediaLog(true)
                                mGlobalIJKPlayer?.prepare(Uri.parse(item?.srcUri))
                                itemView.textureSelectItem.acquireVideoTexture(this@SelectRecycleView.context, mGlobalIJKPlayer)
                                // 播放状态
                                itemView?.playFrameSelectItem?.isSelected = true
                                itemView.backgroundSelectItem.visibility = View.GONE
                            } else {
                                mGlobalIJKPlayer?.pause()

                                // 已暂停状态
                                itemView?.playFrameSelectItem?.isSelected = false
                                itemView.backgroundSelectItem.visibility = View.VISIBLE
                            }
                        } else {
                            // Rebinds the row that played before, turning its thumbnail back on.
                            // The header count is subtracted to reach that row's adapter index;
                            // for example, with one header, position 3 is item 2.
                            if (lastPlayerItem >= 0) {
                                mAdapter?.notifyItemChanged(lastPlayerItem - recycleView.headerViews.size)
                            }
                            lastPlayerItem = position
                            // The texture is sized before it is given to the player, so the video
                            // shows at its own aspect ratio.
                            setVideoLayout()
                            mGlobalIJKPlayer?.release()
                            mGlobalIJKPlayer?.setMediaLogVideoInfo(item?.opusId, item?.srcUri)
                            mGlobalIJKPlayer?.setUploadMediaLog(true)
                            mGlobalIJKPlayer?.prepare(Uri.parse(item?.srcUri))
                            itemView.textureSelectItem.acquireVideoTexture(this@SelectRecycleView.context, mGlobalIJKPlayer)
                            itemView.backgroundSelectItem.visibility = View.GONE
                            // 播放状态
                            itemView?.playFrameSelectItem?.isSelected = true
                        }
                    }

                    // Before opening the editor, resets the row that was playing and releases the
                    // shared player, so no video keeps playing behind the new screen.
                    R.id.playContainer -> { // 跳转视频编辑页面
                        // 刷新上次播放的条目
                        if (lastPlayerItem != -1) {
                            mAdapter?.notifyItemChanged(lastPlayerItem - recycleView.headerViews.size)
                            lastPlayerItem = -1
                        }
                        releaseVideo()

                        VideoEditActivity.startSelf(mContext, item?.originalId, null)
                    }

                    // Opens the page of the video's original, using the same originalId that the
                    // collect actions and the editor use.
                    R.id.moreFrameSelectItem ->
                        KusoGoto.startVideoOriginalActivity(this@SelectRecycleView.context, item!!.originalId)
                }
            }
        }
    }
}
