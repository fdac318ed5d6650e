/*
 * Runs the password-based account flows for the password screen: login, register, bind phone,
 * forget password and reset password, each as one request whose errors are toasted when the
 * message is non-empty. Login and register feed the returned user into loginSuccess, which stores
 * the account, saves the session user, reports the login tag and dispatches login, profile and
 * notification refresh events, after which the view is finished. Forget password chains into login
 * with the same phone and password, while bind phone and reset password only notify the view.
 */
package com.talvetra.molive.kuso.gui.login.presenter

import android.text.TextUtils

import com.talvetra.liveaccount.base.AccountUser
import com.talvetra.molive.kuso.api.bean.BaseApiBean
import com.talvetra.molive.kuso.api.bean.User
import com.talvetra.molive.kuso.api.request.BindPhoneRequest
import com.talvetra.molive.kuso.api.request.ForgetPasswordRequest
import com.talvetra.molive.kuso.api.request.ResetPasswordRequest
import com.talvetra.molive.kuso.api.request.UpdateUserAgentRequest
import com.talvetra.molive.kuso.api.request.UserLoginRequest
import com.talvetra.molive.kuso.api.request.UserRegisterRequest
import com.talvetra.molive.kuso.foundation.eventcenter.event.LoginEvent
import com.talvetra.molive.kuso.foundation.eventcenter.eventdispatcher.NotifyDispatcher
import com.talvetra.molive.kuso.gui.login.contract.LoginPwdContract
import com.talvetra.molive.kuso.gui.notification.event.NotificationRefreshEvent
import com.talvetra.molive.kuso.gui.profile.event.ProfileRefreshEvent

import unnamed.AccountJsonDelegate
import unnamed.AccountStore
import unnamed.ApiCallback
import unnamed.AppConfig
import unnamed.AppSession
import unnamed.EventNames
import unnamed.ToastUtils

class LoginPwdPresenter(private val mView: LoginPwdContract.View) : LoginPwdContract.Presenter {

    init {
        mView.setPresenter(this)
    }

    override fun register(phoneNum: String?, verifyCode: String?, password: String?) {
        UserRegisterRequest(phoneNum, verifyCode, password).tryHoldBy(mView).execute(object : ApiCallback<User>() {
            // Tracks the register event after loginSuccess and finish, with tunnel mobile.
            override fun onSuccess(data: User?) {
                loginSuccess(data)
                mView.finish()
                EventNames.trackEventWithParam("register", "tunnel", "mobile")
            }

            override fun onError(errorCode: Int, errorMessage: String?) {
                super.onError(errorCode, errorMessage)
                if (!TextUtils.isEmpty(errorMessage)) {
                    ToastUtils.show(errorMessage)
                }
            }
        })
    }

    override fun bindPhone(phoneNum: String?, verifyCode: String?, password: String?) {
        BindPhoneRequest(phoneNum, verifyCode, password).tryHoldBy(mView).execute(object : ApiCallback<BaseApiBean>() {
            override fun onSuccess(data: BaseApiBean?) {
                // The response body is ignored; any success counts as bound.
                mView.bindPhoneSuccess()
            }

            override fun onError(errorCode: Int, errorMessage: String?) {
                super.onError(errorCode, errorMessage)
                if (!TextUtils.isEmpty(errorMessage)) {
                    ToastUtils.show(errorMessage)
                }
            }
        })
    }

    override fun forgetPassword(phoneNum: String?, verifyCode: String?, password: String?) {
        ForgetPasswordRequest(phoneNum, verifyCode, password).tryHoldBy(mView).execute(object : ApiCallback<User>() {
            override fun onSuccess(data: User?) {
                super.onSuccess(data)
                // The returned user is not used; a second request logs in with the same phone and
                // password, and login's handlers then finish the view or toast the error.
                login(phoneNum, password)
            }

            override fun onError(errorCode: Int, errorMessage: String?) {
                super.onError(errorCode, errorMessage)
                if (!TextUtils.isEmpty(errorMessage)) {
                    ToastUtils.show(errorMessage)
                }
            }
        })
    }

    override fun resetPassword(phoneNum: String?, verifyCode: String?, password: String?) {
        ResetPasswordRequest(phoneNum, verifyCode, password).tryHoldBy(mView).execute(object : ApiCallback<User>() {
            override fun onSuccess(data: User?) {
                super.onSuccess(data)
                // No login follows a reset; the view decides what happens next.
                mView.resetPasswordSuccess()
            }

            override fun onError(errorCode: Int, errorMessage: String?) {
                super.onError(errorCode, errorMessage)
                if (!TextUtils.isEmpty(errorMessage)) {
                    ToastUtils.show(errorMessage)
                }
            }
        })
    }

    override fun login(phoneNum: String?, password: String?) {
        UserLoginRequest(phoneNum, password).tryHoldBy(mView).execute(object : ApiCallback<User>() {
            override fun onSuccess(data: User?) {
                super.onSuccess(data)
                // Here the login event is tracked before loginSuccess, whereas register tracks
                // after finishing.
                EventNames.trackEventWithParam(EventNames.EVENT_LOGIN, "tunnel", "mobile")
                loginSuccess(data)
                mView.finish()
            }

            // errorMessage is declared non-null here, unlike the other onError overrides.
            override fun onError(errorCode: Int, errorMessage: String) {
                super.onError(errorCode, errorMessage)
                if (!TextUtils.isEmpty(errorMessage)) {
                    ToastUtils.show(errorMessage)
                }
            }
        })
    }

    private fun updateUserAgent() {
        // Skips the request when loginTag is null or empty; the reply is discarded by an empty
        // callback.
        if (!TextUtils.isEmpty(AppSession.loginTag)) {
            UpdateUserAgentRequest(AppSession.loginTag).execute(object : ApiCallback<BaseApiBean>() {})
        }
    }

    /**
     * Shared by register and login; callers add analytics and finish themselves. Events go out
     * only after the session user is saved.
     */
    private fun loginSuccess(user: User?) {
        storeAccount(user)
        setUser(user)
        updateUserAgent()
        NotifyDispatcher.dispatch(LoginEvent())
        NotifyDispatcher.dispatch(ProfileRefreshEvent())
        NotifyDispatcher.dispatch(NotificationRefreshEvent())
    }

    private fun setUser(user: User?) {
        // Passes the user through even when null, unlike storeAccount.
        AppSession.saveUser(user)
    }

    private fun storeAccount(user: User?) {
        // A null user leaves the stored account untouched.
        if (user != null) {
            // save account
            try {
                // The JSON delegate is set before the store; any exception in either step is
                // printed and swallowed so loginSuccess still saves the session and dispatches
                // events.
                AppConfig.getInstance().accountDelegate.setDelegate(AccountJsonDelegate<AccountUser>())

                val accountStore = AccountStore<AccountUser>()
                accountStore.setAccount(user)
                AppConfig.getInstance().accountDelegate.setStore(accountStore, false)

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

}
