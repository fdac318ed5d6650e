/*
 * Pairs the profile-edit view and presenter: the presenter uploads images and updates profiles,
 * and the view receives each success back.
 */
package com.talvetra.molive.kuso.gui.profileedit.contract

import unnamed.BaseView

interface ProfileEditContract {
    interface Presenter {
        fun uploadImage(key: String?, value: String?)
        fun profileUpdate(nickname: String?, avatar: String?, sign: String?)
    }

    interface View : BaseView<Presenter> {
        fun uploadImageSuccess(url: String?)
        fun onProfileUpdateSuccess()
    }
}
