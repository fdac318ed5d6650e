/*
 * Draws a bottom bar with a home tab, a profile tab and a center button. When settings allow, the
 * center button opens a popup of up to three source options that spring out of it. The init block
 * inflates the layout, computes pixel distances and the popup origin once, and wires every click.
 * The center click runs chooseOpus, which either calls performEnterAnimation or opens the video
 * resource screen directly. Option, background and dismiss clicks call performExitAnimation. Both
 * animations share isAnimationShowing, which keeps enter and exit paired, and mAnimationRunning,
 * which blocks option clicks while the voice option is moving.
 */
package com.talvetra.molive.kuso.gui.maintab.view

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.net.Uri
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.talvetra.molive.kuso.AppContext
import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.foundation.eventcenter.eventdispatcher.NotifyDispatcher
import com.talvetra.molive.kuso.gui.base.view.tab.AnimationUtils
import com.talvetra.molive.kuso.gui.goto_.KusoGoto
import com.talvetra.molive.kuso.gui.maintab.event.MainTabRefreshEvent
import com.talvetra.molive.kuso.gui.profile.model.NotificationMessageModel
import com.zhihu.matisse.MimeType

import unnamed.AppInfo
import unnamed.AppSession
import unnamed.DensityUtil
import unnamed.GlideImageEngine
import unnamed.ImageResizeOption
import unnamed.LoginListenerHolder
import unnamed.SettingsCache
import unnamed.ViewIds
import unnamed.Matisse
import unnamed.CaptureStrategy
import unnamed.CheckStateListener
import unnamed.OnSelectedListener

/**
 * JvmOverloads generates the one-, two- and three-argument constructors, so layout XML inflation
 * and code can both build the view; everything else happens in init.
 */
class BottomTabView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Holds only one listener; changeIconState calls it with 0 for home or 1 for profile.
     */
    private var mOnTabChangeListener: OnTabChangeListener? = null
    private var mChooseOpusView: View? = null
    private var mDismissAnimationView: View? = null
    private var mSelectVoiceView: View? = null
    private var mSelectLocalView: View? = null
    private var mSelectCopyLinkView: View? = null
    /**
     * Caches the last model passed to showNotificationNum, so the no-argument overload can redraw
     * the badge after a tab change or after the upload-fail icon is hidden.
     */
    private var mNotificationModel: NotificationMessageModel? = null
    private var mBackgroundView: View? = null
    // 是否处于动画展示状态
    var isAnimationShowing: Boolean = false
    // 动画执行中
    private var mAnimationRunning: Boolean = false
    // 动画移动的距离
    private var mDistanceX: Float = 0.toFloat()
    /**
     * Vertical rise of every popup option above the origin, set in init as 126dp in pixels.
     */
    private var mDistanceY: Float = 0.toFloat()
    /**
     * Starting X of every option: half the screen width minus 30dp. For example, if dp2px(30f)
     * returns 90 on a 1080px-wide screen, the result is 540 - 90 = 450.
     */
    private var mOriginalX: Float = 0.toFloat()
    /**
     * Starting Y: screen height minus half of 54dp minus half of 106dp. For example, if those
     * convert to 162 and 318 on a 1920px-high screen, the result is 1920 - 81 - 159 = 1680.
     */
    private var mOriginalY: Float = 0.toFloat()
    // 弹簧距离
    private var mSpringDistance: Float = 0.toFloat()
    /**
     * Duration for the background fade, each option's pop-out and the whole exit animation.
     */
    private var mDuration = 200
    // 底部两个tab渐隐动画的时长
    private val mTabDuration = 50
    // 中间c位隐藏的时间
    private val mChooseOpusViewVisibleDuration = 100
    /**
     * Duration of the settle step after an option pops out, where it scales back to 1 and drops by
     * mSpringDistance.
     */
    private var mDownDuration = 100
    /**
     * Duration of the final rebound, which lifts the option back up by half of mSpringDistance.
     */
    private var mBounceDuration = 50

    /**
     * Replaces any earlier listener, since only one is kept.
     */
    fun setOnTabChangeListener(onTabChangeListener: OnTabChangeListener) {
        mOnTabChangeListener = onTabChangeListener
    }

    init {
        LayoutInflater.from(getContext()).inflate(R.layout.view_bottom_tab, this)

        // These pixel values are computed once, at construction time. mDistanceX can later be
        // lowered to 60dp by chooseOpus, and nothing here sets it back.
        mSpringDistance = DensityUtil.dp2px(10f).toFloat()
        mDistanceX = DensityUtil.dp2px(100f).toFloat()
        mDistanceY = DensityUtil.dp2px(126f).toFloat()
        mOriginalX = DensityUtil.getScreenWidth() / 2f - DensityUtil.dp2px(30f)
        mOriginalY = DensityUtil.getScreenHeight() - DensityUtil.dp2px(54f) / 2f - DensityUtil.dp2px(106f) / 2f

        mChooseOpusView = findViewById(R.id.chooseOpus)
        mDismissAnimationView = findViewById(R.id.dismissAnimationView)
        mSelectVoiceView = findViewById(R.id.selectVoice)
        mSelectLocalView = findViewById(R.id.selectLocal)
        mSelectCopyLinkView = findViewById(R.id.selectCopyLink)
        mBackgroundView = findViewById(R.id.backgroundView)

        // The home tab starts selected. Tapping it while already selected asks the feed to refresh
        // instead of switching tabs.
        findViewById<TextView>(ViewIds.homeTab)?.apply {
            isSelected = true
            setOnClickListener {
                // Inside apply, this is the home TextView itself, and View.findViewById returns
                // the view when its own id matches, so this reads the tab's own selected state.
                if (this.findViewById<TextView>(ViewIds.homeTab)?.isSelected == true) {
                    scrollToTopAndRefresh()
                } else {
                    changeTab(0)
                }
            }
        }

        findViewById<ConstraintLayout>(ViewIds.profileTab)?.apply {
            setOnClickListener {
                // If the call returns true, the tab switches at once. Otherwise the switch waits
                // for the listener's onLoginSuccess callback.
                if (AppSession.checkLoginWithListener(this@BottomTabView.context, object : LoginListenerHolder.LoginListener {
                            override fun onLoginSuccess() {
                                changeTab(1)
                            }
                        })) {
                    changeTab(1)
                }
            }
        }

        // The popup is only reachable when checkLogin returns true.
        mChooseOpusView?.setOnClickListener {
            if (AppSession.checkLogin(context)) {
                chooseOpus()
            }
        }

        // The dismiss view, the background and every option ignore taps while mAnimationRunning is
        // set, so an exit cannot start in the middle of the voice option's pop-and-bounce chain.
        mDismissAnimationView?.setOnClickListener {
            if (!mAnimationRunning) {
                performExitAnimation()
            }
        }

        // Tapping the upload-fail icon goes through showUploadFailIcon(false), so the notification
        // badge is redrawn from the cached model.
        findViewById<ImageView>(ViewIds.uploadFailIcon)?.setOnClickListener { showUploadFailIcon(false) }

        mBackgroundView?.setOnClickListener {
            if (!mAnimationRunning) {
                performExitAnimation()
            }
        }

        // Each option starts its screen first, then collapses the popup. Both steps are skipped
        // together while mAnimationRunning is set.
        mSelectVoiceView?.setOnClickListener {
            if (!mAnimationRunning) {
                KusoGoto.startVideoResourceActivity(context)
                performExitAnimation()
            }
        }

        mSelectLocalView?.setOnClickListener {
            if (!mAnimationRunning) {
                // startLocalResource casts the view's context to Activity.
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
    }

    /**
     * If either feature flag is 0, the horizontal spread narrows to 60dp. For example, transport 1
     * and uploadImg 0 puts voice 60dp left and copy link 60dp right. With both flags 1, mDistanceX
     * keeps its current value. If sysSetting is null, no comparison matches, so the video resource
     * screen opens directly.
     */
    private fun chooseOpus() {
        if (SettingsCache.sysSetting?.transport == 0) {
            mDistanceX = DensityUtil.dp2px(60f).toFloat()
        } else if (SettingsCache.sysSetting?.uploadImg == 0) {
            mDistanceX = DensityUtil.dp2px(60f).toFloat()
        }
        if (SettingsCache.sysSetting?.uploadImg == 1 || SettingsCache.sysSetting?.transport == 1) {
            // 展示弹层
            performEnterAnimation()
        } else {
            // 跳过图标选择的弹层直接开启到作品选择
            KusoGoto.startVideoResourceActivity(context)
            return
        }
    }

    /**
     * 滚信feed区域并刷新
     */
    fun scrollToTopAndRefresh() {
        // Only dispatches an event; the scrolling and refreshing are done by whatever handles
        // MainTabRefreshEvent.
        NotifyDispatcher.dispatch(MainTabRefreshEvent())
    }

    /**
     * Redraws the badge from the cached model, for example after changeTab or after the
     * upload-fail icon is hidden.
     */
    private fun showNotificationNum() {
        showNotificationNum(mNotificationModel)
    }

    /**
     * The model is stored before any check, so a call suppressed now can still be replayed later.
     * A null model is stored and leaves the badge and app icon count unchanged.
     */
    fun showNotificationNum(model: NotificationMessageModel?) {
        mNotificationModel = model
        model?.let {
            //如果上传失败引导icon显示，就不展示通知数量
            if (findViewById<ImageView>(ViewIds.uploadFailIcon)?.visibility == View.VISIBLE) {
                return
            }
            // Missing categories count as 0. For example, LOVE 2, FOLLOW null, COMMENT 3 and
            // SYSTEM 0 give 5.
            val totalNum = (it.LOVE?.count ?: 0) + (it.FOLLOW?.count ?: 0) + (it.COMMENT?.count ?: 0) + (it.SYSTEM?.count ?: 0)
            if (totalNum != 0) {
                findViewById<TextView>(ViewIds.profileNotificationNum)?.visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.profileNotificationNum)?.text = totalNum.toString()
            } else {
                findViewById<TextView>(ViewIds.profileNotificationNum)?.visibility = View.GONE
                findViewById<TextView>(ViewIds.profileNotificationNum)?.text = totalNum.toString()
            }

            // The launcher badge is set even when the total is 0.
            AppInfo.setBadgeNumber(AppContext.getInstance().application, totalNum)
        }
    }

    /**
     * Showing the fail icon hides the badge. Hiding the icon replays the cached model, which may
     * show the badge again.
     */
    fun showUploadFailIcon(show: Boolean) {
        if (show) {
            findViewById<ImageView>(ViewIds.uploadFailIcon)?.visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.profileNotificationNum)?.visibility = View.GONE
        } else {
            findViewById<ImageView>(ViewIds.uploadFailIcon)?.visibility = View.GONE
            showNotificationNum()
        }
    }

    /**
     * Hides only the badge view. The cached model and the launcher badge count stay as they are.
     */
    fun setProfileNotificationNumGone() {
        findViewById<TextView>(ViewIds.profileNotificationNum)?.visibility = View.GONE
    }

    /**
     * Selection comes first, then the badge redraw from the cached model.
     */
    fun changeTab(index: Int) {
        changeIconState(index)
        showNotificationNum()
    }

    /**
     * Unlike showUploadFailIcon(false), this hides the icon without redrawing the badge.
     */
    fun uploadFailIconGone() {
        findViewById<ImageView>(ViewIds.uploadFailIcon)?.visibility = View.GONE
    }

    /**
     * Both tab states are cleared first. An index other than 0 or 1 leaves both unselected and
     * fires no callback. The profile selection is set on profileTabIcon, not on the clickable
     * profileTab container.
     */
    private fun changeIconState(index: Int) {
        findViewById<TextView>(ViewIds.homeTab)?.isSelected = false
        findViewById<TextView>(ViewIds.profileTabIcon)?.isSelected = false
        when (index) {
            0 -> {
                findViewById<TextView>(ViewIds.homeTab)?.isSelected = true
                mOnTabChangeListener?.onTabChange(0)
            }
            1 -> {
                findViewById<TextView>(ViewIds.profileTabIcon)?.isSelected = true
                mOnTabChangeListener?.onTabChange(1)
            }
        }
    }

    /**
     * 执行进入动画
     * 1.此期间不允许点击
     * 2.底部tab和中间c位渐隐并缩小
     * 3.各选项从中间c位弹出，并带有回弹效果
     */
    private fun performEnterAnimation() {
        // Repeated center taps while the popup is open do nothing, because only
        // performExitAnimation clears this flag.
        if (isAnimationShowing) {
            return
        }
        isAnimationShowing = true
        // The dimmed background fades in over mDuration, in parallel with everything below.
        mBackgroundView?.let {
            it.visibility = View.VISIBLE
            AnimationUtils.performAlphaAnimation(mBackgroundView, 0f, 1f, mDuration, null, null)
        }
        // Each tab fades out and shrinks to half over mTabDuration, then becomes GONE when its
        // fade ends.
        findViewById<TextView>(ViewIds.homeTab)?.let {
            AnimationUtils.performAlphaAnimation(it, 1f, 0f, mTabDuration, null, object : Animator.AnimatorListener {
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
            })
            AnimationUtils.performScaleAnimation(it, 1f, 0.5f, 1f, 0.5f, mTabDuration, null, null)
        }
        findViewById<ConstraintLayout>(ViewIds.profileTab)?.let {
            AnimationUtils.performAlphaAnimation(it, 1f, 0f, mTabDuration, null, object : Animator.AnimatorListener {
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
            })
            AnimationUtils.performScaleAnimation(it, 1f, 0.5f, 1f, 0.5f, mTabDuration, null, null)
        }
        // The center button fades and shrinks over 100ms. Every option animation is started from
        // the end of this fade, so the options appear only after the button is gone.
        mChooseOpusView?.let {
            AnimationUtils.performAlphaAnimation(it, 1f, 0f, mChooseOpusViewVisibleDuration, null, object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {

                }

                override fun onAnimationEnd(animation: Animator?) {
                    animation?.removeAllListeners()
                    // If an exit ran during the 100ms fade, the popup is cancelled. The button's
                    // scale and alpha are reset in a posted task that checks the flag again, so a
                    // new enter started before the task runs is not undone.
                    if (!isAnimationShowing) {
                        mChooseOpusView?.post {
                            if (!isAnimationShowing) {
                                mChooseOpusView?.scaleX = 1f
                                mChooseOpusView?.scaleY = 1f
                                mChooseOpusView?.alpha = 1f
                            }
                        }
                        return
                    }
                    // The center button is hidden and the voice option is always shown. The other
                    // two options depend on their flags.
                    mChooseOpusView?.visibility = View.GONE
                    mSelectVoiceView?.let { m ->
                        m.visibility = View.VISIBLE
                        // The animation waits for a layout pass after the view becomes VISIBLE.
                        // The listener removes itself first, so it runs only once.
                        m.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {
                                m.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                                // The voice option moves from the origin to mDistanceX left and
                                // mDistanceY up, ending its pop at 1 where the other two options
                                // overshoot to 1.05.
                                AnimationUtils.performAnimation(m,
                                        mOriginalX, mOriginalX - mDistanceX, mOriginalY, mOriginalY - mDistanceY,
                                        0f, 1f,
                                        0f, 1f,
                                        0f, 1f,
                                        mDuration, null, object : Animator.AnimatorListener {
                                    override fun onAnimationRepeat(animation: Animator?) {

                                    }

                                    // Settle sequence: scale to 1 and drop by mSpringDistance over
                                    // mDownDuration, then rise by half of it over mBounceDuration.
                                    // For example, if the spring distance is 30px, Y goes to Y+30
                                    // and then Y+15.
                                    override fun onAnimationEnd(animation: Animator?) {
                                        animation?.removeAllListeners()

                                        AnimationUtils.performScaleAnimation(m, m.getScaleX(), 1f,
                                                m.getScaleY(), 1f, mDownDuration, null, null)

                                        AnimationUtils.performTranslateYAnimation(m, m.getY(), m.getY() + mSpringDistance, mDownDuration,
                                                null, object : Animator.AnimatorListener {
                                            override fun onAnimationRepeat(animation: Animator?) {

                                            }

                                            override fun onAnimationEnd(animation: Animator?) {
                                                animation?.removeAllListeners()
                                                AnimationUtils.performTranslateYAnimation(m, m.getY(), m.getY() - mSpringDistance / 2, mBounceDuration,
                                                        null, object : Animator.AnimatorListener {
                                                    override fun onAnimationRepeat(animation: Animator?) {

                                                    }

                                                    override fun onAnimationEnd(animation: Animator?) {
                                                        // mAnimationRunning is set when this pop starts and
                                                        // cleared only after this rebound, so all option
                                                        // clicks stay blocked for about 200+100+50 ms after
                                                        // the center fade.
                                                        mAnimationRunning = false
                                                    }

                                                    override fun onAnimationCancel(animation: Animator?) {

                                                    }

                                                    override fun onAnimationStart(animation: Animator?) {

                                                    }
                                                })
                                            }

                                            override fun onAnimationCancel(animation: Animator?) {

                                            }

                                            override fun onAnimationStart(animation: Animator?) {

                                            }
                                        })
                                    }

                                    override fun onAnimationCancel(animation: Animator?) {

                                    }

                                    override fun onAnimationStart(animation: Animator?) {
                                        mAnimationRunning = true
                                    }
                                })
                            }
                        })
                    }

                    // The local album option appears only when uploadImg is 1.
                    if (SettingsCache.sysSetting?.uploadImg == 1) {
                        mSelectLocalView?.let { m ->
                            m.visibility = View.VISIBLE
                            //ViewTreeObserver监听到布局完成后再执行动画
                            m.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                                override fun onGlobalLayout() {
                                    m.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                                    var originalXTmp = mOriginalX

                                    // Without copy link, the local option takes the right slot at
                                    // +mDistanceX. With both flags on, it rises straight up from
                                    // the center. For example, both on gives voice at -X, local at
                                    // 0 and copy link at +X.
                                    if (SettingsCache.sysSetting?.uploadImg == 1 && SettingsCache.sysSetting?.transport != 1) {
                                        originalXTmp += mDistanceX
                                    }

                                    AnimationUtils.performAnimation(m,
                                            mOriginalX, originalXTmp, mOriginalY, mOriginalY - mDistanceY,
                                            0f, 1.05f,
                                            0f, 1.05f,
                                            0f, 1f,
                                            mDuration, null, object : Animator.AnimatorListener {
                                        override fun onAnimationRepeat(animation: Animator?) {

                                        }

                                        override fun onAnimationEnd(animation: Animator?) {
                                            animation?.removeAllListeners()

                                            AnimationUtils.performScaleAnimation(m, m.getScaleX(), 1f,
                                                    m.getScaleY(), 1f, mDownDuration, null, null)

                                            AnimationUtils.performTranslateYAnimation(m, m.getY(), m.getY() + mSpringDistance, mDownDuration,
                                                    null, object : Animator.AnimatorListener {
                                                override fun onAnimationRepeat(animation: Animator?) {

                                                }

                                                override fun onAnimationEnd(animation: Animator?) {
                                                    animation?.removeAllListeners()
                                                    AnimationUtils.performTranslateYAnimation(m, m.getY(), m.getY() - mSpringDistance / 2, mBounceDuration,
                                                            null, null)
                                                }

                                                override fun onAnimationCancel(animation: Animator?) {

                                                }

                                                override fun onAnimationStart(animation: Animator?) {

                                                }
                                            })
                                        }

                                        override fun onAnimationCancel(animation: Animator?) {

                                        }

                                        override fun onAnimationStart(animation: Animator?) {

                                        }
                                    })
                                }
                            })
                        }
                    }

                    // The copy link option appears only when transport is 1 and always goes to the
                    // right slot at +mDistanceX.
                    if (SettingsCache.sysSetting?.transport == 1) {
                        mSelectCopyLinkView?.let { m ->
                            m.visibility = View.VISIBLE
                            m.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                                override fun onGlobalLayout() {
                                    m.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                                    AnimationUtils.performAnimation(m,
                                            mOriginalX, mOriginalX + mDistanceX, mOriginalY, mOriginalY - mDistanceY,
                                            0f, 1.05f,
                                            0f, 1.05f,
                                            0f, 1f,
                                            mDuration, null, object : Animator.AnimatorListener {
                                        override fun onAnimationRepeat(animation: Animator?) {

                                        }

                                        override fun onAnimationEnd(animation: Animator?) {
                                            animation?.removeAllListeners()

                                            AnimationUtils.performScaleAnimation(m, m.getScaleX(), 1f,
                                                    m.getScaleY(), 1f, mDownDuration, null, null)

                                            AnimationUtils.performTranslateYAnimation(m, m.getY(), m.getY() + mSpringDistance, mDownDuration,
                                                    null, object : Animator.AnimatorListener {
                                                override fun onAnimationRepeat(animation: Animator?) {

                                                }

                                                override fun onAnimationEnd(animation: Animator?) {
                                                    animation?.removeAllListeners()
                                                    AnimationUtils.performTranslateYAnimation(m, m.getY(), m.getY() - mSpringDistance / 2, mBounceDuration,
                                                            null, null)
                                                }

                                                override fun onAnimationCancel(animation: Animator?) {

                                                }

                                                override fun onAnimationStart(animation: Animator?) {

                                                }
                                            })
                                        }

                                        override fun onAnimationCancel(animation: Animator?) {

                                        }

                                        override fun onAnimationStart(animation: Animator?) {

                                        }
                                    })
                                }
                            })
                        }
                    }

                    // The dismiss view fades in and grows from half size while the options pop
                    // out.
                    mDismissAnimationView?.visibility = View.VISIBLE
                    AnimationUtils.performAlphaAnimation(mDismissAnimationView, 0f, 1f, mDuration, null, null)
                    AnimationUtils.performScaleAnimation(mDismissAnimationView, 0.5f, 1f, 0.5f, 1f, mDuration, null, null)
                }

                override fun onAnimationCancel(animation: Animator?) {

                }

                override fun onAnimationStart(animation: Animator?) {

                }
            })
            // Shrinks the center button to half, matching its 100ms fade.
            AnimationUtils.performScaleAnimation(it, 1f, 0.5f, 1f, 0.5f, mChooseOpusViewVisibleDuration, null, null)
        }
    }

    /**
     * 执行退出动画
     * 1.此期间不允许点击
     * 2.各选项收回到中间c位，并渐隐
     * 3.底部tab渐显，中间c位图标恢复显示
     */
    private fun performExitAnimation() {
        // Exit runs only when the popup is marked open. Clearing the flag first also tells a
        // pending enter callback to abandon the popup.
        if (!isAnimationShowing) {
            return
        }
        isAnimationShowing = false
        // Each option flies back from its current position to the origin while its three values
        // run from 1 to 0, then becomes GONE. Only the voice option toggles mAnimationRunning.
        mSelectVoiceView?.let { m ->
            AnimationUtils.performAnimation(m, m.getX(), mOriginalX, m.getY(), mOriginalY,
                    1f, 0f,
                    1f, 0f,
                    1f, 0f,
                    mDuration, null, object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {

                }

                override fun onAnimationEnd(animation: Animator?) {
                    animation?.removeAllListeners()
                    mAnimationRunning = false
                    m.visibility = View.GONE
                }

                override fun onAnimationCancel(animation: Animator?) {

                }

                override fun onAnimationStart(animation: Animator?) {
                    mAnimationRunning = true
                }
            })
        }
        // The local and copy link options are animated the same way whether or not they were
        // shown.
        mSelectLocalView?.let {
            AnimationUtils.performAnimation(it, it.getX(), mOriginalX, it.getY(), mOriginalY,
                    1f, 0f,
                    1f, 0f,
                    1f, 0f,
                    mDuration, null, object : Animator.AnimatorListener {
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
            })
        }
        mSelectCopyLinkView?.let {
            AnimationUtils.performAnimation(it, it.getX(), mOriginalX, it.getY(), mOriginalY,
                    1f, 0f,
                    1f, 0f,
                    1f, 0f,
                    mDuration, null, object : Animator.AnimatorListener {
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
            })
        }

        // The background fades out over mDuration and becomes GONE at the end.
        mBackgroundView?.let {
            AnimationUtils.performAlphaAnimation(mBackgroundView, 1f, 0f, mDuration, null, object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {

                }

                override fun onAnimationEnd(animation: Animator?) {
                    animation?.removeAllListeners()
                    mBackgroundView?.visibility = View.GONE
                }

                override fun onAnimationCancel(animation: Animator?) {

                }

                override fun onAnimationStart(animation: Animator?) {

                }
            })
        }

        // The tabs become visible immediately, then fade in from 0 and grow from half size,
        // reversing the enter animation.
        findViewById<TextView>(ViewIds.homeTab)?.let {
            it.visibility = View.VISIBLE
            AnimationUtils.performAlphaAnimation(it, 0f, 1f, mDuration, null, null)
            AnimationUtils.performScaleAnimation(it, 0.5f, 1f, 0.5f, 1f, mDuration, null, null)
        }
        findViewById<ConstraintLayout>(ViewIds.profileTab)?.let {
            it.visibility = View.VISIBLE
            AnimationUtils.performAlphaAnimation(it, 0f, 1f, mDuration, null, null)
            AnimationUtils.performScaleAnimation(it, 0.5f, 1f, 0.5f, 1f, mDuration, null, null)
        }
        // The dismiss view and the center button snap back at once with no animation, restoring
        // full scale and alpha.
        mDismissAnimationView?.visibility = View.GONE
        mChooseOpusView?.scaleX = 1f
        mChooseOpusView?.scaleY = 1f
        mChooseOpusView?.alpha = 1f
        mChooseOpusView?.visibility = View.VISIBLE
    }

    /**
     * Opens the media picker for every mime type with a single media type, up to 9 items, a
     * 3-column grid and camera capture through the named file provider. The filter's last
     * argument, 10 * 1024 * 1024, is 10485760.
     */
    private fun startLocalResource() {
        // 进入相册选择作品
        Matisse.from(context as Activity)
                .choose(MimeType.ofAll(), true)
                .countable(true)
                .originalEnable(false)
                .capture(CaptureStrategy(true, "com.talvetra.molive.kuso.gui.videopublish.fileprovider"))
                .maxSelectable(9)
                .addFilter(ImageResizeOption(100, 100,
                        10 * 1024 * 1024))
                .gridExpectedSize(3)
                .orientation(1)
                .thumbnailScale(0.85f)
                .imageEngine(GlideImageEngine())
                .setOnSelectedListener(object : OnSelectedListener {
                    override fun onSelected(uriList: List<Uri>, pathList: List<String>) {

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

    /**
     * Public way to close the popup; it does nothing if the popup is not open.
     */
    fun dismissAnimation() {
        performExitAnimation()
    }

    /**
     * Receives 0 for the home tab or 1 for the profile tab, only from changeIconState.
     */
    interface OnTabChangeListener {
        fun onTabChange(index: Int)
    }
}
