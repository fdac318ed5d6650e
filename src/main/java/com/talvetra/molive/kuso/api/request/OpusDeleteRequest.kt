/*
 * Sends only the opusid parameter, and the reply is parsed as a BaseApiBean.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.bean.BaseApiBean
import com.talvetra.molive.kuso.api.request.base.ApiRequest

/**
 * 删除Opus
 */
class OpusDeleteRequest(opusId: String?) : ApiRequest<BaseApiBean>("/api/opus/delOpus") {
    init {
        mParams.put("opusid", opusId)
    }
}
