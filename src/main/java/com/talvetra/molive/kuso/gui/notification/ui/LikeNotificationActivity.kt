/*
 * Screen that lists like notifications. It inflates its layout, points the NotificationRecycleView
 * at the presenter's like request type and turns refreshing off. Tapping the back image closes it.
 */
package com.talvetra.molive.kuso.gui.notification.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.growingio.android.sdk.agent.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented
import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.common.activity.BaseToolbarActivity
import com.talvetra.molive.kuso.gui.notification.presenter.NotificationRecyclePresenter

import unnamed.StatusBarUtils
import unnamed.ViewIds

class LikeNotificationActivity : BaseToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_like_notification)

        findViewById<NotificationRecycleView>(ViewIds.id.recycle)?.setRequestData(NotificationRecyclePresenter.LIKE_TYPE_REQUEST)
        findViewById<NotificationRecycleView>(ViewIds.id.recycle)?.setCanRefresh(false)

        findViewById<ImageView>(ViewIds.id.back)?.setOnClickListener(object :View.OnClickListener{
            @Instrumented
            override fun onClick(v: View?) {
                // Reports the tap to the GrowingIO agent before finishing the activity.
                VdsAgent.onClick(this, v)
                this@LikeNotificationActivity.finish()
            }

        })
    }

    /**
     * Calls StatusBarUtils with a null colour, then applies the status bar theme with true.
     */
    override fun initStatusBar() {
        StatusBarUtils.setStatusBarColor(this,null)
        setStatusBarTheme(true)
    }


}
