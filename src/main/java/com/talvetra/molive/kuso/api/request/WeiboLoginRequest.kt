/*
 * Builds a User request to /api/auth/weiboLogin, forwarding the caller's accessToken as the only
 * parameter.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.bean.User
import com.talvetra.molive.kuso.api.request.base.ApiRequest

class WeiboLoginRequest(accessToken: String?) : ApiRequest<User>("/api/auth/weiboLogin") {
    init {
        mParams["accessToken"] = accessToken
    }
}
