/*
 * Builds a BaseApiBean request to /api/auth/logout that carries the caller's token as an explicit
 * parameter.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.bean.BaseApiBean
import com.talvetra.molive.kuso.api.request.base.ApiRequest

class UserLogoutRequest(token: String?) : ApiRequest<BaseApiBean>("/api/auth/logout") {
    init {
        mParams["token"] = token
    }
}
