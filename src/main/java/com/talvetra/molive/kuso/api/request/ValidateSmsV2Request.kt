/*
 * Builds an SmsCodeToken request to /api/auth/validateSmsV2 with only code and business, and no
 * phone number.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.bean.SmsCodeToken
import com.talvetra.molive.kuso.api.request.base.ApiRequest

class ValidateSmsV2Request(code: String?, business: String?) : ApiRequest<SmsCodeToken>("/api/auth/validateSmsV2") {

    init {
        mParams["code"] = code
        mParams["business"] = business
    }
}
