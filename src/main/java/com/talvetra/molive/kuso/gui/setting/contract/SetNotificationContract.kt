/*
 * Pairs a notification-settings view with a presenter that reads the user's settings and updates
 * one key-value setting at a time.
 */
package com.talvetra.molive.kuso.gui.setting.contract

import com.talvetra.molive.kuso.api.bean.UserSettings

import unnamed.BaseView

interface SetNotificationContract {
    interface View : BaseView<Presenter> {
        fun getUserSettingRequestSuccess(settings: UserSettings?)
    }

    interface Presenter {
        fun getUserSettingsRequest()
        fun updateUserSettingsRequest(key: String?, value: String?)
    }
}
