/*
 * Drives phone and social login for the phone-login screen: checkPhone routes the view to the
 * verify-code or password screen, and the WeChat path exchanges a code for an access token,
 * refreshing it when needed, before logging in. Both WeChat and Weibo logins end in the same
 * success sequence, which stores the account, saves the session user, reports the login tag,
 * dispatches login, profile and notification refresh events, records an analytics event and
 * finally calls finish on the view. The presenter registers itself with the view on construction.
 */
package com.talvetra.molive.kuso.gui.login.presenter

import android.text.TextUtils

import com.talvetra.liveaccount.base.AccountUser
import com.talvetra.molive.kuso.api.bean.BaseApiBean
import com.talvetra.molive.kuso.api.bean.CheckPhone
import com.talvetra.molive.kuso.api.bean.User
import com.talvetra.molive.kuso.api.bean.WxAccessToken
import com.talvetra.molive.kuso.api.request.CheckPhoneRequest
import com.talvetra.molive.kuso.api.request.GetWxAccessTokenRequest
import com.talvetra.molive.kuso.api.request.RefreshWxAccessTokenRequest
import com.talvetra.molive.kuso.api.request.UpdateUserAgentRequest
import com.talvetra.molive.kuso.api.request.WeiboLoginRequest
import com.talvetra.molive.kuso.api.request.WeixinLoginRequest
import com.talvetra.molive.kuso.foundation.eventcenter.event.LoginEvent
import com.talvetra.molive.kuso.foundation.eventcenter.eventdispatcher.NotifyDispatcher
import com.talvetra.molive.kuso.gui.login.contract.LoginPhoneContract
import com.talvetra.molive.kuso.gui.notification.event.NotificationRefreshEvent
import com.talvetra.molive.kuso.gui.profile.event.ProfileRefreshEvent

import unnamed.AccountJsonDelegate
import unnamed.AccountStore
import unnamed.ApiCallback
import unnamed.AppConfig
import unnamed.AppSession
import unnamed.EventNames
import unnamed.ToastUtils

class LoginPhonePresenter(private val mView: LoginPhoneContract.View) : LoginPhoneContract.Presenter {

    init {
        mView.setPresenter(this)
    }

    override fun checkPhone(phoneNum: String?) {
        CheckPhoneRequest(phoneNum).tryHoldBy(mView).execute(object : ApiCallback<CheckPhone>() {
            override fun onSuccess(data: CheckPhone?) {
                super.onSuccess(data)
                // A null body leaves the view where it is; reg true goes to the verify-code screen
                // and false to the password screen.
                if (data != null) {
                    if (data.reg) {
                        mView.gotoLoginVerifyCodeFragment()
                    } else {
                        mView.gotoLoginPwdFragment()
                    }
                }
            }

            override fun onError(errorCode: Int, errorMessage: String?) {
                super.onError(errorCode, errorMessage)
                // Errors are shown only when the server sends a non-empty message.
                if (!TextUtils.isEmpty(errorMessage)) {
                    ToastUtils.show(errorMessage)
                }
            }
        })
    }

    override fun getWxAccessToken(code: String?) {
        GetWxAccessTokenRequest(code).tryHoldBy(mView).execute(object : ApiCallback<WxAccessToken>() {
            override fun onSuccess(data: WxAccessToken?) {
                super.onSuccess(data)
                if (data != null) {
                    // An errcode of 40029 takes the refresh path with refresh_token; any other
                    // errcode logs in directly with access_token, so WeChat login takes two or
                    // three requests: code exchange, optional refresh, then login.
                    if (data.errcode == 40029) {
                        refreshWxAccessToken(data.refresh_token)
                    } else {
                        weixinLogin(data.access_token)
                    }

                }
            }

            // A failure here ends the WeChat chain with only the base callback's handling; no
            // toast is shown.
            override fun onError(errorCode: Int, errorMessage: String?) {
                super.onError(errorCode, errorMessage)

            }
        })
    }

    fun refreshWxAccessToken(refreshToken: String?) {
        RefreshWxAccessTokenRequest(refreshToken).tryHoldBy(mView).execute(object : ApiCallback<WxAccessToken>() {
            override fun onSuccess(data: WxAccessToken?) {
                super.onSuccess(data)
                // A null refresh result ends the chain without logging in.
                if (data != null) {
                    weixinLogin(data.access_token)
                }
            }

            override fun onError(errorCode: Int, errorMessage: String?) {
                super.onError(errorCode, errorMessage)
            }
        })
    }

    fun weixinLogin(accessToken: String?) {
        WeixinLoginRequest(accessToken).tryHoldBy(mView).execute(object : ApiCallback<User>() {
            // There is no onError override, so failed WeChat logins rely on ApiCallback's default
            // handling; finish runs last, after all events are dispatched.
            override fun onSuccess(data: User?) {
                super.onSuccess(data)
                storeAccount(data)
                setUser(data)
                updateUserAgent()
                NotifyDispatcher.dispatch(LoginEvent())
                NotifyDispatcher.dispatch(ProfileRefreshEvent())
                NotifyDispatcher.dispatch(NotificationRefreshEvent())
                EventNames.trackEventWithParam(EventNames.EVENT_LOGIN, "tunnel", "wechat")
                mView.finish()
            }
        })
    }

    override fun weiboLogin(token: String?) {
        WeiboLoginRequest(token).tryHoldBy(mView).execute(object : ApiCallback<User>() {
            override fun onSuccess(data: User?) {
                super.onSuccess(data)
                // Same sequence as weixinLogin, differing only in the tunnel value recorded.
                storeAccount(data)
                setUser(data)
                updateUserAgent()
                NotifyDispatcher.dispatch(LoginEvent())
                NotifyDispatcher.dispatch(ProfileRefreshEvent())
                NotifyDispatcher.dispatch(NotificationRefreshEvent())
                EventNames.trackEventWithParam(EventNames.EVENT_LOGIN, "tunnel", "weibo")
                mView.finish()
            }
        })
    }

    private fun storeAccount(user: User?) {
        // A null user is skipped here, while setUser still passes it on to AppSession.saveUser.
        if (user != null) {
            // save account
            try {
                // Any exception while replacing the delegate or setting the store is printed and
                // swallowed, so the login sequence continues.
                AppConfig.getInstance().accountDelegate.setDelegate(AccountJsonDelegate<AccountUser>())

                val accountStore = AccountStore<AccountUser>()
                accountStore.setAccount(user)
                AppConfig.getInstance().accountDelegate.setStore(accountStore, false)

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    private fun setUser(user: User?) {
        AppSession.saveUser(user)
    }

    fun updateUserAgent() {
        // No request is sent when loginTag is null or empty; the reply is dropped by an empty
        // callback, and the request is not tied to the view through tryHoldBy.
        if (!TextUtils.isEmpty(AppSession.loginTag)) {
            UpdateUserAgentRequest(AppSession.loginTag).execute(object : ApiCallback<BaseApiBean>() {})
        }
    }
}
