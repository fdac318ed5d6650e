/*
 * Activity that hosts the login flows. It reads a login type from its intent and loads the
 * matching root fragment into fl_container. The companion's startSelf overloads launch it, with or
 * without a type. Closing the activity plays a bottom exit animation.
 */
package com.talvetra.molive.kuso.gui.login.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.common.activity.BaseToolbarActivity
import me.yokeyword.fragmentation.ISupportFragment
import unnamed.StatusBarUtils

class LoginActivity : BaseToolbarActivity() {
    private var mLoginType: Int? = 0

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_login)
        // A missing extra falls back to LOGIN (0). An unknown value, such as 5, matches no branch,
        // so no fragment is loaded.
        mLoginType = intent.getIntExtra(LOGIN_TYPE_KEY, LOGIN)
        when (mLoginType) {
            LOGIN -> {
                //login 默认
                if (findFragment(LoginPhoneFragment::class.java) == null) {
                    loadRootFragment(R.id.fl_container, LoginPhoneFragment.newInstance(LoginPhoneFragment.LOGIN) as ISupportFragment)
                }
            }
            GOTO_RESET_PWD -> {
                //reset password 忘记密码
                if (findFragment(LoginVerifyCodeFragment::class.java) == null) {
                    loadRootFragment(R.id.fl_container, LoginVerifyCodeFragment.newInstance(LoginVerifyCodeFragment.GOTO_RESET_PWD) as ISupportFragment)
                }
            }
            BIND_PHONE -> {
                //bind phone 绑定手机号
                if (findFragment(LoginPhoneFragment::class.java) == null) {
                    loadRootFragment(R.id.fl_container, LoginPhoneFragment.newInstance(LoginPhoneFragment.BIND_PHONE) as ISupportFragment)
                }
            }
        }
    }

    override fun initStatusBar() {
        StatusBarUtils.setTranslucent(this)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun startActivity(intent: Intent?) {
        super.startActivity(intent)
    }

    override fun finish() {
        super.finish()
        // This is called after super.finish() so the transition applies to this closing activity:
        // 0 means no enter animation for the screen underneath.
        overridePendingTransition(0, R.anim.activity_bottom_out)
    }


    companion object {

        /**
         * onCreate compares the intent extra against these three values.
         */
        var LOGIN = 0
        var GOTO_RESET_PWD = 1
        var BIND_PHONE = 2
        val LOGIN_TYPE_KEY = "login_type_key"

        fun startSelf(context: Context?) {
            val intent = Intent(context, LoginActivity::class.java)
            // With a null context, the Intent is built but nothing starts. No type is sent, so the
            // activity opens in LOGIN mode.
            context?.startActivity(intent)
        }

        fun startSelf(context: Context?, loginType: Int) {
            val intent = Intent(context, LoginActivity::class.java)
            intent.putExtra(LOGIN_TYPE_KEY, loginType)
            context?.startActivity(intent)
        }
    }
}
