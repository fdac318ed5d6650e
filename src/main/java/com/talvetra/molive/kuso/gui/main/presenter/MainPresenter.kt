/*
 * Implements the main presenter: each request runs through an ApiCallback, and its success result
 * is passed to the matching view method. A login-event subscriber, active between attachView and
 * detachView, does the after-login steps. It refreshes the settings quietly, tells any waiting
 * login listener, records the user id and starts the IM service.
 */
package com.talvetra.molive.kuso.gui.main.presenter

import com.talvetra.molive.kuso.api.bean.CheckAppUpdate
import com.talvetra.molive.kuso.api.bean.ImAddr
import com.talvetra.molive.kuso.api.bean.SysSetting
import com.talvetra.molive.kuso.api.request.CheckAppUpdateRequest
import com.talvetra.molive.kuso.api.request.GetImAddrRequest
import com.talvetra.molive.kuso.api.request.GetSysSettingRequest
import com.talvetra.molive.kuso.foundation.eventcenter.event.LoginEvent
import com.talvetra.molive.kuso.foundation.eventcenter.eventsubscriber.MainThreadSubscriber
import com.talvetra.molive.kuso.gui.main.contract.MainContract

import unnamed.ApiCallback
import unnamed.AppSession
import unnamed.EventNames
import unnamed.LoginListenerHolder
import unnamed.SettingsCache
import unnamed.ToastUtils

class MainPresenter(private val mView: MainContract.View) : MainContract.Presenter {

    init {
        // Hands this presenter to the view as soon as it is built.
        mView.setPresenter(this)
    }

    override fun checkAppUpdate() {
        CheckAppUpdateRequest().tryHoldBy(mView).execute(object : ApiCallback<CheckAppUpdate>() {
            override fun onSuccess(content: CheckAppUpdate?) {
                super.onSuccess(content)
                mView.checkAppUpdateSuccess(content)
            }
        })
    }

    override fun getImAddr() {
        GetImAddrRequest().tryHoldBy(mView).execute(object : ApiCallback<ImAddr>() {
            override fun onSuccess(content: ImAddr?) {
                super.onSuccess(content)
                mView.getImAddrSuccess(content)
            }
        })
    }

    override fun getSysSetting(callback: kotlin.Boolean) {
        GetSysSettingRequest().tryHoldBy(mView).execute(object : ApiCallback<SysSetting>() {
            override fun onSuccess(content: SysSetting?) {
                super.onSuccess(content)
                // The cache is updated on every success, even when the view is not notified.
                SettingsCache.sysSetting = content
                if (callback) mView.getSysSettingSuccess(content)
            }
        })
    }

    /**
     * Runs on the main thread when a LoginEvent arrives, but only while registered by attachView.
     */
    private var loginEvent: MainThreadSubscriber<LoginEvent> = object : MainThreadSubscriber<LoginEvent>() {
        override fun onEventMainThread(event: LoginEvent?) {
            ToastUtils.show("登录成功")
            // Passing false stores the fresh settings without calling getSysSettingSuccess.
            getSysSetting(false);
            LoginListenerHolder.getInstance().loginListener?.onLoginSuccess()
            // Clearing the listener after calling it means it fires for one login only.
            LoginListenerHolder.getInstance().loginListener = null
            EventNames.setUserId(AppSession.getUser()?.uid)
            mView.startImService();
        }
    }


    override fun attachView() {
        loginEvent.register()
    }

    /**
     * Stops login handling; pair each attachView with this to avoid duplicate registrations.
     */
    override fun detachView() {
        loginEvent.unregister()
    }
}
