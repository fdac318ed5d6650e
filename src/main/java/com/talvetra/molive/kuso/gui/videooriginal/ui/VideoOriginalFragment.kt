/*
 * Shows one original video: a header with cover, title and uploader, above a video list tied to
 * the same id. The id comes from the arguments that newInstance writes and onCreate reads.
 * loadOriginalData asks the presenter for the header data, and the presenter answers through
 * setOriginalData, onError or the login callbacks. The stored originalData then feeds the cover,
 * edit and collect click handlers. A CollapsingBehaviour on the header shrinks its parts by the
 * fraction hidden and turns pull-to-refresh off once the header is fully collapsed.
 */
package com.talvetra.molive.kuso.gui.videooriginal.ui

import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.design.widget.CoordinatorLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.api.bean.OriginalData
import com.talvetra.molive.kuso.common.CollapsingBehaviour
import com.talvetra.molive.kuso.common.fragment.BaseToolbarFragment
import com.talvetra.molive.kuso.gui.edit.ui.VideoEditActivity
import com.talvetra.molive.kuso.gui.login.ui.LoginActivity
import com.talvetra.molive.kuso.gui.videolist.ui.RecyclerViewType
import com.talvetra.molive.kuso.gui.videolist.ui.VideoListRecyclerView
import com.talvetra.molive.kuso.gui.videooriginal.contract.VideoOriginalContract
import com.talvetra.molive.kuso.gui.videooriginal.presenter.VideoOriginalPresenter
import com.talvetra.molive.kuso.gui.videoplay.VideoPlayActivity

import unnamed.AppSession
import unnamed.DensityUtil
import unnamed.LoginListenerHolder
import unnamed.NetworkUtils
import unnamed.ViewIds
import unnamed.ToastUtils
import unnamed.ImageLoader

class VideoOriginalFragment : BaseToolbarFragment(), VideoOriginalContract.View {

    /**
     * Set once in onCreate from the "originalId" argument; it is null when the fragment was built
     * without that argument.
     */
    private var mOriginalId: String? = null
    private var mPresenter: VideoOriginalContract.Presenter? = null
    /**
     * Holds the last result from setOriginalData and stays null until then, so the click handlers
     * read null fields before the first load.
     */
    private var originalData: OriginalData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initPresenter()

        // The key must match the one newInstance writes.
        mOriginalId = arguments?.getString("originalId")
    }

    private fun initPresenter() {
        mPresenter = VideoOriginalPresenter(this)
    }

    override fun getLayout(): Int =
        R.layout.fragment_video_original

    override fun initViews() {

        // Without an id the list is never initialised, but the rest of the header is still wired
        // up.
        if (mOriginalId != null) {
            //列表相关
            view!!.findViewById<VideoListRecyclerView>(ViewIds.videoListRecyclerView)?.initOriginalRecyclerView(RecyclerViewType.VIDEO_ORIGINAL, _mActivity, mOriginalId!!)
        }

        view!!.findViewById<ImageView>(ViewIds.backBtn)?.setOnClickListener { activity?.finish() }

        view!!.findViewById<ConstraintLayout>(ViewIds.behaviourLayout)?.let {
            val collapsingBehaviour = CollapsingBehaviour()
            collapsingBehaviour.setOnDependentViewChangedListener(object : CollapsingBehaviour.DependentViewListener {
                override fun onDependentViewChanged(offset: Float, maxOffset: Float) {
                    val offsetAbs = Math.abs(offset)
                    // The fraction of the header scrolled away: 0 when fully open and 1 when fully
                    // collapsed; every size below is interpolated from it.
                    val percentHide = offsetAbs / maxOffset

                    // toInt() truncates, so any fraction below 1 (for example 0.5) gives 0 and
                    // keeps refresh on; only a full collapse gives 1 and turns it off.
                    if (percentHide.toInt() == 0) {
                        view!!.findViewById<SwipeRefreshLayout>(ViewIds.refreshLayout)?.isEnabled = true
                    } else if (percentHide.toInt() == 1) {
                        view!!.findViewById<SwipeRefreshLayout>(ViewIds.refreshLayout)?.isEnabled = false
                    }

                    //封面图
                    view!!.findViewById<ImageView>(ViewIds.originalImage)?.let {
                        // Each size runs from its open value to that value minus the shown delta:
                        // at 0.5 the cover is 130 − 35 = 95dp square and its top margin is 104dp.
                        val topMargin = (DensityUtil.dp2px(105f) - DensityUtil.dp2px(2f) * percentHide).toInt()
                        val wh = (DensityUtil.dp2px(130f) - DensityUtil.dp2px(70f) * percentHide).toInt()
                        val layoutParams = it.layoutParams as ConstraintLayout.LayoutParams
                        layoutParams.topMargin = topMargin
                        layoutParams.width = wh
                        layoutParams.height = wh
                        it.layoutParams = layoutParams
                    }

                    //播放按钮
                    view!!.findViewById<ImageView>(ViewIds.originalPlayBtn)?.let {
                        // The play button goes from 50dp to 30dp.
                        val wh = (DensityUtil.dp2px(50f) - DensityUtil.dp2px(20f) * percentHide).toInt()
                        val layoutParams = it.layoutParams as ConstraintLayout.LayoutParams
                        layoutParams.width = wh
                        layoutParams.height = wh
                        it.layoutParams = layoutParams
                    }

                    //底部信息
                    view!!.findViewById<ConstraintLayout>(ViewIds.originalTitleLayout)?.let {
                        // The bottom info block's left margin goes from 15dp to 10dp.
                        val leftMargin = (DensityUtil.dp2px(15f) - DensityUtil.dp2px(5f) * percentHide).toInt()
                        val layoutParams = it.layoutParams as ConstraintLayout.LayoutParams
                        layoutParams.leftMargin = leftMargin
                        it.layoutParams = layoutParams
                    }

                    //标题
                    val title = view!!.findViewById<TextView>(ViewIds.originalTitle)
                    // Text size goes from 21sp to 18sp.
                    title.textSize = 21f - 3f * percentHide
                    // Posted so lineCount is read after the new text size has been laid out. An
                    // empty title keeps its current height.
                    title.post {
                        if (!TextUtils.isEmpty(title.text)) {
                            val layoutParams = title.layoutParams as ConstraintLayout.LayoutParams
                            if (title.lineCount == 1) {
                                // A single line gets a fixed height of 40dp down to 30dp. A
                                // wrapped title uses WRAP_CONTENT so no line is clipped.
                                layoutParams.height = (DensityUtil.dp2px(40f) - DensityUtil.dp2px(10f) * percentHide).toInt()
                            } else {
                                layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
                            }
                            title.layoutParams = layoutParams
                        }
                    }

                    //原创者信息
                    view!!.findViewById<TextView>(ViewIds.originalUploader)?.let {
                        // Margin goes from 15dp to 10dp, height from 30dp to 20dp, and text from
                        // 13sp to 12sp.
                        val margin = (DensityUtil.dp2px(15f) - DensityUtil.dp2px(5f) * percentHide).toInt()
                        val height = (DensityUtil.dp2px(30f) - DensityUtil.dp2px(10f) * percentHide).toInt()
                        val layoutParams = it.layoutParams as ConstraintLayout.LayoutParams
                        layoutParams.leftMargin = margin
                        layoutParams.height = height
                        it.layoutParams = layoutParams
                        it.textSize = 13f - 1f * percentHide
                    }
                }

            })
            // The cast requires behaviourLayout's parent to be a CoordinatorLayout, since only its
            // LayoutParams carry a behavior.
            val layoutParams = it.layoutParams as CoordinatorLayout.LayoutParams
            layoutParams.behavior = collapsingBehaviour
            it.layoutParams = layoutParams
        }

        //封面图
        view!!.findViewById<ImageView>(ViewIds.originalImage)?.setOnClickListener {
            val intent = Intent(activity, VideoPlayActivity::class.java)
            // These values come from the last loaded originalData; before a load they are all
            // null.
            intent.putExtra("originalId", originalData?.originalId)
            intent.putExtra("w", originalData?.w)
            intent.putExtra("h", originalData?.h)
            intent.putExtra("srcUri", originalData?.srcUri)
            startActivity(intent)
        }

        //制作视频
        view!!.findViewById<TextView>(ViewIds.editVideo)?.setOnClickListener {
            // When the check returns true the editor opens at once. Otherwise the listener opens
            // it after a successful login.
            if (AppSession.checkLoginWithListener(context, object : LoginListenerHolder.LoginListener {
                        override fun onLoginSuccess() {
                            startVideoEditActivity()
                        }
                    })) {
                startVideoEditActivity()
            }
        }

        //原创者收藏
        view!!.findViewById<ImageView>(ViewIds.likeSelectItem)?.setOnClickListener {
            // The selection is flipped before the request is made. gotoLoginWithCollectFail flips
            // it back if the collect fails for lack of login.
            view!!.findViewById<ImageView>(ViewIds.likeSelectItem).isSelected = !view!!.findViewById<ImageView>(ViewIds.likeSelectItem).isSelected
            val isSelected = view!!.findViewById<ImageView>(ViewIds.likeSelectItem).isSelected
            if (isSelected) {
                mPresenter?.addCollect(originalData?.originalId)
            } else {
                mPresenter?.delCollect(originalData?.originalId)
            }
        }

        //刷新
        view!!.findViewById<SwipeRefreshLayout>(ViewIds.refreshLayout)?.run {
            setOnRefreshListener {
                isRefreshing = true

                // A refresh reloads both the header data and the list.
                loadOriginalData()

                view!!.findViewById<VideoListRecyclerView>(ViewIds.videoListRecyclerView)?.refreshData()
            }
        }

        loadOriginalData()
    }


    fun startVideoEditActivity() {
        // Guards against a click before setOriginalData has run, or after it delivered null.
        if (originalData == null) {
            ToastUtils.show("片源数据有点问题")
            return
        }
        VideoEditActivity.startSelf(context, originalData?.originalId, null)
    }

    /**
     * Replaces the presenter that initPresenter created in onCreate.
     */
    override fun setPresenter(presenter: VideoOriginalContract.Presenter) {
        mPresenter = presenter
    }

    fun loadOriginalData() {
        // With no network no request is made, so the spinner has to be stopped here; otherwise it
        // would keep spinning.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.show(R.string.network_error)
            view!!.findViewById<SwipeRefreshLayout>(ViewIds.refreshLayout)?.isRefreshing = false
            return
        }
        mPresenter?.getOriginal(mOriginalId)
    }

    override fun setOriginalData(originalData: OriginalData?) {
        // Called by the presenter on success. It ends any refresh that is running before applying
        // the data.
        view!!.findViewById<SwipeRefreshLayout>(ViewIds.refreshLayout)?.isRefreshing = false

        // Stored for the cover, edit and collect handlers.
        this.originalData = originalData
        // Loads the thumbnail into the cover with rounded corners, using the value 4.
        ImageLoader.loadRoundedUrl(_mActivity, originalData?.thumb,
                view!!.findViewById<ImageView>(ViewIds.originalImage), 4)
        view!!.findViewById<TextView>(ViewIds.originalTitle)?.text = originalData?.name
        view!!.findViewById<TextView>(ViewIds.originalUploader)?.text = "${originalData?.count}人使用" + "·" + "${originalData?.uploader}上传"
    }

    override fun onError() {
        view!!.findViewById<SwipeRefreshLayout>(ViewIds.refreshLayout)?.isRefreshing = false
    }

    override fun gotoLogin() {
        LoginActivity.startSelf(context)
    }

    /**
     * Undoes the optimistic toggle from the collect click, then sends the user to log in.
     */
    override fun gotoLoginWithCollectFail() {
        view!!.findViewById<ImageView>(ViewIds.likeSelectItem).isSelected = !view!!.findViewById<ImageView>(ViewIds.likeSelectItem).isSelected
        gotoLogin()
    }

    /**
     * The list's resume, pause and destroy are driven by these fragment callbacks.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        view!!.findViewById<VideoListRecyclerView>(ViewIds.videoListRecyclerView)?.onResume()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        view!!.findViewById<VideoListRecyclerView>(ViewIds.videoListRecyclerView)?.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        view!!.findViewById<VideoListRecyclerView>(ViewIds.videoListRecyclerView)?.onDestroyView()
    }

    companion object {

        /**
         * The id is stored under "originalId", the key onCreate reads.
         */
        fun newInstance(originalId: String?): VideoOriginalFragment {
            val fragment = VideoOriginalFragment()
            val args = Bundle()
            args.putString("originalId", originalId)
            fragment.arguments = args
            return fragment
        }
    }

}
