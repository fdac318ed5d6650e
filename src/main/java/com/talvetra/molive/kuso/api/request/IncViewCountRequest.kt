/*
 * Sends only the opusid parameter, and the reply is parsed as a plain BaseApiBean.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.bean.BaseApiBean
import com.talvetra.molive.kuso.api.request.base.ApiRequest

/**
 * 增加opus 的播放量
 */
class IncViewCountRequest(opusId: String?) : ApiRequest<BaseApiBean>("/api/opus/incViewCount") {


    init {
        mParams.put("opusid", opusId)
    }
}
