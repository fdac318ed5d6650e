/*
 * Hosts one VideoTopicFragment, built from the topicId extra, inside a toolbar activity with a
 * transparent status bar.
 */
package com.talvetra.molive.kuso.gui.videotopic.ui

import android.os.Bundle

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.common.activity.BaseToolbarActivity

import unnamed.StatusBarUtils

class VideoTopicActivity : BaseToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_topic)

        // Checking first avoids adding a second fragment when one is already present; a missing
        // extra passes a null id.
        if (findFragment(VideoTopicFragment::class.java) == null) {
            loadRootFragment(R.id.fl_container, VideoTopicFragment.newInstance(intent?.getStringExtra("topicId")))
        }
    }

    override fun initStatusBar() {
        StatusBarUtils.setTransparent(this, null)
        setStatusBarTheme(true)
    }
}
