/*
 * Shows a list of videos to choose from, starting with the recommended category and switching
 * category whenever the header type chooser reports a selection. The header, the search box and
 * the local-video button either feed the list or open other screens. The list's playback is paused
 * in onPause and released in onStop. A subscriber is registered in onCreate and unregistered in
 * onDestroy, and it closes the screen when a SelectVideoFinishEvent arrives.
 */
package com.talvetra.molive.kuso.gui.choosevideo.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.common.activity.BaseToolbarActivity
import com.talvetra.molive.kuso.foundation.eventcenter.eventsubscriber.MainThreadSubscriber
import com.talvetra.molive.kuso.gui.chooselocalvideo.ui.ChooseLocalVideoActivity
import com.talvetra.molive.kuso.gui.choosevideo.ChooseTypeSelectListener
import com.talvetra.molive.kuso.gui.choosevideo.presenter.SelectRecycleViewPresenter
import com.talvetra.molive.kuso.gui.search.ui.SearchVideoActivity
import com.talvetra.molive.kuso.gui.videopublish.event.SelectVideoFinishEvent
import kotlinx.android.synthetic.main.activity_select_type_video.*
import unnamed.KeyboardUtils

/**
 * 选择视频页面
 */
class SelectVideoActivity : BaseToolbarActivity() {
    @SuppressLint("ResourceAsColor", "ResourceType")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_type_video)
        setStatusBarColor(Color.WHITE, true)
        val headView = ChooseTypeView(this)
        // Resource id 0 removes any background the header view would otherwise draw.
        headView.setBackgroundResource(0)

        selectView?.setDecoration(false)
        // The recommended category is loaded first. Any later category change comes only from the
        // header listener set below.
        selectView?.requestData(SelectRecycleViewPresenter.RECOMMEND_TYPE)
        selectView?.addHeadView(headView)

        hideSoftInput()

        // A null category from the listener is ignored, so the list keeps the data it already
        // shows.
        headView.setSelectListener(ChooseTypeSelectListener { integer -> integer?.let { selectView?.requestData(it) } })

        back?.setOnClickListener { finish() }

        searchEdit?.setOnClickListener {
            val intent = Intent(this@SelectVideoActivity, SearchVideoActivity::class.java)
            startActivity(intent)
        }

        chooseLocalVideo?.setOnClickListener { checkPermission() }

        // This call is paired with unregister in onDestroy, so the subscriber stays active only
        // for this activity's lifetime.
        finishEvent.register()
    }


    override fun onPause() {
        super.onPause()
        selectView?.onPauseVideo()
    }

    override fun onDestroy() {
        finishEvent.unregister()
        super.onDestroy()

    }


    /**
     * Finishes the screen whenever any SelectVideoFinishEvent is delivered. The event's content,
     * which may be null, is not read.
     */
    var finishEvent: MainThreadSubscriber<SelectVideoFinishEvent> = object : MainThreadSubscriber<SelectVideoFinishEvent>() {
        override fun onEventMainThread(mainEvent: SelectVideoFinishEvent?) {
            finish()
        }
    }

    /**
     * 点击启动本地视频
     */
    private fun checkPermission() {
        ChooseLocalVideoActivity.startSelf(this)
    }

    override fun initToolbar() {
        super.initToolbar()
        toolbarHelper?.setToolbarBackground(-1)
        toolbarHelper?.setMiddleTitle("选择视频")
        toolbarHelper?.setMiddleTitleColor(Color.parseColor("#333333"))
    }

    override fun initStatusBar() {
        super.setStatusBarColor(Color.WHITE, false)
    }

    /**
     * 收起软键盘
     */
    private fun hideSoftInput() {
        // Making the search box unfocusable keeps it from taking input or raising the keyboard.
        // Taps still reach its click listener, which opens the search screen instead.
        searchEdit?.isFocusable = false
        searchEdit?.clearFocus()
        KeyboardUtils.hideKeyboard(this@SelectVideoActivity)
    }


    override fun onStop() {
        super.onStop()
        // Releases the list's player once the screen is stopped, which goes further than the pause
        // done in onPause.
        selectView?.releaseVideo()
    }
}
