/*
 * Defines the view and presenter pair for account binding. The presenter fetches third-party
 * profiles, turns a Wx code into a token and binds Weibo, and successful results return through
 * the view's callbacks.
 */
package com.talvetra.molive.kuso.gui.setting.contract

import com.talvetra.molive.kuso.api.bean.ThirdPartyProfiles

import unnamed.BaseView

/**
 * Description ：帐号绑定
 */
interface BindThirdContract {
    interface View : BaseView<Presenter> {
        fun setThirdPartyProfiles(profiles: ThirdPartyProfiles?)
        fun bindWeiboSuccess(profiles: ThirdPartyProfiles?)
        fun bindWxSuccess(profiles: ThirdPartyProfiles?)
    }

    interface Presenter {
        fun getThirdPartyProfiles()
        fun getWxAccessToken(code: String?)
        fun bindWeibo(accessToken: String?)
    }
}
