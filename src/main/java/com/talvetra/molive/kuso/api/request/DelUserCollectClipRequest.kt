/*
 * Builds a BaseApiBean-typed request for "/api/opus/delUserOriginal", storing the non-null videoId
 * under originalId, as AddUserCollectClipRequest does.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.bean.BaseApiBean
import com.talvetra.molive.kuso.api.request.base.ApiRequest

/**
 * 取消收藏
 */
class DelUserCollectClipRequest(videoId: String) : ApiRequest<BaseApiBean>("/api/opus/delUserOriginal") {
    init {
        mParams.put("originalId", videoId)
    }
}
