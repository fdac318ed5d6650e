/*
 * Builds an OriginalData-typed request for "/api/opus/getOriginal" that passes originalId as its
 * only parameter.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.bean.OriginalData
import com.talvetra.molive.kuso.api.request.base.ApiRequest

/**
 * 获取原作
 */
class GetOriginalRequest(originalId: String?) : ApiRequest<OriginalData>("/api/opus/getOriginal") {
    init {
        mParams.put("originalId", originalId)
    }
}
