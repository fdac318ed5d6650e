/*
 * A two-column grid of video items that loads pages through a presenter, with pull-to-refresh and
 * load-more when scrolled to the bottom. dataType decides the request: SEARCH_TYPE asks for the
 * search list with searchContent, and any other value asks for the collect list. startOffset is
 * the cursor for the next page, and a null or empty value marks a first page, so refreshData
 * replaces the list instead of appending to it. All rows share one GlobalIJKPlayer, which is
 * released before each new stream starts; the adapter records nowPlayPosition and lastPlayerItem
 * so rows can be paused, rebound or released. Tapping a row's play area selects it, greys out the
 * other rows, starts playback (after a confirm dialog when off Wi-Fi) and reports the item's
 * originalId to ItemSelectListener.
 */
package com.talvetra.molive.kuso.gui.choosevideo.ui

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.support.constraint.ConstraintLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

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
import com.talvetra.molive.kuso.gui.edit.player.ExoTextureLayout
import com.talvetra.molive.kuso.gui.edit.player.GlobalIJKPlayer
import com.talvetra.molive.kuso.gui.edit.player.TextureRoundProvider
import com.talvetra.molive.kuso.gui.goto_.KusoGoto
import com.talvetra.molive.kuso.gui.login.ui.LoginActivity
import com.talvetra.molive.kuso.gui.videolist.ui.VideoNetHintDialog

import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.NetworkUtils
import unnamed.SettingsCache
import com.talvetra.mmutil.StringUtils

/**
 * Serves as the presenter's view: the presenter calls refreshData with each page, gotoLogin when a
 * login is required and netHasChange when the network changes.
 */
open class VideoResourceRecycleView : ConstraintLayout, SelectContract.IView {

    /**
     * Created in initData; besides the items it holds the play-tracking positions read by the
     * scroll listener and the release methods.
     */
    var mAdapter: SelectAdapter? = null
    /**
     * -1 means no list has been chosen yet, and requestData(Boolean) only stops the refresh
     * spinner until requestData(Int) or requestSearchData sets a type.
     */
    var dataType: Int = -1
    /**
     * requestSearchData compares it with the incoming term; any difference resets startOffset and
     * clears the adapter before fetching.
     */
    var lastSearchName: String = ""
    /**
     * Last page received; its hasNext decides whether a load-more request is sent at all.
     */
    var mListModel = VideoListModel()
    /**
     * Cursor taken from the last result's nextOffset; null or empty means the next response is
     * treated as the first page.
     */
    var startOffset: String? = null
    /**
     * Built lazily by showFootView the first time a non-empty page arrives, then reused.
     */
    var footView: BasePtrFootView? = null
    var mPresenter: SelectRecycleViewPresenter? = null
    /**
     * Created once by setEmptyView; later calls return early.
     */
    var emptyView: ListEmptyView? = null
    var mGlobalIJKPlayer: GlobalIJKPlayer? = null
    /**
     * Kept so that refresh and load-more re-send the same search term through requestData.
     */
    var searchContent: String? = ""

    var mListener: ItemSelectListener? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    /**
     * initView must run first because it inflates the layout that initData searches for the
     * recycler; the presenter is created last, and the scroll listener only reads mAdapter when a
     * scroll happens.
     */
    private fun init() {
        initView()
        initData()
        mGlobalIJKPlayer = GlobalIJKPlayer.getInstance()
        mPresenter = SelectRecycleViewPresenter(this)
    }

    /**
     * The scroll listener loads the next page at the bottom and releases the shared player once
     * the played row leaves the visible range.
     */
    open fun initView() {
        View.inflate(context, R.layout.view_select_page_recycle, this)
        findViewById<MoliveRecyclerView>(R.id.recycleView)?.layoutManager = GridLayoutManager(context, 2)
        findViewById<MoliveRecyclerView>(R.id.recycleView)?.addOnScrollListener(object : SelectVideoLastItemListener() {
            override fun onScrollToBottom() {
                requestData(false)
            }

            // Example: lastPlayerItem 3 with rows 6..11 visible gives 3 < 6, so playback is
            // released and the index reset to -1; with -1 stored, the first test holds for any
            // first position of 0 or more, so release is called again.
            override fun onFirstShowItemPosition(firstPosition: Int, lastPosition: Int) {
                //如果该播放的不在屏幕内，视图释放
                if ((mAdapter?.lastPlayerItem ?: 0) < firstPosition || (mAdapter?.lastPlayerItem ?: 0) > lastPosition) {
                    releaseVideo()
                    mAdapter?.lastPlayerItem = -1
                }
            }
        })
        // Turning off change animations makes the notifyItemChanged and payload range updates
        // redraw rows in place rather than crossfading them.
        var simpleItemAnimator = findViewById<MoliveRecyclerView>(R.id.recycleView).itemAnimator as? SimpleItemAnimator
        simpleItemAnimator?.supportsChangeAnimations = false
        // A pull reloads from the first page, through the isRetry branch.
        findViewById<SwipeRefreshLayout>(R.id.pullToRefresh)?.setOnRefreshListener { requestData(true) }
        // The default spacing is SelectRecycleDivider with 6dp.
        setDecoration(false)
    }


    open fun initData() {
        mAdapter = SelectAdapter(context)
        findViewById<MoliveRecyclerView>(R.id.recycleView)?.adapter = mAdapter
    }


    fun setCanRefresh(b: Boolean) {
        findViewById<SwipeRefreshLayout>(R.id.pullToRefresh)?.isEnabled = b
    }

    /**
     * Each call adds another decoration rather than replacing one; initView already adds the
     * divider, so a later setDecoration(true) leaves both in effect.
     */
    open fun setDecoration(b: Boolean) {
        if (b) {
            findViewById<MoliveRecyclerView>(R.id.recycleView)?.addItemDecoration(GridSpacingItemDecoration(2, DensityUtil.dp2px(6f), true))
        } else {
            findViewById<MoliveRecyclerView>(R.id.recycleView)?.addItemDecoration(SelectRecycleDivider(DensityUtil.dp2px(6f)))
        }
    }

    /**
     * A changed term drops the cursor and the rows so results start fresh; with the same term, the
     * current startOffset (for example "20") asks for the following page.
     */
    fun requestSearchData(type: Int, searchName: String?) {
        this.dataType = type

        if (lastSearchName != searchName) {
            startOffset = null
            mAdapter?.clear()
        }

        this.searchContent = searchName
        mPresenter?.getSearchList(searchName, startOffset)
    }

    /**
     * Rebinds every row through setData, which makes cover and play icon visible again; the player
     * itself is not paused here.
     */
    fun onPauseVideo() {
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * The layout manager is replaced by MoliveGridLayoutManager with two columns, as setEmptyView
     * and initFootView also do.
     */
    open fun addHeadView(headView: View) {
        findViewById<MoliveRecyclerView>(R.id.recycleView)?.addHeaderView(headView)
        findViewById<MoliveRecyclerView>(R.id.recycleView)?.layoutManager = MoliveRecyclerView.MoliveGridLayoutManager(context, 2)
    }

    /**
     * Stores the list type and always restarts from the first page.
     */
    fun requestData(type: Int) {
        this.dataType = type
        requestData(true)
    }

    /**
     * isRetry true reloads from the first page; false is a load-more request, which is dropped
     * when the previous page reported no next page.
     */
    fun requestData(isRetry: Boolean) {
        if (dataType == -1) {
            findViewById<SwipeRefreshLayout>(R.id.pullToRefresh)?.isRefreshing = false
            return
        }

        if (isRetry) {
            startOffset = null
        } else {
            if (!mListModel.hasNext) {
                // State 0 is also the footer state refreshData sets when hasNext is false.
                footView?.changeState(0)
                return
            }
            // State 1 is set before each load-more request is sent.
            footView?.changeState(1)
        }

        // Both calls pass startOffset, which is null for a retry.
        if (dataType == SelectRecycleViewPresenter.SEARCH_TYPE) {
            mPresenter?.getSearchList(searchContent, startOffset)
        } else {
            mPresenter?.getCollectList(dataType, startOffset)
        }
    }

    /**
     * When the context is a BaseToolbarActivity it is finished before LoginActivity starts; for
     * any other context only the login screen is launched.
     */
    override fun gotoLogin() {

        val baseAc = context as? BaseToolbarActivity
        baseAc?.finish()

        LoginActivity.startSelf(context)
    }

    /**
     * The guard keeps one empty view; it is attached to the recycler with auto-show enabled and
     * given the no-match text.
     */
    open fun setEmptyView() {
        if (this.emptyView != null) {
            return
        }

        this.emptyView = ListEmptyView(context)
        findViewById<MoliveRecyclerView>(R.id.recycleView)?.setEmptyView(emptyView)
        findViewById<MoliveRecyclerView>(R.id.recycleView)?.layoutManager = MoliveRecyclerView.MoliveGridLayoutManager(context, 2)
        findViewById<MoliveRecyclerView>(R.id.recycleView)?.setAutoShowEmptyView(true)
        this.emptyView?.view?.text = "没有匹配的结果"
    }

    /**
     * The spinner stops for every response, but a null result changes nothing else. startOffset is
     * read before being overwritten at the end, so it still tells which request this page answers:
     * null or empty replaces the rows, anything else appends. The shared player is paused on every
     * non-empty page, and the footer shows 2 if more pages exist, otherwise 0.
     */
    override fun refreshData(result: VideoListModel?) {
        findViewById<SwipeRefreshLayout>(R.id.pullToRefresh)?.isRefreshing = false
        if (result != null) {
            if (result.list != null && result.list!!.size > 0) {
                if (startOffset.isNullOrEmpty()) {
                    mAdapter?.replaceAll(result.list)
                    mGlobalIJKPlayer?.pause()
                } else {
                    mAdapter?.addAll(result.list)
                    mGlobalIJKPlayer?.pause()
                }
                showFootView(if (result.hasNext) 2 else 0)
            } else {
                // An empty first page clears the whole list; an empty load-more page keeps it.
                if (startOffset.isNullOrEmpty()) {
                    mAdapter?.clear()
                }
                // Both first and later empty pages end up here, and the footer is set to state 2.
                setEmptyView()
                footView?.changeState(2)
            }
            // Stored only for non-null results, so the next requestData(false) uses this page's
            // hasNext and nextOffset.
            mListModel = result
            startOffset = mListModel.nextOffset
        }
    }

    /**
     * Adds a full-width footer below the grid and switches to MoliveGridLayoutManager.
     */
    open fun initFootView() {
        this.footView = BasePtrFootView(context)
        footView?.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        findViewById<MoliveRecyclerView>(R.id.recycleView)?.layoutManager = MoliveRecyclerView.MoliveGridLayoutManager(context, 2)
        findViewById<MoliveRecyclerView>(R.id.recycleView)?.addFooterView(footView)
    }

    /**
     * Skipped while the adapter holds no items; a null state falls back to 0.
     */
    private fun showFootView(listState: Int?) {
        if (mAdapter?.items != null && mAdapter?.items!!.size == 0) {
            return
        }

        if (footView == null) {
            initFootView()
        }

        footView?.changeState(listState ?: 0)
    }

    /**
     * Returns null when no holder is bound at that position or when the holder there is another
     * type, so callers use ?. on the result.
     */
    private fun getViewHolder(position: Int): SelectAdapter.SelectListItemViewHolder? {
        val holder = findViewById<MoliveRecyclerView>(R.id.recycleView)?.findViewHolderForAdapterPosition(position)

        return if (holder is SelectAdapter.SelectListItemViewHolder) {
            holder
        } else null
    }

    /**
     * Rebinding the last played row brings back its cover; lastPlayerItem is kept, unlike in
     * viewRelease.
     */
    fun startOtherActivityRelease() {
        if (mAdapter != null && mAdapter!!.lastPlayerItem != -1) {
            mAdapter?.notifyItemChanged(mAdapter?.lastPlayerItem!!)
        }
        if (mGlobalIJKPlayer != null && mGlobalIJKPlayer!!.isPlaying) {
            mGlobalIJKPlayer?.release()
        }
    }

    /**
     * Same as startOtherActivityRelease, but also resets lastPlayerItem so the scroll listener and
     * playContainerClick see no played row.
     */
    fun viewRelease() {
        if (mAdapter != null && mAdapter!!.lastPlayerItem != -1) {
            mAdapter?.notifyItemChanged(mAdapter?.lastPlayerItem!!)
            mAdapter?.lastPlayerItem = -1
        }
        if (mGlobalIJKPlayer != null && mGlobalIJKPlayer!!.isPlaying) {
            mGlobalIJKPlayer?.release()
        }
    }

    /**
     * Presenter attachment follows the view's window lifetime.
     */
    override fun onAttachedToWindow() {
        mPresenter?.attachView()
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        mPresenter?.detachView()
        super.onDetachedFromWindow()
    }

    /**
     * The dialog appears only when off Wi-Fi, without the user's earlier consent, while the player
     * is playing and a play position is known. The playing row is paused first. Confirming sets
     * SettingsCache.isTopicRefreshed, so later network changes and videoStart go straight to
     * playback. Cancelling leaves the row paused. If the row is off screen, getViewHolder returns
     * null and nothing is paused or restarted, but the dialog still shows.
     */
    override fun netHasChange() {
        if (!NetworkUtils.isWifi(context) && !SettingsCache.isTopicRefreshed) {
            if (mGlobalIJKPlayer != null && mGlobalIJKPlayer!!.isPlaying) {
                if (mAdapter != null && mAdapter?.nowPlayPosition != -1) {
                    getViewHolder(mAdapter?.nowPlayPosition!!)?.videoOnPause()
                    val dialog = VideoNetHintDialog(context)
                    dialog.setNetAffirmAListener(object : VideoNetHintDialog.NetAffirmAListener {
                        override fun startPlay() {
                            SettingsCache.isTopicRefreshed = true
                            getViewHolder(mAdapter?.nowPlayPosition!!)?.videoStart()
                            dialog.dismiss()
                        }

                        override fun stopPlay() {
                            dialog.dismiss()
                        }
                    })
                    dialog.show()
                }
            }
        }
    }

    /**
     * Releases the shared player without touching any row's views or positions.
     */
    fun releaseVideo() {
        mGlobalIJKPlayer?.release()
    }

    fun setItemSelectListener(selectListener: ItemSelectListener) {
        this.mListener = selectListener
    }


    /**
     * Receives the item's originalId from selectItem each time a row's play area becomes selected
     * or unselected.
     */
    interface ItemSelectListener {

        fun onSelectItem(originalId: String)

        fun onUnSelectItem(originalId: String)

    }

    /**
     * Shows only one kind of row; nowPlayPosition is set when a row starts playing, and
     * lastPlayerItem is set when a row is selected.
     */
    open inner class SelectAdapter(private val mContext: Context) : BaseRecyclerAdapter<VideoItemModel>() {

        /**
         * Read by netHasChange to find the playing row's holder.
         */
        var nowPlayPosition = -1

        /**
         * -1 means no played row; the scroll listener and viewRelease reset it to -1.
         */
        var lastPlayerItem: Int = -1

        override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
            super.onViewAttachedToWindow(holder)
        }

        override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
            super.onViewDetachedFromWindow(holder)
        }

        override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
            super.onViewRecycled(holder)
        }


        /**
         * Every row uses the same layout, and each holder keeps the adapter's context for the
         * image loader and dialogs.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

            val v = LayoutInflater.from(parent.context).inflate(R.layout.view_video_resource_page_item_recycle, parent, false)

            return SelectListItemViewHolder(mContext, v)
        }

        /**
         * The cast holds because onCreateViewHolder returns only SelectListItemViewHolder.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as SelectListItemViewHolder).setData(getItem(position))
        }

        /**
         * playContainerClick notifies with payload 1, which lands here and restyles the row for
         * its select type while leaving cover, play icon and video surface as they are; an empty
         * payload runs the full setData bind instead. Example: tapping row 2 of 5 gives row 2 the
         * SELECTED look and rows 0, 1, 3 and 4 the UNSELECT overlay; a type matching none of the
         * three leaves the row unchanged.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {

            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position)
            } else {
                // DEFAULT: no highlight, no overlay, 2dp padding with 5dp at the bottom.
                if (mAdapter?.getItem(position)?.resourceItemSelectType == VideoItemModel.SELECT_TYPE_DEFAULT) {
                    holder.itemView.findViewById<TextView>(R.id.titleSelectItem)?.isSelected = false
                    holder.itemView.findViewById<ConstraintLayout>(R.id.playContainer)?.isSelected = false
                    holder.itemView.findViewById<ConstraintLayout>(R.id.textContainer)?.background = null
                    holder.itemView.findViewById<View>(R.id.unSelectBackground).visibility = View.GONE
                    var constraintLayout = holder.itemView.findViewById<ConstraintLayout>(R.id.itemContainer)
                    constraintLayout.setPadding(DensityUtil.dp2px(2F), DensityUtil.dp2px(2F), DensityUtil.dp2px(2F), DensityUtil.dp2px(5F))
                } else if (mAdapter?.getItem(position)
                                ?.resourceItemSelectType == VideoItemModel.SELECT_TYPE_SELECTED) {
                    // SELECTED: highlighted title and play area, white text background, and zero
                    // padding so the row fills its cell.
                    holder.itemView.findViewById<TextView>(R.id.titleSelectItem)?.isSelected = true
                    holder.itemView.findViewById<ConstraintLayout>(R.id.playContainer)?.isSelected = true
                    holder.itemView.findViewById<ConstraintLayout>(R.id.textContainer)?.background = this@VideoResourceRecycleView.context?.resources?.getDrawable(R.drawable.video_resource_item_white_bg)
                    holder.itemView.findViewById<View>(R.id.unSelectBackground).visibility = View.GONE
                    var constraintLayout = holder.itemView.findViewById<ConstraintLayout>(R.id.itemContainer)
                    constraintLayout.setPadding(0, 0, 0, 0)
                } else if (mAdapter?.getItem(position)
                                ?.resourceItemSelectType == VideoItemModel.SELECT_TYPE_UNSELECT) {
                    // UNSELECT: same padding as DEFAULT, with the unSelectBackground overlay
                    // shown.
                    holder.itemView.findViewById<TextView>(R.id.titleSelectItem)?.isSelected = false
                    holder.itemView.findViewById<ConstraintLayout>(R.id.playContainer)?.isSelected = false
                    holder.itemView.findViewById<ConstraintLayout>(R.id.textContainer)?.background = null
                    holder.itemView.findViewById<View>(R.id.unSelectBackground).visibility = View.VISIBLE
                    var constraintLayout = holder.itemView.findViewById<ConstraintLayout>(R.id.itemContainer)
                    constraintLayout.setPadding(DensityUtil.dp2px(2F), DensityUtil.dp2px(2F), DensityUtil.dp2px(2F), DensityUtil.dp2px(5F))
                }
            }
        }


        /**
         * Handles clicks for the play area, the collect button and the more button, and drives
         * playback of this row.
         */
        open inner class SelectListItemViewHolder(var context: Context, itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

            open var srcUri: String? = null
            /**
             * Set by setData; onClick ignores clicks while it is still null.
             */
            internal var item: VideoItemModel? = null

            /**
             * Clips the video texture to a 4dp rounded outline, matching the 4dp corners the
             * thumbnail is loaded with.
             */
            init {
                (itemView.findViewById<ExoTextureLayout>(R.id.textureSelectItem)).outlineProvider = TextureRoundProvider(DensityUtil.dp2px(4F))
                (itemView.findViewById<ExoTextureLayout>(R.id.textureSelectItem)).clipToOutline = true
                // Only these three views are given this holder as click listener.
                itemView.findViewById<FrameLayout>(R.id.collectFrameSelectItem).setOnClickListener(this)
                itemView.findViewById<FrameLayout>(R.id.moreFrameSelectItem).setOnClickListener(this)
                itemView.findViewById<ConstraintLayout>(R.id.playContainer).setOnClickListener(this)

            }

            /**
             * Shows the cover image only; the player is untouched.
             */
            fun onPauseVideo() {
                this.itemView.findViewById<ImageView>(R.id.backgroundSelectItem).visibility = View.VISIBLE
            }

            /**
             * A null model leaves the previous content. The common views are first reset to the
             * DEFAULT look with cover and play icon visible, then the select-type branch applies,
             * so a recycled holder never keeps another row's style or video surface.
             */
            @SuppressLint("SetTextI18n")
            open fun setData(model: VideoItemModel?) {
                if (model == null) return
                this.item = model
                if (!StringUtils.isEmpty(model.name)) {
                    itemView.findViewById<TextView>(R.id.titleSelectItem).text = model.name
                }
                ImageLoader.loadRoundedUrl(context, model.thumb,
                        this.itemView.findViewById(R.id.backgroundSelectItem), 4)
                // onClick reads this icon state to choose between adding and removing the
                // collection.
                this.itemView.findViewById<ImageView>(R.id.collectSelectItem).isSelected = model.collection
                Log.d("jdoe", "position:" + position + "isSelect:" + this.itemView.findViewById<ImageView>(R.id.collectSelectItem).isSelected)

                this.itemView.findViewById<ImageView>(R.id.backgroundSelectItem).visibility = View.VISIBLE
                this.itemView.findViewById<ImageView>(R.id.playFrameSelectItem)?.visibility = View.VISIBLE
                this.itemView.findViewById<ConstraintLayout>(R.id.playContainer)?.isSelected = false
                // The uploader name is shown followed by a fixed suffix.
                this.itemView.findViewById<TextView>(R.id.uploaderItem)?.text = model.uploader + " 上传"
                this.itemView.findViewById<TextView>(R.id.titleSelectItem)?.isSelected = false
                this.itemView.findViewById<ConstraintLayout>(R.id.textContainer)?.background = null
                this.itemView.findViewById<View>(R.id.unSelectBackground).visibility = View.GONE
                var constraintLayout = this.itemView.findViewById<ConstraintLayout>(R.id.itemContainer)
                constraintLayout.setPadding(DensityUtil.dp2px(2F), DensityUtil.dp2px(2F), DensityUtil.dp2px(2F), DensityUtil.dp2px(5F))
                if (model.resourceItemSelectType == VideoItemModel.SELECT_TYPE_DEFAULT) {
                    this.itemView.findViewById<TextView>(R.id.titleSelectItem)?.isSelected = false
                    this.itemView.findViewById<ConstraintLayout>(R.id.playContainer)?.isSelected = false
                    this.itemView.findViewById<ConstraintLayout>(R.id.textContainer)?.background = null
                    this.itemView.findViewById<View>(R.id.unSelectBackground).visibility = View.GONE
                    var constraintLayout = this.itemView.findViewById<ConstraintLayout>(R.id.itemContainer)
                    constraintLayout.setPadding(DensityUtil.dp2px(2F), DensityUtil.dp2px(2F), DensityUtil.dp2px(2F), DensityUtil.dp2px(5F))
                } else if (model.resourceItemSelectType == VideoItemModel.SELECT_TYPE_SELECTED) {
                    this.itemView.findViewById<TextView>(R.id.titleSelectItem)?.isSelected = true
                    this.itemView.findViewById<ConstraintLayout>(R.id.playContainer)?.isSelected = true
                    this.itemView.findViewById<ConstraintLayout>(R.id.textContainer)?.background = this.context?.resources?.getDrawable(R.drawable.video_resource_item_white_bg)
                    this.itemView.findViewById<View>(R.id.unSelectBackground).visibility = View.GONE
                    var constraintLayout = this.itemView.findViewById<ConstraintLayout>(R.id.itemContainer)
                    constraintLayout.setPadding(0, 0, 0, 0)
                } else if (model.resourceItemSelectType == VideoItemModel.SELECT_TYPE_UNSELECT) {
                    this.itemView.findViewById<TextView>(R.id.titleSelectItem)?.isSelected = false
                    this.itemView.findViewById<ConstraintLayout>(R.id.playContainer)?.isSelected = false
                    this.itemView.findViewById<ConstraintLayout>(R.id.textContainer)?.background = null
                    this.itemView.findViewById<View>(R.id.unSelectBackground).visibility = View.VISIBLE
                    var constraintLayout = this.itemView.findViewById<ConstraintLayout>(R.id.itemContainer)
                    constraintLayout.setPadding(DensityUtil.dp2px(2F), DensityUtil.dp2px(2F), DensityUtil.dp2px(2F), DensityUtil.dp2px(5F))
                }
            }

            /**
             * The texture is as tall as the row is wide, and its width is that height times w/h.
             * Example: w 1280, h 720 on a row 300px wide gives ratio 1.78, height 300 and width
             * 533. If w or h is 0, the ratio stays 1 and the texture is square.
             */
            @Synchronized
            fun setVideoLayout() {
                var ratio = 1f
                if ((this.item == null || this.item!!.w != 0) && (this.item == null || this.item!!.h != 0)) {
                    ratio = this.item!!.w.toFloat() / this.item!!.h
                }

                var lp = this.itemView.findViewById<ExoTextureLayout>(R.id.textureSelectItem).layoutParams
                lp.height = this.itemView.width
                lp.width = (lp.height * ratio).toInt()
                this.itemView.findViewById<ExoTextureLayout>(R.id.textureSelectItem).layoutParams = lp
            }

            /**
             * Rebinds the whole list through the outer adapter.
             */
            open fun refreshAll() {
                this@VideoResourceRecycleView.mAdapter?.notifyDataSetChanged()
            }

            /**
             * Toggles the play area's selected flag and reports the change to ItemSelectListener;
             * only selection records lastPlayerItem. When called from playContainerClick, the
             * payload rebinds queued there run on the next layout pass and set the flag again from
             * resourceItemSelectType.
             */
            @Synchronized
            private fun selectItem() {
                if (this.itemView.findViewById<ConstraintLayout>(R.id.playContainer) != null && !this.itemView.findViewById<ConstraintLayout>(R.id.playContainer).isSelected) {             //选中效果和选中下标并改变之前下标
                    this.itemView.findViewById<ConstraintLayout>(R.id.playContainer)?.isSelected = true
                    item?.originalId?.let { this@VideoResourceRecycleView.mListener?.onSelectItem(it) }
                    lastPlayerItem = position
                } else {
                    this.itemView.findViewById<ConstraintLayout>(R.id.playContainer)?.isSelected = false
                    item?.originalId?.let { this@VideoResourceRecycleView.mListener?.onUnSelectItem(it) }
                }
            }

            /**
             * Pauses the shared player whichever row is playing, then shows this row's play icon
             * and cover.
             */
            @Synchronized
            fun videoOnPause() {
                this@VideoResourceRecycleView.mGlobalIJKPlayer?.pause()
                this.itemView.findViewById<ImageView>(R.id.playFrameSelectItem)?.visibility = View.VISIBLE
                this.itemView.findViewById<ImageView>(R.id.backgroundSelectItem).visibility = View.VISIBLE
            }

            /**
             * Plays directly on Wi-Fi or after earlier consent; otherwise asks first through
             * netChanged.
             */
            @Synchronized
            fun videoStart() {
                if (NetworkUtils.isWifi(context) || SettingsCache.isTopicRefreshed) {
                    startItemVideoPlay()
                } else {
                    netChanged()
                }
            }

            /**
             * Confirming stores consent in SettingsCache and starts this row; cancelling only
             * closes the dialog, leaving the row paused.
             */
            fun netChanged() {
                videoOnPause()
                val dialog = VideoNetHintDialog(context)
                dialog.setNetAffirmAListener(object : VideoNetHintDialog.NetAffirmAListener {
                    override fun startPlay() {
                        SettingsCache.isTopicRefreshed = true
                        startItemVideoPlay()
                        dialog.dismiss()
                    }

                    override fun stopPlay() {
                        dialog.dismiss()
                    }
                })
                dialog.show()
            }

            /**
             * The release comes first, so any other row's stream stops before this item's srcUri
             * is prepared and bound to this row's texture. Cover and play icon are then hidden,
             * and the position is stored for netHasChange.
             */
            fun startItemVideoPlay() {
                this@VideoResourceRecycleView.mGlobalIJKPlayer?.release()
                this@VideoResourceRecycleView.mGlobalIJKPlayer?.prepare(Uri.parse(item?.srcUri))
                this.itemView.findViewById<ExoTextureLayout>(R.id.textureSelectItem).acquireVideoTexture(context, this@VideoResourceRecycleView.mGlobalIJKPlayer)
                this.itemView.findViewById<ImageView>(R.id.playFrameSelectItem)?.visibility = View.GONE
                this.itemView.findViewById<ImageView>(R.id.backgroundSelectItem).visibility = View.GONE
                nowPlayPosition = position
            }


            /**
             * First rebinds the previously played row if it is a different one, so its cover
             * returns. Tapping an already SELECTED row sets every item to DEFAULT and pauses.
             * Otherwise this row becomes SELECTED and all others UNSELECT, then playback starts.
             * Example with 4 rows: tapping row 1 gives U,S,U,U and plays it; tapping row 1 again
             * gives D,D,D,D and pauses. All rows then get the payload-1 restyle, the texture is
             * sized and selectItem reports the change.
             */
            @Synchronized
            fun playContainerClick() {
                if (lastPlayerItem != -1 && lastPlayerItem != position) {
                    this@VideoResourceRecycleView.mAdapter?.notifyItemChanged(lastPlayerItem)
                }
                this.itemView.findViewById<ConstraintLayout>(R.id.playContainer)?.isSelected
                if (item?.resourceItemSelectType == VideoItemModel.SELECT_TYPE_SELECTED) {
                    mAdapter?.items?.forEach { it.resourceItemSelectType = VideoItemModel.SELECT_TYPE_DEFAULT }
                    mAdapter?.items?.let { mAdapter?.notifyItemRangeChanged(0, it.size, 1) }
                    videoOnPause()
                } else {
                    mAdapter?.let {
                        it.items.forEachIndexed { index, it ->
                            if (index == position) {
                                it.resourceItemSelectType = VideoItemModel.SELECT_TYPE_SELECTED
                            } else {
                                it.resourceItemSelectType = VideoItemModel.SELECT_TYPE_UNSELECT
                            }

                        }
                    }
                    videoStart()
                    mAdapter?.items?.let { mAdapter?.notifyItemRangeChanged(0, it.size, 1) }
                }
                setVideoLayout()
                selectItem()
            }

            /**
             * Nothing happens until setData has stored an item.
             */
            override fun onClick(v: View) {
                item?.let {
                    when (v.id) {
                        R.id.playContainer -> (playContainerClick())
                        // The icon's current state decides the action: unselected adds the item to
                        // the collection, selected removes it; the model flag is updated first and
                        // the icon flipped last.
                        R.id.collectFrameSelectItem -> {
                            if (mPresenter == null && item == null) return
                            if (!this.itemView.findViewById<ImageView>(R.id.collectSelectItem).isSelected) {
                                item?.collection = true
                                mPresenter?.addCollect(item!!.originalId)
                            } else {
                                item?.collection = false
                                mPresenter?.delCollect(item!!.originalId)
                            }
                            this.itemView.findViewById<ImageView>(R.id.collectSelectItem).isSelected = !this.itemView.findViewById<ImageView>(R.id.collectSelectItem).isSelected
                        }
                        R.id.moreFrameSelectItem -> {
                            // Playback is released and the played row rebound before the
                            // original-video screen opens for this originalId.
                            item?.apply {
                                this@VideoResourceRecycleView.startOtherActivityRelease()
                                KusoGoto.startVideoOriginalActivity(context, originalId)
                            }
                        }
                        R.id.backgroundSelectItem -> {
                        }
                        else -> {
                            selectItem() //item空白处选中
                        }
                    }
                }
            }
        }

    }
}
