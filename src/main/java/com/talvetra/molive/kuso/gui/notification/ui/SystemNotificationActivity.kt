/*
 * Shows the system-notification screen: a toolbar activity whose back button finishes it and whose
 * list requests its data once on creation, with refresh turned off.
 */
package com.talvetra.molive.kuso.gui.notification.ui

import android.os.Bundle

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.common.activity.BaseToolbarActivity

import kotlinx.android.synthetic.main.activity_system_notification.*

import unnamed.StatusBarUtils

class SystemNotificationActivity : BaseToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_system_notification)

        back?.setOnClickListener { finish() }

        // The data request is made first; setCanRefresh(false) then disables further
        // user-triggered refreshing.
        recycle?.setRequestData()
        recycle?.setCanRefresh(false)
    }
    /**
     * 初始化状态栏
     */
    override fun initStatusBar() {
        // StatusBarUtils runs before setStatusBarTheme(true), so the theme is applied after the
        // status bar is set up.
        StatusBarUtils.setStatusBar(this, null)
        setStatusBarTheme(true)

    }
}
