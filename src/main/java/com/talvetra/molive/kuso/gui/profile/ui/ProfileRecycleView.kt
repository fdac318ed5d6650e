/*
 * Shows a profile's videos, either the user's own works or liked videos, in a two-column grid that
 * pages by offset, and puts local upload items at the top of the own-works list. requestType asks
 * the presenter for a page, and the presenter answers through refreshData, which merges uploads on
 * the first page, replaces or appends adapter items and sets the footer and empty view.
 * UploadVideoManager callbacks and delete events add, update or remove upload items, which live in
 * both the adapter and uploadList. setProfileUser must run first so mType and mUser are set before
 * any request.
 */
package com.talvetra.molive.kuso.gui.profile.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.api.bean.ShareAddress
import com.talvetra.molive.kuso.api.bean.User
import com.talvetra.molive.kuso.api.bean.VideoItemModel
import com.talvetra.molive.kuso.api.bean.VideoListModel
import com.talvetra.molive.kuso.common.GridSpacingItemDecoration
import com.talvetra.molive.kuso.foundation.eventcenter.eventsubscriber.MainThreadSubscriber
import com.talvetra.molive.kuso.gui.base.MoliveRecyclerView
import com.talvetra.molive.kuso.gui.base.adapter.BaseRecyclerAdapter
import com.talvetra.molive.kuso.gui.base.empty.ListEmptyView
import com.talvetra.molive.kuso.gui.base.recycle.ProfileLastItemListener
import com.talvetra.molive.kuso.gui.base.view.BasePtrFootView
import com.talvetra.molive.kuso.gui.feed.model.FeedExtrasModel
import com.talvetra.molive.kuso.gui.feed.ui.FeedActivity
import com.talvetra.molive.kuso.gui.profile.contract.ProfileRecycleViewContract
import com.talvetra.molive.kuso.gui.profile.event.UploadFileDeleteEvent
import com.talvetra.molive.kuso.gui.profile.holder.ProfileUploadItemHolder
import com.talvetra.molive.kuso.gui.profile.holder.ProfileVideoItemHolder
import com.talvetra.molive.kuso.gui.profile.model.ProfileVideoUploadCacheUtil
import com.talvetra.molive.kuso.gui.profile.model.UploadListenerProfileModel
import com.talvetra.molive.kuso.gui.profile.presenter.ProfileRecycleViewPresenter
import com.talvetra.molive.kuso.gui.videolist.ui.FeedType
import com.talvetra.molive.kuso.gui.videopublish.upload.UploadVideoManager
import com.talvetra.molive.share.PlatformType

import java.util.concurrent.CopyOnWriteArrayList

import unnamed.AppSession
import unnamed.DensityUtil
import com.talvetra.mmutil.StringUtils
import unnamed.ViewIds

/**
 * 该类用于显示作品、喜欢列表
 */
class ProfileRecycleView : RelativeLayout, ProfileRecycleViewContract.IView, UploadVideoManager.UploadListener {
    /**
     * Created lazily by showFootView, only once the list has items.
     */
    private var footView: BasePtrFootView? = null
    var emptyView: ListEmptyView? = null
    /**
     * True on another user's profile: the empty view shows there and upload callbacks are not
     * registered.
     */
    private var isOther = false
    var mUser: User? = null
    /**
     * Only the scroll listener writes this, and only for MY_PRODUCTION lists.
     */
    @JvmField
    internal var isRecyclerScrolling = false
    @JvmField
    internal var mType: FeedType? = null
    /**
     * Paging cursor: null or empty means the pending response is the first page, so items are
     * replaced instead of appended.
     */
    @Volatile
    @JvmField
    internal var startOffset: String? = null
    /**
     * Upload items, newest first; the same objects also sit in the adapter, so removeAll and
     * removeItem can match them.
     */
    @Volatile
    private var uploadList = ArrayList<VideoItemModel>()
    /**
     * Last page received; its hasNext gates load-more in requestType.
     */
    internal var mListModel = VideoListModel()
    private var showCacheData = true
    /**
     * Keeps the cache from loading again until logout resets it.
     */
    private var isAddCacheData = false
    internal var mAdapter: MyInfoAdapter? = null
    private var mPresenter: ProfileRecycleViewPresenter? = null

    /**
     * Sets up a 2-column grid with 12dp spacing; reaching the bottom asks for the next page.
     */
    constructor(context: Context?) : super(context) {
        View.inflate(getContext(), R.layout.profile_recycle, this)
        mAdapter = MyInfoAdapter()
        mPresenter = ProfileRecycleViewPresenter(this)
        val manager = GridLayoutManager(getContext(), 2)
        findViewById<MoliveRecyclerView>(ViewIds.Id.profileRecycle)?.layoutManager = manager
        val decoration = GridSpacingItemDecoration(2, DensityUtil.dp2px(12f), true)
        findViewById<MoliveRecyclerView>(ViewIds.Id.profileRecycle)?.adapter = mAdapter
        findViewById<MoliveRecyclerView>(ViewIds.Id.profileRecycle)?.addItemDecoration(decoration)
        findViewById<MoliveRecyclerView>(ViewIds.Id.profileRecycle)?.addOnScrollListener(object : ProfileLastItemListener() {

            override fun onRecycleViewScrolling() {
                if (mType == FeedType.MY_PRODUCTION) {
                    isRecyclerScrolling = true
                }

            }

            override fun onScrollStop() {
                if (mType == FeedType.MY_PRODUCTION) {
                    isRecyclerScrolling = false
                }
            }

            override fun onScrollToBottom() {
                requestType(false)
            }

        })
    }

    /**
     * Same setup as the single-argument constructor, used when inflated from XML.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(getContext(), R.layout.profile_recycle, this)
        mAdapter = MyInfoAdapter()
        mPresenter = ProfileRecycleViewPresenter(this)
        val manager = GridLayoutManager(getContext(), 2)
        findViewById<MoliveRecyclerView>(ViewIds.Id.profileRecycle)?.layoutManager = manager
        val decoration = GridSpacingItemDecoration(2, DensityUtil.dp2px(12f), true)
        findViewById<MoliveRecyclerView>(ViewIds.Id.profileRecycle)?.adapter = mAdapter
        findViewById<MoliveRecyclerView>(ViewIds.Id.profileRecycle)?.addItemDecoration(decoration)
        findViewById<MoliveRecyclerView>(ViewIds.Id.profileRecycle)?.addOnScrollListener(object : ProfileLastItemListener() {

            override fun onRecycleViewScrolling() {
                if (mType == FeedType.MY_PRODUCTION) {
                    isRecyclerScrolling = true
                }
            }

            override fun onScrollStop() {
                if (mType == FeedType.MY_PRODUCTION) {
                    isRecyclerScrolling = false
                }
            }

            override fun onScrollToBottom() {
                requestType(false)
            }

        })
    }

    /**
     * 底部的View
     */
    private fun initFootView() {
        footView = BasePtrFootView(context)
        footView?.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Swaps in a MoliveGridLayoutManager with the same 2 columns once the footer exists.
        val manager = MoliveRecyclerView.MoliveGridLayoutManager(getContext(), 2)
        findViewById<MoliveRecyclerView>(ViewIds.Id.profileRecycle)?.layoutManager = manager
    }

    /**
     * Never adds a footer to an empty list; a null state becomes 0, and refreshData passes 1 when
     * hasNext is true, 0 when it is false and 2 for short lists.
     */
    private fun showFootView(integer: Int?) {
        if (mAdapter?.items?.size == 0) {
            return
        }
        if (footView == null) {
            initFootView()
            findViewById<MoliveRecyclerView>(ViewIds.Id.profileRecycle)?.addFooterView(footView)
        }
        footView?.changeState(integer ?: 0)
    }

    /**
     * 初始化本地缓存的数据
     */
    private fun initCacheData() {
        // Loads the logged-in account's cached upload items into uploadList for own works only, at
        // most once per login.
        if (mType != FeedType.MY_PRODUCTION) {
            return
        }
        if (!isAddCacheData && AppSession.getUser() != null) {
            val user = AppSession.getUser()
            val uploadModelList = ProfileVideoUploadCacheUtil.getCacheModel(user.accountId)
            uploadModelList?.uploadList?.let {
                uploadList.addAll(it)
            }
            isAddCacheData = true
        }
    }

    /**
     * 退出登录时清空本地上传数据
     */
    fun logout() {
        // Resetting the flag lets initCacheData load the next account's cache.
        if (mType == FeedType.MY_PRODUCTION) {
            uploadList.clear()
            isAddCacheData = false
        }
    }

    /**
     * 是否显示本地缓存的数据列表，默认是显示的
     */
    fun whetherShowCacheData(showCacheData: Boolean) {
        this.showCacheData = showCacheData
        // Turning cache display off takes the upload items out of the adapter and forgets them;
        // turning it on restores nothing.
        if (!showCacheData) {
            mAdapter?.items?.removeAll(uploadList)
            mAdapter?.notifyDataSetChanged()
            uploadList.clear()
        }
    }

    /**
     * 清理本地缓存数据
     */
    fun clearCache() {
        if (mType == FeedType.MY_PRODUCTION) {
            mAdapter?.items?.removeAll(uploadList)
            mAdapter?.notifyDataSetChanged()
            uploadList.clear()
            // Also deletes the persisted cache stored under the profile user's uid.
            ProfileVideoUploadCacheUtil.clearCache(mUser?.uid)
        }
    }

    /**
     * action:刷新数据的时候调用
     */
    override fun refreshData(mListModel: VideoListModel?) {
        // A null model skips paging entirely; only the empty-view check at the end still runs.
        mListModel?.let {
            //数据刷新时，如果已经上传完成，则移除已完成的本地缓存数据
            removeUploadData()
            // Uploads are merged only into the first page, e.g. 3 uploads plus 20 server items
            // give 23 rows with uploads at 0 to 2.
            if (startOffset.isNullOrEmpty() && mType == FeedType.MY_PRODUCTION
                    && uploadList.size != 0 && showCacheData) {
                //将正在上传的和已经完成上传的 数据 添加到列表集合当中
                mListModel.list?.addAll(0, uploadList)
            }
            //              当请求分页的数据，或者 为第一次请求返回的数据不为空
            if (mListModel.list?.size ?: 0 > 0) {
                // Replace on the first page, append on later pages.
                if (startOffset.isNullOrEmpty()) {
                    mAdapter?.replaceAll(mListModel.list)
                } else {
                    mAdapter?.addAll(mListModel.list)
                }
                showFootView(if (mListModel.hasNext) {
                    1
                } else {
                    0
                })
            } else {
                // An empty later page leaves the adapter untouched; an empty first page clears it
                // and sets footer state 2.
                if (startOffset.isNullOrEmpty()) {
                    if (mListModel.list?.size == 0) {
                        mAdapter?.clear()
                    } else {
                        mAdapter?.replaceAll(mListModel.list)
                    }
                    footView?.changeState(2)
                    if (mAdapter?.items?.size == 0) {
                        setEmptyView()
                    }
                }
            }

            //如果第一个请求回来的数据为空，就展示空view
            if (startOffset.isNullOrEmpty() && mListModel.list?.size == 0) {
                if (mAdapter?.items?.size != 0) {
                    footView?.changeState(2)
                }
                if (mAdapter?.items?.size == 0) {
                    setEmptyView()
                }

            }
            // Cursor advances only after the checks above, which read startOffset as the offset of
            // the request that produced this page.
            this@ProfileRecycleView.mListModel = mListModel
            startOffset = mListModel.nextOffset
            // Short lists force state 2, e.g. 5 items turn an earlier state 1 into 2.
            if (mAdapter?.items?.size ?: 0 < 9) {
                showFootView(2)
            }
        }
        //此处判断 如果自己的数据为0 并且本地缓存 也为 0
        if (mType == FeedType.MY_PRODUCTION && (mAdapter?.items?.size == 0 && uploadList.size == 0)) {
            if (isOther) {
                emptyView?.visibility = View.VISIBLE
            } else {
                emptyView?.visibility = View.GONE
            }
        }
    }

    /**
     * Lists of 10 or more items keep their footer; otherwise hasMore picks 0 when there is no next
     * page and 2 when there is, and hasMore false gives 2.
     */
    fun whetherShowLoadMore(hasMore : Boolean){
        //列表项超过9个时不再处理底部视图
        if(mAdapter?.items?.size ?: 0 > 9){
            return
        }
        if (hasMore){
            showFootView(if(!mListModel.hasNext) {
                0
            }else {
                2
            })
        }else{
            showFootView(2)
        }

    }

    /**
     * 传入主页用户及列表类型
     */
    fun setProfileUser(mUser: User?, type: FeedType?) {
        // A null user keeps the previous mUser; the first page is requested only if some user is
        // known.
        mUser?.let {
            this.mUser = mUser
        }
        mType = type
        initCacheData()
        if (this@ProfileRecycleView.mUser != null) {
            requestType(true)
        }
    }

    /**
     * 传入解析数据后，加到动态页里的数据集合
     */
    fun setFeedData(listModel: List<VideoItemModel>) {

        // Scrolls back to the item clicked before opening the feed, clamped to the last index (30
        // with 25 items gives 24), then clears it so this happens once.
        mAdapter?.replaceAll(listModel)
        var startFeedAtPosition = mAdapter?.startFeedAtPosition ?: -1
        if (startFeedAtPosition != -1) {
            if (startFeedAtPosition >= listModel.size) {
                startFeedAtPosition = listModel.size - 1
            }
            findViewById<MoliveRecyclerView>(ViewIds.Id.profileRecycle)?.scrollToPosition(startFeedAtPosition)
            mAdapter?.startFeedAtPosition = -1
        }
    }

    /**
     * Built once; the hint text is the likes hint for MY_LIKE and the works hint for every other
     * type.
     */
    private fun setEmptyView() {
        if (emptyView != null) {
            return
        }
        emptyView = ListEmptyView(context)
        findViewById<MoliveRecyclerView>(ViewIds.Id.profileRecycle)?.setEmptyView(emptyView)
        val manager = MoliveRecyclerView.MoliveGridLayoutManager(getContext(), 2)
        findViewById<MoliveRecyclerView>(ViewIds.Id.profileRecycle)?.layoutManager = manager
        findViewById<MoliveRecyclerView>(ViewIds.Id.profileRecycle)?.setAutoShowEmptyView(true)
        when (mType) {
            FeedType.MY_LIKE ->
                emptyView?.view?.text = context.getString(R.string.profile_like_null_hint)
            else ->
                emptyView?.view?.text = context.getString(R.string.profile_production_null_hint)
        }

    }

    /**
     * Another user's profile drops the upload listener; the empty view shows only there, and only
     * when the adapter is empty.
     */
    fun setIsOtherProfileActivity(isOther: Boolean) {
        if (isOther) {
            UploadVideoManager.getInstance()?.removeUploadListener(this)
        }
        this.isOther = isOther
        if (mAdapter?.items?.size == 0) {
            if (isOther) {
                emptyView?.visibility = View.VISIBLE
            } else {
                emptyView?.visibility = View.GONE
            }
        } else {
            emptyView?.visibility = View.GONE
        }
    }

    /**
     * Synchronized because scroll events and refresh calls both change startOffset and footer
     * state.
     */
    @Synchronized
    fun requestType(refresh: Boolean) {
        if (refresh) {
            startOffset = null
        } else {
            // With no next page, load-more stops and sets footer state 0 without a network call.
            if (!mListModel.hasNext) {
                footView?.changeState(0)
                return
            }
            footView?.changeState(1)
        }

        // Any type other than MY_LIKE, including null, loads own videos.
        when (mType) {
            FeedType.MY_LIKE -> {
                mPresenter?.getLikeVideoList(mUser?.uid, startOffset)
            }
            else -> {
                mPresenter?.getMyVideoList(mUser?.uid, startOffset)
            }
        }
    }

    override fun onShare(type: PlatformType?, address: ShareAddress?) {
    }

    override fun onRefresh() {

    }

    /**
     * A start adds a new upload row; progress, success and error only update an existing one.
     */
    override fun onStart(model: UploadListenerProfileModel?) {
        model?.let {
            addUpDataItem(model)
        }

    }

    override fun onProgress(model: UploadListenerProfileModel?) {
        model?.let {
            refreshUploadItem(model)
        }

    }

    override fun onSuccess(model: UploadListenerProfileModel?) {
        model?.let {
            refreshUploadItem(model)
        }

    }

    override fun onError(model: UploadListenerProfileModel?) {
        model?.let {
            refreshUploadItem(model)
        }

    }

    /**
     * 上传的数据放在最前面
     */
    fun addUpDataItem(uploadModel: UploadListenerProfileModel) {
        // isAddLocal is set even if the path is empty, but no row is added then.
        if (mType != FeedType.MY_PRODUCTION || !showCacheData) {
            return
        }
        uploadModel.isAddLocal = true
        if (StringUtils.isEmpty(uploadModel.path)) return
        var vh = VideoItemModel()
        // isUploadItem 1 selects ProfileUploadItemHolder in the adapter.
        vh.isUploadItem = 1
        vh.uploadModel = uploadModel
        // An empty adapter goes through addAll; otherwise the row is inserted at index 0 and the
        // whole list is refreshed.
        if (mAdapter?.items?.size == 0) {
            var arrayList = ArrayList<VideoItemModel>()
            arrayList.add(vh)
            mAdapter?.addAll(arrayList)
        } else {
            mAdapter?.items?.add(0, vh)
            mAdapter?.notifyDataSetChanged()
        }
        uploadList.add(0, vh)
    }

    @Synchronized
    internal fun deleteUploadFile(event: UploadFileDeleteEvent?) {
        if (mType != FeedType.MY_PRODUCTION || !showCacheData) {
            return
        }
        if (uploadList.size != 0) {
            for (vh in uploadList) {
                if (vh.uploadModel != null && event != null && event.model != null && event.model?.uploadModel != null) {

                    if (event?.model != null && !StringUtils.isEmpty(vh.uploadModel?.path) && !StringUtils.isEmpty(event?.model?.uploadModel?.path) && vh.uploadModel?.path == event?.model?.uploadModel?.path) {
                        mAdapter?.removeItem(event?.model)
                        uploadList.remove(event?.model)
                        break
                    }
                }
            }
        }
    }


    /**
     * After removing the row, also deletes the upload from the persisted cache under the profile
     * user's uid.
     */
    var uploadFileDeleteEvent: MainThreadSubscriber<UploadFileDeleteEvent> = object : MainThreadSubscriber<UploadFileDeleteEvent>() {
        override fun onEventMainThread(event: UploadFileDeleteEvent?) {
            deleteUploadFile(event)

            event?.let {
                event.model?.let { model ->
                    model.uploadModel?.let { uploadModel ->
                        ProfileVideoUploadCacheUtil.removeModel(uploadModel, mUser?.uid)
                    }
                }
            }
        }
    }

    /**
     * 移除上传完成的本地数据
     */
    private fun removeUploadData() {
        // Drops finished uploads from uploadList only; the adapter rows are replaced when
        // refreshData rebuilds the first page.
        if (mType != FeedType.MY_PRODUCTION || !showCacheData) {
            return
        }
        if (uploadList.isEmpty() || uploadList.size == 0) {
            return
        }
        // Iterating over a copy-on-write snapshot lets items be removed during the loop.
        var copyUploadList = CopyOnWriteArrayList(uploadList)
        for (vh in copyUploadList) {
            vh.uploadModel?.let {
                if (it.done) {
                    copyUploadList.remove(vh)
                }
            }
        }
        uploadList.clear()
        uploadList.addAll(copyUploadList)
    }

    @Synchronized
    private fun refreshUploadItem(model: UploadListenerProfileModel) {
        if (mType != FeedType.MY_PRODUCTION || !showCacheData) {
            return
        }
        var index = -1
        var arrayList = mAdapter?.items as ArrayList<VideoItemModel>
        model.isAddLocal = false
        //找到对应路径的上传信息，替换数据

        for ((position, item) in arrayList.withIndex()) {
            if (item.uploadModel != null && item.uploadModel?.path == model.path) {
                item.uploadModel = model
                uploadList[position].uploadModel = model
                index = position
            }
        }
        //如果当前用户上传的主页 不是当前登录用户的主页，移除当前item
        if (AppSession.getUser() != null && mUser?.uid != AppSession.getUser()?.accountId) {
            if (mAdapter?.items?.size ?: 0 > index && index != -1) {
                mAdapter?.removeItem(arrayList[index])
            }
            uploadList.clear()
            return
        }
        //上传失败，存储本地
        if (model.isUploadFail) {
            // Failed uploads are saved so they reappear through initCacheData.
            ProfileVideoUploadCacheUtil.addModel(model, mUser?.uid)
        }
        if (index != -1) {
            // A finished upload leaves both lists; an unfinished one just redraws its row.
            if (arrayList[index].uploadModel?.done ?: false) {
                arrayList[index]?.let {
                    uploadList.remove(it)
                    mAdapter?.removeItem(it)
                }
            } else {
                mAdapter?.notifyItemChanged(index)
            }
        }

    }

    /**
     * Listeners are registered on attach (the upload listener only on the user's own profile) and
     * removed on detach, so callbacks do not reach a detached view.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        uploadFileDeleteEvent.register()
        if (!isOther) {
            UploadVideoManager.getInstance().addUploadListener(this)
        }
        mPresenter?.attachView()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        uploadFileDeleteEvent.unregister()
        UploadVideoManager.getInstance()?.removeUploadListener(this)
        mPresenter?.detachView()
    }

    /**
     * The view type is the item's isUploadItem flag: 1 gives an upload row, anything else a video
     * row.
     */
    inner class MyInfoAdapter : BaseRecyclerAdapter<VideoItemModel>() {

        /**
         * Set on item click and used by setFeedData to scroll back, then reset to -1.
         */
        var startFeedAtPosition = -1

        override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
            return if (type == 1) {
                ProfileUploadItemHolder(context, LayoutInflater.from(parent.context).inflate(R.layout.view_home_upload_recycle_item, parent, false))
            } else {
                ProfileVideoItemHolder(context, LayoutInflater.from(parent.context).inflate(R.layout.view_home_recycle_item, parent, false))
            }
        }

        override fun getItemViewType(position: Int): Int {
            return getItem(position).isUploadItem
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (getItemViewType(position) == 1) {
                (holder as ProfileUploadItemHolder).setData(getItem(position))

            } else {
                (holder as ProfileVideoItemHolder).setData(getItem(position))?.setItemClickListener(object : HolderClickListener {
                    override fun onItemClickListener(position: Int) {
                        if (mAdapter?.items == null || mAdapter?.items?.size == 0) {
                            return
                        }
                        // Passes the full item list, position, hasNext, cursor, type and user so
                        // the feed screen can keep paging from here; it starts with request code
                        // 222.
                        val intent = Intent(getContext(), FeedActivity::class.java)
                        val bundle = Bundle()
                        val model = FeedExtrasModel()
                        model.list = mAdapter?.items as? ArrayList<VideoItemModel>
                        model.position = position
                        model.hasNext = mListModel.hasNext
                        model.fromType = mType
                        model.user = mUser
                        model.nextOffset = startOffset
                        bundle.putSerializable("FEED_MODEL_KEY", model)
                        intent.putExtras(bundle)
                        startFeedAtPosition = position
                        (context as? Activity)?.startActivityForResult(intent, 222)
                    }

                })
            }
        }
    }

    /**
     * Callback a video row uses to report the position it was clicked at.
     */
    interface HolderClickListener {
        fun onItemClickListener(position: Int)
    }
}
