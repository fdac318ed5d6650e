package com.talvetra.molive.kuso.gui.login.contract

import unnamed.BaseView

/**
 * Pairs the password screen's view callbacks with presenter actions for login, registration, phone
 * binding and password recovery; every presenter argument is a nullable String.
 */
interface LoginPwdContract {

    interface View : BaseView<Presenter> {

        fun bindPhoneSuccess()

        fun resetPasswordSuccess()

        fun finish()
    }

    interface Presenter {

        fun login(phoneNum: String?, password: String?)

        fun register(phoneNum: String?, verifyCode: String?, password: String?)


        fun forgetPassword(phoneNum: String?, verifyCode: String?, password: String?)

        fun resetPassword(phoneNum: String?, verifyCode: String?, password: String?)

        fun bindPhone(phoneNum: String?, verifyCode: String?, password: String?)
    }
}
