/*
 * Builds a CheckPhone-typed request for "/api/auth/checkPhone", passing the number under the
 * snake_case key phone_num.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.bean.CheckPhone
import com.talvetra.molive.kuso.api.request.base.ApiRequest

/**
 * 校验手机号码
 */
class CheckPhoneRequest(phoneNum: String?) : ApiRequest<CheckPhone>("/api/auth/checkPhone") {

    init {
        mParams.put("phone_num", phoneNum)
    }
}
