/*
 * Shows a profile screen for either the signed-in user or another user, chosen by the
 * PROFILE_USER_ID argument, with a header, counters and two pages of video lists. Every time the
 * fragment becomes visible, refreshUserData decides whose profile it is, adjusts the toolbar icons
 * and requests the profile; the response is stored in mUser, then setUserMsg fills the header and
 * setPagerInfo fills the lists and counters. The presenter, created in onCreate, handles
 * notification totals and follow or unfollow, and answers through the ContractView callbacks such
 * as refreshNotificationNum. Tab switching, the start-video hint, the follow button and the
 * collapsing-header animation all read the shared state in mUser, isOtherProfileActivity and
 * showBackBtn.
 */
package com.talvetra.molive.kuso.gui.profile.ui

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CoordinatorLayout
import android.support.v4.view.PagerAdapter
import android.support.v4.widget.SwipeRefreshLayout
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.api.bean.User
import com.talvetra.molive.kuso.api.bean.VideoItemModel
import com.talvetra.molive.kuso.api.bean.VideoListModel
import com.talvetra.molive.kuso.api.request.UserProfileRequest
import com.talvetra.molive.kuso.common.CollapsingBehaviour
import com.talvetra.molive.kuso.common.activity.BaseToolbarActivity
import com.talvetra.molive.kuso.common.fragment.BaseToolbarFragment
import com.talvetra.molive.kuso.gui.login.ui.LoginActivity
import com.talvetra.molive.kuso.gui.main.ui.AudioChangeListener
import com.talvetra.molive.kuso.gui.main.ui.MainActivity
import com.talvetra.molive.kuso.gui.notification.ui.NotificationActivity
import com.talvetra.molive.kuso.gui.profile.contract.ProfileContract
import com.talvetra.molive.kuso.gui.profile.model.NotificationMessageModel
import com.talvetra.molive.kuso.gui.profile.model.UploadListenerProfileModel
import com.talvetra.molive.kuso.gui.profile.model.UserFollowAndFansModel
import com.talvetra.molive.kuso.gui.profile.presenter.ProfilePresenter
import com.talvetra.molive.kuso.gui.profileedit.ui.ProfileEditActivity
import com.talvetra.molive.kuso.gui.setting.ui.SettingActivity
import com.talvetra.molive.kuso.gui.videolist.ui.FeedType
import com.talvetra.molive.kuso.gui.videolist.ui.VideoAudioView

import kotlin.math.abs

import unnamed.ApiCallback
import unnamed.AppSession
import unnamed.DensityUtil
import unnamed.EventNames
import unnamed.ImageLoader
import unnamed.NetworkUtils
import com.talvetra.mmutil.StringUtils
import unnamed.ToastUtils
import unnamed.ViewIds.Id.appBarLayout
import unnamed.ViewIds.Id.audioView
import unnamed.ViewIds.Id.avatarImageMyProfile
import unnamed.ViewIds.Id.backIcon
import unnamed.ViewIds.Id.behaviourLayout
import unnamed.ViewIds.Id.fansNum
import unnamed.ViewIds.Id.followNum
import unnamed.ViewIds.Id.followSelect
import unnamed.ViewIds.Id.idTextMyProfile
import unnamed.ViewIds.Id.likeNum
import unnamed.ViewIds.Id.myLikeTitle
import unnamed.ViewIds.Id.myLikeTitleLine
import unnamed.ViewIds.Id.nickNameMyProfile
import unnamed.ViewIds.Id.notificationNum
import unnamed.ViewIds.Id.notificationOrBack
import unnamed.ViewIds.Id.productionTitle
import unnamed.ViewIds.Id.productionTitleLine
import unnamed.ViewIds.Id.pullRefresh
import unnamed.ViewIds.Id.rightIcon
import unnamed.ViewIds.Id.rlySet
import unnamed.ViewIds.Id.signContainer
import unnamed.ViewIds.Id.signTextMyProfile
import unnamed.ViewIds.Id.startVideoHint
import unnamed.ViewIds.Id.viewPager

class ProfileFragment : BaseToolbarFragment(), View.OnClickListener, ProfileContract.View {



    /**
     * Set only by setStartActivityResult; setPagerInfo consumes it and resets it to false, so
     * returned feed data is applied to a single profile load.
     */
    private var isFeedActivityBack: Boolean = false

    /**
     * Feed list handed back from another screen; it is cleared after minePager takes it, so later
     * loads fall back to fetching the production list.
     */
    private var mFeedBackModel: ArrayList<VideoItemModel>? = null


    /**
     * Profile currently displayed, replaced on each successful profile response; click handlers,
     * the hint view and setFollowState read it and see null until the first response arrives.
     */
    private var mUser: User? = null

    /**
     * Filled only through setPresenter; every presenter call here is null-safe, so calls are
     * silently skipped if that registration never happened.
     */
    private var mPresenter: ProfileContract.Presenter? = null

    /**
     * Latest notification totals from refreshNotificationNum, passed unchanged to
     * NotificationActivity, so it is null if the totals have not arrived yet.
     */
    private var notificationMessageModel: NotificationMessageModel? = null

    /**
     * When true, refreshUserData keeps the back icon visible and tells the production list it
     * belongs to someone else, and the collapsing header moves the avatar sideways, whatever the
     * ownership check decides.
     */
    private var showBackBtn: Boolean = false

    /**
     * 是否是点击他人的主页进入的个人主页
     */
    private var isOtherProfileActivity: Boolean = true

    /**
     * Only stores the flag; it takes effect on the next refreshUserData, so it must be called
     * before the fragment becomes visible to affect the first load.
     */
    fun isMineProfileActivity(showBackBtn: Boolean) {
        this.showBackBtn = showBackBtn
    }

    /**
     * 自己的视频列表
     */
    private var minePager: ProfileRecycleView? = null

    /**
     * 我喜欢的视频列表
     */
    private lateinit var likePager: ProfileRecycleView

    /**
     * Page order is significant: index 0 is minePager and index 1 is likePager, which
     * showSelectTab and showHintView rely on through the pager's currentItem.
     */
    private val mSelectRecycleViews: ArrayList<ProfileRecycleView> = ArrayList()

    /**
     * Assigned in initViews.
     */
    private lateinit var mAdapter: ProfilePagerAdapter

    val up = UploadListenerProfileModel()

    var i = 1

    /**
     * Delegates to the base class, which inflates the layout returned by getLayout.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        return view
    }

    /**
     * 如果此时简介界面不是第一次加载被回显
     * 不刷新数据，保持原来的数据，此时如果有删除动作增加动作操作
     */
    fun setStartActivityResult(mFeedBackModel: ArrayList<VideoItemModel>?) {
        // Nothing is applied here; the list waits for the next successful profile response, where
        // setPagerInfo checks this flag.
        this.isFeedActivityBack = true
        this.mFeedBackModel = mFeedBackModel
    }


    /**
     * Runs on every return to visibility, so the profile is refetched each time the user comes
     * back to this screen.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        if (activity is MainActivity) {
            val mActivity = activity as MainActivity
            // Routes the host's volume up and down events to this screen's VideoAudioView; the
            // view is looked up on each event, and a missing view is simply skipped.
            mActivity.setHomeFragmentAudioChangeListener(object : AudioChangeListener {
                override fun audioUp() {
                    requireView().findViewById<VideoAudioView>(audioView)?.audioUp()
                }

                override fun audioDown() {
                    requireView().findViewById<VideoAudioView>(audioView)?.audioDown()
                }

            })
        }
        refreshUserData()
    }


    override fun getLayout() = R.layout.fragment_myinfo




    /**
     * Builds both list pages before the adapter is attached, then wires clicks, pull-to-refresh,
     * app-bar tracking and the header animation; no profile data exists yet, so the pages start
     * empty.
     */
    override fun initViews() {
        minePager = ProfileRecycleView(context)
        likePager = ProfileRecycleView(context)
        mSelectRecycleViews.add(minePager!!)
        mSelectRecycleViews.add(likePager)
        mAdapter = ProfilePagerAdapter(mSelectRecycleViews)
        this.requireView().findViewById<ProfileViewPager>(viewPager).adapter = mAdapter

        // Starts on the production tab; since mUser is still null this also hides the start-video
        // hint.
        showSelectTab(0)

        requireView().findViewById<RelativeLayout>(rlySet)?.setOnClickListener(this)
        requireView().findViewById<TextView>(myLikeTitle)?.setOnClickListener(this)
        requireView().findViewById<TextView>(followSelect)?.setOnClickListener(this)
        requireView().findViewById<ImageView>(notificationOrBack)?.setOnClickListener(this)
        requireView().findViewById<TextView>(productionTitle)?.setOnClickListener(this)
        requireView().findViewById<ImageView>(avatarImageMyProfile)?.setOnClickListener(this)
        requireView().findViewById<TextView>(likeNum)?.setOnClickListener(this)
        requireView().findViewById<TextView>(followNum)?.setOnClickListener(this)
        requireView().findViewById<TextView>(fansNum)?.setOnClickListener(this)
        requireView().findViewById<VideoAudioView>(audioView)?.setBackground(0)
        requireView().findViewById<SwipeRefreshLayout>(pullRefresh).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // The spinner is dismissed at once and the reload continues without a visible
                // indicator.
                requireView().findViewById<SwipeRefreshLayout>(pullRefresh).isRefreshing = false
                refreshUserData()
            }

        })


        requireView().findViewById<AppBarLayout>(appBarLayout).addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {

            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                // The offset is 0 when the app bar is fully expanded and negative while it
                // collapses, so pull-to-refresh only works at the top; for example an offset of
                // -120 disables refresh and shows the load-more footers on both pages.
                requireView().findViewById<SwipeRefreshLayout>(pullRefresh).isEnabled = verticalOffset >= 0
                if (verticalOffset == 0) {
                    minePager?.whetherShowLoadMore(false)
                    likePager.whetherShowLoadMore(false)
                } else {
                    minePager?.whetherShowLoadMore(true)
                    likePager.whetherShowLoadMore(true)
                }
            }
        })

        // Finishes the host only when it is a BaseToolbarActivity; with any other host the tap
        // does nothing.
        requireView().findViewById<ImageView>(backIcon)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v : View) {
                var mActivity : BaseToolbarActivity?= context as? BaseToolbarActivity
                mActivity?.finish()
            }

        })

        // Keeps both tab titles drawn above overlapping siblings.
        requireView().findViewById<TextView>(productionTitle)?.bringToFront()
        requireView().findViewById<TextView>(myLikeTitle)?.bringToFront()
        // Installs a CollapsingBehaviour on the header layout; its callback reports the dependent
        // view's offset and the maximum range, which drive the avatar animation below.
        requireView().findViewById<ConstraintLayout>(behaviourLayout)?.apply {
            var behaviour = CollapsingBehaviour()
            var params = layoutParams as CoordinatorLayout.LayoutParams
            behaviour.setOnDependentViewChangedListener(object : CollapsingBehaviour.DependentViewListener {
                override fun onDependentViewChanged(dependency: Float, maxRange: Float) {
                    // percent runs from 0 when expanded to 1 when fully collapsed; abs handles
                    // negative offsets, so dependency -50 with maxRange 100 gives 0.5.
                    var percent = abs(dependency) / maxRange
                    requireView().findViewById<ImageView>(avatarImageMyProfile)?.run {
                        // Interpolates linearly: top margin goes from 40dp to 0dp, size from 75dp
                        // to 41dp and left margin from 20dp to 59dp; at percent 0.5 that is 20dp,
                        // 57.5dp and 39.5dp, converted to pixels.
                        val margin = (DensityUtil.dp2px(40f) - DensityUtil.dp2px(40f) * percent).toInt()
                        val size = (DensityUtil.dp2px(75f) - DensityUtil.dp2px(34f) * percent).toInt()
                        val leftMargin = (DensityUtil.dp2px(20f) + DensityUtil.dp2px(39f) * percent).toInt()
                        var layoutParams = layoutParams as ConstraintLayout.LayoutParams
                        layoutParams.topMargin = margin
                        layoutParams.width = size
                        layoutParams.height = size
                        // Only others' profiles or screens with a back button move the avatar
                        // horizontally; the own-profile tab keeps its left margin.
                        if (isOtherProfileActivity || showBackBtn) {
                            layoutParams.leftMargin = leftMargin
                        }
                        setLayoutParams(layoutParams)
                        // Name, id and sign fade out with the same percent, so they are invisible
                        // once the header is fully collapsed.
                        requireView().findViewById<TextView>(nickNameMyProfile)?.setAlpha(1 - percent)
                        requireView().findViewById<TextView>(idTextMyProfile)?.setAlpha(1 - percent)
                        requireView().findViewById<LinearLayout>(signContainer)?.setAlpha(1 - percent)

                    }
                }
            })
            // Reassigning layoutParams is what hands the new behaviour to the CoordinatorLayout.
            params.behavior = behaviour
            layoutParams = params
        }

    }



    /**
     * The only place mPresenter is assigned.
     */
    override fun setPresenter(presenter: ProfileContract.Presenter) {
        this.mPresenter = presenter
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The instance is not kept here; mPresenter is only non-null on the next line if the
        // presenter passes itself to setPresenter.
        ProfilePresenter(this)
        mPresenter?.attachView()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Detaches after the base teardown so the presenter stops delivering results to this view.
        mPresenter?.detachView()
    }

    /**
     * 先初始化展示的数据，在刷新，请求数据
     */
    override fun refreshUserData() {

        // When offline the method returns before touching any views, so the screen keeps its
        // previous content and mode.
        if (!NetworkUtils.isConnected(context)) {
            ToastUtils.show(context?.getString(R.string.network_error))
            return
        }
        val id = arguments?.getString(PROFILE_USER_ID)
        // It is another user's profile only when the argument id is non-empty and differs from the
        // session uid; id "abc" with session uid "abc" shows the own profile, and with no session
        // user any non-empty id counts as another's.
        this.isOtherProfileActivity = !StringUtils.isEmpty(id) && !id.equals(AppSession.getUser()?.uid)
        // Cached list data is allowed only for the own production list.
        this.minePager?.whetherShowCacheData(!isOtherProfileActivity)
        if (isOtherProfileActivity) {
            id?.let { initOtherProfileInfo(it) }
            requireView().findViewById<TextView>(followSelect)?.visibility = View.VISIBLE
            requireView().findViewById<ImageView>(notificationOrBack)?.visibility = View.GONE
            requireView().findViewById<ImageView>(rightIcon)?.setImageDrawable(context?.getDrawable(R.drawable.profile_more_icon))
            requireView().findViewById<ImageView>(backIcon)?.visibility = View.VISIBLE

            // Records the page variable isMe as "0" here and "1" in the own-profile branch.
            EventNames.setPageStringVariable(_mActivity, "isMe", "0")
        } else {
            requireView().findViewById<TextView>(followSelect)?.visibility = View.GONE
            // initMyProfileInfo returns early when nobody is logged in, leaving the header as it
            // was.
            initMyProfileInfo(AppSession.getUser()?.uid)
            requireView().findViewById<ImageView>(notificationOrBack)?.setImageDrawable(context?.getDrawable(R.drawable.profile_message_icon))
            requireView().findViewById<ImageView>(notificationOrBack)?.visibility = View.VISIBLE
            requireView().findViewById<ImageView>(rightIcon)?.setImageDrawable(context?.getDrawable(R.drawable.setting_icon))
            requireView().findViewById<ImageView>(backIcon)?.visibility = View.GONE
            EventNames.setPageStringVariable(_mActivity, "isMe", "1")
        }
        // The showBackBtn check runs afterwards, so it overrides the ownership just passed to the
        // production list.
        this.minePager?.setIsOtherProfileActivity(isOtherProfileActivity)
        if (this.showBackBtn) {
            requireView().findViewById<ImageView>(backIcon)?.visibility = View.VISIBLE
            this.minePager?.setIsOtherProfileActivity(true)
        }
    }


    /**
     * 设置喜欢，自己创建的视频列表
     */
    private fun setPagerInfo(user: User?) {

        // A null user changes nothing; the likes page is always refreshed from the server, while
        // the production page uses returned feed data once when present.
        user?.let {
            this.likePager.setProfileUser(it, FeedType.MY_LIKE)

            mFeedBackModel?.run {
                // Returned data is used only when the flag is set and the list is non-empty; an
                // empty or stale list falls through to a normal fetch.
                if (isFeedActivityBack && !isEmpty()) {
                    minePager?.setFeedData(this)
                    isFeedActivityBack = false
                    mFeedBackModel?.clear()
                } else {
                    minePager?.setProfileUser(it, FeedType.MY_PRODUCTION)
                }
            } ?: run {
                minePager?.setProfileUser(it, FeedType.MY_PRODUCTION)
            }
        }

        // Each counter label is the string resource, a space and the number; for example 12 fans
        // gives the fans label followed by " 12".
        user?.counts?.let {

            var fansText = context?.getString(R.string.notification_fans_title) + " " + it.fans.toString()
            requireView().findViewById<TextView>(fansNum)?.setText(fansText)

            var likeText = context?.getString(R.string.my_info_like_content) + " " + it.like.toString()
            requireView().findViewById<TextView>(likeNum)?.setText(likeText)

            var followText = context?.getString(R.string.my_info_add_follow) + " " + it.follow.toString()
            requireView().findViewById<TextView>(followNum)?.setText(followText)

            // A zero count leaves the tab title's placeholder empty instead of showing "0".
            var likeOpusText = String.format(getString(R.string.profile_like_opus_title), if (it.likeOpus == 0) "" else it.likeOpus.toString())
            requireView().findViewById<TextView>(myLikeTitle)?.setText(likeOpusText)

            var myOpusText = String.format(getString(R.string.profile_my_opus_title), if (it.myOpus == 0) "" else it.myOpus.toString())
            requireView().findViewById<TextView>(productionTitle)?.setText(myOpusText)

            // Re-evaluated now that counts are known, since the hint depends on myOpus.
            showHintView()
        }

    }

    /**
     * The hint is shown only on the production tab, with counts loaded, on the own profile and
     * with myOpus equal to 0; every other case hides it.
     */
    private fun showHintView() {
        if (requireView().findViewById<ProfileViewPager>(viewPager)?.currentItem == 0) {
            if (mUser?.counts != null) {
                mUser?.counts?.apply {
                    if (myOpus == 0 && !isOtherProfileActivity) {
                        requireView().findViewById<ImageView>(startVideoHint)?.visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<ImageView>(startVideoHint)?.visibility = View.GONE
                    }
                }
            } else {
                requireView().findViewById<ImageView>(startVideoHint)?.visibility = View.GONE
            }
        } else {
            requireView().findViewById<ImageView>(startVideoHint)?.visibility = View.GONE
        }


    }

    private fun initMyProfileInfo(uid: String?) {
        if (!AppSession.isLoggedIn()) return
        // Notification totals are requested before the profile, only on the own-profile path.
        getNotificationMessage()
        UserProfileRequest(uid).tryHoldBy(this).execute(object : ApiCallback<User>() {
            override fun onSuccess(u: User?) {
                super.onSuccess(u)
                // Login is checked again because the session may end while the request is running;
                // a late response is then ignored.
                if (!AppSession.isLoggedIn()) return

                mUser = u
                // Saving to the session means later AppSession.getUser calls, including the
                // ownership check in refreshUserData, read this fresh profile.
                AppSession.saveUser(mUser)
                setUserMsg(mUser)
                setPagerInfo(mUser)
            }

            override fun onError(code: Int, message: String?) {
                super.onError(code, message)
                ToastUtils.show(message)
            }

        })
    }

    /**
     * Unlike the own-profile path there is no login check and nothing is saved to the session; the
     * follow button is set from the relation.
     */
    private fun initOtherProfileInfo(uid: String?) {

        UserProfileRequest(uid).tryHoldBy(this).execute(object : ApiCallback<User>() {
            override fun onSuccess(u: User?) {
                super.onSuccess(u)
                mUser = u
                setFollowState()
                setUserMsg(mUser)
                setPagerInfo(mUser)
            }

            override fun onError(code: Int, message: String?) {
                super.onError(code, message)
                ToastUtils.show(message)
            }
        })
    }


    private fun getNotificationMessage() {
        mPresenter?.getNotificationMessage(NotificationActivity.NOTIFICATION_TOTAL_REQUEST)
    }


    /**
     * The selected flag means the button currently offers to follow, which onClick relies on:
     * codes 1 and 3 show an unselected button with unfollow or mutual-follow text, while 0, 2 and
     * any other value offer to follow; with a null mUser nothing changes.
     */
    fun setFollowState() {
        mUser?.apply {
            // relation codes as sent by the server
            when (relation) {
                0 -> {
                    requireView().findViewById<TextView>(followSelect)?.isSelected = true
                    requireView().findViewById<TextView>(followSelect)?.text = getString(R.string.my_info_add_follow)
                }
                1 -> {
                    requireView().findViewById<TextView>(followSelect)?.isSelected = false
                    requireView().findViewById<TextView>(followSelect)?.text = getString(R.string.my_info_unfollow)
                }
                2 -> {
                    requireView().findViewById<TextView>(followSelect)?.isSelected = true
                    requireView().findViewById<TextView>(followSelect)?.text = getString(R.string.my_info_add_follow)
                }
                3 -> {
                    requireView().findViewById<TextView>(followSelect)?.isSelected = false
                    requireView().findViewById<TextView>(followSelect)?.text = getString(R.string.my_info_each_follow)
                }
                else -> {
                    requireView().findViewById<TextView>(followSelect)?.isSelected = true
                    requireView().findViewById<TextView>(followSelect)?.text = getString(R.string.my_info_add_follow)
                }
            }
            requireView().findViewById<TextView>(followSelect)?.visibility = View.VISIBLE
        }
    }

    /**
     * Each field is applied only when non-null, so missing fields keep the previous text; an empty
     * avatar falls back to the launcher icon.
     */
    private fun setUserMsg(user: User?) {
        user?.sign?.run {
            requireView().findViewById<TextView>(signTextMyProfile)?.text = this
        }
        user?.nickname?.run {
            requireView().findViewById<TextView>(nickNameMyProfile)?.text = this
        }
        user?.uid?.apply {
            requireView().findViewById<TextView>(idTextMyProfile)?.text = String.format(getString(R.string.user_info_id), this)
        }
        user?.apply {
            if (!TextUtils.isEmpty(avatar)) {
                ImageLoader.loadCircleUrl(_mActivity, this.avatar, requireView().findViewById(avatarImageMyProfile))
            } else {
                ImageLoader.loadCircleResource(_mActivity, R.mipmap.ic_launcher, requireView().findViewById<ImageView>(avatarImageMyProfile))
            }
        }
    }


    /**
     * Does nothing here; list data reaches the pages through setPagerInfo.
     */
    override fun refreshData(list: VideoListModel?) {

    }


    /**
     * An empty sign is replaced with a fixed placeholder text, and an empty avatar URL with the
     * launcher icon.
     */
    override fun updateProfile(nickName: String?, avatarUrl: String?, sign: String?) {


        if (TextUtils.isEmpty(sign)) {
            requireView().findViewById<TextView>(signTextMyProfile)?.text = "本宝宝暂时还没想到个性的签名"
        } else {
            requireView().findViewById<TextView>(signTextMyProfile)?.text = sign
        }

        requireView().findViewById<TextView>(nickNameMyProfile)?.text = nickName

        if (!TextUtils.isEmpty(avatarUrl)) {
            ImageLoader.loadCircleUrl(context, avatarUrl, requireView().findViewById<ImageView>(avatarImageMyProfile))
        } else {
            ImageLoader.loadCircleResource(context, R.mipmap.ic_launcher, requireView().findViewById<ImageView>(avatarImageMyProfile))
        }

    }

    override fun refreshFollowAndFans(model: UserFollowAndFansModel?) {

    }


    override fun refreshNotificationNum(model: NotificationMessageModel) {
        this.notificationMessageModel = model
        // Missing categories count as 0; LOVE 2, FOLLOW null, COMMENT 3 and SYSTEM 1 give 6.
        val num: Int = (model.LOVE?.count ?: 0) + (model.FOLLOW?.count ?: 0) + (model.COMMENT?.count
                ?: 0) + (model.SYSTEM?.count ?: 0)
        // The badge is hidden for a zero total or on another user's profile, but its text is still
        // updated.
        if (num == 0 || isOtherProfileActivity) {
            requireView().findViewById<TextView>(notificationNum)?.visibility = View.GONE
            requireView().findViewById<TextView>(notificationNum)?.text = num.toString()
        } else {
            requireView().findViewById<TextView>(notificationNum)?.visibility = View.VISIBLE
            requireView().findViewById<TextView>(notificationNum)?.text = num.toString()
        }
    }

    override fun gotoLogin() {
        // Resets the follow button from the stored relation before opening login, undoing the
        // immediate toggle made in onClick.
        setFollowState()
        LoginActivity.startSelf(context)
    }

    /**
     * Index 0 selects productions; any other index is treated as the likes tab.
     */
    private fun showSelectTab(index: Int) {
        if (index == 0) {
            requireView().findViewById<ProfileViewPager>(viewPager).currentItem = index
            requireView().findViewById<TextView>(myLikeTitle).isSelected = false
            requireView().findViewById<TextView>(productionTitle).isSelected = true
            requireView().findViewById<View>(productionTitleLine).visibility = View.VISIBLE
            requireView().findViewById<View>(myLikeTitleLine).visibility = View.GONE
        } else {
            requireView().findViewById<ProfileViewPager>(viewPager).currentItem = index
            requireView().findViewById<TextView>(myLikeTitle).isSelected = true
            requireView().findViewById<TextView>(productionTitle).isSelected = false
            requireView().findViewById<View>(productionTitleLine).visibility = View.GONE
            requireView().findViewById<View>(myLikeTitleLine).visibility = View.VISIBLE
        }
        showHintView()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.myLikeTitle -> {
                showSelectTab(1)
            }
            R.id.productionTitle -> {
                showSelectTab(0)
            }
            R.id.followSelect -> {
                // Blocked relations stop the tap with a message before the button is touched.
                mUser?.let {
                    // 7: this user is blocked by me
                    if (mUser?.relation == 7) {
                        ToastUtils.show(context?.getResources()?.getString(R.string.already_block_user_text))
                        return
                    }

                    // 8: this user has blocked me
                    if (mUser?.relation == 8) {
                        ToastUtils.show(context?.getResources()?.getString(R.string.other_already_block_user_text))
                        return
                    }
                }
                // The button flips before the request is sent; a selected button means follow, so
                // tapping it switches to the unfollow state and calls follow, and the reverse path
                // calls unfollow.
                if (requireView().findViewById<TextView>(followSelect).isSelected) {
                    requireView().findViewById<TextView>(followSelect).text = getString(R.string.my_info_unfollow)
                    requireView().findViewById<TextView>(followSelect).isSelected = false
                    mPresenter?.follow(mUser?.uid)
                } else {
                    requireView().findViewById<TextView>(followSelect).text = getString(R.string.my_info_add_follow)
                    requireView().findViewById<TextView>(followSelect).isSelected = true
                    mPresenter?.unfollow(mUser?.uid)
                }
            }
            // Opens settings on the own profile; on another's it shows the block dialog and
            // reloads when it closes so a changed relation is displayed.
            R.id.rlySet -> {
                if (!isOtherProfileActivity) {
                    var intent = Intent(context, SettingActivity::class.java)
                    startActivity(intent)
                } else {
                    var dialog = BlockUserDialog(context, mUser)
                    dialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
                        override fun onDismiss(dialog: DialogInterface?) {
                            refreshUserData()
                        }

                    })
                    dialog.show()
                }
            }
            // Only the own avatar opens the editor; taps on others' avatars are ignored.
            R.id.avatarImageMyProfile -> {
                if (!isOtherProfileActivity) {
                    var intent = Intent(context, ProfileEditActivity::class.java)
                    startActivity(intent)
                }
            }
            // On another user's profile this icon is hidden by refreshUserData; on the own profile
            // it opens notifications with the last known totals.
            R.id.notificationOrBack -> {
                if (isOtherProfileActivity) {
                    activity?.finish()
                } else {
                    var intent = Intent(context, NotificationActivity::class.java)
                    val bundle = Bundle()
                    bundle.putSerializable(NotificationActivity.NOTIFICATION_MODEL_KEY, notificationMessageModel)
                    intent.putExtras(bundle)
                    startActivity(intent)
                }
            }

            R.id.likeNum -> {
                // The dialog is shown before its text is set; without a loaded user it shows an
                // empty name and a count of 0.
                var blockUserDialog = ProfileLikeHintDialog(context)
                blockUserDialog.show()
                // 喜欢num 数量
                blockUserDialog.setHintText(mUser?.nickname ?: "", mUser?.counts?.like ?: 0)

            }

            R.id.followNum -> {
                // Passes the whole mUser, which may still be null, under the follow-list key.
                var intent = Intent(context, ProfileFollowActivity::class.java)
                val bundle = Bundle()
                bundle.putSerializable(FollowRecycleView.BUNDLE_FOLLOW_USER, mUser)
                intent.putExtras(bundle)
                startActivity(intent)
            }
            R.id.fansNum -> {
                // Uses the same key and user object as the follow list.
                var intent = Intent(context, ProfileFansActivity::class.java)
                val bundle = Bundle()
                bundle.putSerializable(FollowRecycleView.BUNDLE_FOLLOW_USER, mUser)
                intent.putExtras(bundle)
                startActivity(intent)
            }
        }

    }


    /**
     * Wraps a fixed list of views; each page is the view itself, added to the container on demand
     * and removed when destroyed.
     */
    inner class ProfilePagerAdapter(
            private val mViews: ArrayList<ProfileRecycleView>?
    ) : PagerAdapter() {
        override fun getCount(): Int {
            return mViews?.size ?: 0
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            if (mViews == null) {
                throw NullPointerException()
            }
            // position comes from getCount, so it stays within the list's size.
            val `object` = mViews[position]
            container.addView(`object`)
            return `object`
        }

        override fun isViewFromObject(arg0: View, arg1: Any): Boolean {
            // Identity comparison works because instantiateItem returns the page view itself.
            return arg0 === arg1
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }
    }


    companion object {
        const val PROFILE_USER_ID = "PROFILE_USER_ID"
        /**
         * The arguments contain no PROFILE_USER_ID, so a fragment from here shows the own profile
         * unless the caller adds an id to its arguments.
         */
        fun newInstance(): ProfileFragment {
            val args = Bundle()
            val fragment = ProfileFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
