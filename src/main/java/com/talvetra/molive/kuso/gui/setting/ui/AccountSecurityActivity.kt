/*
 * Shows the account security screen by placing BindThirdFragment in its container, and sets up the
 * status bar.
 */
package com.talvetra.molive.kuso.gui.setting.ui

import android.os.Bundle

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.common.activity.BaseToolbarActivity

import unnamed.StatusBarUtils

class AccountSecurityActivity : BaseToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_security)
        // This check stops a second BindThirdFragment from being loaded when one is already found,
        // as after the activity is recreated.
        if (findFragment(BindThirdFragment::class.java) == null) {
            loadRootFragment(R.id.fl_container, BindThirdFragment.newInstance())
        }
    }

    override fun initStatusBar() {
        StatusBarUtils.setup(this, null)
        setStatusBarTheme(true)
    }
}
