/*
 * Shows the fans of the User passed under FollowRecycleView.BUNDLE_FOLLOW_USER, with a back button
 * that finishes the activity. The title uses the own-fans wording only when a session user exists
 * and the uids match. The list is configured with TYPE_FANS and refresh disabled, and only when a
 * User was passed.
 */
package com.talvetra.molive.kuso.gui.profile.ui

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.api.bean.User
import com.talvetra.molive.kuso.common.activity.BaseToolbarActivity
import unnamed.ViewIds
import unnamed.StatusBarUtils
import unnamed.AppSession

/**
 * 粉丝列表
 */

class ProfileFansActivity : BaseToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_fans)
        // The safe cast turns a missing or wrongly typed extra into null.
        val user = (intent.extras?.get(FollowRecycleView.Companion.BUNDLE_FOLLOW_USER)) as? User

        findViewById<TextView?>(ViewIds.titleText)?.let {
            // The session check matters: with no session and no User, both uids are null, and
            // without it they would compare equal and show "我的粉丝".
            it.text = if (AppSession.getUser() != null && user?.uid == AppSession.getUser()?.uid) "我的粉丝" else "TA的粉丝"
        }

        findViewById<ImageView?>(ViewIds.back)?.setOnClickListener {
            finish()
        }
        if (user != null) {
            // Without a User, the recycler view is never given a request and stays empty.
            findViewById<FollowRecycleView?>(ViewIds.recycle)?.setRequestData(FollowRecycleView.Companion.TYPE_FANS, user)
            findViewById<FollowRecycleView?>(ViewIds.recycle)?.setCanRefresh(false)
        }
    }

    override fun initStatusBar() {
        StatusBarUtils.setStatusBar(this, null)
        setStatusBarTheme(true)
    }
}
