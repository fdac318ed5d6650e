/*
 * Builds a BaseApiBean-typed request for "/api/action/addShareOpus", passing the opus id under the
 * key opusid.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.bean.BaseApiBean
import com.talvetra.molive.kuso.api.request.base.ApiRequest

/**
 * 分享
 */
class AddShareOpusRequest(opusid: String?) : ApiRequest<BaseApiBean>("/api/action/addShareOpus") {
    init {
        mParams.put("opusid", opusid)
    }
}
