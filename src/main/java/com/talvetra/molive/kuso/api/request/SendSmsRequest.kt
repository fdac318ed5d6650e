/*
 * Builds a BaseApiBean request to /api/auth/sendSms, sending the number under the snake_case key
 * phone_num.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.bean.BaseApiBean
import com.talvetra.molive.kuso.api.request.base.ApiRequest

class SendSmsRequest(phoneNum: String?) : ApiRequest<BaseApiBean>("/api/auth/sendSms") {
    init {
        mParams["phone_num"] = phoneNum
    }
}
