/*
 * Screen that hosts a VideoOriginalFragment in fl_container, built from the originalId intent
 * extra, and sets its own status bar.
 */
package com.talvetra.molive.kuso.gui.videooriginal.ui

import android.os.Bundle

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.common.activity.BaseToolbarActivity

import unnamed.StatusBarUtils

class VideoOriginalActivity : BaseToolbarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_original)
        var fragment = findFragment(VideoOriginalFragment::class.java)
        // A new fragment is made only when none is found, so an existing one is not loaded a
        // second time.
        if (null == fragment) {
            fragment = VideoOriginalFragment.newInstance(intent.getStringExtra("originalId"))
            loadRootFragment(R.id.fl_container, fragment)
        }
    }

    override fun initStatusBar() {
        StatusBarUtils.setStatusBarColor(this, null)
        setStatusBarTheme(true)
    }
}
