/*
 * Loads the system setting for the settings view, stores it in SettingsCache and then passes it to
 * the view; errors appear as a toast.
 */
package com.talvetra.molive.kuso.gui.setting.presenter

import com.talvetra.molive.kuso.api.bean.SysSetting
import com.talvetra.molive.kuso.api.request.GetSysSettingRequest
import com.talvetra.molive.kuso.gui.setting.contract.SettingContract

import unnamed.ApiCallback
import unnamed.SettingsCache
import unnamed.ToastUtils

class SettingPresenter(private val mView: SettingContract.View) : SettingContract.Presenter {

    init {
        mView.setPresenter(this)
    }

    override fun getSysSetting() {
        GetSysSettingRequest()
                .tryHoldBy(mView)
                .execute(object : ApiCallback<SysSetting?>() {
                    override fun onSuccess(setting: SysSetting?) {
                        super.onSuccess(setting)
                        // The setting is cached before the view callback runs, so code the view
                        // runs in response can already read SettingsCache.sysSetting. A null
                        // result overwrites any earlier cached value.
                        SettingsCache.sysSetting = setting
                        mView.getSysSettingSuccess(setting)
                    }

                    override fun onError(code: Int, message: String?) {
                        super.onError(code, message)
                        ToastUtils.show(message)
                    }
                })

    }
}
