/*
 * Mutable holder for phone, verify code and tokens, all starting as empty strings.
 */
package com.talvetra.molive.kuso.gui.login.model

class LoginModel {
    var phoneNum: String? = ""
    var verifyCode: String? = ""
    var token: String? = ""
    var smsCodeToken: String? = ""
}
