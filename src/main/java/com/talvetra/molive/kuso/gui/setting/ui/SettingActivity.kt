/*
 * Settings screen that wires each row to an action: opening other screens, confirming logout, and
 * clearing the cache after a storage-permission check. The invite-code row opens a web page using
 * the cached system setting, or asks the presenter to fetch it. Eight quick taps on the title open
 * a hidden settings dialog. The presenter reaches this view only through setPresenter, and the
 * cache-size label is filled once, when the views are set up.
 */
package com.talvetra.molive.kuso.gui.setting.ui

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.support.constraint.ConstraintLayout
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.api.bean.SysSetting
import com.talvetra.molive.kuso.common.activity.BaseToolbarActivity
import com.talvetra.molive.kuso.foundation.eventcenter.event.LogoutEvent
import com.talvetra.molive.kuso.foundation.eventcenter.event.LogoutType
import com.talvetra.molive.kuso.foundation.eventcenter.eventdispatcher.NotifyDispatcher
import com.talvetra.molive.kuso.gui.goto_.KusoGoto
import com.talvetra.molive.kuso.gui.profileedit.ui.ProfileEditActivity
import com.talvetra.molive.kuso.gui.setting.contract.SettingContract
import com.talvetra.molive.kuso.gui.setting.event.ClearCacheEvent
import com.talvetra.molive.kuso.gui.setting.presenter.SettingPresenter

import java.io.File
import java.text.DecimalFormat

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

import unnamed.AppSession
import unnamed.CacheCleaner
import unnamed.CenteredButtonDialog
import unnamed.FileUtils
import unnamed.SettingsCache
import unnamed.StatusBarUtils
import unnamed.ThreadPoolManager
import unnamed.ToastUtils
import unnamed.ViewIds

/**
 * Acts as the settings view for the presenter and receives EasyPermissions results for the storage
 * request.
 */
class SettingActivity : BaseToolbarActivity(), SettingContract.View, EasyPermissions.PermissionCallbacks {
    /**
     * Stays null until setPresenter runs, so the guild row's fetch is skipped silently while it is
     * unset.
     */
    private var mPresenter: SettingContract.Presenter? = null
    private var mSettingDialog: SettingDialog? = null
    /**
     * Holds the times of the last eight title taps. It is created on first use and set back to
     * null after the dialog opens.
     */
    private var mHits: LongArray? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        // The new presenter is not kept here; mPresenter is filled only when setPresenter is
        // called.
        SettingPresenter(this)
        initViews()
    }

    private fun initViews() {
        findViewById<ImageView>(ViewIds.Id.backBtn)?.setOnClickListener { finish() }
        findViewById<TextView>(ViewIds.Id.titleTv)?.setOnClickListener {
            goSystemSetting()
        }
        // Only the button's visibility depends on login state; its click listener is attached in
        // both cases.
        if (AppSession.isLoggedIn()) {
            findViewById<TextView>(ViewIds.Id.logoutBtn)?.visibility = View.VISIBLE
        } else {
            findViewById<TextView>(ViewIds.Id.logoutBtn)?.visibility = View.GONE
        }
        findViewById<TextView>(ViewIds.Id.logoutBtn)?.setOnClickListener { logout() }
        findViewById<ConstraintLayout>(ViewIds.Id.clearCache)?.setOnClickListener {
            checkStoragePermission()
        }
        findViewById<ConstraintLayout>(ViewIds.Id.profileEdit)?.setOnClickListener {
            val intent = Intent(this, ProfileEditActivity::class.java)
            startActivity(intent)
        }
        findViewById<ConstraintLayout>(ViewIds.Id.accountSecurityCenter)?.setOnClickListener {
            val intent = Intent(this, AccountSecurityActivity::class.java)
            startActivity(intent)
        }
        findViewById<ConstraintLayout>(ViewIds.Id.privacy)?.setOnClickListener {
            KusoGoto.startWebActivity(this, "https://app-api.example/index/privacy", "隐私协议")
        }
        findViewById<ConstraintLayout>(ViewIds.Id.notificationSetting)?.setOnClickListener {
            val intent = Intent(this, SetNotificationActivity::class.java)
            startActivity(intent)
        }
        findViewById<ConstraintLayout>(ViewIds.Id.blockSetting)?.setOnClickListener {
            val intent = Intent(this, BlockListActivity::class.java)
            startActivity(intent)
        }
        findViewById<ConstraintLayout>(ViewIds.Id.guildH5)?.setOnClickListener {
            // A cached setting is reused directly. Without one, the page opens only after the
            // presenter's fetch delivers a setting.
            if (SettingsCache.sysSetting == null) {
                mPresenter?.getSysSetting()
            } else {
                getSysSettingSuccess(SettingsCache.sysSetting)
            }
        }
        findViewById<ConstraintLayout>(ViewIds.Id.officialAccount)?.setOnClickListener {
            val intent = Intent(this, OfficialAccountActivity::class.java)
            startActivity(intent)
        }
        // Sizes the app directory on the calling thread, then converts bytes to MiB with one
        // decimal, e.g. 1,572,864 bytes / 1024 / 1024 = 1.5, shown as "1.5M".
        val cacheSize = FileUtils.getFileSize(File(FileUtils.getAppDir()), null)
        val newSize = cacheSize.toDouble() / 1024 / 1024
        val df = DecimalFormat("0.0")
        var sizeStr = "${df.format(newSize)}M"
        findViewById<TextView>(ViewIds.Id.cacheSize)?.text = sizeStr
    }

    override fun initStatusBar() {
        StatusBarUtils.setStatusBar(this, null)
        setStatusBarTheme(true)
    }

    /**
     * A null setting does nothing, and an empty guildH5 address shows an error toast instead of
     * opening a page.
     */
    override fun getSysSettingSuccess(setting: SysSetting?) {
        setting?.let {
            if (!TextUtils.isEmpty(setting.guildH5)) {
                KusoGoto.startWebActivity(this, setting.guildH5!!, "输入邀请码")
            } else {
                ToastUtils.show("地址出错，请稍后重试")
            }
        }
    }

    private fun logout() {
        // Confirming dispatches a logout event and then closes this screen; cancelling only
        // dismisses the dialog.
        val dialog = CenteredButtonDialog.createCenteredSwapped(this, "确认退出当前账号吗？", DialogInterface.OnClickListener { dialog, which ->
            NotifyDispatcher.dispatch(LogoutEvent(LogoutType.USER_LOGIN_OUT))
            finish()
        }, DialogInterface.OnClickListener { dialog, which ->
            dialog?.dismiss()
        })
        dialog.show()
    }

    private fun clearCache() {
        val dialog = CenteredButtonDialog.createCenteredSwapped(this, "确认清除全部缓存吗？", DialogInterface.OnClickListener { dialog, which ->
            // 在后台线程清空应用目录
            ThreadPoolManager.execute(2, Runnable { FileUtils.clearDirectory(FileUtils.getAppDir()) })
            // The directory wipe above runs in the background, so these steps, including setting
            // the label to 0.0M, can finish before the files are gone.
            CacheCleaner.getInstance().clearAll(this@SettingActivity)
            findViewById<TextView>(ViewIds.Id.cacheSize)?.text = "0.0M"
            ToastUtils.show("已清除全部缓存")
            NotifyDispatcher.dispatch(ClearCacheEvent())
        }, DialogInterface.OnClickListener { dialog, which ->
            dialog?.dismiss()
        })
        dialog.show()
    }

    override fun setPresenter(presenter: SettingContract.Presenter?) {
        mPresenter = presenter
    }

    /**
     * EasyPermissions calls this method again once both permissions for request 10001 are granted,
     * which is why onPermissionsGranted can stay empty.
     */
    @AfterPermissionGranted(10001)
    private fun checkStoragePermission() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            clearCache()
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.permission_apply_tip),
                    10001, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    /**
     * Any denial only shows a toast; the cache is not cleared.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        ToastUtils.show(R.string.permission_storage_denied_tip)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {

    }


    /**
     * 1.5 秒内连续点击八次打开设置弹窗
     */
    private fun goSystemSetting() {
        // Each tap shifts the array left and stores the current time last, so hits[0] holds the
        // tap seven taps earlier. For taps at 1000, 1200 … 2400 ms, 2400 − 1000 = 1400 ≤ 1500, so
        // the dialog opens. Unfilled slots are zero, so fewer than eight taps fail the check.
        if (mHits == null) {
            mHits = LongArray(8)
        }
        mHits?.let { hits ->
            System.arraycopy(hits, 1, hits, 0, hits.size - 1)
            hits[hits.size - 1] = SystemClock.uptimeMillis()
            if (SystemClock.uptimeMillis() - hits[0] <= 1500) {
                // Clearing the history means the next dialog needs eight new taps. Any open dialog
                // is dismissed before a new one replaces it.
                mHits = null
                mSettingDialog?.dismiss()
                mSettingDialog = SettingDialog(this)
                mSettingDialog?.show()
            }
        }

    }
}
