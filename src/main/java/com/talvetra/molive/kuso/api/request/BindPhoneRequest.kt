/*
 * Builds a BaseApiBean-typed request for "/api/auth/bindPhone".
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.bean.BaseApiBean
import com.talvetra.molive.kuso.api.request.base.ApiRequest

/**
 * 绑定手机号
 */
class BindPhoneRequest(phoneNum: String?, smsCodeToken: String?, password: String?) : ApiRequest<BaseApiBean>("/api/auth/bindPhone") {

    init {
        // The phone number goes under the snake_case key phone_num, while the other two keys are
        // camelCase.
        mParams.put("phone_num", phoneNum)
        mParams.put("smsCodeToken", smsCodeToken)
        mParams.put("password", password)
    }
}
