/*
 * Declares the view and presenter roles for loading an original's data and adding it to or
 * removing it from collections.
 */
package com.talvetra.molive.kuso.gui.videooriginal.contract

import com.talvetra.molive.kuso.api.bean.OriginalData

import unnamed.BaseView

interface VideoOriginalContract {
    interface View : BaseView<Presenter> {
        fun setOriginalData(data: OriginalData?)
        fun onError()
        fun gotoLogin()
        /**
         * The presenter calls this, not gotoLogin, when a collect or uncollect request fails with
         * 401.
         */
        fun gotoLoginWithCollectFail()
    }

    interface Presenter {
        fun getOriginal(originalId: String?)
        fun addCollect(originalId: String?)
        fun delCollect(originalId: String?)
    }
}
