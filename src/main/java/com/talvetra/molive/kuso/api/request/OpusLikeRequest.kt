/*
 * Likes one opus by sending its id as opusid; OpusUnLikeRequest sends the same parameter to the
 * unLike path.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.bean.BaseApiBean
import com.talvetra.molive.kuso.api.request.base.ApiRequest

class OpusLikeRequest(opusId: String?) : ApiRequest<BaseApiBean>("/api/action/like") {
    init {
        mParams.put("opusid", opusId)
    }
}
