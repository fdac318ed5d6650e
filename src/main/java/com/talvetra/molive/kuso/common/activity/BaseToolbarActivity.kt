package com.talvetra.molive.kuso.common.activity

import android.graphics.Color
import android.os.Build
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import unnamed.LifecycleManager
import unnamed.LifecycleManagerProvider
import unnamed.ToolbarHelper

/**
 * Base of the app's screens: after setContentView it sets up the status bar (initStatusBar) and
 * the toolbar (initToolbar), and it holds the requests and dialogs registered with its manager
 * until it is destroyed.
 */
open class BaseToolbarActivity : BaseAppCompatActivity(), Toolbar.OnMenuItemClickListener, LifecycleManagerProvider {
    protected var toolbarHelper: ToolbarHelper? = null
    private val lifecycleManager = LifecycleManager()

    override fun getManager(): LifecycleManager = lifecycleManager

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        initStatusBar()
        initToolbar()
    }

    override fun setContentView(view: View?) {
        super.setContentView(view)
        initStatusBar()
        initToolbar()
    }

    /** Default: a white bar with dark icons. */
    open fun initStatusBar() {
        setStatusBarColor(Color.WHITE, false)
    }

    /** true asks for dark status bar icons (for a light bar), false for light ones. */
    fun setStatusBarTheme(dark: Boolean) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return
        }
        val decor = window.decorView
        val flags = decor.systemUiVisibility
        decor.systemUiVisibility = if (dark) flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        else flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }

    open fun setStatusBarColor(color: Int, lightFont: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = color
        }
        setStatusBarTheme(!lightFont)
    }

    /** Finds the toolbar views (R.id.appbar_id, toolbar_id, middle_title); navigation goes back. */
    open fun initToolbar() {
        toolbarHelper = ToolbarHelper.fromActivity(this, View.OnClickListener { onBackPressed() })
    }

    override fun onMenuItemClick(item: MenuItem?): Boolean = false

    override fun onDestroy() {
        super.onDestroy()
        lifecycleManager.end()
    }
}
