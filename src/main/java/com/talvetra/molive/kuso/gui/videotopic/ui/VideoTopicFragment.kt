/*
 * Shows one topic's page: a header with the topic name, the owner's avatar, a description and a
 * participant count, above a video list filtered by the topic id passed to newInstance. onCreate
 * reads the id and builds the presenter; initViews wires every listener and calls loadTopicData,
 * and the presenter answers through setTopicData or onError, both of which stop the
 * pull-to-refresh spinner. A collapsing behaviour on the header turns the scroll offset into a
 * fraction from 0 to 1 that drives the margins, sizes and alpha of the header views and switches
 * refresh on or off. The join button first checks login, then copies the topic into SettingsCache
 * and fans out three option views with performEnterAnimation; performExitAnimation folds them
 * back. isAnimationShowing and mAnimationRunning decide which clicks and back presses take effect.
 */
package com.talvetra.molive.kuso.gui.videotopic.ui

import android.animation.Animator
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.design.widget.CoordinatorLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.api.bean.TopicData
import com.talvetra.molive.kuso.common.CollapsingBehaviour
import com.talvetra.molive.kuso.common.fragment.BaseToolbarFragment
import com.talvetra.molive.kuso.gui.base.view.tab.AnimationUtils
import com.talvetra.molive.kuso.gui.goto_.KusoGoto
import com.talvetra.molive.kuso.gui.videolist.ui.RecyclerViewType
import com.talvetra.molive.kuso.gui.videolist.ui.VideoListRecyclerView
import com.talvetra.molive.kuso.gui.videotopic.contract.VideoTopicContract
import com.talvetra.molive.kuso.gui.videotopic.presenter.VideoTopicPresenter
import com.zhihu.matisse.MimeType
import android.net.Uri
import kotlin.math.abs
import unnamed.AppSession
import unnamed.CustomPopup
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.LoginListenerHolder
import unnamed.NetworkUtils
import unnamed.SettingsCache
import unnamed.ToastUtils
import unnamed.ViewIds
import unnamed.Matisse
import unnamed.ImageResizeOption
import unnamed.GlideImageEngine
import unnamed.CaptureStrategy
import unnamed.CheckStateListener
import unnamed.OnSelectedListener

/**
 * Acts as the contract's View: the presenter built in onCreate reports back through setTopicData
 * and onError.
 */
class VideoTopicFragment : BaseToolbarFragment(), VideoTopicContract.View {
    /**
     * Built in onCreate through initPresenter and replaceable through setPresenter; every use is a
     * null-safe call, so loadTopicData sends no request while this is null.
     */
    private var mPresenter: VideoTopicContract.Presenter? = null
    /**
     * Read once from the arguments in onCreate; when null, the list is never initialised and
     * getTopicById is called with null.
     */
    private var mTopicId: String? = null
    /**
     * Last topic delivered by setTopicData, possibly null; the join button and the avatar click
     * read it, so a tap before the first answer passes null along.
     */
    private var mTopicData: TopicData? = null
    /**
     * Dimming layer behind the option menu: it fades in on enter, fades out and goes GONE on exit,
     * and tapping it closes the menu.
     */
    private var mBackgroundView: View? = null
    /**
     * Join button; it fades out and shrinks to half size while the menu opens and is restored on
     * exit.
     */
    private var mJoinTopicTv: View? = null
    /**
     * Extra close target; it fades in once the join button has faded out and is hidden at once on
     * exit.
     */
    private var mDismissAnimationView: View? = null
    /**
     * This is set when the enter animation begins and at the start of the voice option's exit, and
     * cleared when those sequences end. Click handlers read it.
     */
    private var mAnimationRunning = false
    /**
     * True from the start of performEnterAnimation until performExitAnimation begins, so it marks
     * the menu as open rather than an animation in progress; the back handler and both animation
     * methods read it.
     */
    var isAnimationShowing = false
    /**
     * The three option views fly out from one shared origin: voice to the upper left, local
     * straight up, copy link to the upper right, using the distances set in initViews.
     */
    private var mSelectVoiceView: View? = null
    private var mSelectLocalView: View? = null
    private var mSelectCopyLinkView: View? = null
    /**
     * Bounce size: after the fly-out, the view drops by this amount and then rises by half of it,
     * so it settles half of it below where the fly-out ended.
     */
    private var mSpringDistance = 0f
    /**
     * Horizontal offset of the voice and copy-link targets from the origin; the local view keeps
     * the origin's X.
     */
    private var mDistanceX = 0f
    /**
     * Upward lift shared by all three targets.
     */
    private var mDistanceY = 0f
    /**
     * Fly-out origin, set in initViews from the screen size; exits animate back here from each
     * view's current position.
     */
    private var mOriginalX = 0f
    private var mOriginalY = 0f
    /**
     * Base duration in milliseconds. The three fields below are derived from it once, at
     * construction, in declaration order: with 200 they become 100, 100 and 50, and they do not
     * follow later changes to this field.
     */
    private var mDuration = 200
    private var mChooseOpusViewVisibleDuration = mDuration / 2
    private var mDownDuration = mDuration / 2
    private var mBounceDuration = mDownDuration / 2
    /**
     * Sort-order popup, built on the first tap on orderTv and reused for every later tap.
     */
    private var mPopupWindow : CustomPopup?= null

    companion object {

        /**
         * Stores the id under the key that onCreate reads back; a null id is stored as is.
         */
        fun newInstance(topicId : String?): VideoTopicFragment {
            val args = Bundle()
            args.putString("topicId", topicId)
            val fragment = VideoTopicFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Reads the id stored by newInstance and creates the presenter before any view lookups happen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mTopicId = arguments?.getString("topicId")
        initPresenter()
    }

    private fun initPresenter() {
        mPresenter = VideoTopicPresenter(this)
    }

    override fun getLayout(): Int {
        return R.layout.fragment_video_topic
    }

    override fun initViews() {

        // The origin is dp2px(40f) left of the screen's horizontal centre, and half of dp2px(54f)
        // plus half of dp2px(106f) above the bottom edge. For example, if dp2px(40f) returns 120
        // on a 1080-wide screen, mOriginalX is 540 - 120 = 420.
        mSpringDistance = DensityUtil.dp2px(10f).toFloat()
        mDistanceX = DensityUtil.dp2px(100f).toFloat()
        mDistanceY = DensityUtil.dp2px(126f).toFloat()
        mOriginalX = DensityUtil.getScreenWidth() / 2f - DensityUtil.dp2px(40f)
        mOriginalY = DensityUtil.getScreenHeight() - DensityUtil.dp2px(54f) / 2f - DensityUtil.dp2px(106f) / 2f

        mDismissAnimationView = findViewById(R.id.dismissAnimationView)
        mSelectVoiceView = findViewById(R.id.selectVoice)
        mSelectLocalView = findViewById(R.id.selectLocal)
        mSelectCopyLinkView = findViewById(R.id.selectCopyLink)
        mBackgroundView = findViewById(R.id.backgroundView)
        mJoinTopicTv = findViewById(R.id.joinTopicTv)
        // The list is set up only when an id is present. Its final argument 1 matches the value
        // that the popularity entry of the order popup sends.
        mTopicId?.let {
            val videoRecyclerView = requireView().findViewById(ViewIds.ids.videoListRecyclerView) as VideoListRecyclerView?
            videoRecyclerView?.initTopicRecyclerView(RecyclerViewType.VIDEO_TOPIC, _mActivity, it, 1)
        }
        val backView = requireView().findViewById(ViewIds.ids.backBtn) as ImageView?
        backView?.setOnClickListener {
            // Back finishes the hosting activity outright instead of popping this fragment.
            activity?.finish()
        }

        // The behaviour is attached in code by rewriting the header's layout params, so the
        // header's parent must be a CoordinatorLayout or the cast below fails.
        val behaviourLayout = requireView().findViewById(ViewIds.ids.behaviourLayout) as ConstraintLayout?
        behaviourLayout?.let { layout ->
            val behaviour = CollapsingBehaviour()
            behaviour.setOnDependentViewChangedListener(object : CollapsingBehaviour.DependentViewListener {
                override fun onDependentViewChanged(offset: Float, range: Float) {
                    // The fraction is 0 at no offset and 1 when the offset equals the range.
                    // Truncating it gives 0 for any partial collapse, so refresh stays enabled
                    // until the offset reaches the full range, and only then is it disabled; a
                    // fraction that truncates to any other value leaves refresh as it was.
                    val offsetPercent = abs(offset) / range
                    when (offsetPercent.toInt()) {
                        0 -> {
                            val layout = requireView().findViewById(ViewIds.ids.refreshLayout) as SwipeRefreshLayout?
                            layout?.isEnabled = true
                        }
                        1 -> {
                            val layout = requireView().findViewById(ViewIds.ids.refreshLayout) as SwipeRefreshLayout?
                            layout?.isEnabled = false
                        }
                    }
                    //topicNameTv的动画
                    val topicNameTv: TextView? = requireView().findViewById(ViewIds.ids.topicNameTv)
                    topicNameTv?.let { textView ->
                        val nameTvTop = DensityUtil.dp2px(109f) - (DensityUtil.dp2px(59f) * offsetPercent)
                        val nameTvStart = DensityUtil.dp2px(15f) + (DensityUtil.dp2px(44f) * offsetPercent)
                        val lp = textView.layoutParams as ConstraintLayout.LayoutParams
                        lp.leftMargin = nameTvStart.toInt()
                        lp.topMargin = nameTvTop.toInt()
                        textView.layoutParams = lp
                        val background = textView.background
                        background.alpha = ((1 - offsetPercent) * 255).toInt()
                    }
                    //photoIv的动画
                    val photoIv: ImageView? = requireView().findViewById(ViewIds.ids.photoIv)
                    photoIv?.let { imageView ->
                        val nameTvTop = DensityUtil.dp2px(118f) - (DensityUtil.dp2px(14f) * offsetPercent)
                        val size = DensityUtil.dp2px(54f) - (DensityUtil.dp2px(14f) * offsetPercent)
                        val lp = imageView.layoutParams as ConstraintLayout.LayoutParams
                        lp.topMargin = nameTvTop.toInt()
                        lp.width = size.toInt()
                        lp.height = size.toInt()
                        imageView.layoutParams = lp
                    }
                    //desc的动画
                    val descTv: TextView? = requireView().findViewById(ViewIds.ids.descTv)
                    descTv?.let { textView ->
                        if (mDescTvTempHeight != 0) {
                            val descTvHeight = mDescTvTempHeight - (offsetPercent * mDescTvTempHeight)
                            val nameTvTop = DensityUtil.dp2px(20f) - (DensityUtil.dp2px(20f) * offsetPercent)
                            val lp = textView.layoutParams as ConstraintLayout.LayoutParams
                            lp.topMargin = nameTvTop.toInt()
                            lp.height = descTvHeight.toInt()
                            textView.layoutParams = lp
                            textView.alpha = (1 - offsetPercent)
                        }
                    }
                }
            })
            val layoutParams = layout.layoutParams as CoordinatorLayout.LayoutParams
            layoutParams.behavior = behaviour
            layout.layoutParams = layoutParams
        }
        val orderTv: TextView? = requireView().findViewById(ViewIds.ids.orderTv)
        orderTv?.let { textView ->
            val drawable = _mActivity.resources.getDrawable(R.drawable.down_arrow_icon)
            // The arrow gets explicit 18 by 18 bounds because setCompoundDrawables, unlike the
            // WithIntrinsicBounds variant, uses the drawable's current bounds as they are.
            drawable.setBounds(0, 0, DensityUtil.dp2px(18f), DensityUtil.dp2px(18f))
            textView.setCompoundDrawables(null, null, drawable, null)
            textView.setOnClickListener {
                // Built once. Its child listeners look up orderTv and the list through
                // requireView() when clicked, instead of capturing the views from this scope.
                if (mPopupWindow == null) {
                    mPopupWindow = CustomPopup.Builder(textView.context)
                        .setLayoutId(R.layout.popup_topic_order)
                        .setSize(DensityUtil.dp2px(90f), DensityUtil.dp2px(90f))
                        .setAnimationStyle(R.style.AnimDown)
                        .setAlpha(1.0f)
                        .setChildViewListener(object : CustomPopup.ChildViewListener {
                            override fun getChildView(view: View?, layoutResId: Int) {
                                // The popularity entry sends type 1 and the time entry sends type
                                // 2 to the list, each with a null first argument and the current
                                // topic id; each one also replaces the label text and closes the
                                // popup.
                                val popularTv = view?.findViewById(R.id.popularTv) as TextView?
                                popularTv?.setOnClickListener {
                                    val orderTv: TextView? = requireView().findViewById(ViewIds.ids.orderTv)
                                    orderTv?.text = "按热度"
                                    val videoRecyclerView = requireView().findViewById(ViewIds.ids.videoListRecyclerView) as VideoListRecyclerView?
                                    videoRecyclerView?.let {
                                        it.changeTopicListDataByType(null, mTopicId, 1)
                                    }
                                    mPopupWindow?.dismiss()
                                }
                                val timeTv = view?.findViewById(R.id.timeTv) as TextView?
                                timeTv?.setOnClickListener {
                                    val orderTv: TextView? = requireView().findViewById(ViewIds.ids.orderTv)
                                    orderTv?.text = "按发布时间"
                                    val videoRecyclerView = requireView().findViewById(ViewIds.ids.videoListRecyclerView) as VideoListRecyclerView?
                                    videoRecyclerView?.let {
                                        it.changeTopicListDataByType(null, mTopicId, 2)
                                    }
                                    mPopupWindow?.dismiss()
                                }
                            }
                        })
                        .setFocusable(true)
                        .build()
                }
                // Shown dp2px(10f) below the label on every tap, whether the popup was just built
                // or is being reused.
                mPopupWindow?.showAsDropDown(textView, 0, DensityUtil.dp2px(10f))
            }
        }

        // The code proceeds at once when checkLoginWithListener returns true; otherwise it relies
        // on the listener's onLoginSuccess. Both paths store the topic in SettingsCache before
        // opening the menu, and performEnterAnimation returns at once if the menu is already open,
        // so a second trigger has no effect.
        mJoinTopicTv?.setOnClickListener {
            AppSession.checkLoginWithListener(mJoinTopicTv?.context, object : LoginListenerHolder.LoginListener{
                override fun onLoginSuccess() {
                   SettingsCache.topicData = mTopicData
                   performEnterAnimation()
                }
            })?.let { boolean ->
                if (boolean) {
                    SettingsCache.topicData = mTopicData
                    performEnterAnimation()
                }
            }
        }
        // All five menu click handlers do nothing while mAnimationRunning is set, so taps during
        // the fly-out or the fold-back are dropped rather than queued.
        mBackgroundView?.setOnClickListener {
            if (!mAnimationRunning) {
                performExitAnimation()
            }
        }

        // Each option starts its target first and then calls performExitAnimation in the same tap.
        mSelectVoiceView?.setOnClickListener {
            if (!mAnimationRunning) {
                KusoGoto.startVideoResourceActivity(context)
                performExitAnimation()
            }
        }
        mSelectLocalView?.setOnClickListener {
            if (!mAnimationRunning) {
                startLocalResource()
                performExitAnimation()
            }
        }
        mSelectCopyLinkView?.setOnClickListener {
            if (!mAnimationRunning) {
                KusoGoto.startCopyLinkActivity(context)
                performExitAnimation()
            }
        }
        mDismissAnimationView?.setOnClickListener {
            if (!mAnimationRunning) {
                performExitAnimation()
            }
        }

        val photoIv: ImageView? = requireView().findViewById(ViewIds.ids.photoIv)
        // Opens the profile of the topic's owner; before setTopicData delivers data, or when the
        // topic has no user, the uid passed is null.
        photoIv?.setOnClickListener {
            photoIv.context?.let {
                KusoGoto.startOtherProfileActivity(it, mTopicData?.user?.uid)
            }
        }
        val refreshLayout: SwipeRefreshLayout? = requireView().findViewById(ViewIds.ids.refreshLayout)
        // Pull to refresh reloads both the header, through the presenter, and the video list. The
        // spinner is cleared by setTopicData, by onError or by the offline branch of
        // loadTopicData.
        refreshLayout?.setOnRefreshListener {
            refreshLayout.isRefreshing = true
            loadTopicData()
            val recyclerView: VideoListRecyclerView? = requireView().findViewById(ViewIds.ids.videoListRecyclerView)
            recyclerView?.refreshData()
        }
        // First header load, made only after every listener above is in place.
        loadTopicData()
    }

    /**
     * Lets a presenter replace the one built in onCreate; loadTopicData then sends its requests to
     * the new instance.
     */
    override fun setPresenter(presenter: VideoTopicContract.Presenter) {
        this.mPresenter = presenter
    }


    /**
     * When offline, this stops the spinner, shows a toast and skips the presenter, so neither
     * setTopicData nor onError is called for this attempt.
     */
    fun loadTopicData() {
        if (!NetworkUtils.isNetworkAvailable()) {
            val refreshLayout: SwipeRefreshLayout? = requireView().findViewById(ViewIds.ids.refreshLayout)
            refreshLayout?.isRefreshing = false
            ToastUtils.show(R.string.network_error)
            return
        }
        mPresenter?.getTopicById(mTopicId)
    }

    /**
     * Presenter callback with the loaded topic. A null topic still stops the spinner and clears
     * mTopicData, but the header keeps showing the previous values.
     */
    override fun setTopicData(topicData: TopicData?) {
        val refreshLayout: SwipeRefreshLayout? = requireView().findViewById(ViewIds.ids.refreshLayout)
        refreshLayout?.isRefreshing = false
        mTopicData = topicData
        mTopicData?.let {
            // The span covers indices 0 to 1, which is exactly the leading '#', so only that
            // character takes the accent colour and the name keeps the view's own colour.
            val style = SpannableStringBuilder("#${it.topicName}")
            style.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.text_ff10d8)),
                0,
                1,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            val topicNameTv: TextView? = requireView().findViewById(ViewIds.ids.topicNameTv)
            topicNameTv?.let { textView ->
                textView.text = style
            }
            val usedUserTv: TextView? = requireView().findViewById(ViewIds.ids.usedUserTv)
            // Shows the count followed by a fixed suffix.
            usedUserTv?.let { textView ->
                textView.text = "${it.usedUser}人参与"
            }
            val descTv: TextView? = requireView().findViewById(ViewIds.ids.descTv)
            descTv?.let { textView ->
                textView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        textView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        val descTv: TextView? = requireView().findViewById(ViewIds.ids.descTv)
                        descTv?.let { textView ->
                            mDescTvTempHeight = textView.measuredHeight
                        }
                    }
                })
                val descTv: TextView? = requireView().findViewById(ViewIds.ids.descTv)
                descTv?.text = it.desc
            }


            //更新设置其它视图信息
            val photoIv: ImageView? = requireView().findViewById(ViewIds.ids.photoIv)
            // The avatar is loaded only when both the user and the URL are present; otherwise the
            // image keeps what it showed before.
            it.user?.avatar?.let { url ->
                ImageLoader.loadCircleUrl(context, url, photoIv)
            }
            //让emptyView的高度与behaviourLayout一致
            val behaviourLayout = requireView().findViewById(ViewIds.ids.behaviourLayout) as ConstraintLayout?
            behaviourLayout?.let { layout ->
                layout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        layout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        val emptyView = requireView().findViewById(ViewIds.ids.emptyView) as View?
                        emptyView?.let {
                            emptyView.let {
                                val layoutParams = it.layoutParams as ViewGroup.LayoutParams
                                val layout = requireView().findViewById(ViewIds.ids.behaviourLayout) as ConstraintLayout?
                                layoutParams.height = layout?.measuredHeight ?: 0
                                it.layoutParams = layoutParams
                            }
                        }
                    }
                })
            }
        }
    }

    /**
     * Presenter error callback: only the spinner is stopped, and the header keeps its previous
     * content.
     */
    override fun onError() {
        val refreshLayout: SwipeRefreshLayout? = requireView().findViewById(ViewIds.ids.refreshLayout)
        refreshLayout?.isRefreshing = false
    }

    /**
     * Forwards the fragment becoming visible or hidden to the list's onResume and onPause.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        val recyclerView: VideoListRecyclerView? = requireView().findViewById(ViewIds.ids.videoListRecyclerView)
        recyclerView?.onResume()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        val recyclerView: VideoListRecyclerView? = requireView().findViewById(ViewIds.ids.videoListRecyclerView)
        recyclerView?.onPause()
    }

    /**
     * The fragment still holds its view during onDestroyView, so requireView() succeeds here after
     * super and the list is told its view is going away.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        val recyclerView: VideoListRecyclerView? = requireView().findViewById(ViewIds.ids.videoListRecyclerView)
        recyclerView?.onDestroyView()
    }

    /**
     * Clears the topic that the join button copied into SettingsCache, so it does not outlive this
     * fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        SettingsCache.topicData = null
    }

    /**
     * While the menu is open, back is always consumed: it starts the fold-back if nothing is
     * animating and is otherwise ignored. Only when the menu is closed does the default handling
     * run.
     */
    override fun onBackPressedSupport(): Boolean {
        if (isAnimationShowing) {
            if (!mAnimationRunning) {
                performExitAnimation()
            }
            return true
        } else {
            return super.onBackPressedSupport()
        }
    }

    /**
     * Laid-out description height captured in setTopicData; 0 means not yet measured and turns off
     * the description part of the collapse animation.
     */
    private var mDescTvTempHeight = 0
    /**
     * Opens the option menu. The background fades in over mDuration while the join button fades
     * out and halves in size over the shorter duration. When that fade ends, the button goes GONE
     * and the three options and the close view become visible. Each option waits one layout pass,
     * flies from the origin to its target, then settles with a scale back to 1, a drop and a rise
     * of half the drop. A second call while the menu is open returns at once.
     */
    fun performEnterAnimation() {
        if (isAnimationShowing) {
            return
        }
        isAnimationShowing = true
        // Set before any animation starts, so taps during the first fade are ignored; it is
        // cleared only by the voice option's last bounce.
        mAnimationRunning = true
        mBackgroundView?.let {
            it.visibility = View.VISIBLE
            AnimationUtils.performAlphaAnimation(mBackgroundView, 0f, 1f, mDuration, null, null)
        }
        mJoinTopicTv?.let {
            //发布按钮隐藏动画
            AnimationUtils.performAlphaAnimation(mJoinTopicTv, 1f, 0f, mChooseOpusViewVisibleDuration, null, object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator?) {

                }

                override fun onAnimationRepeat(animation: Animator?) {

                }

                override fun onAnimationEnd(animation: Animator?) {
                    animation?.removeAllListeners()
                    mJoinTopicTv?.visibility = View.GONE

                    mSelectVoiceView?.visibility = View.VISIBLE
                    // The option has just switched from GONE to VISIBLE, so its animation waits
                    // for the next global layout, when its position and size are known; the
                    // listener removes itself so the animation starts only once.
                    mSelectVoiceView?.let { view ->
                        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {
                                // The voice target is mDistanceX left of and mDistanceY above the
                                // origin; the remaining value pairs passed below all run from 0 to
                                // 1.
                                view.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                                //选择语音的进入动画
                                AnimationUtils.performAnimation(
                                    view, mOriginalX,
                                    mOriginalX - mDistanceX, mOriginalY, mOriginalY - mDistanceY,
                                    0f, 1f, 0f, 1f,
                                    0f, 1f, mDuration, null,
                                    object : Animator.AnimatorListener {
                                        override fun onAnimationRepeat(animation: Animator?) {

                                        }

                                        override fun onAnimationEnd(animation: Animator?) {
                                            // The follow-up animates scale from its current value
                                            // to 1 while the view drops by mSpringDistance over
                                            // mDownDuration; when the drop ends, it rises by half
                                            // that over mBounceDuration. With a spring of 10, the
                                            // view ends 5 below the fly-out's end point, 150 ms
                                            // (100 + 50) after the fly-out finished.
                                            animation?.removeAllListeners()
                                            //放大回弹效果
                                            AnimationUtils.performScaleAnimation(view, view.scaleX, 1f, view.scaleY, 1f, mDownDuration, null, null)
                                            AnimationUtils.performTranslateYAnimation(
                                                view, view.y, view.y + mSpringDistance, mDownDuration, null,
                                                object : Animator.AnimatorListener {
                                                    override fun onAnimationRepeat(animation: Animator?) {

                                                    }

                                                    override fun onAnimationEnd(animation: Animator?) {
                                                        animation?.removeAllListeners()
                                                        AnimationUtils.performTranslateYAnimation(
                                                            view, view.y, view.y - (mSpringDistance / 2), mBounceDuration, null,
                                                            object : Animator.AnimatorListener {
                                                                override fun onAnimationRepeat(animation: Animator?) {

                                                                }

                                                                override fun onAnimationEnd(animation: Animator?) {
                                                                    // End of the enter sequence as far as the gate is
                                                                    // concerned: with the durations set at construction,
                                                                    // this comes 200 + 100 + 50 ms after the voice
                                                                    // fly-out began, which itself waits for the 100 ms
                                                                    // button fade.
                                                                    mAnimationRunning = false
                                                                }

                                                                override fun onAnimationCancel(animation: Animator?) {

                                                                }

                                                                override fun onAnimationStart(animation: Animator?) {
                                                                }
                                                            }
                                                        )
                                                    }

                                                    override fun onAnimationCancel(animation: Animator?) {
                                                    }

                                                    override fun onAnimationStart(animation: Animator?) {
                                                    }
                                                }
                                            )
                                        }

                                        override fun onAnimationCancel(animation: Animator?) {
                                        }

                                        override fun onAnimationStart(animation: Animator?) {
                                            // Besides the gate set when the enter animation
                                            // begins, only the voice option's listeners touch
                                            // mAnimationRunning. The local and copy-link
                                            // animations use the same durations and are assumed to
                                            // finish together with it.
                                            mAnimationRunning = true
                                        }
                                    }
                                )
                            }
                        })
                    }


                    mSelectLocalView?.visibility = View.VISIBLE
                    mSelectLocalView?.let { view ->
                        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {
                                // Local goes straight up from the origin. It reaches 1.05 in the
                                // slots that voice takes to 1, so the scale step that follows
                                // visibly shrinks it back to 1.
                                view.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                                //选择本地的进入动画
                                AnimationUtils.performAnimation(
                                    view, mOriginalX,
                                    mOriginalX, mOriginalY, mOriginalY - mDistanceY,
                                    0f, 1.05f, 0f, 1.05f,
                                    0f, 1f, mDuration, null,
                                    object : Animator.AnimatorListener {
                                        override fun onAnimationRepeat(animation: Animator?) {

                                        }

                                        override fun onAnimationEnd(animation: Animator?) {
                                            animation?.removeAllListeners()
                                            //放大回弹效果
                                            AnimationUtils.performScaleAnimation(view, view.scaleX, 1f, view.scaleY, 1f, mDownDuration, null, null)
                                            AnimationUtils.performTranslateYAnimation(
                                                view, view.y, view.y + mSpringDistance, mDownDuration, null,
                                                object : Animator.AnimatorListener {
                                                    override fun onAnimationRepeat(animation: Animator?) {

                                                    }

                                                    override fun onAnimationEnd(animation: Animator?) {
                                                        animation?.removeAllListeners()
                                                        AnimationUtils.performTranslateYAnimation(
                                                            view, view.y, view.y - (mSpringDistance / 2), mBounceDuration, null, null
                                                        )
                                                    }

                                                    override fun onAnimationCancel(animation: Animator?) {
                                                    }

                                                    override fun onAnimationStart(animation: Animator?) {
                                                    }
                                                }
                                            )
                                        }

                                        override fun onAnimationCancel(animation: Animator?) {
                                        }

                                        override fun onAnimationStart(animation: Animator?) {
                                        }
                                    }
                                )
                            }
                        })
                    }

                    mSelectCopyLinkView?.visibility = View.VISIBLE
                    mSelectCopyLinkView?.let { view ->
                        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {
                                // Copy link mirrors voice on the right side, ending mDistanceX
                                // right of the origin, with the same 1.05 overshoot as local.
                                view.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                                //选择链接的进入动画
                                AnimationUtils.performAnimation(
                                    view, mOriginalX,
                                    mOriginalX + mDistanceX, mOriginalY, mOriginalY - mDistanceY,
                                    0f, 1.05f, 0f, 1.05f,
                                    0f, 1f, mDuration, null,
                                    object : Animator.AnimatorListener {
                                        override fun onAnimationRepeat(animation: Animator?) {

                                        }

                                        override fun onAnimationEnd(animation: Animator?) {
                                            animation?.removeAllListeners()
                                            //放大回弹效果
                                            AnimationUtils.performScaleAnimation(view, view.scaleX, 1f, view.scaleY, 1f, mDownDuration, null, null)
                                            AnimationUtils.performTranslateYAnimation(
                                                view, view.y, view.y + mSpringDistance, mDownDuration, null,
                                                object : Animator.AnimatorListener {
                                                    override fun onAnimationRepeat(animation: Animator?) {

                                                    }

                                                    override fun onAnimationEnd(animation: Animator?) {
                                                        animation?.removeAllListeners()
                                                        AnimationUtils.performTranslateYAnimation(
                                                            view, view.y, view.y - (mSpringDistance / 2), mBounceDuration, null, null
                                                        )

                                                    }

                                                    override fun onAnimationCancel(animation: Animator?) {
                                                    }

                                                    override fun onAnimationStart(animation: Animator?) {
                                                    }
                                                }
                                            )
                                        }

                                        override fun onAnimationCancel(animation: Animator?) {
                                        }

                                        override fun onAnimationStart(animation: Animator?) {
                                        }
                                    }
                                )
                            }
                        })
                    }

                    mDismissAnimationView?.visibility = View.VISIBLE
                    // The close view fades in over the full duration, starting only after the join
                    // button has disappeared.
                    AnimationUtils.performAlphaAnimation(mDismissAnimationView, 0f, 1f, mDuration, null, null)
                }

                override fun onAnimationCancel(animation: Animator?) {
                }
            })
            // Runs alongside the fade started just above, both over
            // mChooseOpusViewVisibleDuration; only the fade's end callback drives the rest of the
            // sequence.
            AnimationUtils.performScaleAnimation(mJoinTopicTv, 1f, 0.5f, 1f, 0.5f, mChooseOpusViewVisibleDuration, null, null)
        }
    }

    /**
     * Folds the menu. Each option animates from its current x and y, which include the bounce
     * offset, back to the origin while the other value pairs go from 1 to 0, and then goes GONE.
     * The background fades out and goes GONE, the close view disappears at once, and the join
     * button fades in and grows from half size over mDuration. This returns at once if the menu is
     * not open; it does not read mAnimationRunning itself, so each caller checks it first.
     */
    private fun performExitAnimation() {
        if (!isAnimationShowing) {
            return
        }
        // Cleared before the animations run, so a back press during the fold-back already falls
        // through to the default handling.
        isAnimationShowing = false
        mSelectVoiceView?.let {
            //选择语音的退出动画
            AnimationUtils.performAnimation(
                it, it.x, mOriginalX, it.y, mOriginalY,
                1f, 0f, 1f, 0f,
                1f, 0f, mDuration, null,
                object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {

                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        animation?.removeAllListeners()
                        mAnimationRunning = false
                        it.visibility = View.GONE
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                    }

                    override fun onAnimationStart(animation: Animator?) {
                        // Only the voice exit drives the gate, so clicks stay blocked for its
                        // mDuration and are accepted again when it ends.
                        mAnimationRunning = true
                    }
                }
            )
        }

        mSelectLocalView?.let {
            //选择本地的退出动画
            AnimationUtils.performAnimation(
                it, it.x, mOriginalX, it.y, mOriginalY,
                1f, 0f, 1f, 0f,
                1f, 0f, mDuration, null,
                object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {

                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        animation?.removeAllListeners()
                        it.visibility = View.GONE
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                    }

                    override fun onAnimationStart(animation: Animator?) {
                    }
                }
            )
        }

        mSelectCopyLinkView?.let {
            //选择链接的退出动画
            AnimationUtils.performAnimation(
                it, it.x, mOriginalX, it.y, mOriginalY,
                1f, 0f, 1f, 0f,
                1f, 0f, mDuration, null,
                object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {

                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        animation?.removeAllListeners()
                        it.visibility = View.GONE
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                    }

                    override fun onAnimationStart(animation: Animator?) {
                    }
                }
            )
        }
        mBackgroundView?.let {
            //背景退出渐变动画
            AnimationUtils.performAlphaAnimation(mBackgroundView, 1f, 0f, mDuration, null, object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator?) {
                }

                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                    animation?.removeAllListeners()
                    mBackgroundView?.visibility = View.GONE
                }

                override fun onAnimationCancel(animation: Animator?) {
                }
            })
        }
        //用来关闭的视图隐藏
        mDismissAnimationView?.visibility = View.GONE

        //发布按钮恢复正常的大小
        mJoinTopicTv?.visibility = View.VISIBLE
        // The join button is made visible first, and both animations start from alpha 0 and half
        // scale, which is the state the enter sequence left it in.
        AnimationUtils.performAlphaAnimation(mJoinTopicTv, 0f, 1f, mDuration, null, null)
        AnimationUtils.performScaleAnimation(mJoinTopicTv, 0.5f, 1f, 0.5f, 1f, mDuration, null, null)
    }

    /**
     * Opens the media picker from the host activity with all media types, numbered selection of up
     * to nine items, camera capture through the given file provider authority, and a
     * GlideImageEngine instance for images. It is launched from the local option just before the
     * menu folds back.
     */
    private fun startLocalResource() {
        Matisse.from(_mActivity)
            .choose(MimeType.ofAll(), true)
            .countable(true)
            .originalEnable(false)
            .capture(
                CaptureStrategy(true, "com.talvetra.molive.kuso.gui.videopublish.fileprovider")
            )
            .maxSelectable(9)
            .addFilter(ImageResizeOption(100, 100, 10485760))
            .gridExpectedSize(3)
            .orientation(1)
            .thumbnailScale(0.85f)
            .imageEngine(GlideImageEngine())
            .setOnSelectedListener(object : OnSelectedListener {
                override fun onSelected(
                    uriList: List<Uri>,
                    pathList: List<String>
                ) {
                }
            })
            .showSingleMediaType(true)
            .maxOriginalSize(10)
            .setOnCheckedListener(object : CheckStateListener {
                override fun onCheck(isChecked: Boolean) {
                }
            })
            .autoHideToolbarOnSingleTap(true)
            .start()
    }
}
