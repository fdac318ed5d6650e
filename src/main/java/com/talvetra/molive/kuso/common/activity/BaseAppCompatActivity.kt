/*
 * Serves as a base activity that keeps at most one dialog open and shows a toast when no network
 * is available at creation. It forwards activity results to the share manager, new intents to the
 * Weibo handler and permission results to EasyPermissions. The Weibo share callbacks do nothing
 * here.
 */
package com.talvetra.molive.kuso.common.activity

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import com.talvetra.molive.share.PlatformType
import com.sina.weibo.sdk.share.WbShareCallback
import me.yokeyword.fragmentation.SupportActivity
import pub.devrel.easypermissions.EasyPermissions
import unnamed.NetworkUtils
import unnamed.ShareManager
import unnamed.SinaWBHandler
import unnamed.ToastUtils

open class BaseAppCompatActivity : SupportActivity(), WbShareCallback {
    private var dialog: Dialog? = null
    /**
     * Null when the share layer has no Weibo handler of this type.
     */
    protected var mSinaWBHandler : SinaWBHandler? = ShareManager.getInstance().getHandler(PlatformType.SINA_WB) as? SinaWBHandler

    fun showDialog(dialog: Dialog) {
        // Any earlier dialog is closed first; if the activity is finishing, the new one is kept
        // but not shown.
        closeDialog()
        this.dialog = dialog
        if (!isFinishing) {
            dialog.show()
        }
    }

    fun closeDialog() {
        if (dialog == null) {
            return
        }
        // The reference is cleared only after a dismiss, so a hidden dialog, or one held while
        // finishing, stays referenced.
        if (dialog!!.isShowing && !this.isFinishing) {
            dialog!!.dismiss()
            dialog = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.show("没有网络，请检查网络后重试")
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        ShareManager.getInstance().onActivityResult(requestCode, resultCode, data)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Does nothing when no Weibo handler was found.
        mSinaWBHandler?.handleWeiboResponse(intent, this)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this@BaseAppCompatActivity)
    }

    /**
     * Always reports false, whatever the permission.
     */
    override fun shouldShowRequestPermissionRationale(s: String?): Boolean {
        return false
    }

    override fun onWbShareCancel() {
    }

    override fun onWbShareFail() {
    }

    override fun onWbShareSuccess() {
    }
}
