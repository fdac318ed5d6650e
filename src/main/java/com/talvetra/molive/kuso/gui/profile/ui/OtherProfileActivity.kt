/*
 * Hosts a ProfileFragment in R.id.container for the profile whose uid arrives as the
 * "PROFILE_USER_ID" extra, and passes results from a launched screen on to that fragment. onCreate
 * reuses a fragment restored by the fragment manager, or creates one. It flags the fragment as the
 * signed-in user's own profile when the uids match, and gives the uid as arguments only to a new
 * fragment. onActivityResult forwards a non-empty FeedExtrasModel list for request 222 to the same
 * fragment, so profileFragment must already be assigned in onCreate.
 */
package com.talvetra.molive.kuso.gui.profile.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.common.activity.BaseToolbarActivity
import com.talvetra.molive.kuso.gui.feed.model.FeedExtrasModel
import unnamed.StatusBarUtils
import unnamed.AppSession

/**
 * 查看别人的个人主页，接收Intent中的用户uid，并把返回的结果传递给fragment。
 */
class OtherProfileActivity : BaseToolbarActivity() {

    /**
     * Assigned once in onCreate, either to the restored fragment or a new one, and read later by
     * onActivityResult.
     */
    private lateinit var profileFragment: ProfileFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_other_profile)

        // 接收上个页面传递过来的这个用户的uid
        val profileUid = intent.getStringExtra("PROFILE_USER_ID")

        // A fragment restored with the activity is reused; otherwise one is created before the uid
        // check so both the own-profile flag and the arguments are set on it before it is added.
        val restored = supportFragmentManager.findFragmentById(R.id.container) as? ProfileFragment
        profileFragment = restored ?: ProfileFragment()

        // 查看的是自己的主页
        if (profileUid == AppSession.getUser()?.uid) {
            // This also runs for a restored fragment. If the extra is missing and no user is
            // signed in, both sides are null, so the flag is still set.
            profileFragment.isMineProfileActivity(true)
        }
        // 传递对应uid给fragment
        profileUid?.takeIf { restored == null }?.let {
            // Only a newly created fragment gets arguments; a restored one keeps its saved
            // arguments. A null uid leaves a new fragment without arguments.
            val bundle = Bundle()
            bundle.putString("PROFILE_USER_ID", it)
            profileFragment.arguments = bundle
        }

        // 将fragment添加进container
        if (restored == null) supportFragmentManager.beginTransaction().add(R.id.container, profileFragment).commit()
    }

    override fun initStatusBar() {
        StatusBarUtils.setStatusBar(this, null)
        setStatusBarTheme(true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 将返回的视频列表传递给fragment
        if (requestCode == 222 && resultCode == Activity.RESULT_OK) {
            // Any extra under this key that is not a FeedExtrasModel is ignored.
            val extra = data?.extras?.get("START_RESULT_ACTIVITY_MODEL")
            // A null or empty list is dropped, so the fragment only ever receives a non-empty
            // list.
            if (extra is FeedExtrasModel && extra.list?.isNotEmpty() == true) {
                profileFragment.setStartActivityResult(extra.list)
            }
        }
    }
}
