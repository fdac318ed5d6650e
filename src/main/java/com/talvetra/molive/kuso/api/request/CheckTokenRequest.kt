/*
 * Builds a CheckToken-typed request for "/api/auth/checkToken" whose single parameter is the given
 * token under token.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.bean.CheckToken
import com.talvetra.molive.kuso.api.request.base.ApiRequest

/**
 * 验证Token
 */
class CheckTokenRequest(token: String?) : ApiRequest<CheckToken>("/api/auth/checkToken") {

    init {
        mParams.put("token", token)
    }
}
