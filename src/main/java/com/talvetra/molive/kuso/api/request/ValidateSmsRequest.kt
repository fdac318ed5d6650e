/*
 * Builds an SmsCodeToken request to /api/auth/validateSms, where code and business are always set.
 */
package com.talvetra.molive.kuso.api.request

import android.text.TextUtils
import com.talvetra.molive.kuso.api.bean.SmsCodeToken
import com.talvetra.molive.kuso.api.request.base.ApiRequest

class ValidateSmsRequest(phoneNum: String?, code: String?, business: String?) : ApiRequest<SmsCodeToken>("/api/auth/validateSms") {

    init {

        // TextUtils.isEmpty is true for both null and "", so in either case phone_num is left out.
        if (!TextUtils.isEmpty(phoneNum)) {
            mParams["phone_num"] = phoneNum
        }
        mParams["code"] = code
        mParams["business"] = business
    }
}
