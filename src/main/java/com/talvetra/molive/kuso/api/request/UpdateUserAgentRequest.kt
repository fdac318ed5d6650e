/*
 * Builds a BaseApiBean request to /api/auth/updateUserAgent with the caller's agentToken and an
 * agent value that is always "android".
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.bean.BaseApiBean
import com.talvetra.molive.kuso.api.request.base.ApiRequest

class UpdateUserAgentRequest(agentToken: String?) : ApiRequest<BaseApiBean>("/api/auth/updateUserAgent") {
    init {
        mParams["agentToken"] = agentToken
        mParams["agent"] = "android"
    }
}
