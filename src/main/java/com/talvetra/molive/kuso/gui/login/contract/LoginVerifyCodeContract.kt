/*
 * Pairs a view that receives the token from a successful SMS check with presenter calls to send
 * and validate codes, in a token-carrying form and a V2 form without it.
 */
package com.talvetra.molive.kuso.gui.login.contract

import com.talvetra.molive.kuso.api.bean.SmsCodeToken

import unnamed.BaseView

interface LoginVerifyCodeContract {
    interface View : BaseView<Presenter> {

        fun validateSmsSuccess(token: SmsCodeToken?)
    }

    interface Presenter {

        fun sendSms(phoneNum: String?)

        fun validateSms(phoneNum: String?, verifyCode: String?, smsCodeToken: String?)

        fun sendSmsV2()

        fun validateSmsV2(phoneNum: String?, verifyCode: String?)
    }
}
