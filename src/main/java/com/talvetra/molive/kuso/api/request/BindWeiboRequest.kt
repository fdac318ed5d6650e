/*
 * Builds a ThirdPartyProfiles-typed request for "/api/auth/bindWeibo" that carries only the given
 * access token under accessToken.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.bean.ThirdPartyProfiles
import com.talvetra.molive.kuso.api.request.base.ApiRequest

/**
 * 绑定微博
 */
class BindWeiboRequest(accessToken: String?) : ApiRequest<ThirdPartyProfiles>("/api/auth/bindWeibo") {

    init {
        mParams.put("accessToken", accessToken)
    }
}
