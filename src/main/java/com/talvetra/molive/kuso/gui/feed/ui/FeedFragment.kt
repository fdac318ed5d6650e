/*
 * Shows a video feed through a VideoListRecyclerView, seeded with the FeedExtrasModel from its
 * arguments. newInstance stores the model, and onCreate reads it back and creates the presenter,
 * which registers itself through setPresenter. initViews hands the model to the list as a
 * VIDEO_FEED. Visibility and view-destruction callbacks are forwarded to the list, and listData
 * exposes its items to the host activity.
 */
package com.talvetra.molive.kuso.gui.feed.ui

import android.os.Bundle

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.api.bean.VideoItemModel
import com.talvetra.molive.kuso.common.fragment.BaseToolbarFragment
import com.talvetra.molive.kuso.gui.feed.contract.FeedContract
import com.talvetra.molive.kuso.gui.feed.model.FeedExtrasModel
import com.talvetra.molive.kuso.gui.feed.presenter.FeedPresenter
import com.talvetra.molive.kuso.gui.videolist.ui.RecyclerViewType
import com.talvetra.molive.kuso.gui.videolist.ui.VideoListRecyclerView

import unnamed.ViewIds

class FeedFragment : BaseToolbarFragment(), FeedContract.View {

    private var mPresenter: FeedContract.Presenter? = null

    override fun getLayout(): Int {
        return R.layout.fragment_feed
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A null model from newInstance comes back as null, which the nullable cast accepts.
        bundleModel = arguments?.get(FEED_MODEL_KEY) as FeedExtrasModel?

        initPresenter()
    }

    private fun initPresenter() {
        // The instance is not kept here; its init block calls setPresenter, which stores it in
        // mPresenter.
        FeedPresenter(this)
    }

    override fun initViews() {
        view!!.findViewById<VideoListRecyclerView>(ViewIds.id.videoListRecyclerView)?.initFeedRecyclerView(RecyclerViewType.VIDEO_FEED, _mActivity, bundleModel)
    }

    private var bundleModel : FeedExtrasModel? = null

    /**
     * Read from the list view on each access rather than cached, so it reflects the list's
     * contents at that moment.
     */
    val listData: java.util.ArrayList<VideoItemModel>?
        get() = view!!.findViewById<VideoListRecyclerView>(ViewIds.id.videoListRecyclerView)?.getListData()

    override fun setPresenter(presenter: FeedContract.Presenter) {
        mPresenter = presenter
    }

    companion object {
        /**
         * Holds the same string as FeedActivity.FEED_MODEL_KEY, but the two are separate
         * constants.
         */
        val FEED_MODEL_KEY = "FEED_MODEL_KEY"

        fun newInstance(model: FeedExtrasModel?): FeedFragment {
            val bundle = Bundle()
            bundle.putSerializable(FEED_MODEL_KEY, model)
            val fragment = FeedFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        view!!.findViewById<VideoListRecyclerView>(ViewIds.id.videoListRecyclerView)?.onResume()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        view!!.findViewById<VideoListRecyclerView>(ViewIds.id.videoListRecyclerView)?.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        view!!.findViewById<VideoListRecyclerView>(ViewIds.id.videoListRecyclerView)?.onDestroyView()
    }
}
