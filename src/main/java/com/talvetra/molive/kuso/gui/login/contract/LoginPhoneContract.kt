/*
 * Pairs the phone-login view, which navigates to verify-code or password screens, with a presenter
 * that checks phones and handles WeChat or Weibo login.
 */
package com.talvetra.molive.kuso.gui.login.contract

import unnamed.BaseView

interface LoginPhoneContract {
    interface View : BaseView<Presenter> {

        fun gotoLoginVerifyCodeFragment()

        fun gotoLoginPwdFragment()

        //微信登录 微博登录  完成回调
        fun finish()

    }

    interface Presenter {

        fun checkPhone(phoneNum: String?)

        fun getWxAccessToken(code: String?)

        fun weiboLogin(token: String?)
    }
}
