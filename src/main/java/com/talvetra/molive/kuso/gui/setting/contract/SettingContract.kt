/*
 * Pairs the settings view with a presenter that loads the system setting and hands it back.
 */
package com.talvetra.molive.kuso.gui.setting.contract

import com.talvetra.molive.kuso.api.bean.SysSetting

import unnamed.BaseView

interface SettingContract {
    interface View : BaseView<Presenter> {
        fun getSysSettingSuccess(setting: SysSetting?)
    }

    interface Presenter {
        fun getSysSetting()
    }
}
