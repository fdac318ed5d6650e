/*
 * Pairs a view told of an uploaded image URL and of success with a presenter that uploads an image
 * and updates the profile fields.
 */
package com.talvetra.molive.kuso.gui.login.contract

import unnamed.BaseView

interface RegisterUserInfoContract {
    interface View : BaseView<Presenter> {

        fun uploadImageSuccess(url: String?)

        fun onSuccess()
    }

    interface Presenter {

        fun uploadImage(filePath: String?, key: String?, token: String?)
        fun profileUpdate(nickname: String?, gender: String?, birthday: String?, avatarKey: String?)
    }
}
