/*
 * Builds a User-typed request for "/api/auth/resetWithoutCode" that takes the same three
 * parameters, under the same keys, as BindPhoneRequest.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.bean.User
import com.talvetra.molive.kuso.api.request.base.ApiRequest

/**
 * 忘记密码
 */
class ForgetPasswordRequest(phoneNum: String?, smsCodeToken: String?, password: String?) : ApiRequest<User>("/api/auth/resetWithoutCode") {

    init {
        mParams.put("phone_num", phoneNum)
        mParams.put("smsCodeToken", smsCodeToken)
        mParams.put("password", password)
    }
}
