/*
 * Screen for picking a local video. On create it asks MediaStoreHelper for video directories and,
 * when they arrive, either opens the directory named Camera straight away or shows the list of all
 * directories, swapping fragments in layoutContent. It listens for SelectVideoFinishEvent from
 * creation to destruction and closes itself when one arrives. startSelf is the entry point and
 * checks storage permissions before launching.
 */
package com.talvetra.molive.kuso.gui.chooselocalvideo.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.common.activity.BaseToolbarActivity
import com.talvetra.molive.kuso.foundation.eventcenter.eventsubscriber.MainThreadSubscriber
import com.talvetra.molive.kuso.gui.chooselocalvideo.bean.VideoDirectory
import com.talvetra.molive.kuso.gui.chooselocalvideo.utils.MediaStoreHelper
import com.talvetra.molive.kuso.gui.videopublish.event.SelectVideoFinishEvent

import pub.devrel.easypermissions.EasyPermissions

import unnamed.StatusBarUtils

class ChooseLocalVideoActivity : BaseToolbarActivity() {

    override fun initStatusBar() {
        StatusBarUtils.setStatusBar(this, null)
        setStatusBarTheme(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_local_video)
        initData()
        // Registered here and unregistered in onDestroy, so events stop reaching the activity once
        // it is destroyed.
        finishEvent.register()
    }

    override fun onDestroy() {
        super.onDestroy()
        finishEvent.unregister()
    }

    var finishEvent: MainThreadSubscriber<SelectVideoFinishEvent> = object : MainThreadSubscriber<SelectVideoFinishEvent>() {

        override fun onEventMainThread(mEvent: SelectVideoFinishEvent?) {
            finish()
        }
    }

    /**
     * Every directory delivered by the media query; handed to the list fragment when no Camera
     * directory is found.
     */
    private val directories = ArrayList<VideoDirectory>()

    fun gotoChooseLocalVideoFragment(videoDirectory: VideoDirectory) {
        val chooseLocalVideoFragment = ChooseLocalVideoFragment.newInstance(videoDirectory)
        // commitAllowingStateLoss lets the replace go through even if the media callback arrives
        // after the activity has saved its state, where a plain commit would throw.
        supportFragmentManager.beginTransaction().replace(R.id.layoutContent, chooseLocalVideoFragment).commitAllowingStateLoss()
    }

    fun gotoVideoDirectoryListFragment() {
        val videoDirectoryListFragment = VideoDirectoryListFragment.newInstance(directories)
        supportFragmentManager.beginTransaction().replace(R.id.layoutContent, videoDirectoryListFragment).commitAllowingStateLoss()
    }

    private fun initData() {
        MediaStoreHelper.getVideoDirectorys(this, null, object : MediaStoreHelper.MediaResultCallback {
            override fun onResultCallback(videoDirectories: List<VideoDirectory>?) {
                onMediaLoaded(videoDirectories)
            }
        })
    }

    /**
     * A null result leaves the content area empty. Only the first directory named exactly Camera
     * is opened; with directories Download and Camera, the Camera folder opens and the list
     * fragment is never shown.
     */
    private fun onMediaLoaded(dirs: List<VideoDirectory>?) {
        if (dirs == null) return
        directories.addAll(dirs)
        for (each in dirs) {
            if ("Camera" == each.name) {
                gotoChooseLocalVideoFragment(each)
                return
            }
        }
        gotoVideoDirectoryListFragment()
    }

    companion object {

        fun startSelf(context: Context?) {
            if (context == null) return
            // Without both storage permissions the activity is not started: an Activity caller
            // gets a permission request with code 10001 and must call startSelf again after the
            // grant, and any other context gets neither.
            if (EasyPermissions.hasPermissions(context, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                val intent = Intent(context, ChooseLocalVideoActivity::class.java)
                context.startActivity(intent)
            } else {
                val target: Any = context
                if (target is Fragment) {
                    EasyPermissions.requestPermissions(target, target.getString(R.string.permission_apply_tip), 10001, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                } else if (context is Activity) {
                    EasyPermissions.requestPermissions(context, context.getString(R.string.permission_apply_tip), 10001, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
            }
        }
    }
}
