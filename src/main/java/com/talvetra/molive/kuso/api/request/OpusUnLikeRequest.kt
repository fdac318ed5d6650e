/*
 * The counterpart of OpusLikeRequest, sending the same opusid parameter to the unLike path.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.bean.BaseApiBean
import com.talvetra.molive.kuso.api.request.base.ApiRequest

class OpusUnLikeRequest(opusId: String?) : ApiRequest<BaseApiBean>("/api/action/unLike") {
    init {
        mParams.put("opusid", opusId)
    }
}
