/*
 * Resets a password from a business value, an smsCodeToken and the new password, all put as given,
 * and reads the reply as a User.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.bean.User
import com.talvetra.molive.kuso.api.request.base.ApiRequest

class ResetPasswordRequest(business: String?, smsCodeToken: String?, password: String?) : ApiRequest<User>("/api/auth/resetWithoutCodeV2") {
    init {
        mParams.put("business", business)
        mParams.put("smsCodeToken", smsCodeToken)
        mParams.put("password", password)
    }
}
