/*
 * Shows a screen of official social accounts, where each row hands off to an outside app through
 * its SDK. The back button closes the activity. The first account row builds Weibo auth info and
 * opens a user's main page through the Weibo page helper. The second account row opens WeChat only
 * after checking that it is installed: it copies an account name to the clipboard and lets a
 * confirm dialog launch the app. Each click builds its own SDK objects, so the activity keeps no
 * state between clicks.
 */
package com.talvetra.molive.kuso.gui.setting.ui

import android.content.DialogInterface
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.widget.ImageView

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.common.activity.BaseToolbarActivity
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.web.WeiboPageUtils
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import unnamed.AppInfo
import unnamed.CenteredButtonDialog
import unnamed.StatusBarUtils
import unnamed.ToastUtils
import unnamed.ViewIds

class OfficialAccountActivity : BaseToolbarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_official_account)

        findViewById<ImageView>(ViewIds.backBtn)?.setOnClickListener { finish() }

        // The AuthInfo and page helper are rebuilt on every click and never kept as fields.
        findViewById<ConstraintLayout>(ViewIds.gotoWeibo)?.setOnClickListener {
            val mAuthInfo: AuthInfo
            val appKey = "YOUR_WEIBO_APP_KEY"
            val REDIRECT_URL = "http://redirect.example"
            val SCOPE = ""
            mAuthInfo = AuthInfo(applicationContext, appKey, REDIRECT_URL, SCOPE)
            val pageUtil = WeiboPageUtils.getInstance(applicationContext, mAuthInfo)
            // Opens the official Weibo account page
            pageUtil.startUserMainPage("1234567890")
        }

        // The dialog's confirm listener captures this same api instance, so openWXApp runs on the
        // object that passed the install check.
        findViewById<ConstraintLayout>(ViewIds.gotoWx)?.setOnClickListener {
            val api = WXAPIFactory.createWXAPI(applicationContext, "YOUR_WECHAT_APP_ID")
            // When WeChat is missing, nothing is copied and no dialog appears; only the toast is
            // shown.
            if(api.isWXAppInstalled){
                // The copy happens before the dialog is shown, so the name stays on the clipboard
                // even if the user cancels.
                AppInfo.copyToClipboard("示例公众号")
                val alertDialog = CenteredButtonDialog.createCenteredCancelConfirm(this@OfficialAccountActivity, "已复制公众号，即将跳转微信，请在搜索框中搜索公众号关注", DialogInterface.OnClickListener { _, _ ->
                    api.openWXApp()
                })
                alertDialog.show()
            }else{
                ToastUtils.show("你的手机未安装微信应用")
            }
        }
    }

    override fun initStatusBar() {
        StatusBarUtils.setStatusBarColor(this, null)
        setStatusBarTheme(true)
    }
}
