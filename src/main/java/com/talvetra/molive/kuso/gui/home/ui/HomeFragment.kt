/*
 * Shows the home screen: a video list, a search button that opens the search activity, an audio
 * view and a topic background picked at random. On creation it builds a HomePresenter, which hands
 * itself back through setPresenter. Visibility callbacks resume or pause the list, and register an
 * audio listener with MainActivity only while the fragment is visible, releasing it when hidden.
 * Every lookup goes through view!!, so these methods need the fragment's view to exist when they
 * run.
 */
package com.talvetra.molive.kuso.gui.home.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.common.fragment.BaseToolbarFragment
import com.talvetra.molive.kuso.gui.home.contract.HomeContract
import com.talvetra.molive.kuso.gui.home.presenter.HomePresenter
import com.talvetra.molive.kuso.gui.main.ui.AudioChangeListener
import com.talvetra.molive.kuso.gui.main.ui.MainActivity
import com.talvetra.molive.kuso.gui.search.ui.CommonSearchActivity
import com.talvetra.molive.kuso.gui.videolist.ui.RecyclerViewType
import com.talvetra.molive.kuso.gui.videolist.ui.VideoAudioView
import com.talvetra.molive.kuso.gui.videolist.ui.VideoListRecyclerView

import unnamed.ViewIds

class HomeFragment : BaseToolbarFragment(), HomeContract.View {

    /**
     * Set only through setPresenter, which the HomePresenter constructor calls; stays null until
     * onCreate runs.
     */
    private var mPresenter: HomeContract.Presenter? = null

    override fun getLayout(): Int =
        R.layout.fragment_home

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initPresenter()
    }

    /**
     * The new instance is not kept here; its init block calls setPresenter, and that is what
     * stores it in mPresenter.
     */
    private fun initPresenter() {
        HomePresenter(this)
    }

    private fun initBackground() {
        val bgList = ArrayList<Int>()
        bgList.add(R.drawable.home_topic_bg_a)
        bgList.add(R.drawable.home_topic_bg_b)
        bgList.add(R.drawable.home_topic_bg_c)
        bgList.add(R.drawable.home_topic_bg_d)
        // Math.random() is in [0, 1), so the index is 0 to 3; for example 0.62 times 4 is 2.48,
        // which truncates to 2 and picks home_topic_bg_c.
        val rand = (Math.random() * bgList.size).toInt()

        view!!.findViewById<View>(ViewIds.homeTopicBg)?.let { it.background = resources.getDrawable(bgList[rand]) }


    }

    override fun initViews() {

        // Each lookup uses ?.let or ?., so a layout without that id skips the step instead of
        // failing.
        view!!.findViewById<VideoListRecyclerView>(ViewIds.videoListRecyclerView)?.let { it.initOpusRecyclerView(RecyclerViewType.VIDEO_HOME, _mActivity) }

        view!!.findViewById<ImageView>(ViewIds.homeSearch)?.let {
            it.setOnClickListener {
                startActivity(
                    Intent(
                        context,
                        CommonSearchActivity::class.java
                    )
                )
            }
        }

        if (view!!.findViewById<VideoAudioView>(ViewIds.audioView) != null) {
            view!!.findViewById<VideoAudioView>(ViewIds.audioView)?.setBackground(
                0
            )
        }
        initBackground()
    }

    override fun setPresenter(presenter: HomeContract.Presenter) {
        mPresenter = presenter
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Resume the list and install the audio listener each time the fragment becomes visible;
        // onSupportInvisible undoes both.
        view!!.findViewById<VideoListRecyclerView>(ViewIds.videoListRecyclerView)?.onResume()
        (activity as? MainActivity)?.setHomeFragmentAudioChangeListener(object :
            AudioChangeListener {

            // The audio view is looked up on each call rather than held by the listener.
            override fun audioUp() {
                view!!.findViewById<VideoAudioView>(ViewIds.audioView)?.audioUp();
            }

            override fun audioDown() {
                view!!.findViewById<VideoAudioView>(ViewIds.audioView)?.audioDown();
            }

        })

    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        view!!.findViewById<VideoListRecyclerView>(ViewIds.videoListRecyclerView)?.onPause()
        (activity as? MainActivity)?.releaseHomeFragmentAudioChangeListener()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        view!!.findViewById<VideoListRecyclerView>(ViewIds.videoListRecyclerView)
            ?.onDestroyView()
    }

    companion object {
        /**
         * Builds the fragment with an empty arguments bundle.
         */
        fun newInstance(): HomeFragment {
            val args = Bundle()
            val fragment = HomeFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
