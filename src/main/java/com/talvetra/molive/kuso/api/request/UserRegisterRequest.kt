/*
 * Builds a User request to /api/auth/register from a phone number, an smsCodeToken and a password,
 * each sent under its own key.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.bean.User
import com.talvetra.molive.kuso.api.request.base.ApiRequest

class UserRegisterRequest(phoneNum: String?, smsCodeToken: String?, password: String?) : ApiRequest<User>("/api/auth/register") {

    init {
        mParams["phone_num"] = phoneNum
        mParams["smsCodeToken"] = smsCodeToken
        mParams["password"] = password
    }
}
