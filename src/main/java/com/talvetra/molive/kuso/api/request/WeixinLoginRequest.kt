/*
 * Builds a User request to /api/auth/weixinLogin, forwarding the caller's accessToken as the only
 * parameter.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.bean.User
import com.talvetra.molive.kuso.api.request.base.ApiRequest

class WeixinLoginRequest(accessToken: String?) : ApiRequest<User>("/api/auth/weixinLogin") {
    init {
        mParams["accessToken"] = accessToken
    }
}
