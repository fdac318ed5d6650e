/*
 * Reads and writes the user's notification settings for the view given at construction.
 * getUserSettingsRequest delivers the fetched settings to the view. updateUserSettingsRequest
 * sends a single key and value and does not report success back. Both requests show the error
 * message as a toast when they fail.
 */
package com.talvetra.molive.kuso.gui.setting.presenter

import com.talvetra.molive.kuso.api.bean.UserSettings
import com.talvetra.molive.kuso.api.request.GetUserSettingsRequest
import com.talvetra.molive.kuso.api.request.UpdateUserSettingsRequest
import com.talvetra.molive.kuso.gui.setting.contract.SetNotificationContract

import unnamed.ApiCallback
import unnamed.ToastUtils

class SetNotificationPresenter(private val mView: SetNotificationContract.View) : SetNotificationContract.Presenter {

    init {
        mView.setPresenter(this)
    }

    override fun updateUserSettingsRequest(key: String?, value: String?) {
        UpdateUserSettingsRequest(key, value)
                .tryHoldBy(mView)
                .execute(object : ApiCallback<UserSettings?>() {
                    // The settings returned by an update are dropped and the view is not called,
                    // so refreshing the view's state takes a separate getUserSettingsRequest.
                    override fun onSuccess(settings: UserSettings?) {
                        super.onSuccess(settings)
                    }

                    override fun onError(code: Int, message: String?) {
                        super.onError(code, message)
                        ToastUtils.show(message)
                    }
                })
    }

    override fun getUserSettingsRequest() {
        GetUserSettingsRequest()
                .tryHoldBy(mView)
                .execute(object : ApiCallback<UserSettings?>() {
                    // Null settings are passed to the view as they are.
                    override fun onSuccess(settings: UserSettings?) {
                        super.onSuccess(settings)
                        mView.getUserSettingRequestSuccess(settings)
                    }

                    override fun onError(code: Int, message: String?) {
                        super.onError(code, message)
                        ToastUtils.show(message)
                    }
                })
    }
}
