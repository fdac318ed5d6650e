/*
 * Hosts a vertical list of video and picture posts inside a ConstraintLayout and acts as the view
 * side of VideoListContract. One of the init*RecyclerView calls must run first. It sets the list
 * type and its flags, inflates the layout, builds the adapter, layout manager and visibility
 * tracker, creates the presenter and requests or shows the first data. Presenter callbacks such as
 * setOpusData either replace the adapter items after a refresh or append a page, then hand the
 * source URIs to the preloader. Scroll events feed MostVisibleItemTracker, which calls
 * activateNewItem and deactivateCurrentItem, so the most visible row drives the shared
 * GlobalIJKPlayer or its GIFs. Each VideoItemHolder binds one item, turns taps, double taps and
 * horizontal drags into actions, and reports likes, follows and view counts to the presenter.
 */
package com.talvetra.molive.kuso.gui.videolist.ui

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.support.constraint.ConstraintLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.TextAppearanceSpan
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.talvetra.molive.kuso.AppContext
import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.api.bean.VideoItemModel
import com.talvetra.molive.kuso.api.bean.VideoListModel
import com.talvetra.molive.kuso.common.listvisibility.CalculateMostVisibleItemType
import com.talvetra.molive.kuso.common.videosnaphelper.VideoLinearSnapHelper
import com.talvetra.molive.kuso.common.view.CalculateVisibilityPercentFrameLayout
import com.talvetra.molive.kuso.common.view.NineGridLayout
import com.talvetra.molive.kuso.gui.base.MoliveRecyclerView
import com.talvetra.molive.kuso.gui.base.adapter.BaseRecyclerAdapter
import com.talvetra.molive.kuso.gui.base.view.BasePtrFootView
import com.talvetra.molive.kuso.gui.edit.player.ExoTextureLayout
import com.talvetra.molive.kuso.gui.edit.player.GlobalIJKPlayer
import com.talvetra.molive.kuso.gui.edit.player.IMediaPlayer
import com.talvetra.molive.kuso.gui.feed.model.FeedExtrasModel
import com.talvetra.molive.kuso.gui.notification.ui.ReplyListDialog
import com.talvetra.molive.kuso.gui.videolist.anim.VideoOriginalRotateAnimatorView
import com.talvetra.molive.kuso.gui.videolist.constract.VideoListContract
import com.talvetra.molive.kuso.gui.videolist.other.VideoGestureListener
import com.talvetra.molive.kuso.gui.videolist.presenter.VideoListPresenter
import com.talvetra.molive.kuso.gui.videooriginal.ui.VideoOriginalActivity
import com.talvetra.molive.kuso.gui.videotopic.ui.VideoTopicActivity
import com.talvetra.vodcacheproxy.preload.IJKMediaPreLoader

import java.util.ArrayList

import unnamed.AppSession
import unnamed.DensityUtil
import unnamed.EventNames
import unnamed.ImageLoader
import unnamed.MostVisibleItemTracker
import unnamed.NetworkUtils
import unnamed.ListItemProvider
import unnamed.RecyclerViewItemProvider
import unnamed.SettingsCache
import com.talvetra.mmutil.StringUtils
import unnamed.ToastUtils
import unnamed.AppLogger
import unnamed.ViewIds

class VideoListRecyclerView : ConstraintLayout, VideoListContract.View, MostVisibleItemTracker.Callback2 {
    /**
     * Reads the CalculateVisibilityPercentFrameLayout that setData stored as a tag on the item
     * view and asks it for a percentage, passing whether this list sits in the main tab. An
     * untagged or null view reports 0 percent. The log line looks up exoTextureLayout in this
     * whole layout, not inside contentView.
     */
    override fun calculateVisibilityPercent(contentView: View?): Int {
        val percent = (contentView?.getTag(R.id.feed_content_layout_tag) as CalculateVisibilityPercentFrameLayout?)?.getVisibilityPercent(mInMainTab)
                ?: 0
        AppLogger.warn("VideoListRecyclerView", "calculateVisibilityPercent contentView = $contentView percent = $percent exoTextureLayout = ${findViewById<ExoTextureLayout>(ViewIds.exoTextureLayout)}")
        return percent
    }

    /**
     * The tracker calls this when another row becomes the most visible one. The position is
     * remembered so netHasChange can reach the active holder later, and then the row is started by
     * its mode.
     */
    override fun activateNewItem(contentView: View?, position: Int) {
        AppLogger.warn("VideoListRecyclerView", "activateNewItem position = $position contentView = $contentView position = $position")
        this.currentListPosition = position
        activateCurrentItem(position)

    }

    /**
     * Tracker callback that delegates to the private overload by position; that overload ignores
     * contentView and looks the holder up again through the recycler.
     */
    override fun deactivateCurrentItem(contentView: View?, position: Int) {
        AppLogger.warn("VideoListRecyclerView", "deactivateCurrentItem position = $position contentView = $contentView position = $position")
        deactivateCurrentItem(position)
    }

    //区别于联合单个item局部刷新时，只刷新关注状态
    private val FOLLOW_PAYLOAD = "follow"
    /**
     * Payload for a partial rebind that resets the item layout to full width and wrapped height.
     * addData sends it to the old last row before new rows are appended.
     */
    private val RESIZELASTITEM_PAYLOAD = "resizeLastItem"
    /**
     * Payload that only pauses the nine-grid GIFs of a bound row; stopAndClearActiveItem sends it
     * across the whole list.
     */
    private val STOP_GIF = "stopGif"

    var mActivity: Activity? = null
    var mVideoAdapter: VideoAdapter? = null
    private var mPresenter: VideoListContract.Presenter? = null
    /**
     * Gives the tracker access to the recycler's children and their positions. It and the tracker
     * below are built in initView and stay null until an init call has run.
     */
    var mItemsPositionGetter: ListItemProvider? = null
    var mActiveCalculator: MostVisibleItemTracker? = null
    private var mRecyclerType: RecyclerViewType = RecyclerViewType.VIDEO_HOME
    var mVideoListModel: VideoListModel? = null
    var mLinearLayoutManager: LinearLayoutManager? = null
    private var mOrderType: Int? = null
    private var mId: String? = null
    var mParentHeight = 0
    /**
     * Process-wide player shared by all holders. startAffirmVideo and deactivateCurrentItem
     * release it before anything else, so at most one row plays through it.
     */
    var mGlobalIJKPlayer: GlobalIJKPlayer = GlobalIJKPlayer.getInstance()
    var mIJKMediaPreLoader: IJKMediaPreLoader = IJKMediaPreLoader.getInstance(AppContext.getInstance().application)
    private var footView: BasePtrFootView? = null
    /**
     * Guards against overlapping page requests. The load* methods set it, and it is cleared in the
     * set*Data callbacks and in onError.
     */
    private var isLoading = false
    /**
     * Makes the reply dialog in setFeedData open at most once for this view.
     */
    private var isShowCommon = false
    /**
     * When true, each video row shows a cover view that is hidden while the row is active and
     * shown again on deactivation.
     */
    private var isInstagramFeed = false
    /**
     * Passed to each row's visibility frame when the tracker asks for a percentage.
     */
    private var mInMainTab: Boolean = true
    /**
     * Set before a reload so the next data callback replaces the list instead of appending to it;
     * that callback clears it again.
     */
    private var isRefreshData = false
    /**
     * Stays -1 until the tracker activates a row; netHasChange does nothing while it is -1.
     */
    private var currentListPosition: Int = -1
    /**
     * Decides whether pull-to-refresh is enabled and whether refreshData shows the spinner.
     */
    private var isRefreshEnable: Boolean = true
    var retryActiveCalculatorCount: Int = 0
    /**
     * False between onPause and onResume. While it is false, activateCurrentItem hides the cover
     * but does not start playback.
     */
    private var isForground = true
    /**
     * Set by smoothScrollToPosition when the target lies past the last visible row, where one
     * smooth scroll may not align it; mMovePosition holds that target.
     */
    var mShouldMove: Boolean = false
    var mMovePosition: Int = 0
    /**
     * Counts how often the player reported state 4 for the active row. startAffirmVideo resets it
     * to 0 for each new row, and from 3 on the share icon switches.
     */
    private var currentItemVideoPlayedNum: Int = 0
    /**
     * Main-thread handler for the delayed loading runnable; onPlayerStateChanged clears every
     * message on it once state 3 arrives.
     */
    private var mHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * A single shared instance, so activeCalculator can post it and stopAndClearActiveItem can
     * remove it again by identity.
     */
    private val runnable: Runnable = ActiveCalculatorRunnable(this)
    private var mBundleModel: FeedExtrasModel? = null

    constructor(context: Context) : super(context) {
        // Looping is switched on for the shared player in both constructors.
        mGlobalIJKPlayer.setLoopPlay(true)
        // ParentHeightUpdater runs after this view is attached and queued, not during construction.
        post(ParentHeightUpdater(this))
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        mGlobalIJKPlayer.setLoopPlay(true)
        post(ParentHeightUpdater(this))
    }


    /**
     * Home-type entry point. It sets up the views and at once requests the first page with a null
     * cursor.
     */
    fun initOpusRecyclerView(recyclerType: RecyclerViewType, activity: Activity) {
        init(recyclerType, activity)
        loadOpusListData(null)
    }

    /**
     * mId and mOrderType are stored before init, because loadData reads them later for paging and
     * force-unwraps mOrderType for topic lists.
     */
    fun initTopicRecyclerView(recyclerType: RecyclerViewType, activity: Activity, id: String, orderType: Int) {
        this.mId = id
        this.mOrderType = orderType
        init(recyclerType, activity)
        loadTopicListData(null, id, orderType)
    }

    /**
     * Original-opus entry point; mId is kept so later pages of the same original can be requested.
     */
    fun initOriginalRecyclerView(recyclerType: RecyclerViewType, activity: Activity, id: String) {
        this.mId = id
        init(recyclerType, activity)
        loadOriginalOpusListData(id, null)
    }

    /**
     * The bundle must be stored before init, because init copies its hasNext and nextOffset into
     * the list model.
     */
    fun initFeedRecyclerView(recyclerType: RecyclerViewType, activity: Activity, bundleModel: FeedExtrasModel?) {
        this.mBundleModel = bundleModel
        init(recyclerType, activity)
        initFeedData()
    }


    /**
     * Shared setup for every init call. Each call inflates the layout into this view again and
     * builds a new adapter and presenter, so a view should go through init only once.
     */
    private fun init(recyclerType: RecyclerViewType, activity: Activity) {
        this.mRecyclerType = recyclerType
        this.mActivity = activity
        // An existing list model is kept and only its paging fields are overwritten below.
        if (mVideoListModel == null) {
            mVideoListModel = VideoListModel()
        }
        // Without a bundle, hasNext becomes false and nextOffset becomes null.
        mVideoListModel?.hasNext = mBundleModel?.hasNext ?: false
        mVideoListModel?.nextOffset = mBundleModel?.nextOffset
        // Sets the three flags per list type: home is main-tab, cover-style and refreshable; topic
        // is none of these; original is cover-style only; feed is cover-style and refreshable.
        when (mRecyclerType) {
            RecyclerViewType.VIDEO_HOME -> {
                mInMainTab = true
                isInstagramFeed = true
                isRefreshEnable = true

            }
            RecyclerViewType.VIDEO_TOPIC -> {
                mInMainTab = false
                isInstagramFeed = false
                isRefreshEnable = false
            }
            RecyclerViewType.VIDEO_ORIGINAL -> {
                mInMainTab = false
                isInstagramFeed = true
                isRefreshEnable = false

            }
            RecyclerViewType.VIDEO_FEED -> {
                mInMainTab = false
                isInstagramFeed = true
                isRefreshEnable = true
            }

            else -> {
            }
        }
        initView()
        // The presenter is not stored here. mPresenter is assigned only through setPresenter, so
        // the attachView call below runs only if the presenter has called that method back.
        VideoListPresenter(this)
        mPresenter?.attachView()
    }

    private fun initView() {
        // The layout is inflated straight into this ConstraintLayout, so the findViewById lookups
        // below search its children.
        inflate(context, R.layout.view_video_list_recycler, this)
        val refreshLayout = findViewById<SwipeRefreshLayout>(ViewIds.refreshLayout)
        refreshLayout?.apply {
            // 为SwipeRefreshLayout设置监听事件
            setOnRefreshListener(RefreshListener(refreshLayout, this@VideoListRecyclerView))
            isEnabled = isRefreshEnable
        }

        val recyclerView = findViewById<MoliveRecyclerView>(ViewIds.recyclerView)
        recyclerView?.apply {
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            mVideoAdapter = VideoAdapter()
            adapter = mVideoAdapter
            mLinearLayoutManager = LinearLayoutManager(context)
            layoutManager = mLinearLayoutManager
            mItemsPositionGetter = RecyclerViewItemProvider(this, mLinearLayoutManager)
            mActiveCalculator = MostVisibleItemTracker(this@VideoListRecyclerView, mVideoAdapter?.getItems(), CalculateMostVisibleItemType.TOP)
            // Four scroll listeners are added in this order: bottom paging, tracker forwarding,
            // scroll state, and the follow-up move used by smoothScrollToPosition.
            addOnScrollListener(BottomLoadListener(this, this@VideoListRecyclerView))
            // Forwards every scroll state change and every scroll step to the tracker, which then
            // picks the row to activate or deactivate through the callbacks at the top of the
            // class.
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                    mActiveCalculator?.onScrollStateChanged(mItemsPositionGetter, newState)
                }

                override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                    mActiveCalculator?.onVisibleItemsChanged(mItemsPositionGetter)
                }
            })
            addOnScrollListener(ScrollStateListener(this, this@VideoListRecyclerView))
            addOnScrollListener(MoveScrollListener(this, this@VideoListRecyclerView))
            // Only home, feed and original lists snap row by row, and topic lists scroll freely.
            // Only the home snap helper reports position changes.
            when (mRecyclerType) {
                RecyclerViewType.VIDEO_HOME -> {
                    val videoLinearSnapHelper = VideoLinearSnapHelper()
                    videoLinearSnapHelper.attachToRecyclerView(this)
                    videoLinearSnapHelper.setOnPositionChangedListener(ScrollPositionListener)
                }
                RecyclerViewType.VIDEO_FEED -> {
                    VideoLinearSnapHelper().attachToRecyclerView(this)
                }
                RecyclerViewType.VIDEO_ORIGINAL -> {
                    VideoLinearSnapHelper().attachToRecyclerView(this)
                }
                else -> {
                }
            }

        }
        val context = context
        if (context != null) {
            // When hosted by either of these two activities, the activity's nextPage variable is
            // reset to 0 while the view is set up.
            when (context) {
                is VideoOriginalActivity -> {
                    EventNames.setPageNumberVariable(context, "nextPage", 0)
                }
                is VideoTopicActivity -> {
                    EventNames.setPageNumberVariable(context, "nextPage", 0)
                }
            }
        }
    }

    /**
     * The footer is created lazily on the first showFootView call and added to the recycler once;
     * later calls only change its state.
     */
    private fun initFootView() {
        val context = context
        footView = BasePtrFootView(context)
        footView?.layoutParams = ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        findViewById<MoliveRecyclerView>(ViewIds.recyclerView)?.addFooterView(footView)
    }

    /**
     * An empty adapter gets no footer, and a null status counts as 0. For example,
     * preloadVideoList passes 2 when the page reports more data and 0 otherwise.
     */
    internal fun showFootView(status: Int?) {
        if (mVideoAdapter != null && mVideoAdapter?.getItems() != null && mVideoAdapter?.getItems()?.size == 0) {
            return
        }
        if (footView == null) {
            initFootView()
        }
        footView?.changeState(status ?: 0)
    }


    //RecyclerView滚动到指定位置，mMovePosition记录目标位置
    fun smoothScrollToPosition(mIndex: Int) {
        val recyclerView = findViewById<MoliveRecyclerView>(ViewIds.recyclerView)
                ?: return
        // Before init there is no layout manager, so nothing scrolls and mMovePosition stays
        // unchanged.
        val linearLayoutManager = mLinearLayoutManager ?: return
        mMovePosition = mIndex
        // 第一个可见位置
        val firstItem = linearLayoutManager.findFirstVisibleItemPosition()
        // 最后一个可见位置
        val lastItem = linearLayoutManager.findLastVisibleItemPosition()

        if (mIndex <= firstItem) {
            // 如果跳转位置firstItem 之前(滑出屏幕的情况)，就smoothScrollToPosition可以直接跳转
            findViewById<MoliveRecyclerView>(ViewIds.recyclerView)?.smoothScrollToPosition(mIndex)

        } else if (mIndex <= lastItem) {
            // 跳转位置在firstItem 之后，lastItem 之间（显示在当前屏幕），smoothScrollBy来滑动到指定位置
            // 子item的top值
            val top = findViewById<MoliveRecyclerView>(ViewIds.recyclerView)?.getChildAt(mIndex - firstItem)?.top ?: 0
            // Example: the first visible row is 5 and the target is 7, so child index 2 is the
            // target. Scrolling by its top brings it to the top edge of the list.
            findViewById<MoliveRecyclerView>(ViewIds.recyclerView)?.smoothScrollBy(0, top)
        } else {
            // 如果要跳转的位置在lastItem 之后，则先调用smoothScrollToPosition将要跳转的位置滚动到可见位置
            findViewById<MoliveRecyclerView>(ViewIds.recyclerView)?.smoothScrollToPosition(mIndex)
            mShouldMove = true
        }
    }

    /**
     * Requests a page for the current list type, where a null cursor asks for the first page.
     * Topic lists force-unwrap mOrderType, which only initTopicRecyclerView and
     * changeTopicListDataByType set.
     */
    internal fun loadData(cursor: String?) {
        when (mRecyclerType) {
            RecyclerViewType.VIDEO_HOME -> {
                loadOpusListData(cursor)
            }
            RecyclerViewType.VIDEO_TOPIC -> {
                loadTopicListData(cursor, mId, mOrderType!!)
            }
            RecyclerViewType.VIDEO_ORIGINAL -> {
                loadOriginalOpusListData(mId, cursor)
            }

            RecyclerViewType.VIDEO_FEED -> {
                loadFeedData(cursor)
            }

            else -> {
            }
        }
    }

    /**
     * Marks the next response as a replacement, stops whatever is playing and reloads from the
     * first page. The spinner is shown only for refreshable list types.
     */
    fun refreshData() {
        if (isRefreshEnable) {
            findViewById<SwipeRefreshLayout>(ViewIds.refreshLayout)?.isRefreshing = true
        }
        isRefreshData = true
        stopAndClearActiveItem()
        loadData(null)

    }

    /**
     * Returns null when there is no adapter or its items are not an ArrayList.
     */
    fun getListData(): ArrayList<VideoItemModel>? {
        return mVideoAdapter?.getItems() as? ArrayList<VideoItemModel>
    }

    /**
     * Every load* method follows the same rule: without network it stops the spinner and shows a
     * toast, and while a request is in flight any further call is dropped.
     */
    private fun loadOpusListData(cursor: String?) {
        if (!NetworkUtils.isNetworkAvailable()) {
            findViewById<SwipeRefreshLayout>(ViewIds.refreshLayout)?.isRefreshing = false
            ToastUtils.show(R.string.network_error)
            return
        }
        if (isLoading) {
            return
        }
        isLoading = true
        mPresenter?.loadOpusList(cursor)
    }

    private fun loadOriginalOpusListData(id: String?, cursor: String?) {
        if (!NetworkUtils.isNetworkAvailable()) {
            findViewById<SwipeRefreshLayout>(ViewIds.refreshLayout)?.isRefreshing = false
            ToastUtils.show(R.string.network_error)
            return
        }
        if (isLoading) {
            return
        }
        isLoading = true
        mPresenter?.loadOriginalOpusList(id, cursor)
    }


    private fun loadTopicListData(cursor: String?, id: String?, orderType: Int) {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.show(R.string.network_error)
            findViewById<SwipeRefreshLayout>(ViewIds.refreshLayout)?.isRefreshing = false
            return
        }
        if (isLoading) {
            return
        }
        isLoading = true
        mPresenter?.loadTopicListRequest(id, cursor, orderType)
    }

    /**
     * Unlike loadTopicListData, it neither checks nor sets isLoading, so the order can be switched
     * while a page request is running. The response replaces the list because isRefreshData is
     * set.
     */
    fun changeTopicListDataByType(cursor: String?, id: String?, orderType: Int) {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.show(R.string.network_error)
            return
        }
        isRefreshData = true
        mOrderType = orderType
        stopAndClearActiveItem()
        mPresenter?.loadTopicListRequest(id, cursor, orderType)
    }

    /**
     * Dispatches on the bundle's source type. For ONE_VIDEO the cursor is ignored and the single
     * item is requested again, and other types page by user id or search key.
     */
    fun loadFeedData(cursor: String?) {
        if (!NetworkUtils.isNetworkAvailable()) {
            findViewById<SwipeRefreshLayout>(ViewIds.refreshLayout)?.isRefreshing = false
            ToastUtils.show(R.string.network_error)
            return
        }
        if (isLoading) {
            return
        }
        isLoading = true
        mBundleModel?.fromType?.apply {
            when (this) {
                FeedType.MY_PRODUCTION -> {
                    mPresenter?.loadMyVideoList(mBundleModel?.user?.uid, cursor)
                }

                FeedType.MY_LIKE -> {
                    mPresenter?.loadLikeVideoList(mBundleModel?.user?.uid, cursor)
                }

                FeedType.SEARCH_VIDEO -> {
                    mPresenter?.loadSearchList(mBundleModel?.searchKey, cursor)
                }

                FeedType.ONE_VIDEO -> {
                    mBundleModel?.let {
                        mPresenter?.loadFeedOneVideo(it.opusId)
                    }
                }

                else -> {
                }
            }
        }
    }


    /**
     * A single-video feed is fetched from the server. Every other feed type shows the list already
     * carried in the bundle, with no request.
     */
    private fun initFeedData() {
        when (mBundleModel?.fromType) {
            FeedType.ONE_VIDEO -> {
                initFeedOneData(mBundleModel)
            }

            else -> {
                initFeedListData(mBundleModel)
            }
        }

    }

    /**
     * Shows the bundle's list directly and jumps to its saved position, or to position 0 when no
     * bundle is present.
     */
    private fun initFeedListData(bundleModel: FeedExtrasModel?) {
        mVideoAdapter?.replaceAll(bundleModel?.list)
        findViewById<MoliveRecyclerView>(ViewIds.recyclerView)?.scrollToPosition(bundleModel?.position
                ?: 0)
    }

    /**
     * Unlike loadFeedData, this first fetch neither checks nor sets isLoading.
     */
    private fun initFeedOneData(bundleModel: FeedExtrasModel?) {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.show(R.string.network_error)
            return
        }
        bundleModel?.let {
            mPresenter?.loadFeedOneVideo(it.opusId)
        }
    }

    /**
     * Called through the contract to jump to the first row and reload everything.
     */
    override fun scrollTopAndRefreshEvent() {
        findViewById<MoliveRecyclerView>(ViewIds.recyclerView)?.scrollToPosition(0)
        refreshData()
    }


    override fun setPresenter(presenter: VideoListContract.Presenter?) {
        this.mPresenter = presenter
    }

    /**
     * Every data callback first ends the loading state. After a refresh the items are replaced and
     * row selection runs again after 200 ms; otherwise the page is appended. A null model still
     * updates the footer to state 0.
     */
    override fun setOpusData(model: VideoListModel?) {
        findViewById<SwipeRefreshLayout>(ViewIds.refreshLayout)?.isRefreshing = false
        isLoading = false
        model?.apply {
            mVideoListModel = this
            if (isRefreshData) {
                isRefreshData = false
                mVideoAdapter?.replaceAll(model.list)
                activeCalculator(200)
            } else {
                addData(model.list)
            }
        }
        preloadVideoList(model)
    }


    /**
     * Same flow as setOpusData, for topic pages.
     */
    override fun setTopicListData(model: VideoListModel?) {
        findViewById<SwipeRefreshLayout>(ViewIds.refreshLayout)?.isRefreshing = false
        isLoading = false
        model?.apply {
            mVideoListModel = this
            if (isRefreshData) {
                isRefreshData = false
                mVideoAdapter?.replaceAll(model.list)
                activeCalculator(200)
            } else {
                addData(model.list)
            }
        }
        preloadVideoList(model)
    }

    /**
     * The old last row is rebound with the resize payload before the new rows are inserted,
     * because setData posts ResizeLayoutRunnable only for the last position. Example: with 10
     * items and a page of 5, row 9 is rebound and positions 10 to 14 are reported as inserted.
     */
    private fun addData(list: ArrayList<VideoItemModel>?) {
        list?.apply {
            val size = mVideoAdapter?.getItems()?.size
            if (size != null) {
                mVideoAdapter?.notifyItemChanged(size - 1, RESIZELASTITEM_PAYLOAD)
                mVideoAdapter?.addData(this)
                mVideoAdapter?.notifyItemRangeInserted(size, this.size)
            }

        }
    }


    /**
     * Unlike the other callbacks, this one preloads only when the model is non-null. If the list
     * then holds exactly one item and the bundle asks for comments, the reply dialog opens on that
     * item with the bundle's pinned comment, once per view.
     */
    override fun setFeedData(model: VideoListModel?) {
        findViewById<SwipeRefreshLayout>(ViewIds.refreshLayout)?.isRefreshing = false
        isLoading = false
        model?.apply {
            mVideoListModel = this
            if (isRefreshData) {
                isRefreshData = false
                mVideoAdapter?.replaceAll(model.list)
                activeCalculator(200)
            } else {
                addData(model.list)
            }
            preloadVideoList(model)
        }
        if (mVideoAdapter?.getItems() != null && mVideoAdapter?.getItems()?.size == 1 && !isShowCommon) {
            mBundleModel?.apply {
                if (whetherShowCommon) {
                    val replyListDialog = ReplyListDialog(mActivity)
                    replyListDialog.show()
                    replyListDialog.setVideoId(mVideoAdapter?.getItems()?.get(0)?.opusId)
                    replyListDialog.setStickComment(stickCommentId)
                    isShowCommon = true
                }

            }

        }
    }


    /**
     * Gives every row by the followed user relation 1, then rebinds all rows with the follow
     * payload so only their follow buttons change.
     */
    override fun followSuccess(toUid: String?) {
        mVideoAdapter?.getItems()?.apply {
            for (item in this) {
                if (item.user?.uid == toUid) {
                    item.user?.relation = 1
                }
            }
            mVideoAdapter?.notifyItemRangeChanged(0, this.size, FOLLOW_PAYLOAD)
        }
    }

    /**
     * Same as followSuccess but with the relation given by the event, so a later unfollow can show
     * the button again.
     */
    override fun followEvent(toUid: String?, relation: Int) {
        mVideoAdapter?.getItems()?.apply {
            for (item in this) {
                if (item.user?.uid == toUid) {
                    item.user?.relation = relation
                }
            }
            mVideoAdapter?.notifyItemRangeChanged(0, this.size, FOLLOW_PAYLOAD)
        }
    }

    /**
     * Playback is stopped and the tracker reset before the removal, then row selection runs again
     * after 500 ms on the changed list.
     */
    override fun deleteOpusSuccess(model: VideoItemModel?) {
        stopAndClearActiveItem()
        mVideoAdapter?.removeData(model)
        mVideoAdapter?.notifyDataSetChanged()
        activeCalculator(500)
    }

    /**
     * Also sets the footer state. Only non-empty source URIs are handed to the preloader, in list
     * order.
     */
    private fun preloadVideoList(model: VideoListModel?) {
        showFootView(if (model?.hasNext == true) 2 else 0)
        val list = model?.list
        if (list != null) {
            val preloadList = ArrayList<String>()
            for (video in list) {
                video.srcUri?.apply {
                    if (!TextUtils.isEmpty(this)) {
                        preloadList.add(this)
                    }
                }
            }
            mIJKMediaPreLoader.preloadVideo(preloadList)
        }
    }

    /**
     * 网络发生变化后的处理
     */
    override fun netHasChange() {
        // Acts only when a row has been activated, the player is playing and the SettingsCache
        // flag is false.
        if (currentListPosition == -1 || !mGlobalIJKPlayer.isPlaying || SettingsCache.isTopicRefreshed) {
            return
        }
        val viewHolder = getViewHolder(currentListPosition)
        viewHolder?.netChanged()
    }

    override fun onError() {
        findViewById<SwipeRefreshLayout>(ViewIds.refreshLayout)?.isRefreshing = false
        isLoading = false
    }

    /**
     * Mode 0 rows start video playback and mode 1 rows resume their GIFs. Any other mode, or a
     * position with no bound holder, is ignored.
     */
    private fun activateCurrentItem(position: Int) {
        if (mVideoAdapter?.getItem(position)?.mode == 0) {
            getViewHolder(position)?.activateCurrentItem(position)
        } else if (mVideoAdapter?.getItem(position)?.mode == 1) {
            getViewHolder(position)?.activateGifItem(position)
        }
    }

    private fun deactivateCurrentItem(position: Int) {
        if (mVideoAdapter?.getItem(position)?.mode == 0) {
            getViewHolder(position)?.deactivateCurrentItem()
        } else if (mVideoAdapter?.getItem(position)?.mode == 1) {
            getViewHolder(position)?.deactivateGifItem(position)
        }

    }


    /**
     * findViewHolderForAdapterPosition returns null when the position has no bound holder, so
     * callers must handle null.
     */
    private fun getViewHolder(position: Int): VideoAdapter.VideoItemHolder? {
        return findViewById<MoliveRecyclerView>(ViewIds.recyclerView)?.findViewHolderForAdapterPosition(position) as VideoAdapter.VideoItemHolder?
    }

    /**
     * 界面恢复时重新计算当前播放项，恢复预加载
     */
    fun onResume() {
        // Row selection runs again after 500 ms, so playback restarts on whatever row is then most
        // visible.
        isForground = true
        activeCalculator(500)
        mIJKMediaPreLoader.resumePreload()

    }

    /**
     * 界面隐藏时候暂停预加载，停止播放器
     */
    fun onPause() {
        // Stopping the active row also pauses every GIF and resets the tracker, so onResume starts
        // from a clean selection.
        isForground = false
        stopAndClearActiveItem()
        mIJKMediaPreLoader.pausePreLoad()
    }

    /**
     * 界面destroy时候取消网络请求
     */
    fun onDestroyView() {
        mIJKMediaPreLoader.cancelAllLoad()
        mPresenter?.detachView()

    }

    /**
     * Posts the shared runnable on the recycler, so nothing happens before initView has inflated
     * it.
     */
    fun activeCalculator(delay: Long) {
        findViewById<MoliveRecyclerView>(ViewIds.recyclerView)?.postDelayed(runnable, delay)
    }

    /**
     * Pauses the GIFs in every bound row through the payload, cancels a pending selection run,
     * releases the shared player and resets the tracker so the next activation starts fresh.
     */
    fun stopAndClearActiveItem() {
        mVideoAdapter?.getItems()?.apply {
            mVideoAdapter?.notifyItemRangeChanged(0, this.size, STOP_GIF)
        }
        findViewById<MoliveRecyclerView>(ViewIds.recyclerView)?.removeCallbacks(runnable)
        mGlobalIJKPlayer.release()
        mActiveCalculator?.reset()

    }

    inner class VideoAdapter : BaseRecyclerAdapter<VideoItemModel>() {
        val recyclerView: VideoListRecyclerView get() = this@VideoListRecyclerView

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_video_list, parent, false)
            return VideoItemHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val videoHolder = holder as VideoItemHolder
            videoHolder.setData(getItem(position), position)
        }

        /**
         * Only the first payload is read. An empty payload list means a full rebind through
         * setData.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position)
            } else {
                val payload = payloads[0]
                if (payload == FOLLOW_PAYLOAD) {
                    val relation = mVideoAdapter?.getItems()?.get(position)?.user?.relation ?: 0
                    // Relations 1 and 3 hide the follow button, the same rule setData uses; unlike
                    // setData, this path does not hide it for the current user.
                    if (relation == 1 || relation == 3) {
                        holder.itemView?.findViewById<TextView>(ViewIds.follow)?.visibility = View.GONE
                    } else {
                        holder.itemView?.findViewById<TextView>(ViewIds.follow)?.visibility = View.VISIBLE
                    }
                } else if (payload == RESIZELASTITEM_PAYLOAD) {
                    holder.itemView?.findViewById<ConstraintLayout>(ViewIds.itemVideoLayout)?.let { layout ->
                        val param = layout.layoutParams
                        param.width = ViewGroup.LayoutParams.MATCH_PARENT
                        param.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        layout.layoutParams = param
                    }

                } else if (payload == STOP_GIF) {
                    holder.itemView?.findViewById<NineGridLayout>(ViewIds.nineGridLayout)?.pauseGifs()
                }
            }
        }

        /**
         * VideoListView播放器及View内部逻辑
         */
        inner class VideoItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnTouchListener, IMediaPlayer.EventListener {
            override fun onSeekComplete() {

            }

            override fun onVideoSizeChanged(width: Int, height: Int, unAppliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
            }

            /**
             * Consumes every touch on the video surface. The gesture detector sees the event
             * first, and when it does not handle an up event that ends a horizontal drag, the
             * progress view applies the drag.
             */
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                val isUp = event?.action == MotionEvent.ACTION_UP
                if (!detector.onTouchEvent(event)) {
                    if (isUp && isScrollLeftOrRight) {
                        isScrollLeftOrRight = false
                        itemView.findViewById<VideoProgressView>(ViewIds.videoProgress)?.progressRefresh()
                    }
                }
                return true
            }

            /**
             * State 4 raises the play count, and from the third such report the share icon
             * switches unless the row is deleted. State 2 prepares the progress view and schedules
             * the loading runnable after 500 ms. State 3 clears every pending handler message and
             * stops the loading animation.
             */
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                if (playbackState == 4) {
                    currentItemVideoPlayedNum++
                    if (currentItemVideoPlayedNum >= 3 && !deleted) {
                        setShareIconChange(currentItemVideoPlayedNum, model?.user?.uid)
                    }
                }
                if (playbackState == 2) {
                    itemView.findViewById<VideoProgressView>(ViewIds.videoProgress)?.initProgress(mGlobalIJKPlayer)
                    mHandler.postDelayed(PlayerStateLoadingRunnable(this), 500)
                } else if (playbackState == 3) {
                    mHandler.removeCallbacksAndMessages(null)
                    itemView.findViewById<LottieAnimationView>(ViewIds.loadingAnimation)?.cancelAnimation()
                }
            }

            val adapter: VideoAdapter get() = this@VideoAdapter
            var model: VideoItemModel? = null
            private var gestureListener: VideoGestureListener
            private val detector: GestureDetector
            var isScrollLeftOrRight: Boolean = false
            /**
             * Set when the bound item is flagged deleted; it blocks the share icon change driven
             * by the play count.
             */
            var deleted: Boolean = false

            /**
             * Touches on the video texture go through the GestureDetector, and the listener's
             * callbacks turn taps, double taps and drags into holder actions.
             */
            init {
                gestureListener = VideoGestureListener(itemView)
                itemView.findViewById<ExoTextureLayout>(ViewIds.exoTextureLayout)?.setOnTouchListener(this)
                detector = GestureDetector(context, gestureListener)
                gestureListener.setVideoGestureCallBack(object : VideoGestureListener.VideoGestureCallBack {
                    override fun onDoubleClick(mPointX: Float, mPointY: Float) {
                        doubleClick(mPointX, mPointY)
                    }

                    fun showCommentWithHotComment(videoId: String?, commentId: String?) {
                        this@VideoItemHolder.showCommentWithHotComment(videoId, commentId)
                    }

                    override fun onSingleClick() {
                        if ((mGlobalIJKPlayer.isPlaying || itemView.findViewById<ImageView>(ViewIds.playBtn)?.visibility != View.VISIBLE)) {
                            // Pauses when the player is playing or the play button is not
                            // showing; otherwise (paused, play button showing) resumes.
                            pauseVideo()
                        } else {
                            resumeVideo()
                        }
                    }

                    override fun onActionDown() {
                        itemView.findViewById<VideoProgressView>(ViewIds.videoProgress)?.progressCurrentTag()
                    }

                    override fun onActionUp() {
                    }

                    // The listener reports only the direction: a leftward move is a positive distance.
                    override fun onScrollLeft() = onHorizontalScroll(1f)

                    override fun onScrollRight() = onHorizontalScroll(-1f)

                    // Marks the drag as horizontal, so onTouch finishes it on the next up event
                    // that the detector does not handle.
                    fun onHorizontalScroll(distanceX: Float) {
                        isScrollLeftOrRight = true
                        itemView.findViewById<VideoProgressView>(ViewIds.videoProgress)?.onHorizontalScroll(distanceX)
                    }
                })
            }

            /**
             * Rebinds every view of the row from the model. A null model leaves the previous
             * content in place.
             */
            fun setData(model: VideoItemModel?, position: Int) {
                if (model == null) {
                    return
                }
                this.model = model
                if (this.model!!.deleted) {
                    deleted = true
                    ToastUtils.show("作品已删除")
                }
                itemView.findViewById<ImageView>(ViewIds.photo)?.apply {
                    if (!TextUtils.isEmpty(model.user?.avatar)) {
                        ImageLoader.loadCircleUrl(context, model.user?.avatar, this)
                    }
                    setOnClickListener(ItemAvatarClickListener(this, model))
                }
                itemView.findViewById<TextView>(ViewIds.nickname)?.apply {
                    text = model.user?.nickname
                }
                itemView.findViewById<VideoDesTextView>(ViewIds.des)?.apply {
                    setVideoDetailText(model.topic?.topicName, model.name, model.topic?.isSuperTopic)
                    addVideoDesTextViewClickListener(DescriptionClickListener(this, this@VideoItemHolder, model, position))
                }
                // The last row gets a posted resize runnable. Every other row is reset to full
                // width and wrapped height, because a recycled holder may have been the last row
                // before.
                itemView.findViewById<ConstraintLayout>(ViewIds.itemVideoLayout)?.let { layout ->
                    mVideoAdapter?.getItems()?.apply {
                        if (position == this.size - 1) {
                            layout.post(ResizeLayoutRunnable(layout, this@VideoItemHolder, position))
                        } else {
                            val param = layout.layoutParams
                            param.width = ViewGroup.LayoutParams.MATCH_PARENT
                            param.height = ViewGroup.LayoutParams.WRAP_CONTENT
                            layout.layoutParams = param
                        }
                    }
                }
                itemView.findViewById<TextView>(ViewIds.commentTv)?.apply {
                    // A zero or missing comment count shows a hint string instead of 0.
                    if (model.sns?.comment ?: 0 == 0) {
                        setText(context.getText(R.string.feed_comment_icon_hint))
                    } else {
                        text = (model.sns?.comment ?: 0).toString()
                    }
                    setOnClickListener(ReplyClickListener(this, this@VideoItemHolder, model))
                }
                itemView.findViewById<TextView>(ViewIds.shareTv)?.apply {
                    // Here the item's playNum is passed as the count, so an item with playNum 3 or
                    // more starts with the highlighted share icon. With no shares, the owner sees
                    // one label and others see another.
                    setShareIconChange(model.playNum, model.user?.uid)
                    val share = model.sns?.share ?: 0
                    if (share == 0) {
                        if (AppSession.isCurrentUser(model.user?.uid)) {
                            setText("更多")
                        } else {
                            setText("分享")
                        }
                    } else {
                        text = share.toString()
                    }
                    setOnClickListener(ShareClickListener(this@VideoItemHolder, model))
                }

                itemView.findViewById<TextView>(ViewIds.likeTv)?.apply {
                    if (model.sns?.love ?: 0 == 0) {
                        text = "点赞"
                    } else {
                        text = (model.sns?.love ?: 0).toString()
                    }
                    setLikeIcon(model.isLike)
                    itemView.findViewById<LottieAnimationView>(ViewIds.likeAnimation)?.apply {
                        this.addAnimatorListener(LikeAnimationListener(this@VideoItemHolder, model))
                    }
                    setOnClickListener(LikeClickListener(this@VideoItemHolder, model))

                }
                // The hot-reply block shows only when the hot comment has non-empty content;
                // otherwise its container is hidden.
                itemView.findViewById<ImageView>(ViewIds.hotReplyTitle)?.apply {
                    if (model.hotComments != null && !StringUtils.isEmpty(model.hotComments?.content)) {
                        itemView.findViewById<ConstraintLayout>(ViewIds.hotReplyContainer)?.visibility = View.VISIBLE
                        val name = if (model.hotComments == null || model.hotComments?.user == null || model.hotComments?.user?.nickname == null) {
                            "暂无昵称"
                        } else {
                            model.hotComments?.user?.nickname
                        }
                        val replyContent = SpannableString("$name: ${model.hotComments?.content}")
                        // The spans are placed by the name length. For name "ab" and content "hi"
                        // the text is "ab: hi", the first style covers 0..2 and the second covers
                        // 3..6, so the colon at index 2 falls in neither span.
                        replyContent.setSpan(TextAppearanceSpan(this.context, R.style.style_textsize_12dp_bebebe), 0, name!!.length, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
                        replyContent.setSpan(TextAppearanceSpan(this.context, R.style.style_textsize_12dp_ffffff), name!!.length + 1, replyContent.length, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
                        itemView.findViewById<TextView>(ViewIds.hotReplyContent)?.text = replyContent
                    } else {
                        itemView.findViewById<ConstraintLayout>(ViewIds.hotReplyContainer)?.visibility = View.GONE
                    }
                    setOnClickListener(HotCommentClickListener(this@VideoItemHolder, model))
                }
                itemView.findViewById<ConstraintLayout>(ViewIds.hotReplyContainer)?.apply {
                    setOnClickListener(OpusHotCommentClickListener(this@VideoItemHolder, model))
                }

                itemView.findViewById<TextView>(ViewIds.linkFrom)?.apply {
                    this.visibility = if (!StringUtils.isEmpty(model.externalSourceInfo?.sourceUrl)) View.VISIBLE else View.GONE
                    setOnClickListener(SourceClickListener(this, model))
                }

                itemView.findViewById<TextView>(ViewIds.follow)?.apply {
                    itemView.findViewById<LottieAnimationView>(ViewIds.followAnimation)?.apply {
                        this.addAnimatorListener(FollowAnimationListener(this@VideoItemHolder, model))
                    }
                    if (model.user?.relation == 1 || model.user?.relation == 3) {
                        this.visibility = View.GONE
                    } else {
                        if (AppSession.isCurrentUser(model.user?.uid)) {
                            this.visibility = View.GONE
                        } else {
                            this.visibility = View.VISIBLE
                        }
                    }
                    setOnClickListener(FollowClickListener(this, this@VideoItemHolder, model))
                }

                itemView.findViewById<LottieAnimationView>(ViewIds.loadingAnimation)?.apply {
                    this.addAnimatorListener(LoadingAnimationListener(this@VideoItemHolder))
                }
                // Stores the visibility frame as a tag on the item view, which
                // calculateVisibilityPercent reads back for the tracker.
                itemView.findViewById<CalculateVisibilityPercentFrameLayout>(ViewIds.contentLayout)?.apply {
                    this@VideoItemHolder.itemView.setTag(R.id.feed_content_layout_tag, this)
                }
                if (this.model!!.mode == 0) {
                    itemView.findViewById<ConstraintLayout>(ViewIds.videoContent)?.visibility = View.VISIBLE
                    itemView.findViewById<ConstraintLayout>(ViewIds.picContent)?.visibility = View.GONE
                    itemView.findViewById<RelativeLayout>(ViewIds.videoLayout)?.apply {
                        // Portrait, square or unknown sizes use ratio 1 and get a square box,
                        // while landscape keeps its aspect. Example: w=1920 and h=1080 give a
                        // ratio of 1.778, so a 1080 px wide screen gets a box 607 px tall.
                        val ratio = if (model.w == 0 || model.h == 0 || model.w <= model.h) 1.0f else model.w.toFloat() / model.h.toFloat()
                        val p = this.layoutParams
                        p.width = DensityUtil.getScreenWidth()
                        val videoHeight = (p.width / ratio).toInt()

                        p.height = videoHeight
                        this.layoutParams = p
                    }
                    itemView.findViewById<ImageView>(ViewIds.videoThumbnail)?.apply {
                        ImageLoader.loadUrl(context, model.thumb, this)
                    }
                    itemView.findViewById<View>(ViewIds.cover)?.apply {
                        this.setOnClickListener(ScrollToPositionClickListener(this@VideoItemHolder, position))
                        this.visibility = if (isInstagramFeed) View.VISIBLE else View.GONE
                    }

                    itemView.findViewById<ExoTextureLayout>(ViewIds.exoTextureLayout)?.setOnClickListener(EmptyClickListener)

                    itemView.findViewById<VideoOriginalRotateAnimatorView>(ViewIds.opusAnimator)?.apply {
                        if (!TextUtils.isEmpty(model.thumb)) {
                            this.setAnimatorProfile(model.thumb!!)
                        }
                        this.setOnClickListener(VideoOriginalClickListener(this, this@VideoItemHolder, model))
                        // Hidden when originalId is the string "-1". On the original-opus list it
                        // stays visible but is not clickable.
                        this.visibility = if ("-1" == model.originalData?.originalId) {
                            View.GONE
                        } else {
                            View.VISIBLE
                        }
                        if (mRecyclerType == RecyclerViewType.VIDEO_ORIGINAL) {
                            this.isClickable = false
                        }
                    }

                    if (model.deleted) {
                        itemView.findViewById<VideoOriginalRotateAnimatorView>(ViewIds.opusAnimator).visibility = View.GONE
                    }
                } else if (this.model!!.mode == 1) {
                    itemView.findViewById<ConstraintLayout>(ViewIds.videoContent)?.visibility = View.GONE
                    itemView.findViewById<VideoOriginalRotateAnimatorView>(ViewIds.opusAnimator)?.visibility = View.GONE
                    itemView.findViewById<ConstraintLayout>(ViewIds.picContent)?.visibility = View.VISIBLE
                    itemView.findViewById<View>(ViewIds.cover)?.visibility = View.GONE
                    itemView.findViewById<NineGridLayout>(ViewIds.nineGridLayout)?.apply {
                        this.setUrlList(model.imageList)
                        this.setNineGridLayoutListener(NineGridImageListener(this, this@VideoItemHolder, model))
                    }
                    // Picture posts count a view as soon as they are bound, and video posts count
                    // one when playback is prepared in startAffirmVideo.
                    mPresenter?.incViewCount(model.opusId)
                }

            }

            private fun clearOpusAnimator() {
                itemView.findViewById<VideoOriginalRotateAnimatorView>(ViewIds.opusAnimator)?.pauseAnim()
            }

            /**
             * Toggles the like at once: the model and label change before the presenter call.
             * Unliking down to 0 shows the placeholder label instead of 0. On the feed list,
             * deleted items can be unliked but not liked. The count changes only when sns exists.
             */
            fun likeUser(model: VideoItemModel) {
                if (model.isLike) {
                    model.isLike = false
                    model.sns?.apply {
                        model.sns?.love = (model.sns?.love ?: 0) - 1
                    }
                    itemView.findViewById<TextView>(ViewIds.likeTv).text = (model.sns?.love ?: 0).toString()
                    if ((model.sns?.love ?: 0) == 0) {
                        itemView.findViewById<TextView>(ViewIds.likeTv).text = "点赞"
                    }
                    setLikeIcon(false)
                    mPresenter?.unLike(model.opusId)
                } else {
                    if (mRecyclerType == RecyclerViewType.VIDEO_FEED && model.deleted) {
                        ToastUtils.show("该视频已经删除")
                        return
                    }
                    model.isLike = true
                    model.sns?.apply {
                        model.sns?.love = (model.sns?.love ?: 0) + 1
                    }
                    itemView.findViewById<TextView>(ViewIds.likeTv).text = (model.sns?.love
                            ?: 0).toString()
                    setLikeIcon(true)
                    mPresenter?.like(model.opusId)
                    itemView.findViewById<LottieAnimationView>(ViewIds.likeAnimation)?.playAnimation()
                }
            }

            /**
             * The follow animation starts right away; the button state changes only when
             * followSuccess or followEvent rebinds the row.
             */
            fun followUser(model: VideoItemModel) {
                mPresenter?.follow(model.user?.uid)
                itemView.findViewById<LottieAnimationView>(ViewIds.followAnimation)?.playAnimation()
            }


            fun showCommentWithHotComment(videoId: String?, commentId: String?) {
                val replyListDialog = ReplyListDialog(mActivity)
                replyListDialog.show()
                replyListDialog.setVideoId(videoId)
                if (!StringUtils.isEmpty(commentId)) {
                    replyListDialog.setStickComment(commentId)
                }

            }

            /**
             * 双击触发事件
             */
            fun doubleClick(mPointX: Float, mPointY: Float) {
                // Likes right away when logged in. Otherwise DoubleClickLoginCallback keeps the
                // tap point for after the login flow.
                if (AppSession.checkLoginWithListener(mActivity, DoubleClickLoginCallback(this, mPointX, mPointY))) {
                    doubleClikeToLike(mPointX, mPointY)
                }
            }

            /**
             * 双击点赞
             */
            fun doubleClikeToLike(mPointX: Float, mPointY: Float) {
                // A double tap on a liked item only replays the animation and never unlikes.
                // Example: love 4 becomes 5 and the label shows 5.
                if (model != null && model!!.isLike) {
                    itemView.findViewById<VideoLikeView>(ViewIds.videoLikeView)?.showLikeAnim(mPointX, mPointY)
                } else {
                    if (mRecyclerType == RecyclerViewType.VIDEO_FEED && model != null && model!!.deleted) {
                        ToastUtils.show("该视频已经删除")
                        return
                    }
                    model?.isLike = true
                    model?.sns?.apply {
                        model?.sns?.love = (if (model != null && model!!.sns != null) model!!.sns!!.love else 0) + 1
                    }
                    itemView.findViewById<TextView>(ViewIds.likeTv)?.text = model?.sns?.love.toString()
                    setLikeIcon(true)
                    itemView.findViewById<VideoLikeView>(ViewIds.videoLikeView)?.showLikeAnim(mPointX, mPointY)
                    mPresenter?.like(model?.opusId)
                }
            }

            /**
             * 网络发生变化后的处理
             */
            fun netChanged() {
                // Pauses playback or just shows the play button, then on a network other than
                // Wi-Fi asks through a dialog unless the SettingsCache flag is set.
                if (mGlobalIJKPlayer.isPlaying) {
                    pauseVideo()
                } else {
                    itemView.findViewById<ImageView>(ViewIds.playBtn)?.visibility = View.VISIBLE
                }
                if (!NetworkUtils.isWifi(context) && !SettingsCache.isTopicRefreshed) {
                    val hintDialog = VideoNetHintDialog(context)
                    hintDialog.setNetAffirmAListener(NetHintDialogListener(this, hintDialog))
                    hintDialog.show()
                }
            }


            /**
             * 开始播放视频
             */
            private fun startVideo(position: Int) {

                // Playback goes on only when the SettingsCache flags allow it and the device is on
                // Wi-Fi or the refresh flag is set. Otherwise the row pauses or goes through
                // netChanged.
                if (SettingsCache.isRequestingTopic && !SettingsCache.isTopicRefreshed) {
                    pauseVideo()
                    return
                }
                if (!NetworkUtils.isWifi(context) && !SettingsCache.isTopicRefreshed) {
                    netChanged()
                    return
                }
                startAffirmVideo(position)

            }

            /**
             * The preload for this row's URI is cancelled whether or not playback started,
             * including while in the background.
             */
            fun activateCurrentItem(position: Int) {
                if (isInstagramFeed) {
                    itemView.findViewById<View>(ViewIds.cover)?.visibility = View.GONE
                }
                if (isForground) {
                    startVideo(position)
                    itemView.findViewById<VideoLineProgress>(ViewIds.videoLineProgress)?.setProgress(0)
                    itemView.findViewById<VideoLineProgress>(ViewIds.videoLineProgress)?.visibility = View.VISIBLE
                }
                if (mVideoAdapter?.getItem(position)?.srcUri?.let { !TextUtils.isEmpty(it) } == true) {
                    mIJKMediaPreLoader?.cancelLoad(Uri.parse(mVideoAdapter?.getItem(position)?.srcUri))
                }


            }

            /**
             * Releases the shared player and resets the row's cover, line progress and rotating
             * animator to their idle state.
             */
            fun deactivateCurrentItem() {
                mGlobalIJKPlayer.release()
                if (isInstagramFeed) {
                    itemView.findViewById<View>(ViewIds.cover)?.visibility = View.VISIBLE
                }
                itemView.findViewById<VideoLineProgress>(ViewIds.videoLineProgress)?.stopProgress()
                itemView.findViewById<VideoLineProgress>(ViewIds.videoLineProgress)?.setProgress(0)
                itemView.findViewById<VideoLineProgress>(ViewIds.videoLineProgress)?.visibility = View.GONE
                clearOpusAnimator()
            }

            fun activateGifItem(position: Int) {
                itemView.findViewById<NineGridLayout>(ViewIds.nineGridLayout)?.resumeGifs()

            }

            fun deactivateGifItem(position: Int) {
                itemView.findViewById<NineGridLayout>(ViewIds.nineGridLayout)?.pauseGifs()

            }

            /**
             * Resets the play count and share icon and releases any earlier session. Then, for a
             * non-empty source URI only, it registers this holder as a listener, prepares the URI,
             * binds the texture view and counts a view. With an empty URI nothing plays.
             */
            fun startAffirmVideo(position: Int) {
                itemView.findViewById<VideoOriginalRotateAnimatorView>(ViewIds.opusAnimator)?.startAnim()
                currentItemVideoPlayedNum = 0
                setShareIconChange(currentItemVideoPlayedNum, mVideoAdapter?.getItem(position)?.user?.uid)
                mGlobalIJKPlayer.release()
                if (mVideoAdapter?.getItem(position)?.srcUri?.let { !TextUtils.isEmpty(it) } == true) {
                    mGlobalIJKPlayer.setUploadMediaLog(true)
                    mGlobalIJKPlayer.addListener(this)
                    mGlobalIJKPlayer.setMediaLogVideoInfo(mVideoAdapter?.getItem(position)?.opusId, mVideoAdapter?.getItem(position)?.srcUri)
                    mGlobalIJKPlayer.prepare(Uri.parse(mVideoAdapter?.getItem(position)?.srcUri))
                    itemView.findViewById<ExoTextureLayout>(ViewIds.exoTextureLayout).acquireVideoTexture(context, mGlobalIJKPlayer)
                    itemView.findViewById<ImageView>(ViewIds.playBtn).visibility = View.GONE
                    mPresenter?.incViewCount(mVideoAdapter?.getItem(position)?.opusId)
                    itemView.findViewById<VideoLineProgress>(ViewIds.videoLineProgress)?.startProgress()
                }
            }

            /**
             * A count of 3 or more picks the highlighted icon. Below that, the owner sees the more
             * icon and everyone else sees the share icon.
             */
            private fun setShareIconChange(currentItemVideoPlayedNum: Int, uid: String?) {
                if (currentItemVideoPlayedNum >= 3) {
                    val drawable = resources.getDrawable(R.drawable.weixin_pressed)
                    itemView.findViewById<TextView>(ViewIds.shareTv)?.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                } else {
                    if (AppSession.isCurrentUser(uid)) {
                        val drawable = resources.getDrawable(R.drawable.video_list_item_more)
                        itemView.findViewById<TextView>(ViewIds.shareTv)?.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)

                    } else {
                        val drawable = resources.getDrawable(R.drawable.share_icon)
                        itemView.findViewById<TextView>(ViewIds.shareTv)?.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                    }

                }
            }

            fun pauseVideo() {
                itemView.findViewById<VideoOriginalRotateAnimatorView>(ViewIds.opusAnimator)?.pauseAnim()
                mGlobalIJKPlayer.pause()
                itemView.findViewById<ImageView>(ViewIds.playBtn)?.visibility = View.VISIBLE
            }

            fun resumeVideo() {
                // With a valid player it simply starts again. Otherwise it goes back through
                // startVideo with the holder's current position, which may pause or ask about the
                // network instead.
                if (mGlobalIJKPlayer.validPlayer()) {
                    itemView.findViewById<VideoOriginalRotateAnimatorView>(ViewIds.opusAnimator)?.resumeAnim()
                    mGlobalIJKPlayer.start()
                    itemView.findViewById<ImageView>(ViewIds.playBtn).visibility = View.GONE
                } else {
                    startVideo(position)
                    itemView.findViewById<ImageView>(ViewIds.playBtn).visibility = View.GONE
                    itemView.findViewById<VideoOriginalRotateAnimatorView>(ViewIds.opusAnimator)?.startAnim()
                }
            }


            /**
             * The like label's selected state carries the liked look, so the label and the model's
             * isLike have to be changed together.
             */
            private fun setLikeIcon(like: Boolean) {
                itemView.findViewById<TextView>(ViewIds.likeTv)?.isSelected = like
            }
        }
    }
}
