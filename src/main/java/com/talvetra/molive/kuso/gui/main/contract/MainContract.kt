/*
 * Pairs the main screen's view and presenter. The presenter starts requests for the update check,
 * the IM address and the system settings. The view receives each result through its matching
 * success method, with content that may be null. attachView and detachView bracket the presenter's
 * event listening.
 */
package com.talvetra.molive.kuso.gui.main.contract

import com.talvetra.molive.kuso.api.bean.CheckAppUpdate
import com.talvetra.molive.kuso.api.bean.ImAddr
import com.talvetra.molive.kuso.api.bean.SysSetting

import unnamed.BaseView

interface MainContract {

    interface View : BaseView<Presenter> {
        /**
         * 检查app更新回调
         */
        fun checkAppUpdateSuccess(update: CheckAppUpdate?)

        /**
         * 获取im地址回调
         */
        fun getImAddrSuccess(addr: ImAddr?)

        /**
         * 获取系统配置回调
         */
        fun getSysSettingSuccess(setting: SysSetting?)

        /**
         * 启动im服务
         */
        fun startImService()
    }

    /**
     * getSysSetting's flag only decides whether the view hears about the result.
     */
    interface Presenter {
        /**
         * 注册view
         */
        fun attachView()

        /**
         * 取消当前View
         */
        fun detachView()

        /**
         * 检查app更新
         */
        fun checkAppUpdate()

        /**
         * 获取im地址
         */
        fun getImAddr()

        /**
         * 获取系统配置
         */
        fun getSysSetting(callback: kotlin.Boolean)
    }

}
