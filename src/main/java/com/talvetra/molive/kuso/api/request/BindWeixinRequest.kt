/*
 * Builds a ThirdPartyProfiles-typed request for "/api/auth/bindWeixin" that carries only the given
 * access token under accessToken.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.bean.ThirdPartyProfiles
import com.talvetra.molive.kuso.api.request.base.ApiRequest

/**
 * 绑定微信
 */
class BindWeixinRequest(accessToken:String?) : ApiRequest<ThirdPartyProfiles>("/api/auth/bindWeixin") {

    init {
        mParams.put("accessToken",accessToken)
    }

}
